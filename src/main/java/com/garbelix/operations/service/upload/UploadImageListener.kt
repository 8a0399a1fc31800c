/*
 * Reports an image upload's progress, result and failure into its UploadImageTask.
 */
package com.garbelix.operations.service.upload

class UploadImageListener(imgExecuteTask: UploadImageExcuteRunnable) : UploadResultListener(imgExecuteTask.uploadImageTask)
