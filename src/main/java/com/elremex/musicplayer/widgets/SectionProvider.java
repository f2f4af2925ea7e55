package com.elremex.musicplayer.widgets;

/**
 * Implemented by list adapters: the text FastScroller shows in its bubble for a position.
 */
public interface SectionProvider {
    String getSectionName(int position);
}
