package com.garbelix.sdk.service.request.cgi;

import com.garbelix.sdk.error.GPCException;

/**
 * A request to one of the maker's services whose caller parses the raw answer itself.
 */
public class GPCServiceRequest {

    public interface GPCServiceRequestFinishListener {
        /**
         * @param rawResponse the answer's body, or null when there is none
         */
        void onFinished(GPCException error, String rawResponse);
    }
}
