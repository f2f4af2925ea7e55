/*
 * Shows one native ad inside a list row. The constructor looks up the widgets and asks the manager
 * for the ad at its stored slot. If that ad has loaded, it fills in the title, the call-to-action
 * and the ad-options view. Each later bind asks the manager again, swaps in a newer loaded ad if
 * one exists, and re-registers the container for interaction. A non-null manager is required,
 * because both paths go through requireManager.
 */
package com.elremex.musicplayer.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.util.AdProvider;
import com.elremex.musicplayer.util.MediaLoader;
import com.elremex.musicplayer.util.NativeAdWrapper;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

public class AdViewHolder extends ItemViewHolder {
    private static final String TAG = "j";
    Context context;
    private MediaLoader manager = null;
    RelativeLayout container;
    MediaView adIconView;
    TextView titleView, ctaView;
    private NativeAdLayout adLayout;
    NativeAdWrapper adData;

    List<View> clickableViews = new ArrayList<>();

    int position;

    public AdViewHolder(Context context, View v, int position, MediaLoader manager) {
        super(v);
        this.manager = manager;
        bindAd(context, v, position);
    }

    /**
     * Throws a RuntimeException when no manager was passed, so a holder without one fails at
     * construction rather than showing an empty slot.
     */
    AdProvider requireManager() {
        if (manager == null) {
            throw new RuntimeException("AdapterNativeAdManager is not set.");
        }

        return manager;
    }

    private void bindAd(Context context, View v, int position) {
        this.context = context;

        this.position = position;
        adLayout = (NativeAdLayout) v;
        container = (RelativeLayout) v.findViewById(R.id.container);
        adIconView = (MediaView) container.findViewById(R.id.native_ad_icon);
        titleView = (TextView) container.findViewById(R.id.native_ad_title);
        ctaView = (TextView) container.findViewById(R.id.native_ad_call_to_action);

        // Only the title and the call-to-action are passed as clickable views when the ad is
        // registered in bind.
        clickableViews.add(titleView);
        clickableViews.add(ctaView);

        // The ad may still be loading here. In that case the views stay unfilled until a later
        // bind finds a loaded ad.
        adData = requireManager().getAd(position);
        if (adData != null && adData.isAdLoaded()) {
            populateAd();
        }
    }

    private void populateAd() {
        NativeAd ad = adData.getNativeAd();

        titleView.setText(ad.getAdvertiserName());
        ctaView.setVisibility(ad.hasCallToAction() ? View.VISIBLE: View.GONE);
        ctaView.setText(ad.getAdCallToAction());

        LinearLayout adChoicesContainer = (LinearLayout) container.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adLayout);
        // Clearing first keeps repeated population from stacking several options views in the same
        // container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void bind(int i) {
        // switch to a newer loaded ad if the manager has one
        NativeAdWrapper newData = requireManager().getAd(position);
        if (newData != null && newData.isAdLoaded() && adData != newData) {
            adData = newData;
            populateAd();
        }
        if(adData != null && adData.isAdLoaded()) {
            final NativeAd nativeAd = adData.getNativeAd();
            if (nativeAd != null) {
                // Unregistering before registering again lets a recycled row be bound many times
                // without the ad keeping an earlier view registration.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(container, adIconView, clickableViews);
            }
        }
    }
}
