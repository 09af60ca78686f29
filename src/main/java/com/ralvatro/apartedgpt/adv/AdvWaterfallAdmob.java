/*
 * Keeps four AdMob interstitial slots, ordered from the highest floor tier down to a common tier,
 * and shows whichever is ready first. loadAllInterstitial builds one shared AdRequest and creates
 * each slot with its listener. It then starts a load on the top slot only. Each slot's load
 * failure starts the next slot's load, so one request cascades down the tiers until one fills.
 * showBestIntestitial checks the slots in the same order, and closing any shown ad starts the
 * cascade again from the top slot. loadAllInterstitial needs to run first, since the shared
 * request is only built there.
 */
package com.ralvatro.apartedgpt.adv;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvatro.apartedgpt.Common.Config;

public class AdvWaterfallAdmob {


     /**
      * Test device ids that buildAdmobRequestInterstitial adds to the shared request.
      */
     String SONY_TEST_DEVICE= "YOUR_TEST_DEVICE_ID_SONY";
     String S4_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_S4";
     String S4_RELEASE_DEVICE= "YOUR_TEST_DEVICE_ID_S4_RELEASE";
     String SONY_TEST_DEVICE_RELEASE  = "YOUR_TEST_DEVICE_ID_SONY_RELEASE";
     String SAMSUNG_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_SAMSUNG";
     String LG_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_LG";
     String I9_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_I9";


    /**
     * Ad unit ids, one per tier; the number pairs in the names match the floor amounts in the log
     * messages.
     */
    private String interstitial50_25Id = "YOUR_AD_UNIT_ID_INTERSTITIAL_50_25";
    private String interstitial10_25Id = "YOUR_AD_UNIT_ID_INTERSTITIAL_10_25";
    private String interstitial5_25Id  = "YOUR_AD_UNIT_ID_INTERSTITIAL_5_25";
    private String interstitialCommonId = "YOUR_AD_UNIT_ID_INTERSTITIAL_COMMON";


    /**
     * One InterstitialAd per tier. Each time a slot's load method runs it replaces the slot with a
     * new object, which starts unloaded and carries a fresh listener.
     */
    private InterstitialAd mInterstitialAd50_25;
    private InterstitialAd mInterstitialAd10_25;
    private InterstitialAd mInterstitialAd5_25;
    private InterstitialAd mInterstitialAdCommon;

    /**
     * Shared by every load in this class; it stays null until loadAllInterstitial builds it.
     */
    private AdRequest adRequestInterstitialAdmob;


    /**
     * The request is built first because the listeners read it when they fire. All four slots are
     * created before the single load at the end, so the failure cascade finds a non-null next slot
     * at each step.
     */
    void loadAllInterstitial(){
        buildAdmobRequestInterstitial();
        loadInterstitial50_25();
        loadInterstitial10_25();
        loadInterstitial5_25();
        loadInterstitialCommon();
        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
    }

