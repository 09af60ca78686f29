/* Stand-in for Google Mobile Ads, which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Shows nothing; each load ends in the listener's failure callback. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) { super(context); }
    /**
     * Size and unit id are ignored; the real AdView throws on loadAd when either is unset.
     */
    public void setAdSize(AdSize adSize) {}
    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
