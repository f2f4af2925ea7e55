package com.elremex.musicplayer.utils;

public class Constants {

    /**
     * How the albums page lays out its items.
     */
    public enum ViewMode {
        GRID2, GRID3, LIST
    }
}
