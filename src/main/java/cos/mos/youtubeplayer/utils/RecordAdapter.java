/*
 * Wraps another RecyclerView adapter and mixes native ad rows into its list once at least one ad
 * has loaded. adIndexAt decides which positions are ads, and getItemCount adds those rows. select
 * maps every other position back to the wrapped adapter's index, and the wrapped adapter gets this
 * mapper through setPositionMapper. NativeAdWrapper objects come from a static pool shared by all
 * instances, start loading on loadAll, and report through AdReadyListener, which records the ad
 * and refreshes the list. FacebookAdViewHolder fills each ad row from loadedAds, cycling when
 * there are more ad rows than loaded ads.
 */
package cos.mos.youtubeplayer.utils;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecordAdapter extends RecyclerView.Adapter implements Selector {
    /**
     * Ad rows sit at positions 4, 16, 28 and so on, with eleven content rows between consecutive
     * ads.
     */
    private static final int AD_START = 4;
    private static final int AD_INCR = 12;
    /**
     * View type returned for ad rows and checked in onCreateViewHolder; a wrapped view type with
     * the same value would be inflated as an ad.
     */
    private static final int FACEBOOK_AD_TYPE = -559066845;
    private static final int MAX_NATIVE_AD = 2;
    /**
     * Static, so wrappers outlive any one adapter: release puts them here and the constructor
     * takes them back out.
     */
    private static final List<NativeAdWrapper> adPool = new ArrayList<>();

    private final RecyclerView.Adapter wrapped;
    /**
     * loadedAds holds only wrappers reported ready, in arrival order; pendingAds holds every
     * wrapper this adapter owns, loaded or not.
     */
    private final List<NativeAdWrapper> loadedAds = new ArrayList<>(MAX_NATIVE_AD);
    private final List<NativeAdWrapper> pendingAds = new ArrayList<>(MAX_NATIVE_AD);
    /**
     * Weak keys let an entry disappear once its NativeAd is no longer strongly reachable.
     */
    private final Map<NativeAd, AdOptionsView> adOptions = new WeakHashMap<>(MAX_NATIVE_AD);
    /**
     * Becomes true on the first ready ad; until then the adapter mirrors the wrapped one row for
     * row.
     */
    boolean adsEnabled = false;

    public RecordAdapter(Context context, RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
        if(!(wrapped instanceof Selector.SelectorListener)) {
            throw new RuntimeException("wrapped adapter must implement WrapperInterfaceReceiver");
        }
        ((Selector.SelectorListener) wrapped).onSelected(this);
        // Also fires synchronously inside setListener for a pooled wrapper whose ad already
        // loaded, so notifyDataSetChanged can run during construction.
        NativeAdWrapper.AdReadyListener listener = new NativeAdWrapper.AdReadyListener() {
            @Override
            public void onAdReady(NativeAdWrapper wrapper) {
                RecordAdapter.this.loadedAds.add(wrapper);
                adsEnabled = true;
                RecordAdapter.this.notifyDataSetChanged();
            }
        };
        for (int i = 0; i < MAX_NATIVE_AD; i++) {
            NativeAdWrapper wrapper;
            if(adPool.isEmpty()) {
                // Passing true defers the network load until loadAll.
                wrapper = new NativeAdWrapper(context, true);
            } else {
                wrapper = adPool.remove(0);
            }
            wrapper.setListener(listener);
            pendingAds.add(wrapper);
        }
    }

    /**
     * loadAd skips wrappers already requested, so repeated calls or reused pooled wrappers start
     * no second load.
     */
    public void loadAll() {
        for(NativeAdWrapper each: pendingAds) {
            each.loadAd();
        }
    }

    public void release() {
        // The listener is cleared before pooling so a late load cannot reach this adapter; loaded
        // and unloaded wrappers alike go back to the pool.
        for(NativeAdWrapper each: pendingAds) {
            each.setListener(null);
            adPool.add(each);
        }
        pendingAds.clear();
        loadedAds.clear();
        adOptions.clear();
    }

    /**
     * With at least four wrapped rows, position 16 gives offset 12 and ad index 1, position 10
     * gives offset 6 and -1, and position 2 gives -2 and -1. With fewer rows, for example 3, only
     * position 3 is an ad.
     */
    private int adIndexAt(int position) {
        if(!adsEnabled) {
            return -1;
        }
        if(wrapped.getItemCount() < AD_START) {
            return position == wrapped.getItemCount() ? 0 : -1;
        }
        int offset = position - AD_START;
        if(offset % AD_INCR != 0) {
            return -1;
        }
        return offset / AD_INCR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == FACEBOOK_AD_TYPE) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View inflate = layoutInflater.inflate(R.layout.facebook_native_ad, parent, false);
            return new FacebookAdViewHolder(inflate);
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(adIndexAt(position) == -1) {
            wrapped.onBindViewHolder(holder, select(position));
        } else {
            FacebookAdViewHolder adViewHolder = (FacebookAdViewHolder) holder;
            adViewHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty wrapped list shows no ad row at all.
        if(wrapped.getItemCount() == 0) {
            return 0;
        }
        if(!adsEnabled) {
            return wrapped.getItemCount();
        }
        if(wrapped.getItemCount() < AD_START) {
            return wrapped.getItemCount() + 1;
        }
        // One ad per eleven content rows after the first four: 15 rows give (15 - 4) / 11 + 1 = 2
        // ads, at 4 and 16, for 17 positions. 26 rows give 3 ads, at 4, 16 and 28.
        int adCount = (wrapped.getItemCount() - AD_START) / (AD_INCR - 1) + 1;
        return wrapped.getItemCount() + adCount;
    }

    @Override
    public int getItemViewType(int position) {
        if(adIndexAt(position) == -1) {
            return wrapped.getItemViewType(select(position));
        } else {
            return FACEBOOK_AD_TYPE;
        }
    }

    /**
     * Subtracts the ads placed at or before this position: 5 maps to 5 - 1 = 4, and 17 maps to 17
     * - (13 / 12 + 1) = 15. Positions below 4 pass through unchanged, and an ad position throws.
     */
    @Override
    public int select(int position) {
        if(!adsEnabled) {
            return position;
        }
        if(position < AD_START) {
            return position;
        }
        if(adIndexAt(position) != -1) {
            throw new RuntimeException("Call get Origin Pos with ad position.");
        }
        return position - ((position - AD_START) / AD_INCR + 1);
    }

    @Override
    public void reset() {
        notifyDataSetChanged();
    }

    /**
     * Pairs one NativeAd with a one-time load flag and the listener to notify when it is ready.
     */
    static class NativeAdWrapper {
        private AdReadyListener listener;
        private boolean loadRequested;
        NativeAd ad;

        NativeAdWrapper(Context context, boolean full) {
            // Built on the application context rather than the caller's context.
            ad = new NativeAd(context.getApplicationContext(), "YOUR_PLACEMENT_ID");
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load is only logged; the wrapper never reaches loadedAds, and
                    // because loadRequested stays true, loadAd will not retry it.
                    Logger.debug("NativeAdWrapper", "Load ad failed: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.debug("NativeAdWrapper", "Load ad completed.");
                    if(listener !=null) {
                        listener.onAdReady(NativeAdWrapper.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}

                @Override
                public void onMediaDownloaded(Ad ad) {}
            });
            // With full false the load starts at once instead of waiting for loadAd.
            if(!full) {
                loadRequested = true;
                ad.loadAd();
            }
        }

        void loadAd() {
            if(!loadRequested) {
                loadRequested = true;
                ad.loadAd();
            }
        }

        NativeAd getAd() {
            return ad;
        }

        /**
         * Passing null detaches. A listener given after the ad already loaded is called right away
         * and not stored.
         */
        void setListener(AdReadyListener listener) {
            if(listener == null) {
                this.listener = null;
                return;
            }
            if(ad.isAdLoaded()) {
                listener.onAdReady(this);
                return;
            }
            this.listener = listener;
        }

        interface AdReadyListener {
            void onAdReady(NativeAdWrapper wrapper);
        }
    }

    private class FacebookAdViewHolder extends RecyclerView.ViewHolder {
        private final NativeAdLayout adLayout;
        private final View containerView;
        private final TextView titleView;
        private final TextView ctaView;
        private final MediaView iconView;
        private final List<View> clickableViews;
        private final ViewGroup choicesContainer;
        private int currentIndex;

        /**
         * Title, call-to-action and icon are the views registered as clickable for the ad.
         */
        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            adLayout = (NativeAdLayout) itemView;
            containerView = itemView.findViewById(R.id.facebook_native_ad_container);
            iconView = (MediaView) itemView.findViewById(R.id.native_ad_icon);
            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            ctaView = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
            clickableViews = new ArrayList<>();
            clickableViews.add(titleView);
            clickableViews.add(ctaView);
            clickableViews.add(iconView);
            choicesContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);
        }

        /**
         * Cycles through loaded ads, for example ad index 3 with two loaded ads uses 3 % 2 = 1.
         * currentIndex only feeds the log. loadedAds is never empty here because adsEnabled is set
         * only when an ad is added.
         */
        public void bind(int position) {
            int newIndex = adIndexAt(position);
            if(newIndex != currentIndex) {
                Logger.debug("FacebookAdViewHolder", "Old: " + currentIndex + " New: " + newIndex);
                currentIndex = newIndex;
            }
            NativeAd ad = loadedAds.get(newIndex % loadedAds.size()).getAd();

            // One AdOptionsView is kept per ad and reused across every row that shows that ad.
            AdOptionsView adOptionsView = adOptions.get(ad);

            if(adOptionsView == null) {
                adOptionsView = new AdOptionsView(choicesContainer.getContext(), ad, adLayout);
                adOptions.put(ad, adOptionsView);
            }

            // A View can have only one parent, so it is detached from another ad row before being
            // added here; adding it while still attached would throw IllegalStateException.
            if(adOptionsView.getParent() != null && adOptionsView.getParent() != choicesContainer) {
                ((ViewGroup) adOptionsView.getParent()).removeView(adOptionsView);
            }

            // When the view is already in this container nothing changes; otherwise any earlier
            // ad's options view is cleared out first.
            if(adOptionsView.getParent() != choicesContainer) {
                choicesContainer.removeAllViews();
                choicesContainer.addView(adOptionsView);
            }

            titleView.setText(ad.getAdvertiserName());
            ctaView.setText(ad.getAdCallToAction());
            // The call-to-action view is hidden when the ad has none.
            ctaView.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.GONE);
            // Runs on every bind, so a recycled row is registered again for whichever ad it now
            // shows.
            ad.registerViewForInteraction(containerView, iconView, clickableViews);
        }
    }
}
