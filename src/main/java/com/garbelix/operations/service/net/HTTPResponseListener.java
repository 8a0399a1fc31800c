package com.garbelix.operations.service.net;

import org.jetbrains.annotations.NotNull;

/**
 * Answers of one HTTPRequest call, on the calling thread.
 */
public interface HTTPResponseListener {
    /**
     * @param progress share of the request body written, 0 to 1
     */
    void onProgress(float progress);

    void onFailure(@NotNull Exception e);

    /**
     * A 2xx answer's body.
     */
    void onResponse(@NotNull String body);
}
