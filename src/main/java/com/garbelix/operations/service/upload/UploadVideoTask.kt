/*
 * An upload task for videos: start() queues the video-upload runnable on the task's executor.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.service.upload.bean.FileBean

class UploadVideoTask(context: Context, fileBean: FileBean, uploadTaskStateListener: UploadStateTaskListener) :
    BaseUploadTask(context, fileBean, uploadTaskStateListener) {

    override fun start() {
        // Each call submits a new runnable and overwrites future.
        future = executorService.submit(UploadVideoExcuteRunnable(this))
    }
}
