/*
 * Lists recorded songs held by an AlbumPresenter in a RecyclerView and shows an indicator when
 * there are none. The presenter is injected in onAttach, asked to refresh in onCreate and cleared
 * in onDestroy. The inner adapter reads its count and items straight from the presenter and is
 * wrapped in a RecordAdapter. The presenter calls showAlbumEmpty to redraw the list, and
 * visibility changes trigger a reload through the base class's readiness hooks. View references
 * are dropped in onDestroyView, so callbacks that arrive without a view return early.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumPresenter;
import cos.mos.youtubeplayer.record.contract.AlbumContract.AlbumView;
import cos.mos.youtubeplayer.record.model.RecordedSong;
import cos.mos.youtubeplayer.utils.BaseFragment;
import cos.mos.youtubeplayer.utils.RecordAdapter;
import cos.mos.youtubeplayer.utils.Selector;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

public class RecordListFragment extends BaseFragment implements AlbumView {

    /**
     * Filled by RecordListFragmentMembersInjector during onAttach.
     */
    @Inject AlbumPresenter presenter;

    private View noSongIndicator;
    private RecyclerView recyclerView;

    @Override public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is requested before any view exists; showAlbumEmpty's null check covers a callback
        // that arrives before the view is ready.
        presenter.refreshAlbums();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        presenter.clearAlbums();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_list_record, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views and adapter are set up before super.onViewCreated, so they already exist when the
        // base class's handling runs.
        findViews();
        setupRecycler();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The cast holds because setupRecycler always installs a RecordAdapter; it is released
        // before the references are dropped.
        RecordAdapter adapter = (RecordAdapter) recyclerView.getAdapter();
        adapter.release();
        // Nulling recyclerView is what makes showAlbumEmpty skip updates while no view exists.
        clearViews();
    }

    private void clearViews() {
        recyclerView = null;
        noSongIndicator = null;
    }

    private void setupRecycler() {
        // RecordListAdapter supplies the rows and RecordAdapter wraps it; the unwrapped adapter is
        // never set on the recycler.
        RecordAdapter adapter = new RecordAdapter(getContext(), new RecordListAdapter());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 64 dp converted to pixels for the current display, e.g. 128 px at density 2.0; the cast
        // below truncates any fraction.
        double byValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), (int) byValue, 0));
    }

    private void findViews() {
        recyclerView = getView().findViewById(R.id.fragment_list_record_recycler_view);
        noSongIndicator = getView().findViewById(R.id.fragment_list_record_no_song_indicator);
    }

    @Override protected void onVisibilityChanged() {
        runWhenReady(new Runnable() {
            @Override public void run() {
                // Readiness is checked again inside the runnable because it may run later, when
                // the view or adapter state has changed.
                if (isFragmentReady()) {
                    presenter.releaseAlbums();
                    RecordAdapter recordAdapter = (RecordAdapter) recyclerView.getAdapter();
                    recordAdapter.loadAll();
                }
            }
        });
    }

    @Override public void showAlbumEmpty() {
        if (recyclerView == null) return;
        // A full refresh, since the adapter's items are read live from the presenter and there is
        // no diff to apply.
        recyclerView.getAdapter().notifyDataSetChanged();

        // A count of zero shows the indicator; any other count hides it.
        if (presenter.getAlbumCount() == 0) {
            noSongIndicator.setVisibility(View.VISIBLE);
        } else {
            noSongIndicator.setVisibility(View.GONE);
        }
    }

    private class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements Selector.SelectorListener {
        /**
         * Null until onSelected is called; while null, clicks use the raw adapter position.
         */
        private Selector itemTouchCallback;

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v;

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_list_record_item, parent, false);

            return new RecordViewHolder(v);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecordViewHolder) holder).bind(position);
        }

        @Override public int getItemCount() {
            // No local copy: the row count is whatever the presenter holds at layout time.
            return presenter.getAlbumCount();
        }

        @Override public void onSelected(Selector callback) {
            itemTouchCallback = callback;
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final ImageView thumbnail;

            public RecordViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.fragment_list_record_item_title);
                subtitle = itemView.findViewById(R.id.fragment_list_record_item_subtitle);
                thumbnail = itemView.findViewById(R.id.fragment_list_record_item_thumbnail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The clicked row's position, mapped through the selector when one is set,
                        // is passed to removeAlbum.
                        int recordPosition = getRecordPosition();
                        presenter.removeAlbum(recordPosition);
                    }
                });
            }

            private int getRecordPosition() {
                if (itemTouchCallback == null) {
                    return getAdapterPosition();
                } else {
                    // When a selector is set, its select result replaces the adapter position.
                    return itemTouchCallback.select(getAdapterPosition());
                }
            }

            void bind(int position) {
                // The song is fetched by position from the presenter on every bind, so rows
                // reflect the presenter's current list.
                RecordedSong song = presenter.getAlbum(position);
                title.setText(song.name);
                subtitle.setText(song.getFormattedTimestamp());

                // Picasso
                Picasso.with(thumbnail.getContext())
                        .load(song.getAlbumArtUri())
                        .placeholder(R.drawable.genre_default_thumbnail)
                        .error(R.drawable.genre_default_thumbnail)
                        .into(thumbnail);
            }
        }
    }
}
