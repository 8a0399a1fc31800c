package com.garbelix.operations.service.upload.bean

/** @param type the file's MIME type */
class UploadFileInfo(val uri: String?, val path: String, val fileId: Long, val type: String)
