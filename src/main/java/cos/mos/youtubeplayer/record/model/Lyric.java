/*
 * Pairs a lyrics text with the file name it belongs to, matching the Lyrics table columns.
 */
package cos.mos.youtubeplayer.record.model;

public class Lyric {
    public String filename;
    public String lyrics;

    public Lyric(String filename, String lyrics) {
        this.filename = filename;
        this.lyrics = lyrics;
    }
}
