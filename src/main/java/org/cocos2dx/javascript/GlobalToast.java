/*
 * Lazily created singleton that shows short toasts from any thread by reusing one Toast built in
 * init. Each show overload checks whether the caller is on the main looper; if not, it posts to a
 * main-thread Handler, and the matching showMessage sets the text and shows it. Until init has
 * run, every message is dropped with a warning log. Because one Toast is reused, a new message
 * replaces the text of one still on screen.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class GlobalToast {

    private static final String TAG = "GlobalToast";

    /**
     * Set only by init; it guards every use of toast, which is null before then.
     */
    private boolean isInited = false;

    private Toast toast;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static GlobalToast instance = null;
    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GlobalToast sharedInstance() {
        if(instance == null) {
            instance = new GlobalToast();
        }
        return instance;
    }

    public void init(Application application) {
        // Built with empty text and LENGTH_SHORT; later calls only change its text.
        toast = Toast.makeText(application, "", Toast.LENGTH_SHORT);
        isInited = true;
    }

    public void show(final String message) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
        }
        else {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        if (isInited) {
            toast.setText(message);
            toast.show();
        }
        else {
            LogUtils.w(TAG, "Not Initialized");
        }
    }

    public void show(final int resId) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(resId);
                }
            });
        }
        else {
            showMessage(resId);
        }
    }

    private void showMessage(int resId) {
        if (isInited) {
            toast.setText(resId);
            toast.show();
        }
        else {
            LogUtils.w(TAG, "Not Initialized");
        }
    }

    public void show(final GPCException e) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(e);
                }
            });
        }
        else {
            showMessage(e);
        }
    }

    private void showMessage(GPCException e) {
        if (isInited) {
            // Only the numeric code is shown, so a code of 102 displays as Error:102.
            toast.setText("Error:" + e.getCodeInteger());
            toast.show();
        }
        else {
            LogUtils.w(TAG, "Not Initialized");
        }
    }

}
