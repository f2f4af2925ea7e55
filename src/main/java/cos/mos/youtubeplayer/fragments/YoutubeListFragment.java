/*
 * Shows a titled list of block items in one of five styles (plain, genres, charts, artists or
 * moods), with a toolbar whose navigation button pops the fragment. newInstance packs the title,
 * items and view type into the arguments, and onCreate hands them to the presenter. From then on
 * the presenter supplies the title, view type, count and items to the toolbar and adapter. The
 * view type picks the layout manager, the row layout and how thumbnails load. Row clicks go to the
 * presenter by position, and it calls back refresh, openNewPlaylistItem or openMusicList.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.CC0MusicListActivity;
import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader;
import cos.mos.youtubeplayer.contract.TrackEditContract;

import dagger.android.support.DaggerFragment;

import java.util.ArrayList;
import java.util.List;

public class YoutubeListFragment extends DaggerFragment implements TrackEditContract.TrackEditListener {


    public static final  String                     VIEW_TYPE_KEY             = "viewType";
    /**
     * Must be set before onCreate, which calls restoreState on it, and it is read by every setup
     * and binding step after that.
     */
    TrackEditContract.TrackEditView                 presenter;
    /**
     * View type values are stored under VIEW_TYPE_KEY; any value other than these five makes
     * createHolder throw.
     */
    public static final  int                        VIEW_TYPE_NORMAL          = 0;
    public static final  int                        VIEW_TYPE_GENRES          = 1;
    public static final  int                        VIEW_TYPE_CHARTS          = 2;
    public static final  int                        VIEW_TYPE_ARTISTS         = 3;
    public static final  int                        VIEW_TYPE_MOODS           = 4;
    public static final  String                     ITEM_LIST_KEY             = "itemList";
    public static final  String                     TITLE_KEY                 = "title";
    private RecyclerView listView;
    private Toolbar                                 toolbar;


    public static YoutubeListFragment newInstance(String title, List<YoutubeHomeLoader.HomeBlock.BlockItem> values, int viewType) {
        YoutubeListFragment fragment = new YoutubeListFragment();
        Bundle bundle = new Bundle();
        // The items are copied into a new ArrayList because the bundle method takes an ArrayList
        // of Parcelables.
        bundle.putParcelableArrayList(ITEM_LIST_KEY,
                new ArrayList<>(values));
        bundle.putString(TITLE_KEY,
                title);
        bundle.putInt(VIEW_TYPE_KEY,
                viewType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments written by newInstance reach the presenter before any view is built.
        this.presenter.restoreState(this.getArguments());
    }




    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_youtube_list,
                container,
                false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is available for binding.
        bindViews();

        setupLayoutManager();
        setupToolbar();
    }


    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoutubeListFragment.this.getFragmentManager()
                        .popBackStack();
            }
        });
        toolbar.setTitle(presenter.getTitle());
    }


    private void setupLayoutManager() {
        // Artists get a single column; every other type gets a two-column grid.
        if (presenter.getViewType() == VIEW_TYPE_ARTISTS) {
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        else {
            listView.setLayoutManager(new GridLayoutManager(getContext(),
                    2));
        }
        listView.setAdapter(new YoutubeListAdapter());
    }


    private void bindViews() {
        listView = (RecyclerView) this.getView()
                .findViewById(R.id.fragment_youtube_list_recycler_view);
        toolbar = (Toolbar) this.getView()
                .findViewById(R.id.fragment_youtube_list_toolbar);
    }


    @Override
    public void refresh() {
        // refresh can arrive before the views are bound, and the toolbar and adapter would be null
        // at that point.
        if (null == listView) { return; }
        this.toolbar.setTitle(this.presenter.getTitle());
        this.listView.getAdapter()
                .notifyDataSetChanged();
    }

    @Override
    public void openNewPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo info) {
        Intent intent = new Intent(this.getContext(),
                NewPlaylistItemActivity.class);
        intent.putExtra("info",
                info);
        startActivity(intent);
    }

    @Override
    public void openMusicList(String name, String title) {
        Intent intent = new Intent(this.getContext(),
                CC0MusicListActivity.class);
        intent.putExtra("title",
                title);
        intent.putExtra("name",
                name);
        this.startActivity(intent);
    }

    class YoutubeListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindHolder((ItemViewHolder) holder,
                    position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent,
                    viewType);
        }


        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            // The layout follows the presenter's list-wide view type, not the viewType argument,
            // which is 0 because getItemViewType is not overridden.
            switch (YoutubeListFragment.this.presenter.getViewType()) {
                case VIEW_TYPE_GENRES:
                    View genre_view = YoutubeListFragment.this.getLayoutInflater()
                            .inflate(R.layout.fragment_youtube_list_item_type_genres,
                                    parent,
                                    false);
                    return new ItemViewHolder(genre_view);
                case VIEW_TYPE_CHARTS:
                    View chart_view = YoutubeListFragment.this.getLayoutInflater()
                            .inflate(R.layout.fragment_youtube_list_item_type_charts,
                                    parent,
                                    false);
                    return new ItemViewHolder(chart_view);
                case VIEW_TYPE_ARTISTS:
                    View artist_view = YoutubeListFragment.this.getLayoutInflater()
                            .inflate(R.layout.fragment_youtube_list_item_type_artists,
                                    parent,
                                    false);
                    // Artists use the subclass that also fills in a song count.
                    return new ArtistViewHolder(artist_view);
                case VIEW_TYPE_MOODS:
                    View mood_view = YoutubeListFragment.this.getLayoutInflater()
                            .inflate(R.layout.fragment_youtube_list_item_type_moods,
                                    parent,
                                    false);
                    return new ItemViewHolder(mood_view);
                case VIEW_TYPE_NORMAL:
                    View view = YoutubeListFragment.this.getLayoutInflater()
                            .inflate(R.layout.fragment_youtube_list_item,
                                    parent,
                                    false);
                    return new ItemViewHolder(view);
                default:
                    throw new RuntimeException("Unsupported view type" + YoutubeListFragment.this.presenter.getViewType());
            }
        }


        public void bindHolder(ItemViewHolder holder, int position) {
            holder.bind(position);
        }


        @Override
        public int getItemCount() {
            return YoutubeListFragment.this.presenter.getItemCount();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private final ImageView               thumbnailView;
            private final TextView                titleView;
            /**
             * Kept in a field because Picasso holds targets weakly and could otherwise drop this
             * one before the bitmap arrives.
             */
            private final com.squareup.picasso.Target              picassoTarget;


            public ItemViewHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoutubeListFragment.this.presenter.onItemClicked(ItemViewHolder.this.getAdapterPosition());
                    }
                });
                this.thumbnailView = (ImageView) view.findViewById(R.id.fragment_youtube_list_item_thumbnail);
                this.titleView = (TextView) view.findViewById(R.id.fragment_youtube_list_item_title);
                // Used only for charts: loaded bitmaps are stretched with FIT_XY, while
                // placeholder and error drawables are shown centered and unscaled.
                this.picassoTarget = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        ItemViewHolder.this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ItemViewHolder.this.thumbnailView.setImageBitmap(bitmap);
                    }


                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        ItemViewHolder.this.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                        ItemViewHolder.this.thumbnailView.setImageDrawable(drawable);
                    }


                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        ItemViewHolder.this.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                        ItemViewHolder.this.thumbnailView.setImageDrawable(drawable);
                    }
                };
            }


            void bind(int position) {
                YoutubeHomeLoader.HomeBlock.BlockItem item = YoutubeListFragment.this.presenter.getItem(position);
                // Layouts that lack a thumbnail or title view skip that part instead of failing.
                if (null != this.thumbnailView) {
                    // 0 means no placeholder; only artists and genres set one.
                    int placeholderResource = 0;
                    switch (YoutubeListFragment.this.presenter.getViewType()) {
                        case VIEW_TYPE_ARTISTS:
                            placeholderResource = R.drawable.youtube_list_artist_loading_placeholder;
                            break;
                        case VIEW_TYPE_GENRES:
                            placeholderResource = R.drawable.ic_default_72;
                            break;
                        default:
                            break;
                    }
                    // There are three paths: charts load into picassoTarget with ic_default_48 as
                    // placeholder; types with a placeholder resource fit and center-crop into the
                    // view with it; all other types fit and center-crop with no placeholder. For
                    // example, genres set ic_default_72 and take the second path.
                    if (YoutubeListFragment.this.presenter.getViewType() == VIEW_TYPE_CHARTS) {
                        Drawable placeholder = ContextCompat.getDrawable(YoutubeListFragment.this.getContext(),
                                R.drawable.ic_default_48);
                        Picasso.with(thumbnailView.getContext())
                                .load(item.getThumbnailUrl())
                                .placeholder(placeholder)
                                .into(this.picassoTarget);
                    }
                    else if (placeholderResource != 0) {
                        Drawable placeholder = ContextCompat.getDrawable(YoutubeListFragment.this.getContext(),
                                placeholderResource);
                        Picasso.with(thumbnailView.getContext())
                                .load(item.getThumbnailUrl())
                                .placeholder(placeholder)
                                .fit()
                                .centerCrop()
                                .into(this.thumbnailView);
                    }
                    else {
                        Picasso.with(thumbnailView.getContext())
                                .load(item.getThumbnailUrl())
                                .fit()
                                .centerCrop()
                                .into(this.thumbnailView);
                    }
                }
                if (null != this.titleView) { this.titleView.setText(item.getName()); }
            }

        }

        private class ArtistViewHolder extends ItemViewHolder {

            private final TextView artistCountView;


            public ArtistViewHolder(View view) {
                super(view);
                this.artistCountView = (TextView) view.findViewById(R.id.fragment_youtube_list_item_type_artists_count);
            }


            @Override
            void bind(int position) {
                // super.bind fills the thumbnail and title first.
                super.bind(position);
                String songCount = YoutubeListFragment.this.presenter.getItem(this.getAdapterPosition())
                        .getSongCount();
                // A null song count shows "No Info."; otherwise the count is formatted into the
                // youtube_list_artist_songs string.
                String artistCountText = null == songCount ? "No Info." : YoutubeListFragment.this.getString(R.string.youtube_list_artist_songs,
                        songCount);

                this.artistCountView.setText(artistCountText);
            }

        }
    }
}
