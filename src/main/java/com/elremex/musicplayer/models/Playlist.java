/*
 * A playlist: a MediaStore playlist (id >= 0) or a built-in one (negative ids, see
 * DeviceUtils.PlaylistType). songCount is filled by whoever counts the songs.
 */
package com.elremex.musicplayer.models;

public class Playlist {

    public long id;
    public String name;
    public int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
