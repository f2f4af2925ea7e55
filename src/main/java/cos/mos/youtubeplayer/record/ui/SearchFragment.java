/*
 * Search screen: each change or submit of the SearchView query goes to the injected ItemPresenter,
 * which builds a list of header, song and artist items. SearchAdapter keeps no data of its own and
 * reads the count and each item from the presenter. The presenter answers through the ItemView
 * methods: showItemEmpty redraws the list, showItemSong opens RecordActivity, and showItemArtist
 * passes the artist to the ArtistSelector found in onAttach. The fragment also tells a host
 * activity that implements TransportListener when its view opens and closes.
 */
package cos.mos.youtubeplayer.record.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elremex.musicplayer.messaging.MessageDispatcher;
import com.elremex.musicplayer.util.ReflectionUtils;
import com.squareup.picasso.Picasso;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.record.RecordActivity;
import cos.mos.youtubeplayer.record.contract.ItemContract;
import cos.mos.youtubeplayer.record.model.Artist;
import cos.mos.youtubeplayer.record.model.Song;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

import java.io.File;

import javax.inject.Inject;

public class SearchFragment extends Fragment implements ItemContract.ItemView {

    /**
     * Assigned by SearchFragment_MembersInjector when AndroidSupportInjection.inject runs in
     * onAttach.
     */
    @Inject
    ItemContract.ItemPresenter presenter;

	private ArtistsFragment.ArtistSelector listener;

    private View backView;
    private SearchView searchView;
	private InputMethodManager inputMethodManager;
    private RecyclerView recyclerView;

