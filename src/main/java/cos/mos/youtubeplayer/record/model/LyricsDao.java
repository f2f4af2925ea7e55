/*
 * Declares insert, delete and observe operations on lyrics keyed by file name; LyricsDaoImpl
 * supplies the SQL.
 */
package cos.mos.youtubeplayer.record.model;

import io.reactivex.Maybe;

public abstract class LyricsDao {
    public abstract void insertLyrics(Lyric lyrics);

    public abstract void deleteLyrics(String filename);

    public abstract Maybe<Lyric> observeLyrics(String filename);
}
