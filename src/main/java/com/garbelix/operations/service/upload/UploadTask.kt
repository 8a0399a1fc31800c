package com.garbelix.operations.service.upload

/**
 * One file upload of a module; start() runs it on the task's executor.
 */
interface UploadTask {
    fun id(): String
    fun fileId(): Long
    fun itemId(): String
    fun path(): String
    fun start()
    fun cancel()
    fun progress(): Float
    fun isComplete(): Boolean
    fun result(): String
}
