package com.garbelix.sdk.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPCFCMPushSessionTest {

    @Test
    public void tokenIsKeptForLaterSessions() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", new GPCFCMPushSession(context).currentToken());

        new GPCFCMPushSession(context).updateToken("token-1");

        assertEquals("token-1", new GPCFCMPushSession(context).currentToken());
    }
}
