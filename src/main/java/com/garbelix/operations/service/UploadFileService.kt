package com.garbelix.operations.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.garbelix.operations.helper.GeneralResponse
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.service.net.HTTPResponseListener
import com.garbelix.operations.service.upload.ResultCallback
import com.garbelix.operations.service.upload.bean.UploadFileInfo
import com.garbelix.operations.utils.uploadImageApi
import com.garbelix.operations.utils.uploadImageApiForGameCommunity
import com.garbelix.operations.utils.uploadImageApiForLiveChat
import com.garbelix.operations.utils.uploadTokenApiForLiveChat

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Uploads of the modules, made on the calling thread: multipart POSTs answered with the file's URL
 * (data.url). Live chat uploads first take an upload token for their channel.
 */
class UploadFileService(context: Context) : BaseService(context) {
    var inSampleSize: Int = 1
    var quality: Int = 90

    fun uploadForTSH(itemId: String, imgs: HashMap<String, UploadFileInfo>, maxSize: Long, callback: ResultCallback<String>) {
        upload(uploadImageApi(), mapOf("itemId" to itemId), callback) { images(imgs, maxSize) }
    }

    fun uploadForLiveChat(channelIdentify: String, imgs: HashMap<String, UploadFileInfo>, maxSize: Long, callback: ResultCallback<String>) {
        uploadToLiveChat(channelIdentify, callback) { images(imgs, maxSize) }
    }

    fun uploadForGameCommunity(gameId: String, token: String, imgs: HashMap<String, UploadFileInfo>, maxSize: Long, callback: ResultCallback<String>) {
        upload(uploadImageApiForGameCommunity(), mapOf("game_id" to gameId, "sso_token" to token), callback) { images(imgs, maxSize) }
    }

    fun uploadVideo(channelIdentify: String, info: UploadFileInfo, callback: ResultCallback<String>) {
        uploadToLiveChat(channelIdentify, callback) {
            mapOf("upload_filename" to HTTPRequest.Part(File(info.path).name, info.type, File(info.path).readBytes()))
        }
    }

    fun cancel() {
        createHTTPRequest().cancel()
    }

    private fun uploadToLiveChat(channel: String, callback: ResultCallback<String>, files: () -> Map<String, HTTPRequest.Part>) {
        createHTTPRequest().get(uploadTokenApiForLiveChat(), hashMapOf("channel" to channel), HashMap(), answer(callback) { data ->
            upload(uploadImageApiForLiveChat(), mapOf("channel" to channel, "token" to data.getString("token")), callback, files)
        })
    }

    private fun upload(url: String, fields: Map<String, String>, callback: ResultCallback<String>, files: () -> Map<String, HTTPRequest.Part>) {
        val parts = try {
            files()
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }
        createHTTPRequest().upload(url, fields, parts, answer(callback) { data -> callback.onSuccess(data.getString("url")) })
    }

    /** Each image decoded at inSampleSize and compressed as JPEG at quality, lowered by 10 until it fits in maxSize. */
    private fun images(imgs: HashMap<String, UploadFileInfo>, maxSize: Long): Map<String, HTTPRequest.Part> = imgs.mapValues { (_, info) ->
        val bitmap = BitmapFactory.decodeFile(info.path, BitmapFactory.Options().also { it.inSampleSize = inSampleSize })
            ?: throw IllegalArgumentException("not an image: ${info.path}")
        var q = quality
        var out: ByteArrayOutputStream
        do {
            out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out)
            q -= 10
        } while (out.size() > maxSize && q > 0)
        HTTPRequest.Part(File(info.path).nameWithoutExtension + ".jpg", "image/jpeg", out.toByteArray())
    }

    private fun answer(callback: ResultCallback<String>, onData: (org.json.JSONObject) -> Unit) = object : HTTPResponseListener {
        override fun onProgress(progress: Float) = callback.onProgress(progress)

        override fun onFailure(e: Exception) = callback.onFailure(e)

        override fun onResponse(body: String) {
            val data = try {
                GeneralResponse.generator(body).let {
                    if (!it.isSuccess) throw IllegalStateException("upload error ${it.error.code}: ${it.error.message}")
                    it.data
                }
            } catch (e: Exception) {
                callback.onFailure(e)
                return
            }
            onData(data)
        }
    }
}
