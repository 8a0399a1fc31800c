/*
 * Runs one video upload on a worker thread. It reports the start, builds an UploadFileService with
 * the file's sample size and quality, and sends the file as a single UploadFileInfo, with results
 * coming back through UploadVideoListener.
 */
package com.garbelix.operations.service.upload

import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.UploadFileInfo

class UploadVideoExcuteRunnable(val uploadVideoTask: UploadVideoTask) : Runnable {

    override fun run() {
        uploadVideoTask.uploadTaskStateListener.onStart(uploadVideoTask, 0f)
        uploadVideoTask.uploadFileService = UploadFileService(context = uploadVideoTask.context)
        uploadVideoTask.uploadFileService!!.inSampleSize = uploadVideoTask.fileBean.inSampleSize
        uploadVideoTask.uploadFileService!!.quality = uploadVideoTask.fileBean.quality

        val callback: ResultCallback<String> = UploadVideoListener(videoExecuteTask = this)
        val info = UploadFileInfo(uploadVideoTask.fileBean.uri, uploadVideoTask.fileBean.path, uploadVideoTask.fileBean.fileId, uploadVideoTask.fileBean.type)
        // A null channelIdentify is sent as an empty string instead of failing.
        uploadVideoTask.uploadFileService!!.uploadVideo(uploadVideoTask.fileBean.channelIdentify ?: "", info, callback)
    }

}
