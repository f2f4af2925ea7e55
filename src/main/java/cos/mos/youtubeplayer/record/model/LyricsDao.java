/*
 * Declares insert, delete and observe operations on lyrics keyed by file name; LyricsDaoImpl
 * supplies the SQL.
 */
package cos.mos.youtubeplayer.record.model;

import io.reactivex.l;

public abstract class LyricsDao {
    public abstract void insertLyrics(Lyric lyrics);

    public abstract void deleteLyrics(String filename);

    public abstract l<Lyric> observeLyrics(String filename);
}
