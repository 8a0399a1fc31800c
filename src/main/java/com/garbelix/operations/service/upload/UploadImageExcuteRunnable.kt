/*
 * Runs one image upload on a worker thread. It reports the start, builds an UploadFileService with
 * the file's sample size and quality, and then picks the upload route from the module name and
 * channel. Results come back through UploadImageListener. On the game community route, when a
 * proxy is set, the upload waits for an SSO token through SSOTokenCallback.
 */
package com.garbelix.operations.service.upload

import android.text.TextUtils

import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfo
import com.garbelix.operations.utils.LogUtils

class UploadImageExcuteRunnable(val uploadImageTask: UploadImageTask) : Runnable {

    override fun run() {
        LogUtils.d(UploadImageTask.TAG, "excute in:${Thread.currentThread().name}")
        // Start is reported with progress 0 before any route is chosen, even when no branch below
        // goes on to upload anything.
        uploadImageTask.uploadTaskStateListener.onStart(uploadImageTask, 0f)
        // Stored on the task so that cancel() in BaseUploadTask can reach it.
        uploadImageTask.uploadFileService = UploadFileService(context = uploadImageTask.context)
        uploadImageTask.uploadFileService!!.inSampleSize = uploadImageTask.fileBean.inSampleSize
        uploadImageTask.uploadFileService!!.quality = uploadImageTask.fileBean.quality

        // The listener holds this runnable, so it can reach the task when results arrive.
        val callback: ResultCallback<String> = UploadImageListener(imgExecuteTask = this)
        val imgs = HashMap<String, UploadFileInfo>()
        // Each route sends a one-entry map, and only the form key differs: img0 for TSH and
        // upload_filename everywhere else.
        if ("TSH" == uploadImageTask.fileBean.moduleName) {
            imgs["img0"] = UploadFileInfo(uploadImageTask.fileBean.uri, uploadImageTask.fileBean.path, uploadImageTask.fileBean.fileId, uploadImageTask.fileBean.type)
            uploadImageTask.uploadFileService!!.uploadForTSH(uploadImageTask.fileBean.itemId, imgs, uploadImageTask.fileBean.maxSize, callback)
        } else if ("LiveChat" == uploadImageTask.fileBean.moduleName) {
            imgs["upload_filename"] = UploadFileInfo(uploadImageTask.fileBean.uri, uploadImageTask.fileBean.path, uploadImageTask.fileBean.fileId, uploadImageTask.fileBean.type)
            // channelIdentify must be non-null here, or the !! throws before any upload starts.
            uploadImageTask.uploadFileService!!.uploadForLiveChat(uploadImageTask.fileBean.channelIdentify!!, imgs, uploadImageTask.fileBean.maxSize, callback)
        } else if ("GAME_COMMUNITY" == uploadImageTask.fileBean.moduleName) {
            imgs["upload_filename"] = UploadFileInfo(uploadImageTask.fileBean.uri, uploadImageTask.fileBean.path, uploadImageTask.fileBean.fileId, uploadImageTask.fileBean.type)
            var gameId = ""
            // Without a proxy, gameId stays empty and the upload runs without a token; with one, it
            // runs once the token has come (SSOTokenCallback).
            if (CompatProxyManager.sharedInstance().proxy != null) {
                gameId = CompatProxyManager.sharedInstance().proxy!!.gameId
                CompatProxyManager.sharedInstance().proxy!!.getSSOTokenForWeb(SSOTokenCallback(this, gameId, imgs, callback))
            } else {
                LogUtils.e(UploadImageTask.TAG, "CompactProxy is null.Please set Proxy!!")
                uploadImageTask.uploadFileService!!.uploadForGameCommunity(gameId, "", imgs, uploadImageTask.fileBean.maxSize, callback)
            }
        } else if (!TextUtils.isEmpty(uploadImageTask.fileBean.channelIdentify)) {
            imgs["upload_filename"] = UploadFileInfo(uploadImageTask.fileBean.uri, uploadImageTask.fileBean.path, uploadImageTask.fileBean.fileId, uploadImageTask.fileBean.type)
            uploadImageTask.uploadFileService!!.uploadForLiveChat(uploadImageTask.fileBean.channelIdentify!!, imgs, uploadImageTask.fileBean.maxSize, callback)
        }

        LogUtils.d(UploadImageTask.TAG, "excute out:${Thread.currentThread().name}")
    }

}
