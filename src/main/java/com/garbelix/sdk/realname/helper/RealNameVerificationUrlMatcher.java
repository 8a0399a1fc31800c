/*
 * Names the parts of the verification service address: the HTTPS scheme, the OneSSDomain domain
 * and the "verify" service. The panel calls URL() on this matcher to get the base address and then
 * appends the page path and query. Each call returns a new part instance, so the matcher holds no
 * state.
 */
package com.garbelix.sdk.realname.helper;

import androidx.annotation.NonNull;

import com.garbelix.sdk.utils.modules.matcher.BaseURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.sdk.utils.modules.matcher.domain.OneSSDomain;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NormalURLService;

public class RealNameVerificationUrlMatcher extends BaseURLMatcher {

    @Override
    @NonNull
    public IURLDomain domain() {
        return new OneSSDomain();
    }

    @Override
    @NonNull
    public IURLScheme scheme() {
        return new HTTPSScheme();
    }

    @Override
    @NonNull
    public IURLService service() {
        return new NormalURLService("verify");
    }
}
