/*
 * Connects the answer to a web SSO token request with the game-community image upload. A code of
 * "0" hands the token, the images and the file's maxSize to the task's upload service on the
 * task's executor. Any other code fails the callback at once.
 */
package com.garbelix.operations.service.upload

import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.service.upload.bean.UploadFileInfo

/**
 * Uploads the community images once the player's web SSO token has come, on the task's executor.
 */
class SSOTokenCallback(
    private val runnable: UploadImageExcuteRunnable,
    private val gameId: String,
    private val imgs: HashMap<String, UploadFileInfo>,
    private val callback: ResultCallback<String>
) : OperationsCompatProxy.GetWebSSOTokenListener {

    override fun onComplete(code: String, token: String) {
        val task = runnable.uploadImageTask
        // Any code other than "0" fails the callback on the thread that answered, and no upload
        // starts.
        if (code != "0") {
            callback.onFailure(IllegalStateException("no web SSO token: $code"))
            return
        }
        // The upload runs on the task's executor, not on the answering thread. uploadFileService
        // must be set by then, or the !! throws inside that executor job.
        task.executorService.execute {
            task.uploadFileService!!.uploadForGameCommunity(gameId, token, imgs, task.fileBean.maxSize, callback)
        }
    }
}
