/*
 * Why a request got no HTTP answer; the name starts its HTTPException's message.
 */
package com.garbelix.operations.migrate.service.network.http;

public enum HTTPExceptionCode {
    INVALID_REQUEST_URL, CREATE_REQUEST_FAIL, REQUEST_METHOD_UNSUPPORT, REQUEST_THROW_EXCEPTION_FAIL,
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL
}
