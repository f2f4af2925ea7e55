/*
 * Feeds a RecyclerView with three fixed rows (recently played, favorites, and a split line with an
 * add button), followed by one row per playlist from the TrackView data source. Every adapter
 * position first passes through mapPosition, which defers to a Selector once one has been handed
 * over through onSelected. The mapped value picks both the view type and the playlist index, which
 * is the mapped position minus TOP_ITEMS_COUNT. Row clicks and dialogs call back into the data
 * source to open, create, rename or delete playlists, and each bind reads counts and playlist data
 * from it.
 */
package cos.mos.youtubeplayer.utils;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.VideoCacheDao;
import cos.mos.youtubeplayer.contract.TrackContract.TrackView;

/**
 * Implements SelectorListener so the owner of a Selector can hand it in through onSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Selector.SelectorListener {
    /**
     * Number of fixed rows before the playlists; with 2 playlists the list has 5 rows, and mapped
     * position 4 shows playlist index 1.
     */
    public static final int TOP_ITEMS_COUNT = 3;
    private final TrackView dataSource;
    /**
     * Position mapper received through onSelected; while it is null, positions are used unchanged.
     */
    private Selector listener;

    public PlaylistAdapter(TrackView dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onSelected(Selector listener) {
        this.listener = listener;
    }

    /**
     * Returns the Selector's mapping of an adapter position, or the position itself when no
     * Selector is set, so view type, binding and clicks all resolve the same index.
     */
    private int mapPosition(int position) {
        if (listener != null) {
            return listener.select(position);
        }
        return position;
    }

    /**
     * View types 0, 1 and 2 come from getItemViewType for the three fixed rows; any other type, in
     * practice TOP_ITEMS_COUNT, builds a playlist row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View recentlyPlayedView = inflater.inflate(R.layout.fragment_playlist_recently_played, parent, false);
                return new RecentlyPlayedViewHolder(recentlyPlayedView);
            case 1:
                View favoriteView = inflater.inflate(R.layout.fragment_playlist_favorite, parent, false);
                return new FavoriteViewHolder(favoriteView);
            case 2:
                View splitLineView = inflater.inflate(R.layout.fragment_playlist_split_line, parent, false);
                return new SplitLineViewHolder(splitLineView);
            default:
                View commonItemView = inflater.inflate(R.layout.fragment_playlist_common_item, parent, false);
                return new CommonItemViewHolder(commonItemView);
        }
    }

    /**
     * All four holders built above implement BindableViewHolder, so the cast holds; holders
     * receive the mapped position, not the raw one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BindableViewHolder)holder).bind(mapPosition(position));
    }

    /**
     * The type equals the mapped position for the first three rows and is TOP_ITEMS_COUNT for
     * every playlist row, e.g. mapped 1 gives 1 and mapped 7 gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        int mappedPosition = mapPosition(position);
        if (mappedPosition < TOP_ITEMS_COUNT) {
            return mappedPosition;
        } else {
            return TOP_ITEMS_COUNT;
        }
    }

    /**
     * Three fixed rows plus one per playlist, so with no playlists the list still shows 3 rows.
     */
    @Override
    public int getItemCount() {
        return TOP_ITEMS_COUNT + dataSource.getPlaylistCount();
    }

    /**
     * Lets onBindViewHolder bind any of the four holder kinds through one cast.
     */
    interface BindableViewHolder {
        void bind(int position);
    }

    class RecentlyPlayedViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder{
        View itemView;
        TextView countView;

        RecentlyPlayedViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            countView = (TextView) this.itemView.findViewById(R.id.fragment_playlist_recently_played_count);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.openRecentlyPlayed();
                }
            });
        }

        /**
         * Ignores the position and fills the fixed row's count from the data source through the
         * shared format string.
         */
        @Override
        public void bind(int position) {
            String countText = itemView.getContext().getResources().getString(R.string.fragment_playlist_count);
            countView.setText(String.format(countText, dataSource.getRecentlyPlayedCount()));
        }
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder {
        View itemView;
        private final TextView countView;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            countView = (TextView) this.itemView.findViewById(R.id.fragment_playlist_favorite_count);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.openFavorites();
                }
            });
        }

        /**
         * Same as the recently played row, but shows the favorites count.
         */
        @Override
        public void bind(int position) {
            String countText = itemView.getContext().getResources().getString(R.string.fragment_playlist_count);
            countView.setText(String.format(countText, dataSource.getFavoriteCount()));
        }
    }

    class SplitLineViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder {
        View itemView;
        private final TextView titleView;
        ImageView addButton;

        SplitLineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.fragment_playlist_split_line_title);
            addButton = (ImageView) this.itemView.findViewById(R.id.fragment_playlist_split_line_add_new_playlist);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                }
            });
        }

        /**
         * The positive button is looked up only after show(), because the AlertDialog creates its
         * buttons then. It stays disabled until the name field holds text, and the watcher
         * disables it again whenever the field is emptied, so an empty name cannot be submitted.
         */
        private void showCreatePlaylistDialog() {
            AnalyticsTracker.logGroupItem("Youtube_Playlist", "CreatePlaylist");
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(itemView.getContext(), R.style.MyDialog);
            final DialogFactory.ConfirmDialogBuilder builder = new DialogFactory.ConfirmDialogBuilder(contextThemeWrapper);
            builder.setView(R.layout.new_playlist_dialog);
            builder.setPositiveButton(R.string.create_playlist_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the name at click time from the dialog's own EditText, the same field
                    // the watcher below checks.
                    EditText editText = (EditText) ((AlertDialog)dialog).findViewById(R.id.new_playlist_dialog_playlist_name);
                    dataSource.createPlaylist(editText.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.create_playlist_dialog_cancel, null);
            builder.setTitle(R.string.create_playlist_dialog_title);
            final AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            final EditText nameField = (EditText) dialog.findViewById(R.id.new_playlist_dialog_playlist_name);
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                }
            });
        }

        @Override
        public void bind(int position) {
            // The header text embeds the current playlist count.
            String titleText = titleView.getContext().getString(R.string.playlist_split_line_text, dataSource.getPlaylistCount());
            titleView.setText(titleText);
        }
    }

    class CommonItemViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder {
        View itemView;
        TextView titleView;
        TextView subtitleView;
        ImageView thumbnailView;
        ImageView moreButton;

        public CommonItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.fragment_playlist_common_item_title);
            subtitleView = (TextView) this.itemView.findViewById(R.id.fragment_playlist_common_item_subtitle);
            moreButton = (ImageView) this.itemView.findViewById(R.id.fragment_playlist_common_item_more);
            thumbnailView = (ImageView) this.itemView.findViewById(R.id.fragment_playlist_common_item_thumbnail);
            setListeners();
        }

        /**
         * Both listeners resolve the position when clicked, not at bind time, so a row that moved
         * since binding acts on the playlist it now shows.
         */
        void setListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the three fixed rows from the mapped position to get the playlist
                    // index.
                    dataSource.openPlaylist(mapPosition(getAdapterPosition()) - TOP_ITEMS_COUNT);
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PopupMenu is only used to inflate the menu and hold the item listener;
                    // it is never shown itself. MenuPopupHelper below displays that same
                    // MenuBuilder with icons forced visible.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(v.getContext(), R.style.MyPopupMenu);
                    PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, v);
                    popupMenu.inflate(R.menu.playlist_common_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // A row that has been removed or is not yet laid out reports
                            // NO_POSITION; the click is then consumed without acting.
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                            int position = mapPosition(getAdapterPosition());
                            // Subtracting TOP_ITEMS_COUNT turns the mapped position into the
                            // playlist index, e.g. mapped 5 is playlist 2.
                            switch (menuItem.getItemId()) {
                                case R.id.playlist_common_delete:
                                    confirmDelete(position - TOP_ITEMS_COUNT);
                                    break;
                                case R.id.playlist_common_rename:
                                    showRenameDialog(position - TOP_ITEMS_COUNT);
                                    break;
                            }
                            return true;
                        }
                    });
                    Menu menu = popupMenu.getMenu();
                    // Each icon is mutated before tinting, so the SRC_IN filter applies to this
                    // menu's drawable rather than to every user of the same resource.
                    for (int i = 0; i < menu.size(); i++) {
                        Drawable menuItemIcon = menu.getItem(i).getIcon();
                        menuItemIcon.mutate();
                        menuItemIcon.setColorFilter(ResourcesCompat.getColor(itemView.getContext().getResources(), R.color.popupMenuIconColor, itemView.getContext().getTheme()), PorterDuff.Mode.SRC_IN);
                    }
                    MenuPopupHelper menuPopup = new MenuPopupHelper(contextThemeWrapper, (MenuBuilder) popupMenu.getMenu(), v);
                    menuPopup.setForceShowIcon(true);
                    menuPopup.show();
                }
            });
        }

        /**
         * The playlist index is fixed when the menu item is chosen. The message names that
         * playlist's category, and deletion happens only on confirm.
         */
        private void confirmDelete(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemView.getContext(), R.style.MyDialog);
            dialogBuilder.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataSource.deletePlaylist(position);
                }
            });
            dialogBuilder.setTitle(R.string.delete_playlist_confirmation_dialog_title);
            String content = itemView.getContext().getString(R.string.delete_playlist_confirmation_dialog_content, dataSource.getPlaylist(position).category.name);
            dialogBuilder.setMessage(content);
            dialogBuilder.setNegativeButton(R.string.common_dialog_cancel, null);
            dialogBuilder.show();
        }

        /**
         * Uses the same enable-on-text pattern as the create dialog, but the positive button
         * renames the playlist at the index captured when the menu item was chosen.
         */
        private void showRenameDialog(final int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemView.getContext(), R.style.MyDialog);
            dialogBuilder.setView(R.layout.new_playlist_dialog);
            dialogBuilder.setPositiveButton(R.string.create_playlist_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText editText = (EditText) ((AlertDialog)dialog).findViewById(R.id.new_playlist_dialog_playlist_name);
                    dataSource.renamePlaylist(position, editText.getText().toString());
                }
            });
            dialogBuilder.setNegativeButton(R.string.create_playlist_dialog_cancel, null);
            dialogBuilder.setTitle(R.string.rename_playlist_dialog_title);
            final AlertDialog dialog = dialogBuilder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            final EditText nameField = (EditText) dialog.findViewById(R.id.new_playlist_dialog_playlist_name);
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                }
            });
        }

        /**
         * Receives the mapped position from onBindViewHolder, so subtracting TOP_ITEMS_COUNT gives
         * the playlist index; mapped 3 is the first playlist.
         */
        @Override
        public void bind(int position) {
            VideoCacheDao.CategoryCount item = dataSource.getPlaylist(position - TOP_ITEMS_COUNT);
            titleView.setText(item.category.name);
            String subtitleText = itemView.getContext().getResources().getString(R.string.playlist_fragment_common_item_songs);
            subtitleView.setText(String.format(subtitleText, item.count));
            // item.name is loaded by Picasso as the thumbnail. When it is null, the image is
            // cleared rather than left showing whatever this recycled holder last displayed.
            if (item.name != null) {
                com.squareup.picasso.Picasso.with(thumbnailView.getContext()).load(item.name).into(thumbnailView);
            } else {
                thumbnailView.setImageDrawable(null);
            }
        }
    }
}
