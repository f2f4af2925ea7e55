/*
 * One audio row of the device's MediaStore: its id, tags, album id and file path. Parcelable so a
 * song list can travel in fragment arguments.
 */
package com.elremex.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {

    public long id;
    public String title;
    public String artist;
    public String album;
    public long albumId;
    public String path;

    public Song(long id, String title, String artist, String album, long albumId, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.path = path;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, title, artist, album,
     * album id, path. Changing one order without the other mixes up the fields.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field. It rebuilds a song through the Parcel
     * constructor and creates arrays when a list of songs is unparcelled.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
