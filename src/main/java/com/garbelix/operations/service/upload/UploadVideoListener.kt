/*
 * Reports a video upload's progress, result and failure into its UploadVideoTask.
 */
package com.garbelix.operations.service.upload

class UploadVideoListener(videoExecuteTask: UploadVideoExcuteRunnable) : UploadResultListener(videoExecuteTask.uploadVideoTask)
