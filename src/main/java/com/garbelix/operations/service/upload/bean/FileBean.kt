package com.garbelix.operations.service.upload.bean

/**
 * A file to upload and where it goes: moduleName "TSH" (with itemId), "LiveChat" (with
 * channelIdentify) or "GAME_COMMUNITY". Images are decoded at inSampleSize and sent as JPEG at
 * quality, lowered until they fit in maxSize bytes.
 */
class FileBean(
    val path: String,
    val moduleName: String?,
    val itemId: String = "",
    val channelIdentify: String? = null,
    val fileId: Long = 0,
    val uri: String? = null,
    val type: String = "image/jpeg",
    val inSampleSize: Int = 1,
    val quality: Int = 90,
    val maxSize: Long = 2L * 1024 * 1024
)
