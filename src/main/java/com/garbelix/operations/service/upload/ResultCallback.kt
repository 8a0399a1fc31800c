/*
 * Receives a job's progress updates and then its typed result or its failure.
 */
package com.garbelix.operations.service.upload

interface ResultCallback<T> {
    fun onProgress(progress: Float)
    fun onSuccess(result: T)
    fun onFailure(e: Exception)
}
