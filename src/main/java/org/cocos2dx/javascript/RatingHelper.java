/*
 * Connects the Cocos JavaScript layer to the SDK's app rating flow. JS calls the static methods,
 * which forward to the helper instance held by the activity stored in appActivity. showRating
 * requests a review, and the SDK answers with standard mode, minimized mode, disabled or an error.
 * In standard mode the rating object is kept in iggStandardAppRating and JS is told to show its
 * own rating view. The like and dislike calls then act on that stored object, so they depend on
 * standard mode having been reported first. Results return to JS by evaluating window functions on
 * the GL thread.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.GPCAppRatingFeedback;
import com.garbelix.sdk.apprating.GPCAppRatingResultListener;
import com.garbelix.sdk.apprating.GPCFeedbackResultListener;
import com.garbelix.sdk.apprating.GPCMinimizedAppRating;
import com.garbelix.sdk.apprating.GPCStandardAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.apprating.error.GPCAppRatingErrorCode;
import com.garbelix.sdk.error.GPCException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.jetbrains.annotations.NotNull;

public class RatingHelper {

    private final static String TAG = "JS-RatingHelper";

    /**
     * Static so the static entry points can reach the activity; each new RatingHelper replaces it.
     */
    private static AppActivity appActivity;

    public static GPCStandardAppRating iggStandardAppRating;

    public RatingHelper(AppActivity appActivity) {
        RatingHelper.appActivity = appActivity;
    }

    //JS调用的方法，打开评星界面
    public static void showRating() {
        // The review request is started on the UI thread; the results are later posted back to the
        // GL thread for JS.
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.ratingHelper.presentAppRating();
            }
        });
    }

    //JS调用的方法，喜欢的反馈
    public static void setFeedbackLike() {
        appActivity.ratingHelper.feedbackLike();
    }

    //JS调用的方法，不喜欢的反馈
    public static void setFeedbackDislike(String reasonId, String reasonText) {
        appActivity.ratingHelper.feedbackDislike(reasonId, reasonText);
    }

    //JS调用的方法，暂无处理
    public static void setRating(String feedbackRating) {
    }

    private void presentAppRating() {
        Log.d(TAG, "尝试打开评星界面");
        //SDK接口，申请Rating
        GPCSDK.kungfu().getPreparedAppRating().requestReview(new GPCAppRating.GPCRequestReviewListener() {
            @Override
            //标准版本评分
            public void onStandardModeEnabled(@NotNull GPCStandardAppRating standardAppRating) {
                iggStandardAppRating = standardAppRating;
                if (iggStandardAppRating == null) {
                    Log.d(TAG, "===================空啦");
                }
                Log.d(TAG, "标准版评分模式");
                // The JS call is posted with runOnGLThread instead of running on the callback's
                // thread, because the Cocos script engine runs on the GL thread.
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window.showRatingView();"));
                    }
                });
            }

            @Override
            //简化版评分
            public void onMinimizedModeEnabled(@NotNull GPCMinimizedAppRating rating) {
                Log.d(TAG, "简化版评分模式。");
                rating.goRating(appActivity, new GPCAppRatingResultListener() {
                    //原js调用用的方法
                    @Override
                    public void onComplete(@NotNull GPCException exception) {
                        // Cancellation and success differ only in the log line; in both cases JS
                        // is told to show the feedback result view.
                        if (exception.isOccurred() && TextUtils.equals(exception.getCode(), GPCAppRatingErrorCode.Companion.getAPPRATING_ERROR_FOR_CANCEL())) {
                            Log.d(TAG, "被玩家取消。");
                        } else {
                            Log.d(TAG, "成功进入评分。");
                        }
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.showFeedbackResultView();"));
                            }
                        });
                    }
                });
            }

            @Override
            //评分关闭
            public void onDisabled(@NotNull GPCAppRatingStatus code) {
                // Disabled and error only log, so JS gets no callback in either case.
                Log.d(TAG, "评分功能被关闭，研发不需要处理。");
            }

            @Override
            //错误
            public void onError(@NotNull GPCException exception) {
                Log.d(TAG, "请求评分失败:" + exception.getCode());
            }
        });
    }

    //不喜欢的评分反馈
    private void feedbackDislike(String reasonId, String reasonText) {
        Log.d(TAG, "不喜欢的反馈");
        appActivity.showProgressView();
        // Integer.decode accepts decimal, 0x hex and leading-zero octal, so "12" gives 12 but
        // "012" gives 10.
        GPCAppRatingFeedback iggDisLike = new GPCAppRatingFeedback(Integer.decode(reasonId), "1", reasonText);
        iggStandardAppRating.feedback(iggDisLike, new GPCFeedbackResultListener() {
            @Override
            public void onComplete(@NotNull GPCException exception) {
                // The progress view shown above is hidden on completion, whatever the result code.
                appActivity.cancelProgressView();
                Log.d(TAG, "提交结果：。" + exception.getCode());
            }
        });
    }

    //喜欢的反馈评星
    private void feedbackLike() {
        Log.d(TAG, "喜欢的反馈");
        // Uses the rating object saved by onStandardModeEnabled. JS is told to show the result
        // view on completion without checking the exception.
        iggStandardAppRating.like(appActivity, new GPCAppRatingResultListener() {
            @Override
            public void onComplete(@NotNull GPCException exception) {
                Log.d(TAG, "成功进入评分。");
                //原js调用用的方法
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window.showFeedbackResultView();"));
                    }
                });
            }
        });
    }
}