    /**
     * Returns true once an ad is shown and false when no slot is loaded. Example: the 50_25 slot
     * failed and the 10_25 slot loaded, so the first check is false and the second shows 10_25. An
     * exception from a slot, such as a null slot, rebuilds that slot and moves on to the next
     * tier.
     */
    public boolean showBestIntestitial(){
        try{
            if(mInterstitialAd50_25.isLoaded()){
                Log.d("Ads", "Admob Interstitial show Floor 50.25");
                mInterstitialAd50_25.show();
                return true;
            }
        }catch(Exception e){
            loadInterstitial50_25();
        }
        try{
            if(mInterstitialAd10_25.isLoaded()){
                Log.d("Ads", "Admob Interstitial show Floor 10.25");
                mInterstitialAd10_25.show();
                return true;
            }
        }catch(Exception e){
            loadInterstitial10_25();
        }
        try{
            if(mInterstitialAd5_25.isLoaded()){
                Log.d("Ads", "Admob Interstitial show Floor 5.25");
                mInterstitialAd5_25.show();
                return true;
            }
        }catch(Exception e){
            loadInterstitial5_25();
        }
        try{
            if(mInterstitialAdCommon.isLoaded()){
                Log.d("Ads", "Admob Interstitial show Floor Common");
                mInterstitialAdCommon.show();
                return true;
            } else {
                // No tier holds an ad, so a fresh cascade is started from the top slot for a later
                // call.
                mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob );
            }
        }catch(Exception e){
            loadInterstitialCommon();
        }
        return false;
    }


    /**
     * Creates the top slot and wires its listener without starting a load; the caller or the
     * cascade does that.
     */
    private void loadInterstitial50_25(){
        try{
            mInterstitialAd50_25 = new InterstitialAd(Config.ctx);
            mInterstitialAd50_25.setAdUnitId(interstitial50_25Id);

            mInterstitialAd50_25.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Interstitial 50_25 loaded");
                }
                @Override
                public void onAdClosed() {
                    // Reloading the top slot after a close starts the cascade again from the
                    // highest tier. The null branch rebuilds the slot before loading it.
                    if(mInterstitialAd50_25 != null){
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    } else {
                        loadInterstitial50_25();
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure passes the same request down one tier. The isLoaded check keeps a
                    // slot that already holds an ad from being reloaded.
                    Log.d("Ads", "Admob Interstitial 50_25 floor not found, loading next on the waterfall: 10.25$");
                    if (mInterstitialAd10_25!= null && !mInterstitialAd10_25.isLoaded())
                        mInterstitialAd10_25.loadAd(adRequestInterstitialAdmob);
                }
            });
        }catch(Exception e){}
    }

    /**
     * Same shape as the top slot. Its close reloads the top slot, not this one, so the next
     * cascade again starts from the highest tier.
     */
    private void loadInterstitial10_25(){

        try{
            mInterstitialAd10_25 = new InterstitialAd(Config.ctx);
            mInterstitialAd10_25.setAdUnitId(interstitial10_25Id);

            mInterstitialAd10_25.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Interstitial 10_25 loaded");
                }
                @Override
                public void onAdClosed() {
                    if(mInterstitialAd50_25 != null){
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    } else {
                        loadInterstitial50_25();
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Admob Interstitial 10_25 floor not found, loading next on the waterfall: 5.25$");
                    if (mInterstitialAd5_25!= null && !mInterstitialAd5_25.isLoaded())
                        mInterstitialAd5_25.loadAd(adRequestInterstitialAdmob);
                }
            });
        }catch(Exception e){}
    }

    /**
     * Third tier. Its failure hands off to the common slot, and its close restarts from the top
     * slot like the others.
     */
    private void loadInterstitial5_25(){
        try{
            mInterstitialAd5_25 = new InterstitialAd(Config.ctx);
            mInterstitialAd5_25.setAdUnitId(interstitial5_25Id);

            mInterstitialAd5_25.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Interstitial 5_25 loaded");
                }
                @Override
                public void onAdClosed() {
                    if(mInterstitialAd50_25 != null){
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob );
                    } else {
                        loadInterstitial50_25();
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Admob Interstitial 5_25 floor not found, loading next on the waterfall: Common $");
                    if (mInterstitialAdCommon!= null && !mInterstitialAdCommon.isLoaded())
                        mInterstitialAdCommon.loadAd(adRequestInterstitialAdmob);
                }
            });
        }catch(Exception e){}
    }

    /**
     * Last tier: a failure here ends the cascade and leaves every tier unloaded. Only a close or a
     * miss in showBestIntestitial starts it again.
     */
    private void loadInterstitialCommon(){
        try{
            mInterstitialAdCommon = new InterstitialAd(Config.ctx);
            mInterstitialAdCommon.setAdUnitId(interstitialCommonId);

            mInterstitialAdCommon.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Interstitial Common loaded");
                }
                @Override
                public void onAdClosed() {
                    if(mInterstitialAd50_25 != null){
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob );
                    } else {
                        loadInterstitial50_25();
                        mInterstitialAd50_25.loadAd(adRequestInterstitialAdmob);
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Admob Interstitial Common floor not found, none interstitial will show");
                }
            });
        }catch(Exception e){}
    }


    /**
     * Builds the single request that every load and reload in this class reuses; each
     * addTestDevice call marks one device id to receive test ads.
     */
    private void buildAdmobRequestInterstitial(){
        adRequestInterstitialAdmob =  new AdRequest.Builder()
                .addTestDevice(SAMSUNG_TEST_DEVICE)
                .addTestDevice(SONY_TEST_DEVICE)
                .addTestDevice(SONY_TEST_DEVICE_RELEASE)
                .addTestDevice(LG_TEST_DEVICE)
                .addTestDevice(I9_TEST_DEVICE)
                .addTestDevice(S4_TEST_DEVICE)
                .addTestDevice(S4_RELEASE_DEVICE)
                .build();
    }

}
