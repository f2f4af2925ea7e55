/*
 * Shows a list of video items in a RecyclerView, taking the count, the items and every action from
 * an ItemListCallbacks, and adds a loading footer as the last row while a page loads or more pages
 * remain. When a Selector has been handed in through onSelected, its select method turns adapter
 * positions into data positions before any lookup or callback. Data rows forward taps on the
 * favorite button, the row and the popup menu to the callbacks. The menu's add to playlist entry
 * opens a chooser, which can hand over to a dialog for naming a new playlist.
 */
package cos.mos.youtubeplayer.utils;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.Category;
import cos.mos.youtubeplayer.cache.VideoItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter implements Selector.SelectorListener {

    /**
     * Supplies the data, the loading state and the handlers for every user action. It is queried
     * on each count, bind and click, never cached.
     */
    private ItemListCallbacks callbacks;
    /**
     * Null until onSelected runs; while it is null, mapPosition returns positions unchanged.
     */
    private Selector positionMapper;

    public ItemListAdapter(ItemListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onSelected(Selector selector) {
        positionMapper = selector;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0 is a normal video row and 1 is the loading footer, the same numbers that
        // getItemViewType returns.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item,
                        parent, false);
                return new ItemViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading,
                        parent, false);
                return new ItemViewHolder(view);
            default:
                break;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the footer, and only while hasLoadingFooter holds. With 20
        // items loaded and more to fetch, getItemCount is 21, so position 20 gets type 1 when the
        // mapping leaves it at 20.
        if (!hasLoadingFooter() || mapPosition(position) != getItemCount() - 1) {
            return 0;
        }

        return 1;
    }

    public void bindViewHolder(ItemViewHolder holder, int pos) {
        // the loading footer is bound too, so its loading indicator is shown
        holder.bind(pos);
    }


    boolean hasLoadingFooter() {
        // A load in progress shows the footer even with no items. Otherwise the footer needs more
        // pages and at least one loaded item, so an empty list that only reports hasMore gets no
        // footer and a count of 0.
        if (callbacks.isLoading()) return true;
        return callbacks.hasMore() && callbacks.getCount() > 0;
    }

    @Override
    public int getItemCount() {
        int dataSize = callbacks.getCount();
        return dataSize + (hasLoadingFooter() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * View types, binding and clicks all go through this method, so they all see the same data
     * position for a row.
     */
    int mapPosition(int position) {
        if (positionMapper != null) {
            return positionMapper.select(position);
        }
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View root;
        TextView titleView;
        TextView viewedView;
        ImageView thumbnailView;
        ImageView footerImage;
        ProgressBar loadingIndicator;
        ImageView favoriteButton;
        ImageView menuButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            titleView = root.findViewById(R.id.list_item_title);
            viewedView = root.findViewById(R.id.list_item_viewed);
            thumbnailView = root.findViewById(R.id.list_item_img);
            // only the loading footer layout has no thumbnail
            if (thumbnailView == null) {
                // The footer image's visibility is set only here, from hasMore when the holder is
                // created; it is not revisited when the holder is bound again.
                footerImage = root.findViewById(R.id.developed_with_youtube);
                loadingIndicator = root.findViewById(R.id.loading_item_loading_indicator);
                if (callbacks.hasMore()) {
                    footerImage.setVisibility(View.VISIBLE);
                }
            } else {
                // Clipping to the outline makes the thumbnail follow its background's shape; the
                // call exists only from Lollipop on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thumbnailView.setClipToOutline(true);
                }
                favoriteButton = root.findViewById(R.id.list_item_favorite);
                menuButton = root.findViewById(R.id.list_item_menu);
                // Listeners are attached once per holder and look up the position at click time,
                // so a recycled holder acts on whichever row it currently shows.
                setListeners();
            }
        }

        void bind(int pos) {
            int pos1 = mapPosition(pos);
            // The footer branch only toggles the progress indicator: it is visible while loading,
            // and gone when the footer is shown only because more pages remain.
            if (pos1 == getItemCount() - 1 && hasLoadingFooter()) {
                if (callbacks.isLoading()) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                }
                return;
            }

            VideoItem item = callbacks.getItem(pos1);
            // A null item returns before anything is set, leaving the row's views as they were.
            if (item == null) {
                return;
            }

            // The favorite state is looked up through the holder's current adapter position,
            // mapped, not through pos.
            favoriteButton.setSelected(callbacks.isFavorite(getMappedPosition()));

            titleView.setText(item.title);

            Drawable placeholder = ContextCompat.getDrawable(root.getContext(), R.drawable.item_list_thumbnail_placeholder);
            // Picasso shows the placeholder drawable until the image at thumbnailUrl has loaded
            // into thumbnailView.
            com.squareup.picasso.Picasso.with(root.getContext())
                                 .load(item.thumbnailUrl)
                                 .placeholder(placeholder)
                                 .into(thumbnailView);
            // The count is grouped by the default locale, so 1234567 shows as 1,234,567 in an
            // English locale before it goes into the viewed_count string.
            String viewCount = DecimalFormat.getInstance().format(item.viewCount);

            String viewed = viewedView.getContext().getResources().getString(R.string.viewed_count, viewCount);
            viewedView.setText(viewed);
        }

        void setListeners() {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.toggleFavorite(getMappedPosition());
                }
            });

            // Rows whose layout has no menu button get no menu listener.
            if (menuButton != null) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is mapped once, when the button is tapped, and then used by
                        // every action the menu offers.
                        int position = getMappedPosition();
                        showPopupMenu(position);
                    }
                });
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getMappedPosition();
                    callbacks.playItem(position);
                }
            });
        }

        int getMappedPosition() {
            return mapPosition(getAdapterPosition());
        }

        void showPopupMenu(int position) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(menuButton.getContext(), R.style.MyPopupMenu);
            final PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, menuButton);
            popupMenu.inflate(R.menu.menu_itemlist_item);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_itemlist_item_add_to_playlist:
                            addToPlaylist(position);
                            break;
                        case R.id.menu_itemlist_item_play_next:
                            callbacks.playNext(position);
                            break;
                        case R.id.menu_itemlist_item_share:
                            callbacks.shareItem(position);
                            break;
                        case R.id.menu_itemlist_item_delete:
                            callbacks.deleteItem(position);
                            break;
                    }
                    return true;
                }
            });

            Menu menu = popupMenu.getMenu();
            // Delete stays in the menu only when the callbacks report the list as deletable and
            // not read only.
            if (!callbacks.isDeletable() || callbacks.isReadOnly()) {
                menu.removeItem(R.id.menu_itemlist_item_delete);
            }
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable itemIcon = item.getIcon();
                // mutate gives this item its own drawable state, so tinting it does not change
                // other users of the same icon resource.
                itemIcon.mutate();
                itemIcon.setColorFilter(ResourcesCompat.getColor(root.getResources(),
                        R.color.popupMenuIconColor, root.getContext().getTheme()),
                            PorterDuff.Mode.SRC_IN);
            }

            // PopupMenu shows no icons on its own, so a MenuPopupHelper with setForceShowIcon
            // displays the same menu together with its tinted icons.
            MenuPopupHelper menuHelper = new MenuPopupHelper(contextThemeWrapper,
                    (MenuBuilder) popupMenu.getMenu(), menuButton);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        }

        void addToPlaylist(int pos) {
            // The event is logged before the playlists check, so it is recorded even when no
            // dialog opens.
            AnalyticsTracker.logGroupItem("Youtube_Video", "AddToPlaylist");
            List<Category> playlists = callbacks.getPlaylists();
            // A null list means the playlists are not ready yet: the user sees a short toast and
            // nothing else happens. An empty list still opens the chooser.
            if (playlists == null) {
                Toast.makeText(root.getContext(), R.string.playlists_are_still_initializing_hint,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Names are added in list order, so the index the chooser reports is also the index
            // into playlists that addItemToPlaylist receives.
            ArrayList<String> playlistNames = new ArrayList<>(playlists.size());
            for (Category playlist : playlists) {
                playlistNames.add(playlist.name);
            }

            PlaylistChooserDialog dlg = new PlaylistChooserDialog(
                    root.getContext(), playlistNames);
            dlg.setListener(new PlaylistChooserDialog.PlaylistChooserListener() {
                @Override
                public void onPlaylistSelected(int playlistIdx) {
                    callbacks.addItemToPlaylist(playlistIdx, pos);
                }

                @Override
                public void onCreateNewPlaylist(DialogInterface dialog) {
                    // The chooser closes before the naming dialog opens, and the same item
                    // position is carried over.
                    dialog.dismiss();
                    showCreatePlaylistDialog(pos);
                }
            });
            dlg.show();

        }

        private void showCreatePlaylistDialog(final int pos) {
            ContextThemeWrapper contextThemeWrapper =
                    new ContextThemeWrapper(root.getContext(), R.style.MyDialog);
            DialogFactory.ConfirmDialogBuilder builder = new DialogFactory.ConfirmDialogBuilder(contextThemeWrapper);
            builder.setView(R.layout.new_playlist_dialog);
            builder.setPositiveButton(R.string.create_playlist_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    EditText editText = dialog.findViewById(R.id.new_playlist_dialog_playlist_name);
                    // The name is passed as typed, without trimming, together with the item
                    // position, so the callbacks can create the playlist and add the item to it.
                    callbacks.createPlaylist(editText.getText().toString(), pos);
                }
            });
            builder.setNegativeButton(R.string.create_playlist_dialog_cancel, null);
            builder.setTitle(R.string.create_playlist_dialog_title);
            final AlertDialog dialog = builder.show();

            // getButton returns the button only once the dialog is shown; the button starts
            // disabled so that an empty name cannot be submitted.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            EditText editText = dialog.findViewById(R.id.new_playlist_dialog_playlist_name);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The button follows the text on every edit: any non-empty text, even spaces,
                    // enables it, and clearing the field disables it again.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(!TextUtils.isEmpty(editable));
                }
            });
        }
    }

}
