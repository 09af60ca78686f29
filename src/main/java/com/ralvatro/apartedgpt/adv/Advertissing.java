/*
 * Drives the app's banner, interstitial and rewarded ads from click counters. The constructor sets
 * a global test-device configuration, starts MobileAds and creates an AdvWaterfallAdmob, through
 * which every interstitial shown here goes. Counters fed by addClickCountFlow, addClickCountAction
 * and addClickCountActionCreate are compared with thresholds. The interstitial and reward
 * thresholds grow by one after shown interstitials or earned rewards and stop at 5, so ads come
 * less often over time. Rewarded results go back to the caller's Handler as a message code, and a
 * new rewarded ad is loaded after each close.
 */
package com.ralvatro.apartedgpt.adv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralvatro.apartedgpt.Common.Config;
import com.ralvatro.apartedgpt.Common.Constants;

import java.util.Arrays;
import java.util.List;

public class Advertissing {

    private int interstialCountShown;
    private int rewardCountShown;

    private int clickCountFlowApp =0;
    private int MAX_CLICK_FLOW_APP = 20;

    private int clickCountActionsDone;
    /**
     * Starts at 0, so the first check in showInterstialByClicks passes at once. Each interstitial
     * that it shows, and each closed ad from loadInterstitial, raises the threshold by one, and it
     * is held at 5.
     */
    private int MAX_CLICK_SHOW_INTERSTITIAL = 0;

    private int clickCountToShowReward;
    private int MAX_CLICK_SHOW_REWARD = 2;
    /**
     * Set by onUserEarnedReward and read when the rewarded ad closes to choose which message code
     * is sent.
     */
    private  boolean rewardUserAccept = false;

    private String adBannerId = "YOUR_AD_UNIT_ID_BANNER";

    private String interstitialId = "YOUR_AD_UNIT_ID_INTERSTITIAL_COMMON";

    private String rewardlId = "YOUR_AD_UNIT_ID_REWARDED";

    private String sonyTestId="YOUR_TEST_DEVICE_ID_SONY";
    private String s4TestId = "YOUR_TEST_DEVICE_ID_S4";
    private String s4ReleaseId = "YOUR_TEST_DEVICE_ID_S4_RELEASE_2";

    private RewardedAd rewardedAd;

    private AdView adView;

    private InterstitialAd mInterstitialAd;

    AdvWaterfallAdmob advWaterfallAdmob;

