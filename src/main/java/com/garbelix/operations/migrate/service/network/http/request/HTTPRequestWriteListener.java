package com.garbelix.operations.migrate.service.network.http.request;

/**
 * Told of the progress of writing a request's body.
 */
public interface HTTPRequestWriteListener {
}
