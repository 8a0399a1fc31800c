/*
 * Declares the contract for a request client: file download and upload, GET and POST with form
 * parameters, JSON POST and ETag-aware GET, plus registration of HTTPInterceptor instances. Every
 * request method returns an HTTPCall and reports its outcome through one of the nested listener
 * interfaces. Most of these listeners pass a GPCException error next to the result. Header values
 * come from an HTTPRequestHeadersDelegate argument where one is taken.
 */
package com.garbelix.operations.migrate.service.request.general;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

/**
 * The main interface of the Legacy Service
 */
public interface ILegacyServiceClient {
	/**
	 * Constants of 15000 each, named for the socket and connection timeouts that several overloads
	 * take as int arguments.
	 */
	int SO_TIMEOUT_DELAY = 15000;
	int CONNECTION_TIMEOUT_DELAY = 15000;

	HTTPCall downloadFileRequest(String url, HashMap<String, String> params,
								 String folder, String localname, HTTPRequestHeadersDelegate headers,
								 DownloadRequestListener listener);

	/**
	 * Deprecated. postFile takes the same arguments plus additionalHeaders and reports through
	 * FilePostListener, which adds start and progress callbacks.
	 */
	@Deprecated
	HTTPCall postFileRequest(String url, String param, String localname,
			String filePath, HashMap<String, String> additionalParams,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	HTTPCall postFile(String url, String param, String localname,
			String filePath, HashMap<String, String> additionalParams,
			HashMap<String, String> additionalHeaders,
			HTTPRequestHeadersDelegate headers, FilePostListener listener);

	HTTPCall getRequest(String url, HashMap<String, String> params,
			int connectionTimeout, int soTimeout,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	/**
	 * Same as the overload above, with an added receiveJSONResult flag.
	 */
	HTTPCall getRequest(String url, HashMap<String, String> params,
			int connectionTimeout, int soTimeout, boolean receiveJSONResult,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	HTTPCall getRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	HTTPCall getRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headers,
			HeadersRequestListener listener);

	HTTPCall postRequest(String url, HashMap<String, String> params,
			int connectionTimeout, int soTimeout,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	HTTPCall postRequest(String url, HashMap<String, String> params,
			HashMap<String, String> additionalHeaders,
			int connectionTimeout, int soTimeout,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	/**
	 * The only postRequest that takes files: it accepts a map of File values alongside the
	 * keyAndValue string map, with a single connection timeout.
	 */
	HTTPCall postRequest(String url,
			HashMap<String, String> keyAndValue,
			HashMap<String, File> filePathAndName, int timeoutConnection,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener generalRequestListener);

	HTTPCall postRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headers,
			GeneralRequestListener listener);

	HTTPCall getRequest(String url, HashMap<String, String> params,
			int connectionTimeout, HTTPRequestHeadersDelegate headers,
			HeadersRequestListener listener);

	/**
	 * The ETag overloads take a previous etag and report isNotModified, the current etag and the
	 * data through GetRequestWithETagListener. The shorter overload below takes no headers
	 * delegate.
	 */
	HTTPCall getRequest(String url, HashMap<String, String> params,
			String etag, HTTPRequestHeadersDelegate headers,
			GetRequestWithETagListener headersListener);

	HTTPCall getRequest(String url, HashMap<String, String> params, String etag,
			GetRequestWithETagListener headersListener);

	HTTPCall postJSONRequest(String url, String JSONBody,
			GeneralRequestListener generalRequestListener);

	HTTPCall postJSONRequest(String url, String JSONBody, int timeout,
			GeneralRequestListener generalRequestListener);

	/**
	 * Unlike the other postRequest overloads, this one reports through PostRequestListener, which
	 * receives the whole HTTPResponse instead of a code and a string.
	 */
	HTTPCall postRequest(String url, HashMap<String, String> params,
			int timeout, HTTPRequestHeadersDelegate headers,
			PostRequestListener listener);

	HTTPCall getRequestWithourRetry(String url, HashMap<String, String> params,
			int connectionTimeout, HTTPRequestHeadersDelegate headers,
			HeadersRequestListener listener);

	void addHTTPInterceptor(HTTPInterceptor interceptor);

	/**
	 * Three separate outcomes: success with the response, a connection error carrying only an
	 * exception, and a remote failure carrying both the exception and the response.
	 */
	interface RequsetListener{
		void onSuccess(HTTPResponse response);

		void onConnectionError(GPCException exception);

		void onRemoteServiceFailure(GPCException exception, HTTPResponse response);
	}

	interface FilePostListener extends RequsetListener{
		void onStart();
		void onProgress(long current, long all);
	}

	interface GeneralRequestListener{
		/**
		 * retCode is a boxed Integer, so listeners must allow it to be null.
		 */
		void onGeneralRequestFinished(GPCException error, Integer retCode, String data);
	}

	interface GetRequestWithETagListener{
		void onFinished(GPCException error, boolean isNotModified, String etag, String data);
	}

	interface HeadersRequestListener{
		void onHeadersRequestFinished(GPCException error ,
									  HTTPResponseLowerCaseHeaders headers, String data);
	}

	interface DownloadRequestListener {
		void onDownloadRequestFinished(GPCException error, String body, File file);
	}

	interface PostRequestListener{
		void onFinished(GPCException error , HTTPResponse httpResponse);
	}
}