	/**
	 * Injection runs before super.onAttach, so presenter is set before any later lifecycle step.
	 * The listener is taken from the host activity first, then from the parent fragment; if
	 * neither implements ArtistSelector, attaching fails with a RuntimeException.
	 */
	@Override
	public void onAttach(Context context) {
	    AndroidSupportInjection.inject(this);

        super.onAttach(context);

		if (context instanceof ArtistsFragment.ArtistSelector) {
			listener = (ArtistsFragment.ArtistSelector) context;
		} else if (getParentFragment() instanceof ArtistsFragment.ArtistSelector) {
			listener = (ArtistsFragment.ArtistSelector) getParentFragment();
		} else {
			throw new RuntimeException("ArtistDetailInvoker is not implemented");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Looked up once here; hideKeyboard checks it for null because it can be called before
		// onCreate has run.
		inputMethodManager =
				(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because the three init methods use the views it binds.
        bindViews(view);

        initRecyclerView();
        initListeners();
        initSearchView();

		// Paired with onOverlayClosed in onDestroyView, so the host sees one open and one close
		// for each view lifetime.
		if (getActivity() instanceof MessageDispatcher.TransportListener) {
			((MessageDispatcher.TransportListener) getActivity()).onOverlayOpened();
		}
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (getActivity() instanceof MessageDispatcher.TransportListener) {
			((MessageDispatcher.TransportListener) getActivity()).onOverlayClosed();
		}
	}

	private void initSearchView() {
        searchView.setQueryHint(getString(R.string.search));

        // hide the magnifier icon inside the search field, if the appcompat id can be resolved
        int id = ReflectionUtils.getStaticInt("android.support.v7.appcompat.R$id", "search_mag_icon", -1);
        if (id != -1) {
			ImageView icon = searchView.findViewById(id);
			icon.setImageDrawable(null);
		}

		ImageView closeButton =
				searchView.findViewById(R.id.search_close_btn);
		// mutate() gives this drawable its own state, so the color filter does not tint other
		// users of the same resource.
		Drawable cancelIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_search_cancel);
		cancelIcon.mutate();
		cancelIcon.setColorFilter(
				ContextCompat.getColor(getContext(), R.color.colorSearchCloseButton),
				PorterDuff.Mode.SRC_IN);
		closeButton.setLayoutParams(closeButton.getLayoutParams());
		closeButton.setImageDrawable(cancelIcon);

        // Expands the field at once; setIconifiedByDefault(false) keeps it from collapsing back to
        // an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
    }

    private void initRecyclerView() {
		SearchAdapter adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

		// Converts 12 dp to pixels for the current screen density, for example 36 px at density
		// 3.0.
		int spacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(getContext(), spacing, 0);
		recyclerView.addItemDecoration(spacingItemDecoration);
    }

	private void initListeners() {
		// Every keystroke and every submit pass the full query to presenter.addHeader; submit also
		// hides the keyboard. Returning true marks the event as handled.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				presenter.addHeader(query);
				hideKeyboard();
		        return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				presenter.addHeader(query);
				return true;
			}
		});

		// Hides the keyboard before popping the back stack, so the soft input does not stay on the
		// screen shown next.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				getFragmentManager().popBackStack();
			}
		});
	}

    private void bindViews(View view) {
        backView = view.findViewById(R.id.fragment_search_back);
        searchView = view.findViewById(R.id.fragment_search_search_view);
        recyclerView = view.findViewById(R.id.fragment_search_recycler_view);
    }

	@Override
	public void showItemEmpty() {
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void showItemSong(Song song) {
		// The Song travels as the extra "music". The request is started on the activity with code
		// 101, so the result reaches the activity's onActivityResult and not this fragment's.
		Intent intent = new Intent(getActivity(), RecordActivity.class);
		intent.putExtra("music", song);
		getActivity().startActivityForResult(intent, 101);
	}

	@Override
	public void showItemArtist(Artist artist) {
		listener.select(artist);
	}

	/**
	 * Every call asks the presenter, so the presenter's list must match what the RecyclerView was
	 * last told about.
	 */
	class SearchAdapter extends RecyclerView.Adapter {
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_SONG = 1;
		private static final int TYPE_ARTIST = 2;

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case TYPE_HEADER:
					return new HeaderViewHolder(
							SearchFragment.this.getLayoutInflater().inflate(R.layout.fragment_search_header_item, parent, false));
				case TYPE_SONG:
					return new SongViewHolder(
							SearchFragment.this.getLayoutInflater().inflate(R.layout.fragment_all_songs_item, parent, false));
				case TYPE_ARTIST:
					return new ArtistViewHolder(
							SearchFragment.this.getLayoutInflater().inflate(R.layout.fragment_artists_item, parent, false));
				default:
					throw new RuntimeException("unknown type");
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((ItemViewHolder) holder).bind(position);
		}

		@Override
		public int getItemCount() {
			return presenter.getItemCount();
		}

		/**
		 * Maps each item's type to a view type that onCreateViewHolder understands; any other type
		 * throws.
		 */
		@Override
		public int getItemViewType(int position) {
			ItemContract.ListItem item = presenter.getItemAt(position);

			switch (item.type) {
				case HEADER:
					return TYPE_HEADER;
				case SONG:
					return TYPE_SONG;
				case ARTIST:
					return TYPE_ARTIST;
				default:
					throw new RuntimeException("unknown type");
			}
		}

		abstract class ItemViewHolder extends RecyclerView.ViewHolder {
			public ItemViewHolder(View itemView) {
				super(itemView);
			}

			abstract void bind(int position);
		}

		class HeaderViewHolder extends ItemViewHolder {
			TextView titleView;

			public HeaderViewHolder(View itemView) {
				super(itemView);

				titleView = itemView.findViewById(R.id.fragment_search_header_item_title);
			}

			@Override
			void bind(int position) {
				ItemContract.ListItem item = presenter.getItemAt(position);
				titleView.setText(item.header);
			}
		}

		class SongViewHolder extends ItemViewHolder {
			private TextView titleView;
			private TextView artistView;
			private ImageView thumbnailView;
			private View rightButton;

            public SongViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.fragment_all_songs_item_title);
				thumbnailView = itemView.findViewById(R.id.fragment_all_songs_item_thumbnail);
                artistView = itemView.findViewById(R.id.fragment_all_songs_item_artist);
				rightButton = itemView.findViewById(R.id.fragment_all_songs_item_right_button);
				// Uses getAdapterPosition at click time, not the bound position, so the index
				// stays correct after rows above have moved.
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.removeItemAt(getAdapterPosition());
					}
				});
            }

            @Override
            void bind(int position) {
				ItemContract.ListItem item = presenter.getItemAt(position);

                titleView.setText(item.song.title);
                artistView.setText(item.song.artist);
				Picasso.with(SearchFragment.this.getContext())
						.load(item.song.getAlbumArtUri())
						.placeholder(R.drawable.genre_default_thumbnail)
						.error(R.drawable.genre_default_thumbnail)
						.into(thumbnailView);
            }
        }

		class ArtistViewHolder extends ItemViewHolder {
			TextView titleView;
			TextView countView;
			ImageView thumbnailView;

			public ArtistViewHolder(View itemView) {
				super(itemView);

				titleView = itemView.findViewById(R.id.fragment_artists_item_title);
				countView = itemView.findViewById(R.id.fragment_artists_item_count);
				thumbnailView = itemView.findViewById(R.id.fragment_artists_item_thumbnail);
				// Tapping anywhere on an artist row passes its current adapter position to
				// presenter.removeItemAt.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.removeItemAt(getAdapterPosition());
					}
				});
			}

			@Override
			void bind(int position) {
				ItemContract.ListItem item = presenter.getItemAt(position);

				titleView.setText(item.artist.name);
				// Picks the singular string only for exactly 1 track; 0 or 5 tracks use the plural
				// string.
				String count = item.artist.trackCount == 1
						? getString(R.string.record_item_song, item.artist.trackCount)
						: getString(R.string.record_item_songs, item.artist.trackCount);
				countView.setText(count);
				// With no albumArt path, the File is null and Picasso shows the placeholder in its
				// place.
				File thumbnail =
						item.artist.albumArt == null ? null : new File(item.artist.albumArt);
				Picasso.with(SearchFragment.this.getContext())
						.load(thumbnail)
						.placeholder(R.drawable.genre_default_thumbnail)
						.error(R.drawable.genre_default_thumbnail)
						.into(thumbnailView);
			}
		}
	}
	
	/**
	 * Clears focus as well as hiding the soft input, so the SearchView does not bring the keyboard
	 * back.
	 */
	public void hideKeyboard() {
		if (searchView != null) {
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
			searchView.clearFocus();
		}
	}
}
