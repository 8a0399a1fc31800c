/*
 * An upload task for images: start() queues the image-upload runnable on the task's executor.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.service.upload.bean.FileBean

class UploadImageTask(context: Context, fileBean: FileBean, uploadTaskStateListener: UploadStateTaskListener) :
    BaseUploadTask(context, fileBean, uploadTaskStateListener) {

    override fun start() {
        // Each call submits a new runnable and replaces the stored future.
        future = executorService.submit(UploadImageExcuteRunnable(this))
    }

    companion object {
        const val TAG = "UploadImageTask"
    }
}
