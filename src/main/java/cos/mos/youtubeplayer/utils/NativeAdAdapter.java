/*
 * Wraps another RecyclerView adapter and inserts one native ad cell at a fixed position, moving
 * the wrapped adapter's later items down by one. Positions from the RecyclerView are translated
 * back to the wrapped adapter through select before binding or asking for view types. If the
 * wrapped adapter is a Selector.SelectorListener, it receives this wrapper so it can do the same
 * mapping or call reset. Each ad holder loads its own ad when it is created and stays collapsed
 * until the load callback fills it in.
 */
package cos.mos.youtubeplayer.utils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import cos.mos.youtubeplayer.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class NativeAdAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter implements Selector {

  /**
   * View type reserved for the ad cell; it must not equal any view type the wrapped adapter
   * returns, or those holders would be routed to the ad branch.
   */
  private final static int TYPE_AD = 0xadad0002;
  private final RecyclerView.Adapter<T> adapter;
  private final int adPosition;

  public NativeAdAdapter(RecyclerView.Adapter<T> adapter, int adPosition) {
    this.adapter = adapter;
    this.adPosition = adPosition;
    // Hands the wrapped adapter a reference to this wrapper, once, at construction.
    if (this.adapter instanceof Selector.SelectorListener) {
      ((Selector.SelectorListener) this.adapter).onSelected(this);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_AD) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.facebook_native_ad_new_youtube, parent, false);
      return new AdViewHolder(view);
    }
    else {
      return adapter.onCreateViewHolder(parent, viewType);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The ad position always gets an AdViewHolder because getItemViewType returns TYPE_AD there,
    // so the cast holds; bind does no work because the holder fills itself in when its ad loads.
    if (position == adPosition) {
      ((AdViewHolder) holder).bind();
    }
    else {
      ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, select(position));
    }
  }

  @Override
  public int getItemCount() {
    // if this position hasn't been reached then just return the underlying size
    if (adapter.getItemCount() < adPosition) {
      return adapter.getItemCount();
    }
    else {
      return adapter.getItemCount() + 1; // +1 cell for the ad
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (position == adPosition) {
      return TYPE_AD;
    }
    else {
      return adapter.getItemViewType(select(position));
    }
  }

  @Override
  public int select(int position) {
    // Example with adPosition 3: positions 0 to 2 map to themselves, position 4 maps to 3 and 10
    // maps to 9, while position 3 has no wrapped item and throws.
    if (position == adPosition) {
      throw new RuntimeException("origin pos called with ad pos");
    }
    return position >= adPosition ? position - 1 : position;
  }

  @Override
  public void reset() {
    // Rebinds every cell, the ad included, because any change in the wrapped data can move the
    // mapping around the ad.
    notifyDataSetChanged();
  }

  private static class AdViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final MediaView mediaView;
    private final TextView ctaView;
    private final ViewGroup adChoicesContainer;
    private final TextView bodyView;
    private final NativeAd nativeAd;
    private final View containerView;
    private final NativeAdLayout adLayout;

    /**
     * Starts the ad request as soon as the holder is created, so every newly created holder makes
     * its own request; until it loads, the container is hidden and given height 0 so the cell
     * takes no room.
     */
    public AdViewHolder(View view) {
      super(view);
      mediaView = view.findViewById(R.id.facebook_native_ad_new_youtube_media_view);
      titleView = view.findViewById(R.id.facebook_native_ad_new_youtube_title);
      ctaView = view.findViewById(R.id.facebook_native_ad_new_youtube_cta);
      adChoicesContainer = view.findViewById(R.id.facebook_native_ad_new_youtube_adchoice_container);
      bodyView = view.findViewById(R.id.facebook_native_ad_new_youtube_body);
      nativeAd = new NativeAd(view.getContext().getApplicationContext(), "YOUR_PLACEMENT_ID");
      containerView = view.findViewById(R.id.facebook_native_ad_new_youtube_container);
      containerView.setVisibility(View.GONE);
      adLayout = (NativeAdLayout) view;
      ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
      // Keeps the layout height so showAd can restore it after the collapse below.
      originalHeight = layoutParams.height;
      layoutParams.height = 0;
      containerView.setLayoutParams(layoutParams);
      nativeAd.setAdListener(new AdLoadListener(this));
      nativeAd.loadAd();
    }

    private final int originalHeight;

    public void bind() {
      // Nothing to do.
    }

    private static class AdLoadListener implements NativeAdListener {

      /**
       * Held weakly so a pending load does not keep a discarded holder reachable; if the holder is
       * gone when the ad arrives, onAdLoaded does nothing.
       */
      private final WeakReference<AdViewHolder> holderRef;

      AdLoadListener(AdViewHolder holder) {
        this.holderRef = new WeakReference<>(holder);
      }

      @Override
      public void onMediaDownloaded(Ad ad) {

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Logger.log("OneFacebookAdAdapterWrapper", "Ad Load Error:" + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        AdViewHolder holder = holderRef.get();
        if (holder != null) {
          holder.showAd(ad);
        }
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Ad clicked callback
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
      }

    }

    /**
     * Runs from the load callback: restores the saved height and fills the text views from the
     * holder's own NativeAd. It hides the call-to-action view when the ad has none, adds the ad
     * choices view, and registers the container with the title and call-to-action as the clickable
     * views.
     */
    private void showAd(Ad ad) {
      containerView.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
      layoutParams.height = originalHeight;
      containerView.setLayoutParams(layoutParams);
      titleView.setText(nativeAd.getAdvertiserName());
      bodyView.setText(nativeAd.getAdBodyText());
      ctaView.setText(nativeAd.getAdCallToAction());
      ctaView.setVisibility(
        nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
      AdOptionsView optionsView = new AdOptionsView(adChoicesContainer.getContext(), nativeAd, adLayout);
      adChoicesContainer.addView(optionsView);
      nativeAd.registerViewForInteraction(containerView, mediaView, Arrays.asList(new View[]{titleView, ctaView}));
    }

  }

}
