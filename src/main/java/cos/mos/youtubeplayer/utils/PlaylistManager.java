/*
 * Tracks a list of VideoItem entries, a current index into it and a play order, and returns the
 * video id to play for each move. setPlaylist must run before addVideo, next, previous or
 * getCurrentOrFirst, because they use the list without a null check. next, previous and
 * getCurrentOrFirst choose their move from the order set by setOrder or cycleOrder.
 */
package cos.mos.youtubeplayer.utils;

import cos.mos.youtubeplayer.cache.VideoItem;

import java.util.List;

public class PlaylistManager
{
    private List<VideoItem> playlist;
    private PlayOrder repeatMode = PlayOrder.NORMAL;
    private int currentIndex;
    enum PlayOrder {
        NORMAL, LOOP_LIST, LOOP_ONE, SHUFFLE
    }

    public void addVideo(VideoItem item)
    {
        // Inserts right after the current item, so a later next in NORMAL order plays it.
        playlist.add(currentIndex+1,item);
    }

    String setPlaylist(List<VideoItem> list)
    {
        playlist = list;
        currentIndex = 0;
        // An empty list throws here, because get(0) has no element.
        return playlist.get(currentIndex).videoId;
    }

    String setIndex(int currentIndex)
    {
        if (playlist==null || playlist.size()<=currentIndex)
        {
            return null;
        }
        this.currentIndex = currentIndex;
        return playlist.get(this.currentIndex).videoId;
    }

    public int getIndex()
    {
        return currentIndex;
    }

    public String getCurrent() {
        if (playlist==null)
            return null;
        try {
            return playlist.get(currentIndex).videoId;
        }
        catch (IndexOutOfBoundsException ex) { return null; }
    }

    boolean remove(int index)
    {
        boolean deleted = false;
        if (playlist!=null && playlist.size()>index)
        {
            playlist.remove(index);
            // Moving back one when the current item is removed lets next in NORMAL order land on
            // the item that followed it: with A,B,C and current 1, removing 1 leaves A,C with
            // current 0, and next returns C.
            if (index==currentIndex)
            {
                currentIndex-=1;
                deleted = true;
            } else if (index < currentIndex) {
                currentIndex -= 1;
            }
        }
        return deleted;
    }

    void setOrder(PlayOrder mode)
    {
        repeatMode = mode;
    }

    /**
     * Steps NORMAL, LOOP_LIST, LOOP_ONE, SHUFFLE and back to NORMAL, and returns the new order.
     */
    PlayOrder cycleOrder() {
        switch (repeatMode) {
            case NORMAL:
                repeatMode=PlayOrder.LOOP_LIST;
                break;
            case LOOP_LIST:
                repeatMode=PlayOrder.LOOP_ONE;
                break;
            case LOOP_ONE:
                repeatMode=PlayOrder.SHUFFLE;
                break;
            case SHUFFLE:
                repeatMode=PlayOrder.NORMAL;
                break;
        }

        return repeatMode;
    }

    String next()
    {
        if (playlist.size()<=0)
        {
            return null;
        }
        String nextTitle = null;
        switch (repeatMode) {
            case NORMAL:
                // At the last item the index stays put and null is returned.
                if (playlist.size()-1>currentIndex)
                {
                    currentIndex++;
                    nextTitle=playlist.get(currentIndex).videoId;
                }
                break;
            case LOOP_LIST:
            case LOOP_ONE:
                currentIndex++;
                // Wraps to the start: with 3 items and index 2, the index becomes 3 and 3 % 3
                // gives 0.
                if (playlist.size()>=currentIndex)
                    currentIndex=currentIndex%playlist.size();//Roll over at end of the list
                nextTitle=playlist.get(currentIndex).videoId;
                break;
            case SHUFFLE:
                // Any index from 0 to size-1, the current one included.
                currentIndex=(int) Math.floor(Math.random()*playlist.size());
                nextTitle=playlist.get(currentIndex).videoId;
                break;
        }
        return nextTitle;
    }

    String previous()
    {
        String previousTitle = null;

        switch (repeatMode) {
            case NORMAL:
                if (currentIndex>0)
                {
                    currentIndex--;
                    previousTitle=playlist.get(currentIndex).videoId;
                }
                break;
            case LOOP_LIST:
            case LOOP_ONE:
                currentIndex--;
                // Wraps to the end: with 3 items and index 0, the index becomes -1, -1 % 3 stays
                // -1, and adding the size gives 2.
                if (currentIndex<0)
                {
                    currentIndex=currentIndex%playlist.size();
                    if (currentIndex<0)
                        currentIndex=playlist.size()+currentIndex;//Roll over at start of the list
                }
                previousTitle=playlist.get(currentIndex).videoId;
                break;
            case SHUFFLE:
                // No order is recorded, so going back picks another random item.
                return next();
        }
        return previousTitle;
    }

    String getCurrentOrFirst()
    {
        String nextTitle;
        // LOOP_ONE replays the current item; otherwise, or when remove left the index at -1, next
        // picks the item, so with NORMAL order and index -1 it returns the first.
        if (repeatMode== PlayOrder.LOOP_ONE && currentIndex >= 0)
            nextTitle = playlist.get(currentIndex).videoId;
        else
            nextTitle = next();

        return nextTitle;
    }
}
