/*
 * After GlobalToast is set up on the Robolectric application, an SDK error is toasted as "Error:"
 * plus the outer exception's code; the underlying exception's code does not appear.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.error.GPCException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalToastTest {

    @Test
    public void showsTheCodeOfAnSdkError() {
        GlobalToast toast = GlobalToast.sharedInstance();
        toast.init(RuntimeEnvironment.getApplication());

        toast.show(GPCException.exception("110202", "20").underlyingException(GPCException.exception("4000")));

        assertEquals("Error:110202", ShadowToast.getTextOfLatestToast());
    }
}
