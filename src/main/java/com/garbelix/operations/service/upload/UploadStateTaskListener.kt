package com.garbelix.operations.service.upload

/**
 * Told of an upload's stages, on the upload's thread.
 */
interface UploadStateTaskListener {
    fun onStart(task: UploadTask, progress: Float)
    fun onProgress(task: UploadTask, progress: Float)
    /** @param result the uploaded file's URL */
    fun onSuccess(task: UploadTask, result: String)
    fun onFailure(task: UploadTask, e: Exception)
}
