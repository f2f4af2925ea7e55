/*
 * Lists artists in a RecyclerView and passes the chosen artist to an ArtistSelector taken from the
 * hosting activity or the parent fragment. The inner ArtistsAdapter reads its count and items
 * straight from the injected ListPresenter and is wrapped in a RecordAdapter. Row clicks go to
 * presenter.onArtistClicked. Of the ListView callbacks, showArtists refreshes the list and the
 * empty indicator, and openArtist hands an artist to the selector. The presenter is paused on
 * create, played on a visibility change while the fragment is ready, and stopped on destroy; views
 * exist only between onViewCreated and onDestroyView.
 */
package cos.mos.youtubeplayer.record.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.ListContract.ListPresenter;
import cos.mos.youtubeplayer.record.contract.ListContract.ListView;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.utils.BaseFragment;
import cos.mos.youtubeplayer.utils.RecordAdapter;
import cos.mos.youtubeplayer.utils.Selector;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ArtistsFragment extends BaseFragment implements ListView {


    /**
     * Callback the host implements to receive the artist to open.
     */
    public interface ArtistSelector {
        void select(Artist artist);
    }

    private ArtistSelector selector;

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Package-private so the members injector can assign it; it is set in onAttach, before
     * onCreate calls pause on it.
     */
    ListPresenter presenter;

    public ArtistsFragment() {}

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);

        // The activity is checked before the parent fragment, so the activity wins when both
        // implement ArtistSelector; when neither does, attaching fails with a RuntimeException.
        if (context instanceof ArtistSelector) {
            selector = ((ArtistSelector)context);
        } else if (getParentFragment() instanceof ArtistSelector) {
            selector = ((ArtistSelector) getParentFragment());
        } else {
            throw new RuntimeException("parent fragment or activity must implement " +
                    "ArtistDetailInvoker");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.pause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        setupRecyclerView();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sets up the recycler view.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Converts 72 dp to pixels for the item spacing; at density 2.0 this gives 144.0, which
        // the cast turns into 144.
        double px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP
                , 72
                , getResources().getDisplayMetrics());
        int pxInt = (int) px;
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), pxInt, 0));
        ArtistsAdapter adapter = new ArtistsAdapter();
        // The ArtistsAdapter is handed to a RecordAdapter, and that RecordAdapter is what the
        // recycler view holds and what onDestroyView and onVisibilityChanged cast back to.
        recyclerView.setAdapter(new RecordAdapter(getContext(), adapter));
    }

    private void findViews() {
        ViewGroup root = (ViewGroup) getView();

        recyclerView = root.findViewById(R.id.fragment_artists_recycler_view);
        emptyView = root.findViewById(R.id.fragment_artists_no_song_indicator);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Release runs before clearViews nulls the reference it reads.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        adapter.release();

        clearViews();
    }

    private void clearViews() {
        recyclerView = null;
        emptyView = null;
    }


    @Override protected void onVisibilityChanged() {
        // Deferred through runWhenReady; the readiness check inside guards the use of recyclerView
        // and presenter when the task actually runs.
        runWhenReady(new Runnable() {
            @Override public void run() {
                if (isFragmentReady()) {
                    presenter.play();
                    RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
                    adapter.loadAll();
                }
            }
        });
    }


    @Override public boolean isReady() {
        return false;
    }

    @Override public void showArtists() {
        // Does nothing once the view is destroyed and clearViews has run.
        if (recyclerView == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        // The empty indicator is shown only when the presenter reports zero artists.
        if (presenter.getArtistCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override public void openArtist(Artist artist) {
        selector.select(artist);
    }


    /**
     * Keeps no list of its own: the count and the items come from the presenter at bind time, so
     * the notifyDataSetChanged call in showArtists is what makes new presenter data appear.
     */
    class ArtistsAdapter extends RecyclerView.Adapter implements Selector.SelectorListener {

        /**
         * Set through onSelected; while it is null, clicks report the raw adapter position.
         */
        private Selector helper;

        public ArtistsAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_artists_item, parent, false);
            return new ArtistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ArtistViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            // Read on each layout pass, and bind passes positions below this count to
            // presenter.getArtist.
            return presenter.getArtistCount();
        }

        class ArtistViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;
            private final TextView countView;
            private final CircleImageView thumbnailView;

            public ArtistViewHolder(View itemView) {
                super(itemView);
                ViewGroup layout = (ViewGroup) itemView;
                titleView = layout.findViewById(R.id.fragment_artists_item_title);
                countView = layout.findViewById(R.id.fragment_artists_item_count);
                thumbnailView = layout.findViewById(R.id.fragment_artists_item_thumbnail);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The presenter receives the position after the selector mapping, which
                        // may differ from the bound position.
                        presenter.onArtistClicked(getAdjustedPosition());
                    }
                });
            }


            // translates the adapter position through the selector when one is attached
            int getAdjustedPosition() {
                // Example: with no helper, a click on row 3 reports 3; with a helper, it reports
                // whatever helper.select(3) returns.
                if (helper == null) {
                    return getAdapterPosition();
                } else {
                    return helper.select(getAdapterPosition());
                }
            }

            void bind(int position) {
                Artist artist = presenter.getArtist(position);
                titleView.setText(artist.name);
                String count;
                // Only a count of exactly 1 uses the singular string; 0 and 2 both use the plural
                // one.
                if (artist.trackCount == 1) {
                    count = ArtistsFragment.this.getString(R.string.record_item_song, artist.trackCount);
                } else {
                    count = ArtistsFragment.this.getString(R.string.record_item_songs, artist.trackCount);
                }
                countView.setText(count);
                // Stays null when the artist has no album art; that null file is still passed to
                // Picasso, along with the placeholder drawable.
                File img = null;
                if (artist.albumArt != null) {
                    img = new File(artist.albumArt);
                }
                Picasso.with(ArtistsFragment.this.getContext()).load(img)
                        .placeholder(R.drawable.genre_default_thumbnail)
                        .into(thumbnailView);
            }
        }

        @Override
        public void onSelected(Selector helper) {
            this.helper = helper;
        }
    }
}
