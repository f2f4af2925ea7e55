/*
 * Shows songs from a SongProvider in a RecyclerView, inflating one item layout per row and filling
 * in its title, artist and thumbnail. Row count and row contents come straight from the provider
 * on every call, so the provider owns the data. Once a Selector has been delivered through
 * onSelected, a tap on a row's more button passes the adapter position through it before asking
 * the provider to show options. Binding always uses the raw position.
 */
package cos.mos.youtubeplayer.record.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.Selector;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> implements Selector.SelectorListener {
    private final SongProvider provider;

    /**
     * Supplies row data. getCount and getSong are indexed by adapter position, while showOptions
     * receives the position after any Selector mapping.
     */
    public interface SongProvider {
        int getCount();

        Song getSong(int position);

        void showOptions(int position);
    }

    public SongListAdapter(SongProvider provider) {
        this.provider = provider;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.fragment_all_songs_item, parent, false);
        return new SongViewHolder(itemView);
    }


    /**
     * Null until onSelected is called. It is read at click time, so a selector delivered later
     * also applies to rows already on screen.
     */
    private Selector positionMapper;

    @Override
    public void onSelected(Selector selector) {
        positionMapper = selector;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return provider.getCount();
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;
        ImageView thumbnail;
        View moreButton;

        public SongViewHolder(View itemView) {
            super(itemView);

            final ViewGroup root = (ViewGroup) itemView;
            title = (TextView) root.findViewById(R.id.fragment_all_songs_item_title);
            artist = (TextView) root.findViewById(R.id.fragment_all_songs_item_artist);
            thumbnail = (ImageView) root.findViewById(R.id.fragment_all_songs_item_thumbnail);
            moreButton = root.findViewById(R.id.fragment_all_songs_item_right_button);
            // The listener is attached once per holder and looks up the position only when tapped,
            // so a recycled holder reports the row it currently shows.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.showOptions(getMappedPosition());
                }
            });
        }

        // Translates the adapter position through the selector, if one is set.
        private int getMappedPosition() {
            if (positionMapper == null) {
                return getAdapterPosition();
            } else {
                return positionMapper.select(getAdapterPosition());
            }
        }

        /**
         * Looks up the song by the raw adapter position, without the selector mapping that clicks
         * go through.
         */
        void bind(int position) {
            Song song = provider.getSong(position);

            title.setText(song.title);
            artist.setText(song.artist);

            Picasso.with(thumbnail.getContext())
                    .load(song.getAlbumArtUri())
                    .placeholder(R.drawable.genre_default_thumbnail)
                    .error(R.drawable.genre_default_thumbnail)
                    .into(thumbnail);
        }
    }
}
