/*
 * Builds the operations module's service URL matchers and reads app, display and network facts
 * from Android. Each matcher takes its family from an OPSURLMatcherProvider, which maps the game
 * proxy's family name through Configuration.family. The matcher fixes the HTTPS scheme and one
 * service name, and each per-service subclass only chooses that name. The top-level functions
 * query the given Context again on every call and cache nothing.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.net.ConnectivityManager

import com.garbelix.operations.migrate.Configuration
import com.garbelix.operations.migrate.SDKConstant
import com.garbelix.operations.migrate.utils.modules.matcher.URLMatcherProvider
import com.garbelix.operations.migrate.utils.modules.matcher.UniversalFamilyURLMatcher
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.HTTPSScheme
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService
import com.garbelix.operations.migrate.utils.modules.matcher.service.NormalURLService

/** The family as the game proxy names it; an unknown name counts as SKYRISE. */
class OPSURLMatcherProvider(private val family: String) : URLMatcherProvider {
    /**
     * The name is mapped on every call, not once at construction.
     */
    override fun getFamily(): SDKConstant.Family = Configuration.family(family)
}

/** https://<service>.<root name of the family> */
open class OPSURLMatcher(provider: OPSURLMatcherProvider, private val name: String) : UniversalFamilyURLMatcher(provider) {
    override fun scheme(): IURLScheme = HTTPSScheme()

    /**
     * The service part is the name given to the constructor, e.g. "tsh" for TSHURLMatcher.
     */
    override fun service(): IURLService = NormalURLService(name)
}

class TSHURLMatcher(provider: OPSURLMatcherProvider) : OPSURLMatcher(provider, "tsh")

class GotoURLMatcher(provider: OPSURLMatcherProvider) : OPSURLMatcher(provider, "goto")

class LiveChatURLMatcher(provider: OPSURLMatcherProvider) : OPSURLMatcher(provider, "livechat")

class PrimeMembershipURLMatcher(provider: OPSURLMatcherProvider) : OPSURLMatcher(provider, "prime")

class GameCommunityURLMatcher(provider: OPSURLMatcherProvider) : OPSURLMatcher(provider, "community")

/**
 * PackageInfo.versionName can be null, and null comes back as "".
 */
fun getAppVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

/**
 * versionCode is deprecated on newer Android APIs, so the suppression keeps that warning out.
 */
@Suppress("DEPRECATION")
fun getAppVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

/** e.g. "1080x1920" */
fun getDeviceDisplay(context: Context): String =
    context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

/** The active network's type name (e.g. "WIFI"), or "none". */
@Suppress("DEPRECATION")
fun getNetworkState(context: Context): String {
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    // A network that exists but is not connected also gives "none", as does having no active
    // network.
    return (if (info != null && info.isConnected) info.typeName else null) ?: "none"
}
