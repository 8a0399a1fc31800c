/*
 * A request body over a given byte array, which toBytes returns as is; the content type is set
 * through the base class.
 */
package com.garbelix.sdk.service.network.http.request;

public class HTTPRequestBytesBody extends HTTPRequestBody {
    private final byte[] bytes;

    public HTTPRequestBytesBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] toBytes() {
        return bytes;
    }
}
