/*
 * Runs FileUtils.unZipObb on FileUtils.app off the starting thread, then logs completion.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public class FileUnzipThread extends Thread{
    private static final String TAG = "My Thread ===> ";
    @Override
    public void run() {
        FileUtils.unZipObb(FileUtils.app);
        Log.d(TAG,"解压线程已结束");
    }
}
