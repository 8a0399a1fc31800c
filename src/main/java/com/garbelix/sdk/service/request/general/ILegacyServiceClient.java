/*
 * Declares the callback-based client for plain URLs. It covers downloads, form and multipart
 * posts, JSON posts, and GETs with optional timeouts, retry, ETag and header-returning variants.
 * Each method returns an HTTPCall and reports through one of the nested listener types. Several
 * overloads differ only in the listener type, so passing a bare null listener to the four-argument
 * getRequest does not compile without a cast.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

/**
 * Requests with results mapped to GPCException codes: "4000" no connection, "6000" an HTTP status
 * that is not a success (see LegacyServiceClient for each method's mapping).
 */
public interface ILegacyServiceClient {
    /**
     * Shared default timeouts for implementations. Both are 15000, in whatever unit the
     * implementing client applies.
     */
    int SO_TIMEOUT_DELAY = 15000;
    int CONNECTION_TIMEOUT_DELAY = 15000;

    HTTPCall downloadFileRequest(String url, HashMap<String, String> params, String fileName, String filePath,
                                 HTTPRequestHeadersDelegate delegate, DownloadRequestListener listener);

    /**
     * An older file upload. postFile also takes query params separately from form fields and
     * reports upload progress through FilePostListener.
     */
    @Deprecated
    HTTPCall postFileRequest(String url, String filePath, String underlyingFileName, String fileKey,
                             HashMap<String, String> fields, HTTPRequestHeadersDelegate delegate,
                             GeneralRequestListener listener);

    HTTPCall postFile(String url, String filePath, String underlyingFileName, String fileKey,
                      HashMap<String, String> params, HashMap<String, String> fields,
                      HTTPRequestHeadersDelegate delegate, FilePostListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> params, int connectTimeOut, int readTimeOut,
                        HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener);

    /**
     * Adds a shouldRetry flag to the explicit-timeout GET above.
     */
    HTTPCall getRequest(String url, HashMap<String, String> params, int connectTimeOut, int readTimeOut,
                        boolean shouldRetry, HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate,
                        GeneralRequestListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate,
                        HeadersRequestListener listener);

    HTTPCall postRequest(String url, HashMap<String, String> postParams, int connectTimeOut, int readTimeOut,
                         HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener);

    /** params go into the query, postParams into the form body. */
    HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, String> postParams,
                         int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate,
                         GeneralRequestListener listener);

    /**
     * Posts params together with a map of files keyed by name, using a single timeOut value.
     */
    HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files, int timeOut,
                         HTTPRequestHeadersDelegate delegate, GeneralRequestListener listener);

    HTTPCall postRequest(String url, HashMap<String, String> postParams, HTTPRequestHeadersDelegate delegate,
                         GeneralRequestListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate,
                        HeadersRequestListener listener);

    /**
     * Takes the tag of a previously fetched version. The listener reports whether a newer body
     * came back, along with the etag.
     */
    HTTPCall getRequest(String url, HashMap<String, String> params, String eTag, HTTPRequestHeadersDelegate delegate,
                        GetRequestWithETagListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> params, String eTag, GetRequestWithETagListener listener);

    /**
     * The JSON text is passed as one string. The overload below adds only a connect timeout.
     */
    HTTPCall postJSONRequest(String url, String json, GeneralRequestListener listener);

    HTTPCall postJSONRequest(String url, String json, int connectTimeOut, GeneralRequestListener listener);

    /**
     * Unlike the posts that use GeneralRequestListener, this listener receives the whole
     * HTTPResponse, status and headers included.
     */
    HTTPCall postRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate,
                         PostRequestListener listener);

    /**
     * Has the same parameters as the timeOut overload of getRequest with a HeadersRequestListener,
     * under its own name.
     */
    HTTPCall getRequestWithourRetry(String url, HashMap<String, String> params, int timeOut,
                                    HTTPRequestHeadersDelegate delegate, HeadersRequestListener listener);

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    /**
     * Covers three outcomes: a successful answer, no connection, or a remote failure that still
     * carries the HTTP response.
     */
    interface RequsetListener {
        void onSuccess(HTTPResponse response);

        void onConnectionError(GPCException exception);

        void onRemoteServiceFailure(GPCException exception, HTTPResponse response);
    }

    /**
     * Adds an upload start callback and progress callbacks that report current out of all.
     */
    interface FilePostListener extends RequsetListener {
        void onStart();

        void onProgress(long current, long all);
    }

    interface GeneralRequestListener {
        /**
         * retCode is a boxed Integer and may be null, so check it before unboxing.
         */
        void onGeneralRequestFinished(GPCException error, Integer retCode, String data);
    }

    /** isSourceUpdate: true when the server sent a new body (200), false on 304 or failure. */
    interface GetRequestWithETagListener {
        void onFinished(GPCException error, boolean isSourceUpdate, String etag, String data);
    }

    interface HeadersRequestListener {
        /**
         * Headers arrive as HTTPResponseLowerCaseHeaders, which looks names up in any case and
         * keeps only each header's first value.
         */
        void onHeadersRequestFinished(GPCException error, HTTPResponseLowerCaseHeaders headers, String data);
    }

    interface DownloadRequestListener {
        /**
         * Gives both the body text and the downloaded File.
         */
        void onDownloadRequestFinished(GPCException error, String body, File file);
    }

    interface PostRequestListener {
        void onFinished(GPCException error, HTTPResponse httpResponse);
    }
}
