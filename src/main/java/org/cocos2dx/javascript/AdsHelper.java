/*
 * Loads and shows a single Google Mobile Ads rewarded ad and reports its lifecycle to the
 * Cocos2d-x JavaScript side. The static preloadAds and showAds post work to the UI thread and go
 * through appActivity.adsHelper, while every JavaScript call is queued with runOnGLThread. A
 * loaded ad is kept in rewardedAd. A new preload starts after the ad is dismissed, after it fails
 * to show, or when a show is requested before an ad is ready. Named events go to
 * window.onNotifyAdsEvent, and the last one is also kept in adsEvent. The constructor must run
 * before either static method, since appActivity starts null.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdsHelper {
    private static final String TAG = "JS-AdsHelper";

    public AdsHelper(AppActivity activity) {
        // Sets the static appActivity that every instance and both static entry points share.
        this.appActivity = activity;
    }

    public static AppActivity appActivity = null;

    /**
     * Ad unit passed to every RewardedAd.load call.
     */
    private String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Null until a load succeeds and again after the ad is dismissed; showAds checks it to choose
     * between showing and reloading.
     */
    public RewardedAd rewardedAd;

    // 广告事件定义
    private String admob_ad_request = "admob_ad_request";
    /**
     * Each name is passed unchanged to window.onNotifyAdsEvent; a normal cycle sends
     * admob_ad_request, then admob_ad_fill or admob_ad_fill_fail, then admob_ad_open_success or
     * admob_ad_open_fail.
     */
    private String admob_ad_fill = "admob_ad_fill";
    private String admob_ad_fill_fail = "admob_ad_fill_fail";
    private String admob_ad_open_success = "admob_ad_open_success";
    private String admob_ad_open_fail = "admob_ad_open_fail";

    public void init() {
    }

    //预加载广告
    public static void preloadAds() {
        // Loading is started from the UI thread through the instance held by the activity.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.adsHelper.preloadRewardAds();
            }
        });
    }


    public void preloadRewardAds() {
        // The request event is sent before the load starts, so it comes before the fill or
        // fill-fail event for the same load.
        notifyEvent(admob_ad_request);
        Log.d(TAG,"预加载广告1");
        // Create a new ad request.
        AdManagerAdRequest adManagerAdRequest = new AdManagerAdRequest.Builder().build();
        // Create a new RewardedAdLoadCallback.
        RewardedAdLoadCallback rewardedAdLoadCallback =
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        Log.d(TAG,"广告加载成功");
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG,"------当广告显示全屏内容时调用的代码1");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Cleared before the reload so that showAds cannot show a used ad
                                // while the next one loads.
                                rewardedAd = null;
                                Log.d(TAG,"------当广告取消全屏内容时调用的代码2");
                                //广告关闭后，重新预加载一次，供下次播放
                                preloadRewardAds();


                                //切换到主线程调用Cocos2d-Javascript接口
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onRewardedAdClosed();")
                                        );
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Same order as showAds with no ad ready: the open-fail event, a
                                // new load, then window.onRewardedAdFailedToShow. rewardedAd stays
                                // set here until the next successful load replaces it.
                                appActivity.adsHelper.notifyEvent(appActivity.adsHelper.admob_ad_open_fail);
                                //展示失败后，重新预加载一次，供下次播放
                                appActivity.adsHelper.preloadRewardAds();

                                //切换到主线程调用Cocos2d-Javascript接口
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onRewardedAdFailedToShow();")
                                        );
                                    }
                                });
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG,"------onAdImpression");
                                //上报广告展示打点
                                DataAnalyticsHelper.reportAdImpression();


                                appActivity.adsHelper.notifyEvent(appActivity.adsHelper.admob_ad_open_success);
                            }

                            @Override
                            public void onAdClicked() {
                                // Called when ad is clicked.
                                Log.d(TAG,"------onAdClicked");

                            }
                        });

                        // Sent only after the content callback is attached, so a show requested in
                        // response already has its callbacks in place.
                        appActivity.adsHelper.notifyEvent(appActivity.adsHelper.admob_ad_fill);

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG,"广告加载失败" +loadAdError.toString());
                        // No retry is scheduled here; while rewardedAd is null, a later showAds
                        // starts the next load.
                        appActivity.adsHelper.notifyEvent(appActivity.adsHelper.admob_ad_fill_fail);
                    }
                };
        Log.d(TAG,"预加载广告2");
        // The load is asynchronous, so the callback above runs later and the log that follows does
        // not mean an ad is ready.
        RewardedAd.load(appActivity, AD_UNIT_ID, adManagerAdRequest, rewardedAdLoadCallback);

        Log.d(TAG,"预加载广告3");

    }

    /**
     * Most recent event name given to notifyEvent, set on the caller's thread before JavaScript is
     * told.
     */
    public static String adsEvent = "";

    public void notifyEvent(String eventName) {
        adsEvent = eventName;

        Log.d(TAG,"通知到游戏端1");
        //切换到主线程调用Cocos2d-Javascript接口
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"通知到游戏端2");
                // Example: notifyEvent(admob_ad_fill) evaluates
                // window.onNotifyAdsEvent('admob_ad_fill'); on the GL thread.
                Cocos2dxJavascriptJavaBridge.evalString(
                        String.format("window.onNotifyAdsEvent('%s');", eventName)
                );
                Log.d(TAG,"通知到游戏端3");
            }
        });
    }

    //尝试播放广告
    public static void showAds() {
        Log.d(TAG,"尝试播放视频");
        //广告播放添加到主线程
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // A non-null ad is shown with a reward listener; a null one takes the reload path
                // below instead.
                if (appActivity.adsHelper.rewardedAd != null) {
                    // The reward arrives through this listener, separately from the dismiss
                    // callback that sends onRewardedAdClosed, so the two are distinct JavaScript
                    // calls.
                    appActivity.adsHelper.rewardedAd.show(appActivity,
                            new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.


                                    //切换到主线程调用Cocos2d-Javascript接口
                                    appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString(
                                                    String.format("window.onUserEarnedReward();")
                                            );
                                        }
                                    });
                                }
                            });
                } else {
                    // Matches the failed-show path: the open-fail event, a new load, then
                    // window.onRewardedAdFailedToShow.
                    appActivity.adsHelper.notifyEvent(appActivity.adsHelper.admob_ad_open_fail);
                    //广告未加载好，重新预加载一次，供下次播放
                    appActivity.adsHelper.preloadRewardAds();

                    //切换到主线程调用Cocos2d-Javascript接口
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(
                                    String.format("window.onRewardedAdFailedToShow();")
                            );
                        }
                    });
                }

            }
        });
    }



}