    public Advertissing(){
        try{
            // Both counters start at their thresholds, 0 for interstitials and 2 for rewards. The
            // first check of each therefore passes: the first addClickCountActionCreate call
            // raises the count to 3, which is at least 2, so it offers the reward.
            clickCountActionsDone = this.MAX_CLICK_SHOW_INTERSTITIAL;
            clickCountToShowReward = this.MAX_CLICK_SHOW_REWARD;

            List<String> testDeviceIds = Arrays.asList(sonyTestId, s4TestId,s4ReleaseId);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // The configuration is set before initialize, so the listed test devices apply to
            // every request made afterwards.
            MobileAds.setRequestConfiguration(configuration);

            MobileAds.initialize(Config.ctx, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            advWaterfallAdmob = new AdvWaterfallAdmob();
        }catch(Exception ex){}
    }

    /**
     * The banner view is added to the container before loading. The listener then shows the
     * container when an ad arrives and hides it on failure.
     */
    public void showBanner(final LinearLayout layoutContainer){
        try{
            adView = new AdView(Config.ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adBannerId);
            layoutContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    layoutContainer.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    layoutContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                }
                @Override
                public void onAdClicked() {
                }
            });
        }catch(Exception ex){}
    }

    /**
     * Builds the waterfall's request and slots; the interstitial shows below have nothing to show
     * until this has run.
     */
    public void loadWaterFall(){
        try{
            advWaterfallAdmob.loadAllInterstitial();
        }catch(Exception ex){}
    }

    /**
     * Separate from the waterfall: closing this ad raises the interstitial threshold and reloads
     * the same object with a new request.
     */
    public void loadInterstitial() {
        mInterstitialAd = new InterstitialAd(Config.ctx);
        mInterstitialAd.setAdUnitId(interstitialId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstialCountShown+=1;
                MAX_CLICK_SHOW_INTERSTITIAL+=1;
                // Example: a threshold of 5 becomes 6 here and is set back to 5.
                if(MAX_CLICK_SHOW_INTERSTITIAL>=6){
                    MAX_CLICK_SHOW_INTERSTITIAL = 5;
                }
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each call replaces rewardedAd with a new unloaded object; showRewardCreate checks isLoaded
     * before showing it.
     */
    public void loadRewarded(){
        rewardedAd = new RewardedAd(Config.ctx,
                rewardlId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * The waterfall's boolean result is dropped, so the caller cannot tell whether an ad appeared.
     */
    public void showInterstitial() {
        advWaterfallAdmob.showBestIntestitial();
    }

    /**
     * Shows the rewarded ad if one is ready and returns true. Otherwise it starts a new rewarded
     * load, shows a waterfall interstitial in its place and returns false.
     */
    private boolean showRewardCreate(final Handler handlerReward){
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }
                @Override
                public void onRewardedAdClosed() {
                    // The code HANDLE_REWARD_ACCEPTED means a reward was earned or the ad could not be shown; HANDLE_FINALIZED
                    // means it closed without a reward. The flag is cleared so the next ad starts
                    // unrewarded.
                    if(rewardUserAccept){
                        rewardUserAccept=false;
                        sendMessageIntString(handlerReward, Constants.HANDLE_REWARD_ACCEPTED,null);
                    } else {
                        sendMessageIntString(handlerReward, Constants.HANDLE_FINALIZED,null);
                    }
                    loadRewarded();
                }
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // An earned reward resets the counter and raises the threshold by one, up to
                    // 5. Example: 2 becomes 3, so the next offer needs three calls to
                    // addClickCountActionCreate.
                    clickCountToShowReward =0;
                    rewardUserAccept = true;
                    rewardCountShown+=1;
                    MAX_CLICK_SHOW_REWARD+=1;
                    if(MAX_CLICK_SHOW_REWARD>=6){
                        MAX_CLICK_SHOW_REWARD=5;
                    }
                    // User earned reward.
                }
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    sendMessageIntString(handlerReward, Constants.HANDLE_REWARD_ACCEPTED,null);
                    // Ad failed to display
                }
            };
            rewardedAd.show(Config.ctx, adCallback);
            rewardUserAccept = false;
            return true;
        } else {
            loadRewarded();
            showInterstitial();
            return false;
        }
    }

    /**
     * Example: the 20th call resets the counter to 0 and tries the waterfall. A miss still resets
     * the counter, so the next try comes 20 calls later.
     */
    public void addClickCountFlow(){
        clickCountFlowApp+=1;
        if(clickCountFlowApp>=MAX_CLICK_FLOW_APP){
            clickCountFlowApp = 0;
            advWaterfallAdmob.showBestIntestitial();
        }
    }

    /**
     * Only counts; showInterstialByClicks compares the total with the threshold.
     */
    public void addClickCountAction(){
        clickCountActionsDone+=1;
    }

    public void showInterstialByClicks(){
        // Example: with the threshold at 0 the first call shows an ad. If it shows, the threshold
        // becomes 1, so one addClickCountAction call is needed before the next. A miss still
        // resets the count but leaves the threshold as it is.
        if(clickCountActionsDone>=MAX_CLICK_SHOW_INTERSTITIAL){
            // Every passing check also moves the reward counter one step closer to its own
            // threshold.
            clickCountToShowReward +=1;
            clickCountActionsDone = 0;
            if(advWaterfallAdmob.showBestIntestitial() && MAX_CLICK_SHOW_INTERSTITIAL < 5)
                MAX_CLICK_SHOW_INTERSTITIAL+=1;
        }
    }

    public boolean addClickCountActionCreate(final Handler handler){
        // The increment comes before the check, so with the threshold at 2 the reward is offered
        // on every second call; offering it restarts the count, whatever the user then does.
        clickCountToShowReward +=1;
        if(clickCountToShowReward >= MAX_CLICK_SHOW_REWARD){
            clickCountToShowReward = 0;
            return showRewardCreate(handler);
        }
        return false;
    }

    /**
     * Stores the code under custom_progress and the text under new_message in the message bundle.
     * Errors such as a null handler are caught and dropped, so no message reaches the caller.
     */
    private static void sendMessageIntString(Handler uiHandler, int proyectId, String valueText){
        try{
            Message msg = uiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("custom_progress",proyectId);
            bundle.putString("new_message",valueText);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }catch (Exception ex){}
    }
}
