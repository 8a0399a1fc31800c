/*
 * Keeps the shared state of one file upload: progress, failure and completion flags, the result
 * text, the executor future and the UploadFileService doing the work. The UploadTask accessors
 * only read these fields, which the upload runnables and their listeners fill in.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.migrate.utils.MD5
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.utils.ExcutorUtils

import java.util.concurrent.Future

abstract class BaseUploadTask(val context: Context, val fileBean: FileBean, val uploadTaskStateListener: UploadStateTaskListener) : UploadTask {

    var progress: Float = 0f

    var isFailure: Boolean = false

    var isCompleted: Boolean = false

    /**
     * The same path always gives the same digest, so two tasks for one file share this value.
     */
    val id: String = MD5().getMD5ofStr(fileBean.path)

    var result: String = ""

    var executorService = ExcutorUtils.instanceExecutorService()

    var future: Future<*>? = null

    var uploadFileService: UploadFileService? = null

    override fun id(): String {
        // Appends hashCode so that separate task objects for the same path still get distinct ids.
        return id + hashCode()
    }

    override fun fileId(): Long {
        return fileBean.fileId
    }

    override fun itemId(): String {
        return fileBean.itemId
    }

    override fun path(): String {
        return fileBean.path
    }

    override fun cancel() {
        // If the future's cancel throws, the service cancel is skipped, and any error here is
        // swallowed.
        try {
            future?.cancel(true)
            uploadFileService?.cancel()
        } catch (e: Exception) {
        }
    }

    override fun progress(): Float {
        return progress
    }

    override fun isComplete(): Boolean {
        return isCompleted
    }

    override fun result(): String {
        return result
    }

}
