/*
 * One request's connection, used in order: openConnection first, then timeouts, flags and headers,
 * then one send method, then the response code, headers and streams, and disconnect at the end.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One connection to a request's URL; list, create, update and patch send it as GET, POST, PUT and
 * PATCH.
 */
public interface HTTPConnection {
    /**
     * Must come first, since the other methods act on the connection it opens.
     */
    void openConnection(HTTPRequest request) throws IOException;

    void setConnectTimeout(int timeout);

    void setReadTimeout(int timeout);

    void setUseCaches(boolean useCaches);

    void setDoOutput(boolean doOutput);

    void setDoInput(boolean doInput);

    void headers(Map<String, String> headers);

    boolean isConnected();

    void list(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    InputStream getErrorStream();

    String getContentType();

    InputStream getInputStream() throws IOException;

    void disconnect();
}
