/*
 * Lets insert write a new row id back into the inserted object.
 */
package com.elremex.musicplayer.equalizer.sqlite;

public interface ID {

    public long getId();

    public void setId(long id);
}
