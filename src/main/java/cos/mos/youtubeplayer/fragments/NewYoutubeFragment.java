/*
 * Builds a home screen of content sections: an outer RecyclerView holds a header row plus titled
 * blocks, and each block has its own horizontal RecyclerView of items. The injected presenter
 * supplies section counts, types, titles and items, and calls back through the ItemListener
 * methods to refresh rows, toggle the loading and failure indicators, and navigate. Taps on header
 * tiles, block items and "more" buttons go to the presenter with a section index resolved through
 * a Selector. Search, recent and section-list navigation go to the host activity through
 * YoutubeFragmentsInvoker. Views must be looked up before the adapters are attached, and
 * onViewCreated keeps that order.
 */
package cos.mos.youtubeplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cos.mos.youtubeplayer.CC0MusicListActivity;
import cos.mos.youtubeplayer.NewPlaylistItemActivity;
import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.YoutubeHomeLoader.HomeBlock.BlockItem;
import cos.mos.youtubeplayer.contract.ItemContract;
import cos.mos.youtubeplayer.utils.BaseFragment;
import cos.mos.youtubeplayer.utils.NativeAdAdapter;
import cos.mos.youtubeplayer.utils.Selector;
import cos.mos.youtubeplayer.utils.SpacingItemDecoration;

import dagger.android.support.AndroidSupportInjection;

import java.util.List;

public class NewYoutubeFragment extends BaseFragment implements ItemContract.ItemListener {
	/**
	 * The low 16 bits of a view type hold the section kind, and getItemViewType packs the row
	 * position above them; the mask recovers the kind, e.g. 0x30002 & 0xffff = 2 (artists).
	 */
	private static final int VIEW_TYPE_MASK = 0xffff;
	public static final int VIEW_TYPE_HEADER  = 0;
	public static final int VIEW_TYPE_FOR_YOU  = 1;
	public static final int VIEW_TYPE_ARTISTS = 2;
	public static final int VIEW_TYPE_GENRES  = 3;
	public static final int VIEW_TYPE_CHARTS  = 4;
	public static final int VIEW_TYPE_MOODS   = 5;

	/**
	 * The five kinds drawn as titled blocks with a nested list; the header kind is matched
	 * separately.
	 */
	private static final int[] SECTION_VIEW_TYPES = new int[]{
			VIEW_TYPE_FOR_YOU, VIEW_TYPE_ARTISTS, VIEW_TYPE_GENRES, VIEW_TYPE_CHARTS, VIEW_TYPE_MOODS,
	};

	private static final int AD_POSITION = 2;

	private RecyclerView recyclerView;
	private View loadingIndicator;
	private View failedIndicator;
	private View retryButton;

	/**
	 * Left package-private; the members injector assigns it directly.
	 */
	ItemContract.ItemAdapter presenter;

	/**
	 * Navigation the host activity must provide; onAttach rejects any context that does not
	 * implement it.
	 */
	public interface YoutubeFragmentsInvoker {
		void openSearch();
		void openRecent();
		void openSectionList(String title, List<BlockItem> items, int index);
	}

	private YoutubeFragmentsInvoker invoker;

