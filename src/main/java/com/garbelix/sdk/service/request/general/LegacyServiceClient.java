/*
 * Wraps an HTTPService gateway with listener-style helpers for GET, POST, JSON, multipart upload
 * and file download. Each public method builds a header map and an HTTPRequestConfig, picks or
 * builds a request body, and hands them with a callback to apiGateway.get or apiGateway.post. Most
 * callbacks extend the inner Callback class: its onResponse and onConnectionError pack a status
 * code, the raw body string and a GPCException into a HashMap under shared string keys, then call
 * the subclass's process, which unpacks that map for the caller's listener. Downloads use
 * FileDownloadCallback, which writes the response stream to a file inside an AsyncTask before
 * notifying the listener.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBytesBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestFileBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.api.GenericSingleLinkImpl;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.util.AsyncTask;
import com.garbelix.util.FileHelper;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless apart from the gateway, so each request keeps its own header map, config and callback
 * and does not depend on earlier calls.
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    private static final String TAG = "LegacyServiceClient";
    /**
     * Charset used to encode text fields in generateMultiRequestBody.
     */
    private static final String CHAR_SET = "UTF-8";
    /**
     * RAW_RESPONSE, STATUS_CODE and IGX_ERROR are the map keys that onResponse and
     * onConnectionError write and every process implementation reads back, so renaming one means
     * changing both sides.
     */
    private static final String RAW_RESPONSE = "rawresponse";
    private static final String STATUS_CODE = "statuscode";
    private static final String IGX_ERROR = "iggerror";

    /**
     * Every request in the class goes through this gateway, including interceptors added through
     * addHTTPInterceptor.
     */
    private HTTPService apiGateway;

    /**
     * Lets the caller supply the transport, for example a gateway already configured or shared
     * elsewhere.
     */
    public LegacyServiceClient(HTTPService httpService) {
        this.apiGateway = httpService;
    }

    /**
     * Builds its own gateway through GenericSingleLinkImpl.create with both arguments null.
     */
    public LegacyServiceClient() {
        apiGateway = GenericSingleLinkImpl.create(null, null);
    }

    /**
     * Interceptors are registered on the shared gateway, so they apply to every later request from
     * this client.
     */
    @Override
    public void addHTTPInterceptor(HTTPInterceptor httpInterceptor) {
        apiGateway.addHTTPInterceptor(httpInterceptor);
    }

    /**
     * Convenience overload that sends the conditional GET with no headers delegate.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, final String eTag, final ILegacyServiceClient.GetRequestWithETagListener listener) {
        return getRequest(url, params,eTag,null,listener);
    }

    /**
     * Conditional GET: the caller's stored ETag goes out as If-None-Match, and the listener learns
     * whether the resource changed and receives the new ETag for the next call.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, final String eTag, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GetRequestWithETagListener listener) {

        Map<String, String> headers = new HashMap<String, String>();

        // A null eTag becomes an empty If-None-Match value, so the header is always sent.
        headers.put("If-None-Match", eTag == null ? "" : eTag);
        // Uses the default connect and read timeouts; retry is left at the builder's default.
        HTTPRequestConfig httpRequestConfig=new HTTPRequestConfig.Builder().connectTimeOut(CONNECTION_TIMEOUT_DELAY).readTimeOut(SO_TIMEOUT_DELAY).build();
        // This callback overrides onResponse because it needs the ETag header and the
        // 200-versus-304 split, which the base Callback does not record.
        return apiGateway.get(url, params, headers,delegate,httpRequestConfig, new Callback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                HashMap<String, Object> params = new HashMap<String, Object>();

                // The ETag is read on every response, whatever the status, so a failed request may
                // still report one.
                String etag = new HTTPResponseLowerCaseHeaders(httpResponse.getHeaders()).getHeaderWithLowerCaseKey("ETag");
                LogUtils.i(TAG,"ETag:"+etag);
                params.put("ETag", etag);
                int code=httpResponse.getCode();
                // Only 200 carries a body; it is flagged as an update so the caller replaces its
                // cached copy and stores the new ETag.
                if (code == HttpURLConnection.HTTP_OK) {
                    params.put(RAW_RESPONSE, httpResponse.getBody().getString());
                    params.put("isSourceUpdate", true);
                    params.put(IGX_ERROR, GPCException.noneException());
                } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    params.put(RAW_RESPONSE, null);
                    params.put("isSourceUpdate", false);
                    params.put(IGX_ERROR, GPCException.noneException());
                } else {
                    params.put(RAW_RESPONSE, null);
                    params.put("isSourceUpdate", false);
                    params.put(IGX_ERROR, GPCException.exception("6000"));
                }
                process(params);
            }

            // On a transport failure the ETag is null and the error is "4000", so the caller keeps
            // its old ETag.
            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put(RAW_RESPONSE, null);
                params.put("ETag", null);
                params.put("isSourceUpdate", false);
                params.put(IGX_ERROR, GPCException.exception("4000"));
                process(params);
            }

            // Unpacks the map for the listener; isSourceUpdate is unboxed directly, which works
            // because both paths above always store a Boolean under that key.
            @Override
            void process(HashMap<String, Object> params) {
                GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                String etag = (String) params.get("ETag");
                boolean isSourceUpdate = (Boolean) params.get("isSourceUpdate");
                String rawResponse = (String) params.get(RAW_RESPONSE);
                if (listener != null) {
                    listener.onFinished(IGGError, isSourceUpdate, etag, rawResponse);
                }
            }
        });
    }

    /**
     * Delegates with shouldRetry set to true.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {
        return getRequest(url, params, connectTimeOut, readTimeOut, true,delegate, listener);
    }

    /**
     * GET whose listener receives the status code, error and body built by the base Callback's
     * default onResponse.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, int connectTimeOut, int readTimeOut, boolean shouldRetry, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {

        Map<String, String> headers = new HashMap<String, String>();
        // Both timeouts are applied as given, with no check for zero or negative values, unlike
        // the single-timeout variants below.
        HTTPRequestConfig httpRequestConfig=new HTTPRequestConfig.Builder().shouldRetry(shouldRetry).connectTimeOut(connectTimeOut).readTimeOut(readTimeOut).build();
        return apiGateway.get(url, params, headers,delegate,httpRequestConfig, new Callback() {

            // STATUS_CODE is always present in the map, as 0 after a connection error, so the
            // unboxing cast does not meet null.
            @Override
                void process(HashMap<String, Object> params) {
                    int statusCode = (Integer) params.get(STATUS_CODE);
                    GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                    String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);

                    if (listener != null) {
                        listener.onGeneralRequestFinished(IGGError, statusCode, rawResponse);
                    }
                }
        });
    }

    /**
     * Uses the default connect and read timeouts.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {
        return getRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,delegate, listener);
    }

    /**
     * Headers-listener GET with retries on.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.HeadersRequestListener listener) {
        return getRequest(url,params,timeOut,true,delegate,listener);
    }

    /**
     * Same request as the overload above but with retries turned off.
     */
    @Override
    public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate, HeadersRequestListener listener) {
        return getRequest(url,params,timeOut,false,delegate,listener);
    }

    /**
     * Shared body of the two headers-listener GETs; only the read timeout and retry flag differ
     * between callers.
     */
    private HTTPCall getRequest(String url, HashMap<String, String> params, int timeOut,boolean shouldRetry, HTTPRequestHeadersDelegate delegate, final HeadersRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        // A zero or negative timeout leaves the builder's default read timeout, so callers can
        // pass 0 to mean "default".
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            requestConfigBuilder.readTimeOut(timeOut);
        }
        requestConfigBuilder.shouldRetry(shouldRetry);
        HTTPRequestConfig httpRequestConfig = requestConfigBuilder.build();
        // onResponse is overridden here because the listener needs the response headers, which the
        // base Callback does not keep.
        return apiGateway.get(url, params, headers,delegate,httpRequestConfig, new Callback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                int code = httpResponse.getCode();
                // Only 200 counts as success here; unlike the base Callback, 304 falls into the
                // error branch.
                if (code == HttpURLConnection.HTTP_OK) {
                    params.put(STATUS_CODE, code);
                    params.put(RAW_RESPONSE, httpResponse.getBody().getString());
                    // Headers are wrapped in HTTPResponseLowerCaseHeaders so the listener looks
                    // them up through that class's lower-case key lookup.
                    params.put("headers", new HTTPResponseLowerCaseHeaders(httpResponse.getHeaders()));
                    params.put(IGX_ERROR, GPCException.noneException());
                } else {
                    params.put(STATUS_CODE, 0);
                    params.put(RAW_RESPONSE, null);
                    params.put("headers", null);
                    params.put(IGX_ERROR, GPCException.exception("6000"));
                }
                process(params);
            }

            // Transport failure: no headers, no body, error "4000".
            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put(STATUS_CODE, 0);
                params.put(RAW_RESPONSE, null);
                params.put("headers", null);
                params.put(IGX_ERROR, GPCException.exception("4000"));
                process(params);
            }

            // The status code stored above is not passed on; the listener gets only the error, the
            // headers and the body.
            @Override
            void process(HashMap<String, Object> params) {
                GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);
                HTTPResponseLowerCaseHeaders headers = (params.get("headers") != null ? (HTTPResponseLowerCaseHeaders) params.get("headers") : null);

                if (listener != null) {
                    listener.onHeadersRequestFinished(IGGError, headers, rawResponse);
                }
            }
        });
    }

    /**
     * Uses SO_TIMEOUT_DELAY as the read timeout with retries on.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.HeadersRequestListener listener) {
        return getRequest(url, params, SO_TIMEOUT_DELAY,delegate,listener);
    }

    /**
     * POST that hands the raw HTTPResponse to the listener without inspecting the status, so a 500
     * still arrives with noneException and the caller must check the code.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.PostRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        HTTPRequestConfig requestConfig = null;

        // A read timeout of 0 or less keeps the builder default; the connect timeout is never set
        // here.
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            requestConfigBuilder.readTimeOut(timeOut);
        }
        // doOutput and doInput are both enabled because a POST writes a request body and reads a
        // response.
        requestConfig = requestConfigBuilder.doOutput(true).doInput(true).build();
        // params are passed to the gateway's post overload that takes no explicit body object.
        return apiGateway.post(url, headers, params,delegate,requestConfig, new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                listener.onFinished(GPCException.noneException(), httpResponse);
            }

            // After a transport failure the listener receives error "4000" and a null response.
            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                GPCException IGGError = GPCException.exception("4000");
                listener.onFinished(IGGError, null);
            }
        });
    }

    /**
     * POST counterpart of the private headers-listener GET, with the same mapping: only 200 gives
     * headers and body, and any other code reports status 0 and error "6000".
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.HeadersRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        HTTPRequestConfig requestConfig = null;

        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            requestConfigBuilder.readTimeOut(timeOut);
        }
        requestConfig = requestConfigBuilder.doOutput(true).doInput(true).build();
        // Unlike the GET variant, no retry flag is set, so the builder default applies.
        return apiGateway.post(url, headers, params,delegate,requestConfig, new Callback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                int code = httpResponse.getCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    params.put(STATUS_CODE, code);
                    params.put(RAW_RESPONSE, httpResponse.getBody().getString());
                    params.put("headers", new HTTPResponseLowerCaseHeaders(httpResponse.getHeaders()));
                    params.put(IGX_ERROR, GPCException.noneException());
                } else {
                    params.put(STATUS_CODE, 0);
                    params.put(RAW_RESPONSE, null);
                    params.put("headers", null);
                    params.put(IGX_ERROR, GPCException.exception("6000"));
                }
                process(params);
            }

            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                // Connection failure gives status 0, null headers and body, and error "4000", the
                // same as the GET variant.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put(STATUS_CODE, 0);
                params.put(RAW_RESPONSE, null);
                params.put("headers", null);
                params.put(IGX_ERROR, GPCException.exception("4000"));
                process(params);
            }

            @Override
            void process(HashMap<String, Object> params) {
                GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);
                HTTPResponseLowerCaseHeaders headers = (params.get("headers") != null ? (HTTPResponseLowerCaseHeaders) params.get("headers") : null);

                if (listener != null) {
                    listener.onHeadersRequestFinished(IGGError, headers, rawResponse);
                }
            }
        });
    }


    /**
     * Uses SO_TIMEOUT_DELAY as the read timeout.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.HeadersRequestListener listener) {
        return postRequest(url, params,  SO_TIMEOUT_DELAY,delegate ,listener);
    }


    /**
     * POST with two maps: params go to the gateway alongside the body, and postParams become an
     * HTTPRequestStringBody built from that map.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, String> postParams, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        HTTPRequestConfig requestConfig = null;

        // The read timeout applies only when positive, while the connect timeout below is always
        // set, even to 0.
        if (readTimeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + readTimeOut);
            requestConfigBuilder.readTimeOut(readTimeOut);
        }
        requestConfig = requestConfigBuilder.connectTimeOut(connectTimeOut).doOutput(true).doInput(true).build();
        // The string body is built directly from the postParams map.
        HTTPRequestStringBody httpRequestStringBody=new HTTPRequestStringBody(postParams);
        // Relies on the base Callback's onResponse, so 200 and 304 both count as success and the
        // real status code reaches the listener.
        return apiGateway.post(url, headers, params,httpRequestStringBody,delegate,requestConfig, new Callback() {

                @Override
                void process(HashMap<String, Object> params) {
                    int statusCode = (Integer) params.get(STATUS_CODE);
                    GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                    String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);

                    if (listener != null) {
                        listener.onGeneralRequestFinished(IGGError, statusCode, rawResponse);
                    }
                }
        });
    }

    /**
     * Passes null for params, so only postParams are sent, as the string body.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> postParams, int connectTimeOut, int readTimeOut,HTTPRequestHeadersDelegate delegate, ILegacyServiceClient.GeneralRequestListener listener) {
        return postRequest(url,null,postParams,connectTimeOut,readTimeOut,delegate,listener);
    }

    /**
     * Uses CONNECTION_TIMEOUT_DELAY and SO_TIMEOUT_DELAY.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> postParams, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {
        return postRequest(url, postParams, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,delegate, listener);
    }

    /**
     * Multipart form upload of text fields and files, all separated by the fixed BOUNDARY.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files, int timeOut, HTTPRequestHeadersDelegate delegate, final ILegacyServiceClient.GeneralRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        // Keep-alive and no-cache headers are added for every upload; the last header's name and
        // value are the same literal string.
        headers.put("Connection", "keep-alive");
        headers.put("Cache-Control", "no-cache");
        headers.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            requestConfigBuilder.readTimeOut(timeOut);
        }
        // Caching is turned off so the upload response is always fetched from the server.
        HTTPRequestConfig requestConfig = requestConfigBuilder.doOutput(true).doInput(true).useCaches(false).build();

        HTTPRequestMultipartBody.Build multipartBodeBuilder = new HTTPRequestMultipartBody.Build();
        // Parts are appended to the builder before the boundary is set and the body is built.
        generateMultiRequestBody(params, files, multipartBodeBuilder);
        // The boundary given to the builder and the one in the Content-Type header come from the
        // same constant; if they differed the server could not split the parts.
        HTTPRequestMultipartBody httpRequestMultipartBody = multipartBodeBuilder.boundary(BOUNDARY.getBytes()).build();
        httpRequestMultipartBody.setContentType("multipart/form-data;boundary=" + BOUNDARY);
        return apiGateway.post(url, headers, httpRequestMultipartBody,delegate, requestConfig,new Callback() {
                @Override
                void process(HashMap<String, Object> params) {
                    int statusCode = (Integer) params.get(STATUS_CODE);
                    GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                    String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);

                    if (listener != null) {
                        listener.onGeneralRequestFinished(IGGError, statusCode, rawResponse);
                    }
                }
        });
    }

    /**
     * Appends one part per text field, then one part per file, each in its map's iteration order,
     * so the part order should not be relied on.
     */
    private void generateMultiRequestBody(HashMap<String, String> fields, HashMap<String, File> files, HTTPRequestMultipartBody.Build multipartBodeBuilder) {
        // A null or empty map adds no parts for that kind; with both empty the body has no parts.
        if (fields != null && fields.size() > 0) {
            Iterator<String> fieldIterator = fields.keySet().iterator();
            while (fieldIterator.hasNext()) {
                final String key = fieldIterator.next();
                try {
                    // The buffer is sized to the UTF-8 byte length, not the character count:
                    // "héllo" has 5 characters but 6 bytes, so the buffer holds exactly the 6
                    // encoded bytes that array() then returns.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(fields.get(key).getBytes(CHAR_SET).length);
                    byteBuffer.put(fields.get(key).getBytes(CHAR_SET));
                    HTTPRequestBytesBody httpRequestBytesBody = new HTTPRequestBytesBody(byteBuffer.array());
                    List<String> headersList = new ArrayList<>();
                    headersList.add("Content-Disposition: form-data; name=\"" + key + "\"");
                    multipartBodeBuilder.appendBody(httpRequestBytesBody, headersList);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG,"",e);
                }
            }
        }
        // Each map key is used as the form field name.
        if (files != null && files.size() > 0) {
            Iterator<String> fieldIterator = files.keySet().iterator();
            while (fieldIterator.hasNext()) {
                final String key = fieldIterator.next();
                LogUtils.d(TAG, "upload file path:" + key);
                HTTPRequestFileBody httpRequestFileBody = new HTTPRequestFileBody(files.get(key));
                List<String> headersList = new ArrayList<>();
                // The filename sent is the File's own name, not the map key or a full path.
                headersList.add("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + files.get(key).getName() + "\"");
                headersList.add("Content-Type: multipart/form-data");
                multipartBodeBuilder.appendBody(httpRequestFileBody, headersList);
            }
        }
    }

    /**
     * Fixed boundary shared by every multipart upload from generateMultiRequestBody's caller;
     * postFileRequest and postFile use a random one instead.
     */
    private static final String BOUNDARY = "-----gpc---sdk";

    /**
     * post Json request
     *
     * @param url               URL of the request
     * @param json              Json
     * @param connectTimeOut    connect TimeOut
     * @param generalRequestListener The callback of the request
     */
    @Override
    public HTTPCall postJSONRequest(String url, String json, int connectTimeOut, final GeneralRequestListener generalRequestListener) {
        // No extra headers; the JSON content type is set on the body instead.
        Map<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder requestConfigBuilder = new HTTPRequestConfig.Builder();
        // Read timeout is always SO_TIMEOUT_DELAY; only the connect timeout comes from the caller.
        requestConfigBuilder.readTimeOut(SO_TIMEOUT_DELAY).connectTimeOut(connectTimeOut);
        HTTPRequestConfig requestConfig = requestConfigBuilder.doOutput(true).doInput(true).useCaches(false).build();

        // The JSON string is sent as is.
        HTTPRequestStringBody requestStringBody = new HTTPRequestStringBody(json);
        requestStringBody.setContentType("application/json");

        // Passes no headers delegate; results go through the base Callback, so 200 and 304 are
        // both success.
        return apiGateway.post(url, headers, requestStringBody,null, requestConfig, new Callback() {

            @Override
            void process(HashMap<String, Object> params) {
                int statusCode = (Integer) params.get(STATUS_CODE);
                GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);

                if (generalRequestListener != null) {
                    generalRequestListener.onGeneralRequestFinished(IGGError, statusCode, rawResponse);
                }
            }
        });
    }

    /**
     * Uses CONNECTION_TIMEOUT_DELAY as the connect timeout.
     */
    @Override
    public HTTPCall postJSONRequest(String url, String json, final GeneralRequestListener generalRequestListener) {
        return postJSONRequest(url, json, CONNECTION_TIMEOUT_DELAY, generalRequestListener);
    }

    /**
     * Multipart upload of one file from disk plus optional text fields, reporting only the final
     * status, error and body.
     */
    @Override
    public HTTPCall postFileRequest(String url, String filePath, String underlyingFileName, String fileKey, HashMap<String, String> fields,
                                    HTTPRequestHeadersDelegate delegate, final GeneralRequestListener generalRequestListener) {
        //generate http request boundary
        String boundary = UUID.randomUUID().toString();
        //generate http request headers
        Map<String, String> headers = new HashMap<String, String>();
        // Keep-alive is requested; the read timeout below is 60 * 1000 = 60000 ms.
        headers.put("Connection", "Keep-Alive");

        //generate http request configure
        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60 * 1000)
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        // No progress listener is passed here, unlike postFile.
        HTTPRequestMultipartBody requestMultipartBody = generateHttpRequestMultipartBody(filePath, underlyingFileName, fileKey, fields, boundary, null);

        // The base Callback's onResponse supplies the status code and body for process.
        return apiGateway.post(url, headers, requestMultipartBody,delegate, requestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> params) {
                int statusCode = (Integer) params.get(STATUS_CODE);
                GPCException IGGError = (GPCException) params.get(IGX_ERROR);
                String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);
                if (generalRequestListener != null) {
                    generalRequestListener.onGeneralRequestFinished(IGGError, statusCode, rawResponse);
                }
            }
        });
    }

    /**
     * Multipart file upload with progress: the listener is told when writing starts, as bytes go
     * out, and on success, server failure or connection error.
     */
    @Override
    public HTTPCall postFile(String url, String filePath, String underlyingFileName, String fileKey, HashMap<String, String> params, HashMap<String, String> fields,
                             HTTPRequestHeadersDelegate delegate, final FilePostListener filePostListener) {

        //generate http request boundary
        String boundary = UUID.randomUUID().toString();
        //generate http request headers
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "Keep-Alive");
        // Adds the same special header that the fixed-boundary multipart upload sends;
        // postFileRequest does not.
        headers.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");
        //generate http request configure
        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60 * 1000)
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        // Same body layout as postFileRequest, with a new random boundary per call.
        HTTPRequestMultipartBody requestMultipartBody = generateHttpRequestMultipartBody(filePath, underlyingFileName, fileKey, fields, boundary, filePostListener);


        // Adapts the gateway's write events to the caller's listener; bytesWritten and bytesTotal
        // are passed through unchanged.
        HTTPRequestWriteListener httpRequestWriteListener=new HTTPRequestWriteListener() {
            @Override
            public void onStart() {
                filePostListener.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long bytesTotal) {
                filePostListener.onProgress(bytesWritten,bytesTotal);
            }
        };

        // Uses a plain HTTPServiceCallback because success is judged by httpResponse.isSuccess()
        // instead of the 200/304 check in Callback.
        return apiGateway.post(url, headers, params,requestMultipartBody,delegate,httpRequestWriteListener, requestConfig, new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
                if (httpResponse.isSuccess()) {
                    filePostListener.onSuccess(httpResponse);
                } else {
                    // The HTTP status becomes the underlying error: a 500 response gives
                    // exception("500") nested under error "6000", and the raw response is passed
                    // along.
                    String httpResponseCode = "" + httpResponse.getCode();
                    GPCException underlyingIGGError = GPCException.exception(httpResponseCode);
                    GPCException IGGError = GPCException.exception("6000")
                            .underlyingException(underlyingIGGError);
                    filePostListener.onRemoteServiceFailure(IGGError, httpResponse);
                }
            }

            @Override
            public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
                // The transport error's own code is nested under error "4000" so the listener can
                // tell the failure kind and its cause apart.
                GPCException underlyingIGGError = GPCException.exception("" + e.getError().getCode());
                GPCException IGGError = GPCException.exception("4000")
                        .underlyingException(underlyingIGGError);

                filePostListener.onConnectionError(IGGError);
            }
        });
    }

    /**
     * Builds the multipart body for both file-upload methods: text fields first, then at most one
     * file part, closed by the given boundary.
     */
    @NotNull
    private HTTPRequestMultipartBody generateHttpRequestMultipartBody(String filePath, String underlyingFileName, String fileKey, HashMap<String, String> fields, String boundary, FilePostListener filePostListener) {
        //generate multipart request body
        HTTPRequestMultipartBody.Build build = new HTTPRequestMultipartBody.Build();

        //append params body part
        if (fields != null && fields.size() > 0) {
            // Each field becomes its own part with a text/plain Content-Type and 8bit transfer
            // encoding.
            Iterator<Map.Entry<String, String>> it = fields.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                // The buffer is sized to the value's encoded length, so array() returns exactly
                // those bytes and nothing more.
                ByteBuffer byteBuffer = ByteBuffer.allocate(entry.getValue().getBytes().length);
                byteBuffer.put(entry.getValue().getBytes());
                HTTPRequestBytesBody httpRequestBytesBody = new HTTPRequestBytesBody(byteBuffer.array());
                List<String> headersList = new ArrayList<>();
                headersList.add("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
                headersList.add("Content-Type: text/plain; charset=UTF-8");
                headersList.add("Content-Transfer-Encoding: 8bit");
                build.appendBody(httpRequestBytesBody, headersList);
            }
        }


        //append file body part
        LogUtils.d(TAG, "upload file path:" + filePath);
        // The file part is added only when a path is given and the file exists; otherwise the body
        // is sent with just the fields and no error is raised.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                HTTPRequestFileBody httpRequestFileBody = new HTTPRequestFileBody(file);
                List<String> headersList1 = new ArrayList<>();
                // fileKey names the form field and underlyingFileName is what the server sees as
                // the filename, independent of the name on disk.
                headersList1.add("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + underlyingFileName + "\"");
                headersList1.add("Content-Type: application/octet-stream; charset=UTF-8");
                build.appendBody(httpRequestFileBody, headersList1);
            }
        }

        // The boundary bytes and the Content-Type boundary parameter come from the same string,
        // which the server needs in order to split the parts.
        HTTPRequestMultipartBody httpRequestMultipartBody = build.boundary(boundary.getBytes()).build();
        httpRequestMultipartBody.setContentType("multipart/form-data;boundary=" + boundary);
        return httpRequestMultipartBody;
    }


    /**
     * Downloads a file with a GET and saves it as fileName under filePath through
     * FileDownloadCallback.
     */
    @Override
    public HTTPCall downloadFileRequest(String url, HashMap<String, String> params, String fileName, String filePath,
                                            HTTPRequestHeadersDelegate delegate, DownloadRequestListener downloadRequestListener) {
        //generate http request headers
        Map<String, String> headers = new HashMap<String, String>();
        // Keep-alive is requested and caching is off; the read timeout is 60000 ms.
        headers.put("Connection", "Keep-Alive");

        //generate http request configure
        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60 * 1000)
                .doOutput(false)
                .doInput(true)
                .useCaches(false)
                .build();

        return apiGateway.get(url, params,headers, delegate, requestConfig, new FileDownloadCallback(fileName, filePath, downloadRequestListener));
    }


    /**
     * Holds the target file location and listener for one download; the response is turned into a
     * file inside an AsyncTask and the result goes through the same key-based map as the other
     * callbacks, plus a "file" key.
     */
    private class FileDownloadCallback implements HTTPServiceCallback {
        String fileName;
        String filePath;
        DownloadRequestListener downloadRequestListener;

        public FileDownloadCallback(String fileName, String filePath, DownloadRequestListener downloadRequestListener) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.downloadRequestListener = downloadRequestListener;
        }

        /**
         * Does not read the stream here; doInBackground builds the result, and onPostExecute hands
         * that map to process.
         */
        @Override
        public void onResponse(final HTTPRequest httpRequest, final HTTPResponse httpResponse) {
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // The Object[] argument is cast to Void[] to match loadFileInBackground;
                    // execute below passes an empty Void array.
                    return loadFileInBackground((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    deliverDownloadResult((HashMap<String, Object>) o);
                }

                protected HashMap<String, Object> loadFileInBackground(Void... voids) {
                    return buildDownloadResult(httpResponse);
                }

                // Calls the base onPostExecute first, then delivers the map to this download's
                // listener.
                protected void deliverDownloadResult(HashMap<String, Object> params) {
                    super.onPostExecute(params);
                    FileDownloadCallback.this.process(params);
                }
            };
            task.execute(new Void[0]);
        }


        /**
         * Turns the response into a result map: only exact "application/octet-stream" or
         * "application/gzip" content types are saved, so a type string with extra parameters takes
         * the rejection branch.
         */
        @NotNull
        private HashMap<String, Object> buildDownloadResult(HTTPResponse httpResponse) {
            HashMap<String, Object> params=new HashMap<>();
            String contentType = httpResponse.getBody().getContentType();
            if ("application/octet-stream".equals(contentType) || "application/gzip".equals(contentType)) {
                InputStream inputStream = httpResponse.getBody().byteStream();
                // A missing stream is reported through the message text only; the error stays
                // noneException and the file is null.
                if (inputStream == null) {
                    params.put("file", null);
                    params.put(RAW_RESPONSE, "inputStream is null");
                    params.put(IGX_ERROR, GPCException.noneException());
                } else {
                    LogUtils.d(TAG, "download file path:" + filePath+fileName);
                    // FileHelper writes the stream to filePath plus fileName and returns null on
                    // failure.
                    java.io.File file = FileHelper.writeSDFromInput(filePath, fileName, inputStream);

                    // A failed write is again reported only through the message and a null file,
                    // with noneException as the error.
                    if (file == null) {
                        params.put("file", null);
                        params.put(RAW_RESPONSE, "download file failed");
                        params.put(IGX_ERROR, GPCException.noneException());
                    } else {
                        params.put("file", file);
                        params.put(RAW_RESPONSE, "success");
                        params.put(IGX_ERROR, GPCException.noneException());
                    }
                }

                // The stream is closed after every accepted content type; an IOException here
                // overwrites the result with a null file, the exception message and error "4000",
                // even after a successful write.
                try {
                    httpResponse.getBody().closeStream();
                } catch (IOException e) {
                    LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
                    params.put("file", null);
                    params.put(RAW_RESPONSE, e.getMessage());
                    params.put(IGX_ERROR, GPCException.exception("4000"));
                }

            } else {
                // Any other content type yields a null file and error "4000"; the message is a
                // fixed string that names text/html whatever type actually arrived.
                params.put("file", null);
                params.put(RAW_RESPONSE, "download file failed,ContentType:text/html");
                params.put(IGX_ERROR, GPCException.exception("4000"));
            }
            return params;
        }

        /**
         * Connection failures skip the AsyncTask and notify the listener on the calling thread
         * with the throwable's message and error "4000".
         */
        @Override
        public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("file", null);
            params.put(RAW_RESPONSE, e.getThrowable().getMessage());
            params.put(IGX_ERROR, GPCException.exception("4000"));
            process(params);
        }

        /**
         * Casts are null-guarded, so a missing file or message reaches the listener as null.
         */
        private void process(HashMap<String, Object> params) {
            GPCException IGGError = (GPCException) params.get(IGX_ERROR);
            String rawResponse = (params.get(RAW_RESPONSE) != null ? (String) params.get(RAW_RESPONSE) : null);
            File file = (params.get("file") != null ? (File) params.get("file") : null);

            if (downloadRequestListener != null) {
                downloadRequestListener.onDownloadRequestFinished(IGGError, rawResponse, file);
            }
        }
    }


    /**
     * Base callback for most requests here: subclasses implement process and may override
     * onResponse when they need more than status, body and error.
     */
    public abstract class Callback implements HTTPServiceCallback {

        /**
         * Receives the map built by onResponse or onConnectionError; it always holds STATUS_CODE,
         * RAW_RESPONSE and IGX_ERROR.
         */
        abstract void process(HashMap<String, Object> params);

        @Override
        public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            int code = httpResponse.getCode();
            // Both 200 and 304 count as success; for example a 304 stores status 304, the body
            // string and noneException.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                params.put(STATUS_CODE, code);
                HTTPResponseBody httpResponseBody =  httpResponse.getBody();
                // A null body becomes an empty string, so success always carries a non-null raw
                // response.
                String responseString = httpResponseBody == null ? "" : httpResponseBody.getString();
                params.put(RAW_RESPONSE, responseString);
                params.put(IGX_ERROR, GPCException.noneException());
            } else {
                // Failures keep the real status code, such as 500, with a null body and error
                // "6000".
                params.put(STATUS_CODE, code);
                params.put(RAW_RESPONSE, null);
                params.put(IGX_ERROR, GPCException.exception("6000"));
            }
            process(params);
        }

        /**
         * No status is available after a transport failure, so 0 is stored with error "4000".
         */
        @Override
        public void onConnectionError(HTTPRequest httpRequest, HTTPException e) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(STATUS_CODE, 0);
            params.put(RAW_RESPONSE, null);
            params.put(IGX_ERROR, GPCException.exception("4000"));
            process(params);
        }
    }
}
