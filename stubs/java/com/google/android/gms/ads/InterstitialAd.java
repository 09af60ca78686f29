/* Stand-in for Google Mobile Ads, which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Never loads, so isLoaded() stays false and show() has nothing to show. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {}
    /**
     * The id is ignored; the real class throws on loadAd when no unit id is set.
     */
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public boolean isLoaded() { return false; }
    public void show() {}

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
