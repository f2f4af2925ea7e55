/*
 * Lists the now playing queue of video items in a RecyclerView and highlights the row whose video
 * id matches the current id. setItems replaces the list and refreshes all rows, while
 * setCurrentVideoId only stores the id, so the highlight changes as rows are bound again. Each row
 * reports play, share and delete taps to a NowPlayingListener, together with its adapter position.
 */
package cos.mos.youtubeplayer.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cos.mos.youtubeplayer.R;
import cos.mos.youtubeplayer.cache.VideoItem;

import java.text.DecimalFormat;
import java.util.List;

public class NowPlayingAdapter extends RecyclerView.Adapter {

    private final NowPlayingListener listener;
    /**
     * Kept by reference from setItems; it is null until then, which getItemCount treats as an
     * empty list.
     */
    private List<VideoItem> items;
    /**
     * Compared with each item's videoId; a null id matches no row.
     */
    private String currentVideoId;

    NowPlayingAdapter(NowPlayingListener listener) {
        this.listener = listener;
    }

    void setItems(List<VideoItem> items) {
        this.items = items;
        // Every row is bound again here, which is also when a new currentVideoId takes effect.
        notifyDataSetChanged();
    }

    public NowPlayingViewHolder createNowPlayingViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.view_now_playing_recycler_view_item, parent,
                                          false);
        return new NowPlayingViewHolder(view);
    }

    public void bindViewHolder(NowPlayingViewHolder holder, int pos) {
        holder.bind(items.get(pos), isCurrent(pos));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNowPlayingViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NowPlayingViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private boolean isCurrent(int position) {
        // The size check keeps a position past the end away from items.get: with 3 items, position
        // 3 is simply not current.
        return items != null && items.size() > position &&
                items.get(position).videoId.equals(currentVideoId);
    }

    void setCurrentVideoId(String currentVideoId) {
        this.currentVideoId = currentVideoId;
    }

    interface NowPlayingListener {
        void onPlay(int pos);

        void onShare(int pos);

        void onDelete(int pos);
    }

    class NowPlayingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        TextView titleView;
        TextView viewedView;
        ImageView thumbnailView;
        private final ImageView viewIcon;
        ImageView shareButton;
        ImageView deleteButton;

        NowPlayingViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            titleView = itemView.findViewById(R.id.view_now_playing_recycler_view_item_title);
            viewedView = itemView.findViewById(R.id.view_now_playing_recycler_view_item_viewed);
            thumbnailView = itemView.findViewById(R.id.view_now_playing_recycler_view_item_thumbnail);
            viewIcon = itemView.findViewById(R.id.view_now_playing_recycler_view_item_view_icon);
            // Clipping to the outline exists only from Lollipop on; older versions show the
            // thumbnail unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbnailView.setClipToOutline(true);
            }
            shareButton = itemView.findViewById(R.id.view_now_playing_recycler_view_item_shared);
            deleteButton = itemView.findViewById(R.id.view_now_playing_recycler_view_item_delete);

            // The holder itself listens to all three views, and onClick tells them apart by view
            // id.
            root.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        void bind(VideoItem item, boolean isCurrent) {
            // The current row gets the selected colors. Any other row gets the normal text colors
            // and a transparent background, so a recycled holder's tints are reset on each bind.
            if (isCurrent) {
                int primary = ContextCompat.getColor(titleView.getContext(), R.color.nowplayingSelectedColorPrimary);
                int secondly = ContextCompat.getColor(titleView.getContext(), R.color.nowplayingSelectedColorSecondly);
                titleView.setTextColor(primary);
                viewedView.setTextColor(secondly);
                viewIcon.setColorFilter(secondly);
                shareButton.setColorFilter(primary);
                deleteButton.setColorFilter(primary);
            } else {
                int primary = titleView.getContext().getResources().getColor(R.color.textColorPrimary);
                int secondly = titleView.getContext().getResources().getColor(R.color.textColorSecondly);

                titleView.setTextColor(primary);
                viewedView.setTextColor(secondly);
                viewIcon.setColorFilter(secondly);
                root.setBackgroundColor(Color.TRANSPARENT);
                shareButton.setColorFilter(primary);
                deleteButton.setColorFilter(primary);
            }

            titleView.setText(item.title);

            // Grouped by the default locale, so 1234567 becomes 1,234,567 in an English locale.
            String viewCount = DecimalFormat.getInstance().format(item.viewCount);
            String viewed = viewedView.getContext().getResources().getString(R.string.viewed_count, viewCount);
            viewedView.setText(viewed);

            Drawable placeholder = ContextCompat.getDrawable(thumbnailView.getContext(), R.drawable.item_list_thumbnail_placeholder);
            com.squareup.picasso.Picasso.with(thumbnailView.getContext())
                                 .load(item.thumbnailUrl)
                                 .placeholder(placeholder)
                                 .into(thumbnailView);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it reflects any moves since the row was bound.
            int pos = getAdapterPosition();
            switch (view.getId()) {
                case R.id.view_now_playing_recycler_view_item_shared:
                    listener.onShare(pos);
                    break;
                case R.id.view_now_playing_recycler_view_item_delete:
                    listener.onDelete(pos);
                    break;
                // Any view other than the share and delete buttons, which here is the row root,
                // starts playback.
                default:
                    listener.onPlay(pos);
                    break;
            }
        }
    }
}
