/*
 * Opens support and community web pages. Each static method asks GPCURLBundle for one URL, then in
 * the callback either toasts the error code or starts a view intent on the activity. The activity
 * sits in a static field that only the constructor sets, so a LinkHelper must be constructed
 * before any of these methods runs.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;

import com.garbelix.sdk.GPCURLBundle;
import com.garbelix.sdk.error.GPCException;

public class LinkHelper {
    /**
     * Static so the static methods can reach it; each new constructor call replaces it for all of
     * them.
     */
    private static  AppActivity appActivity;

    public LinkHelper(AppActivity activity){


        LinkHelper.appActivity = activity;
    }


    /**
     * 打开论坛URL链接
     */
    public static void gotoForumURL(){
        GPCURLBundle.sharedInstance().forumURL(new GPCURLBundle.GPCURLBundleListener() {
            @Override
            public void onComplete(GPCException error, String sUrl) {
                // On an error only its code is shown and nothing is opened.
                if (error.isOccurred()) {
                    //处理错误讯息.
                    GlobalToast.sharedInstance().show(error.getCode());
                    return;
                }
                //这里是打开URL
                Uri uri = Uri.parse(sUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // An ACTION_VIEW intent with the parsed URL lets the system pick the app that
                // handles the link.
                appActivity.startActivity(intent);
            }
        });
    }


    /**
     * 打开Live URL链接
     */
    public static void gotoLiveURL(){
        GPCURLBundle.sharedInstance().livechatURL(new GPCURLBundle.GPCURLBundleListener() {
            @Override
            public void onComplete(GPCException error, String sUrl) {
                // Same flow as the forum link: the toast shows the code, or the URL opens.
                if (error.isOccurred()) {
                    //处理错误讯息.
                    GlobalToast.sharedInstance().show(error.getCode());
                    return;
                }
                //这里是打开URL
                Uri uri = Uri.parse(sUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                appActivity.startActivity(intent);
            }
        });
    }


    /**
     * 打开支付问题LiveURL
     */
    public static void gotoPaymentLivechatURL(){
        // Follows the same request, toast-or-open steps as the other links; only the URL requested
        // differs.
        GPCURLBundle.sharedInstance().paymentLivechatURL(new GPCURLBundle.GPCURLBundleListener() {
            @Override
            public void onComplete(GPCException error, String sUrl) {
                if (error.isOccurred()) {
                    //处理错误讯息.
                    GlobalToast.sharedInstance().show(error.getCode());
                    return;
                }
                //这里是打开URL
                Uri uri = Uri.parse(sUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                appActivity.startActivity(intent);
            }
        });
    }


    /**
     * 打开其他（非支付）问题链接
     */
    public static void gotoServiceURL(){

        // Uses the same callback handling, here for the non-payment service URL.
        GPCURLBundle.sharedInstance().serviceURL(new GPCURLBundle.GPCURLBundleListener() {
            @Override
            public void onComplete(GPCException error, String sUrl) {
                if (error.isOccurred()) {
                    //处理错误讯息.
                    GlobalToast.sharedInstance().show(error.getCode());
                    return;
                }

                //这里是打开URL
                Uri uri = Uri.parse(sUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                appActivity.startActivity(intent);
            }
        });
    }
}