	@Override public void onAttach(Context context) {
		// Injection runs before super.onAttach, so presenter is already set when any later
		// lifecycle callback reads it.
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
		if (context instanceof YoutubeFragmentsInvoker) {
			invoker = (YoutubeFragmentsInvoker)context;
		} else {
			throw new RuntimeException(context.toString()
					+ "must implement YoutubeFragmentsInvoker");
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called and the search action would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_only_menu, menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {
			invoker.openSearch();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_new_youtube, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must come first because setupRecyclerView reads the fields it fills; it uses
		// getView(), which returns the view once onCreateView has returned.
		findViews();
		setupRecyclerView();
		super.onViewCreated(view, savedInstanceState);
	}

	private void setupRecyclerView() {
		SectionsAdapter adapter = new SectionsAdapter();
		// The NativeAdAdapter wrapper, not SectionsAdapter, is what gets attached, so
		// refreshSections notifies the wrapper.
		NativeAdAdapter gridAdapter = new NativeAdAdapter<>(adapter, 2);
		recyclerView.setAdapter(gridAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// 16dp converted to pixels for the current screen density, used for both spacing
		// arguments.
		int space = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		SpacingItemDecoration decoration = new SpacingItemDecoration(getContext(), space, space);
		// Row 1 gets no spacing from this decoration.
		decoration.excludePosition(1);
		recyclerView.addItemDecoration(decoration);
		// Indicators start from the presenter's current state; later changes arrive through
		// updateLoadingIndicator and updateFailedIndicator.
		loadingIndicator.setVisibility(presenter.isLoading() ? View.VISIBLE : View.GONE);
		failedIndicator.setVisibility(presenter.isFailed() ? View.VISIBLE : View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				presenter.retry();
			}
		});
	}

	private void findViews() {
		recyclerView = (RecyclerView)getView().findViewById(R.id.fragment_new_youtube_recycler_view);
		loadingIndicator = getView().findViewById(R.id.fragment_new_youtube_loading_indicator);
		failedIndicator = getView().findViewById(R.id.fragment_new_youtube_failed_indicator);
		retryButton = getView().findViewById(R.id.fragment_new_youtube_retry);
	}

	@Override public void onRecentClicked() {
		invoker.openRecent();
	}

	@Override public void refreshSections() {
		// recyclerView stays null until onViewCreated, so a presenter callback that arrives before
		// the view exists is ignored.
		RecyclerView rv = recyclerView;
		if (rv != null)
			rv.getAdapter().notifyDataSetChanged();
	}

	@Override public void updateFailedIndicator() {
		failedIndicator.setVisibility(presenter.isFailed() ? View.VISIBLE : View.GONE);
	}

	@Override public void updateLoadingIndicator() {
		loadingIndicator.setVisibility(presenter.isLoading() ? View.VISIBLE : View.GONE);
	}

	@Override public void openSectionList(String title, List<BlockItem> items, int index) {
		invoker.openSectionList(title, items, index);
	}

	@Override public void openMusicList(String id, String title) {
		Intent intent = new Intent(getContext(), CC0MusicListActivity.class);
		// The id is passed under the "name" key, not "id".
		intent.putExtra("name", id);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override public void openPlaylistItem(NewPlaylistItemActivity.PlaylistItemInfo info) {
		Intent intent = new Intent(getContext(), NewPlaylistItemActivity.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}

	@Override protected void onVisibilityChanged() {
		// The readiness check is repeated inside the deferred task, so refresh runs only if the
		// fragment is ready when the task actually executes.
		runWhenReady(new Runnable() {
			@Override public void run() {
				if (isFragmentReady())
					presenter.refresh();
			}
		});
	}

	/**
	 * Adapter for the outer rows: count, types and content all come from the presenter, and it
	 * keeps the Selector that turns an adapter position into a section index for click handling.
	 */
	class SectionsAdapter extends RecyclerView.Adapter implements Selector.SelectorListener {
		private Selector itemCallback;

		public SectionViewHolder createSectionHolder(ViewGroup parent, int type) {
			// Strips the position bits that getItemViewType adds before matching the kind.
			int realType = type & VIEW_TYPE_MASK;
			for (int t: SECTION_VIEW_TYPES) {
				if (realType == t) {
					View itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.new_youtube_item_recycler_view, parent, false);
					// The masked kind is stored in the holder, so the nested layout manager and
					// item layouts follow the block kind.
					return new BlockViewHolder(itemView, realType);
				}
			}
			if (realType == VIEW_TYPE_HEADER) {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.new_youtube_item_type0, parent, false);
				return new HeaderViewHolder(itemView);
			}
			// Any type other than the header or the five section kinds has no layout.
			throw new RuntimeException("Unknown Type:" + realType);
		}

		public void bindViewHolder(SectionViewHolder holder, int position) {
			holder.bind(position);
		}

		@Override public int getItemViewType(int position) {
			int type = presenter.getSectionType(position);
			// Section kinds get the row position shifted into bits 16 and up, e.g. artists (2) at
			// position 3 becomes 2 | 3 << 16 = 196610; the header and any unlisted type pass
			// through unchanged.
			boolean hasType = false;
			for (int t: SECTION_VIEW_TYPES) {
				if (type == t) {
					hasType = true;
					break;
				}
			}
			// section blocks carry their position in the upper 16 bits, so no holder is shared between blocks
			return !hasType ? type : type & VIEW_TYPE_MASK | position << 16;
		}

		@Override public int getItemCount() {
			return presenter.getSectionCount();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			return createSectionHolder(parent, type);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// createSectionHolder returns a SectionViewHolder or throws, so every holder here has
			// that type.
			bindViewHolder((SectionViewHolder)holder, position);
		}

		@Override public void onSelected(Selector callback) {
			this.itemCallback = callback;
		}

		abstract class SectionViewHolder extends RecyclerView.ViewHolder {
			public SectionViewHolder(View view) {
				super(view);
			}

			/**
			 * Maps the holder's current adapter position through the Selector last given to
			 * onSelected; click handlers call it at tap time, not at bind time.
			 */
			int getSectionIndex() {
				return itemCallback.select(getAdapterPosition());
			}

			abstract void bind(int position);
		}

		class HeaderViewHolder extends SectionViewHolder {
			private final View dailySongs;
			private final View topSongs;
			private final View playlists;
			private final View playlistsTitle;
			private final View newSongs;
			private final View newSongsTitle;
			private final View latestMv;
			private final View latestMvTitle;
			private final View hotSongs;
			private final View hotSongsTitle;

			public HeaderViewHolder(View view) {
				super(view);
				dailySongs = view.findViewById(R.id.new_youtube_item_type0_daily_songs);
				topSongs = view.findViewById(R.id.new_youtube_item_type0_top_songs);
				playlists = view.findViewById(R.id.new_youtube_item_type0_playlists);
				playlistsTitle = view.findViewById(R.id.new_youtube_item_type0_playlists_title);
				newSongs = view.findViewById(R.id.new_youtube_item_type0_new_songs);
				newSongsTitle = view.findViewById(R.id.new_youtube_item_type0_new_songs_title);
				latestMv = view.findViewById(R.id.new_youtube_item_type0_latest_mv);
				latestMvTitle = view.findViewById(R.id.new_youtube_item_type0_latest_mv_title);
				hotSongs = view.findViewById(R.id.new_youtube_item_type0_hot_songs);
				hotSongsTitle = view.findViewById(R.id.new_youtube_item_type0_hot_songs_title);

				// Six click targets indexed 0 to 5, each reported to the presenter as (section
				// index, tile index).
				OnClickListener[] listeners = new OnClickListener[6];
				for (int i=0; i<listeners.length; i++) {
					final int listenerIndex = i;
					listeners[i] = new View.OnClickListener() {
						@Override public void onClick(View arg0) {
							presenter.onItemClicked(getSectionIndex(), listenerIndex);
						}
					};
				}
				dailySongs.setOnClickListener(listeners[0]);
				topSongs.setOnClickListener(listeners[1]);
				playlists.setOnClickListener(listeners[2]);
				// A tile and its title share one listener, so either reports the same index; daily
				// songs and top songs have no separate title view.
				playlistsTitle.setOnClickListener(listeners[2]);
				newSongs.setOnClickListener(listeners[3]);
				newSongsTitle.setOnClickListener(listeners[3]);
				latestMv.setOnClickListener(listeners[4]);
				latestMvTitle.setOnClickListener(listeners[4]);
				hotSongs.setOnClickListener(listeners[5]);
				hotSongsTitle.setOnClickListener(listeners[5]);
			}

			/**
			 * Header content comes entirely from its layout, so binding has nothing to update.
			 */
			@Override void bind(int position) {
			}
		}

		class BlockViewHolder extends SectionViewHolder {
			private final TextView titleView;
			private final View moreButton;
			private final View moreArrow;
			private final RecyclerView itemsRecyclerView;
			/**
			 * Already masked by createSectionHolder, so it holds the plain section kind.
			 */
			private final int viewType;

			public BlockViewHolder(View view, int type) {
				super(view);
				viewType = type;
				titleView = (TextView)view.findViewById(R.id.new_youtube_item_recycler_view_title);
				moreButton = view.findViewById(R.id.new_youtube_item_recycler_view_more);
				moreArrow = view.findViewById(R.id.new_youtube_item_recycler_view_more_arrow);
				itemsRecyclerView = (RecyclerView)view
						.findViewById(R.id.new_youtube_item_recycler_view_recycler);
				// Genres lay out in two horizontal rows; every other kind scrolls as a single
				// horizontal row.
				if (type == VIEW_TYPE_GENRES) {
					itemsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2,
								LinearLayoutManager.HORIZONTAL, false));
				} else {
					itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
								LinearLayoutManager.HORIZONTAL, false));
				}
				OnClickListener onShowMore = new View.OnClickListener() {
					@Override public void onClick(View arg0) {
						presenter.onShowMore(getSectionIndex());
					}
				};
				moreButton.setOnClickListener(onShowMore);
				moreArrow.setOnClickListener(onShowMore);
			}

			/**
			 * Receives the outer row position and uses it as the section index for all presenter
			 * lookups.
			 */
			@Override void bind(int sectionIndex) {
				titleView.setText(presenter.getSectionTitle(sectionIndex));
				// The more button and its arrow are shown or hidden together.
				if (presenter.hasMoreItems(sectionIndex)) {
					moreButton.setVisibility(View.VISIBLE);
					moreArrow.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.GONE);
					moreArrow.setVisibility(View.GONE);
				}
				RecyclerView.Adapter adapter = itemsRecyclerView.getAdapter();
				// The first bind creates the nested adapter for this section and later binds only
				// refresh it. Because each section row has its own view type, a holder is expected
				// back only at the same position, and a mismatch throws rather than showing
				// another section's items.
				if (adapter == null) {
					itemsRecyclerView.setAdapter(new SubItemsAdapter(sectionIndex));
				} else {
					SubItemsAdapter subAdapter = ((SubItemsAdapter) adapter);
					if (subAdapter.getSectionIndex() == sectionIndex) {
						adapter.notifyDataSetChanged();
					} else {
						throw new RuntimeException("RecyclerViewViewHolder reused as another block");
					}
				}
			}

			abstract class ItemViewHolder extends RecyclerView.ViewHolder {
				public ItemViewHolder(View itemView) {
					super(itemView);
				}

				public abstract void bindItem(BlockItem item);
			}

			class SubItemsAdapter extends RecyclerView.Adapter {
				/**
				 * Fixed at creation; bind compares it to detect a holder rebound to a different
				 * section.
				 */
				private final int sectionIndex;

				SubItemsAdapter(int section) {
					this.sectionIndex = section;
				}

				public int getSectionIndex() {
					return sectionIndex;
				}

				public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
					// The enclosing block's kind picks the layout, not the type argument, which
					// stays at the default because getItemViewType is not overridden here.
					// BlockViewHolder is only built for the five section kinds, so one case always
					// matches.
					switch (viewType & VIEW_TYPE_MASK) {
						case VIEW_TYPE_FOR_YOU: {
							View itemView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.new_youtube_sub_item_type1, parent, false);
							return new SubItemViewHolder(itemView);
						}
						case VIEW_TYPE_ARTISTS: {
							View itemView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.new_youtube_sub_item_type2, parent, false);
							return new SubItemViewHolder(itemView);
						}
						case VIEW_TYPE_GENRES: {
							View itemView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.new_youtube_sub_item_type3, parent, false);
							return new SubItemViewHolder(itemView);
						}
						case VIEW_TYPE_CHARTS: {
							View itemView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.new_youtube_sub_item_type4, parent, false);
							return new SubItemViewHolder(itemView);
						}
						case VIEW_TYPE_MOODS: {
							View itemView = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.new_youtube_sub_item_type5, parent, false);
							return new SubItemViewHolder(itemView);
						}
					}
					return null;
				}

				public void bindViewHolder(ItemViewHolder holder, int position) {
					// Items are fetched from the presenter by (section, position) on each bind, so
					// notifyDataSetChanged in the outer bind picks up new data.
					holder.bindItem(presenter.getItem(sectionIndex, position));
				}

				@Override public int getItemCount() {
					return presenter.getItemCount(sectionIndex);
				}

				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					return createItemHolder(parent, viewType);
				}

				@Override
				public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
					bindViewHolder((ItemViewHolder)holder, position);
				}

				class SubItemViewHolder extends ItemViewHolder {
					private final TextView titleView;
					private final ImageView thumbnailView;

					public SubItemViewHolder(View itemView) {
						super(itemView);
						titleView = (TextView)itemView.findViewById(R.id.new_youtube_sub_item_title);
						thumbnailView = (ImageView)itemView
								.findViewById(R.id.new_youtube_sub_item_thumbnail);
						OnClickListener listener = new OnClickListener() {
							@Override public void onClick(View arg0) {
								// Reports the enclosing block's section index together with this
								// item's position inside the nested list.
								presenter.onItemClicked(BlockViewHolder.this.getSectionIndex(), getAdapterPosition());
							}
						};
						thumbnailView.setOnClickListener(listener);
						titleView.setOnClickListener(listener);
					}

					@Override public void bindItem(BlockItem item) {
						titleView.setText(item.getName());
						// Charts and genres show a placeholder drawable while loading and other
						// kinds show none; fit and centerCrop scale the image to the ImageView's
						// measured size.
						if ((viewType & VIEW_TYPE_MASK) == VIEW_TYPE_CHARTS) {
							Drawable holder = ContextCompat.getDrawable(
									getContext(), R.drawable.new_youtube_charts_placeholder);
							com.squareup.picasso.Picasso.with(getContext())
									.load(item.getThumbnailUrl())
									.placeholder(holder)
									.fit()
									.centerCrop()
									.into(thumbnailView);
						} else if ((viewType & VIEW_TYPE_MASK) == VIEW_TYPE_GENRES) {
							Drawable holder = ContextCompat.getDrawable(
									getContext(), R.drawable.ic_default_72);
							com.squareup.picasso.Picasso.with(getContext())
									.load(item.getThumbnailUrl())
									.placeholder(holder)
									.fit()
									.centerCrop()
									.into(thumbnailView);
						} else {
							com.squareup.picasso.Picasso.with(getContext())
									.load(item.getThumbnailUrl())
									.fit()
									.centerCrop()
									.into(thumbnailView);
						}
					}
				}
			}
		}
	}
}
