/*
 * Checks that the version interceptor sets the IGG-Ver header according to the service part of the
 * request path. The query string plays no part, and a path the interceptor has no version for gets
 * no header at all.
 */
package com.garbelix.operations.migrate.service.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderIGXVerInterceptorTest {

    /**
     * Runs one GET request through a fresh interceptor, which writes into the request's own
     * headers, then reads the header back; the result is null when none was set.
     */
    private static String version(String path) {
        HTTPRequest request = new HTTPRequest.Builder().url("https://apis.backend.test" + path).method("GET").build();
        new HeaderIGXVerInterceptor().interceptRequest(request);
        return request.getHeaders().getHeaders().get("IGG-Ver");
    }

    @Test
    public void versionFollowsTheServiceOfThePath() {
        assertEquals("2.4", version("/ums/member/get"));
        assertEquals("1.1", version("/ums/policy/agree?id=1"));
        assertEquals("2.1", version("/ums/verify/client/get_state"));
        assertNull(version("/ums/prime/client/user/index"));
    }
}
