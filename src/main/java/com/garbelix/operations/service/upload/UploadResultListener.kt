package com.garbelix.operations.service.upload

/**
 * Keeps the task's state up to date with its upload and passes each stage to the task's listener.
 */
open class UploadResultListener(private val task: BaseUploadTask) : ResultCallback<String> {
    override fun onProgress(progress: Float) {
        task.progress = progress
        task.uploadTaskStateListener.onProgress(task, progress)
    }

    override fun onSuccess(result: String) {
        task.result = result
        task.progress = 1f
        task.isCompleted = true
        task.uploadTaskStateListener.onSuccess(task, result)
    }

    override fun onFailure(e: Exception) {
        task.isFailure = true
        task.uploadTaskStateListener.onFailure(task, e)
    }
}
