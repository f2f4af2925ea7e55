package cos.mos.youtubeplayer.utils;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.f;

import cos.mos.youtubeplayer.R;

/**
 * AdManager's interstitial from Google Mobile Ads: loads one ad and loads the next once it is closed.
 */
class AdmobAdWrapper implements AdManager.AdProvider
{
    private final f interstitialAd;

    AdmobAdWrapper(Context context)
    {
        interstitialAd = new f(context);
        interstitialAd.a(context.getString(R.string.admob_interstitial_key));
        interstitialAd.a(new a_2() {
            @Override
            public void a() {
                super.a();
                load();
            }
        });
        load();
    }

    private void load()
    {
        interstitialAd.a(new c_2.a_2().a());
    }

    @Override
    public boolean isLoaded()
    {
        return interstitialAd.a();
    }

    @Override
    public void show()
    {
        interstitialAd.c();
    }
}
