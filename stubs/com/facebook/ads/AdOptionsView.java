// Stand-in for Facebook Audience Network's AdOptionsView (not served): an empty view the code adds
// to an ad row's choices container.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
