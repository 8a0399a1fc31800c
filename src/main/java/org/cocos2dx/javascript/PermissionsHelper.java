/*
 * Wraps the runtime permission flow for one permission at a time. checkSelfPermission reports an
 * already granted permission synchronously through the callback; otherwise it starts a request on
 * API 23 and above, and the Activity must pass the result to onRequestPermissionsResult, which
 * answers through the same callback. Each check replaces the stored callback and the request code,
 * so only the latest request gets an answer.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {
    private static int REQUEST_CODE = 99111001;
    /**
     * Incremented before each request, so the first request uses 99111002 and later ones go up by
     * one; onRequestPermissionsResult ignores any result whose code does not match the most recent
     * request.
     */
    private int recordRequestCode  = REQUEST_CODE;

    private OnCallback callback;

    public boolean checkSelfPermission(Activity activity, String permission, OnCallback callback){
        this.callback = callback;
        //未授权时，如果手机版本大于等于23则申请权限
        if(ContextCompat.checkSelfPermission(activity, permission)== PackageManager.PERMISSION_DENIED){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                activity.requestPermissions(new String[]{permission}, ++recordRequestCode);
            }
            else {
                callback.onBuildVersionUnderM();
            }

            // False covers both a request now pending and the below-API-23 case, so callers must
            // wait for the callback to learn the outcome.
            return false;
        }
        callback.onGranted();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(recordRequestCode == requestCode){
            Log.i("igg", "授权1回调"+ (grantResults.length > 0 ? grantResults[0] : ""));
            Log.i("igg", "授权2回调"+ PackageManager.PERMISSION_GRANTED);
            // Only the first result is read, which matches the single-permission array sent above.
            // An interrupted request brings an empty array and counts as denied.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            }
            else {
                callback.onDeny();
            }

        }
    }

    public interface OnCallback{

        public void onGranted();//权限允许

        public void onDeny();//权限被拒绝

        public void onBuildVersionUnderM();//手机版本小于23

    }
}
