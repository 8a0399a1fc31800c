/*
 * Builds the URLs the SDK opens or calls: web pages for prime membership, game community, live
 * chat and the TSH ticket views, plus plain API endpoints. Each URL takes its host from a URL
 * matcher built over OPSURLMatcherProvider for a family. Most functions read that family from the
 * CompatProxyManager proxy and fall back to SKYRISE. primeMembership, gameCommunity and livechat
 * take it from the caller instead. Query values are inserted as given.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.os.Build
import android.util.Log

import com.garbelix.operations.base.CompatProxyManager

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Relative paths appended directly after a matcher's URL(), so each one starts with a slash.
 */
const val GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE = "/api/topic/image_upload?sdk=1"
const val GAME_COMMUNITY_UNREAD_MESSAGE = "/api/message/pull_new_message"
const val GET_LIVE_STATUS = "/api/chat/get_live_status"
const val PRIME_MEMBERSHIP_INDEX = "/client/user/index"
const val SET_LEAVE_FOR_LIVE_CHAT = "/api/chat/set_leave"
const val TSH_WEB_LIST = "/list"
const val TSH_WEB_REPAYMENT = "/repayment"
const val TSH_WEB_TICKET = "/ticket"
const val UNREAD_MESSAGE_COUNT = "/messages/unread"
const val UPLOAD_IMAGE = "/upload/addTshImg"
const val UPLOAD_IMAGE_FOR_LIVE_CHAT = "/api/chat/upload"
const val UPLOAD_TOKEN_FOR_LIVE_CHAT = "/api/chat/upload_token"

fun primeMembership(
    context: Context,
    gameId: String?,
    iggId: String?,
    webSSOToken: String?,
    family: String
): String {
    // Kotlin templates write null as the text null, so a null gameId gives game_id=null. The token
    // is not URL-encoded.
    return "${PrimeMembershipURLMatcher(OPSURLMatcherProvider(family)).URL()}/index/entry?sso_token=$webSSOToken&game_id=$gameId"
}

fun gameCommunity(gameId: String?, webSSOToken: String?, family: String): String {
    return "${GameCommunityURLMatcher(OPSURLMatcherProvider(family)).URL()}/index.php?sso_token=$webSSOToken&game_id=$gameId"
}

fun livechat(
    context: Context,
    gameId: String?,
    iggId: String?,
    webSSOToken: String?,
    family: String
): String {
    // Only game_info is URL-encoded, because it comes from getGameInfo. X-LIVECHAT=1 is always
    // appended last.
    return "${GotoURLMatcher(OPSURLMatcherProvider(family)).URL()}/game/livechat/$gameId?sso_token=$webSSOToken&uid=$iggId&game_info=${
    getGameInfo(
        context
    )
    }&X-LIVECHAT=1"
}

fun tshWebTicket(context: Context, gameId: String?, webSSOToken: String?, isPayable: Boolean): String {
    // An empty method is sent as method= with no value.
    return gotoWebTicket(context, gameId, webSSOToken, "", isPayable)
}

fun tshWebList(context: Context, gameId: String?, webSSOToken: String?, isPayable: Boolean): String {
    return gotoWebTicket(context, gameId, webSSOToken, "list", isPayable)
}

fun tshWebRepayment(
    context: Context,
    gameId: String?,
    webSSOToken: String?,
    isPayable: Boolean
): String {
    return gotoWebTicket(context, gameId, webSSOToken, "repayment", isPayable)

}

fun tshTicketDetail(
    context: Context,
    gameId: String?,
    webSSOToken: String?,
    isPayable: Boolean,
    ticketId: String?
): String {
    // Only the detail view passes a ticket id, which becomes question_id.
    return gotoWebTicket(context, gameId, webSSOToken, "detail", isPayable, ticketId)
}

private fun gotoWebTicket(
    context: Context,
    gameId: String?,
    webSSOToken: String?,
    method: String?,
    isPayable: Boolean,
    questionId: String? = null
): String {
    // The family comes from the proxy when one is set, and is SKYRISE otherwise.
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    // The base URL always ends in an empty l= parameter, and the optional extras are appended
    // after it.
    var result =
        "${GotoURLMatcher(OPSURLMatcherProvider(family)).URL()}/game/service/$gameId?mobile=1&login=1&sso_token=$webSSOToken&dev_ver=${Build.MODEL}&game_ver=${getAppVersionName(context)}&game_info=${
        getGameInfo(
            context
        )
        }&method=${method}&l="
    if (questionId != null) {
        result += "&question_id=${questionId}"
    }
    // is_payable is always present, as either 1 or 0.
    if (isPayable) {
        result += "&is_payable=1"
    } else {
        result += "&is_payable=0"
    }
    return result
}

private fun getGameInfo(context: Context): String {
    // Builds version:name#code;device:manufacturer,model,display;os:android,release;network:state,
    // ending with a trailing comma, and then URL-encodes it.
    var info = ""
    info += "version:" + getAppVersionName(context) + "#" + getAppVersionCode(context) + ";"
    info += "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + getDeviceDisplay(context) + ";"
    info += "os:android," + Build.VERSION.RELEASE + ";"
    info += "network:" + getNetworkState(context) + ","
    Log.e("getGameInfo", "info:$info")
    try {
        // Encoding turns : into %3A, # into %23, ; into %3B and , into %2C, so the whole string
        // fits into one query value.
        info = URLEncoder.encode(info, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        System.err.println(e)
        // On failure the game_info parameter is sent empty.
        info = ""
    }
    return info
}

fun getLiveStatusApi(): String {
    // Each API helper below repeats this family lookup on every call, so a proxy set later changes
    // the host on the next call.
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${LiveChatURLMatcher(OPSURLMatcherProvider(family)).URL()}${GET_LIVE_STATUS}"
}

fun leaveLiveChatApi(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${LiveChatURLMatcher(OPSURLMatcherProvider(family)).URL()}${SET_LEAVE_FOR_LIVE_CHAT}"
}

fun unreadMessageCountApi(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${TSHURLMatcher(OPSURLMatcherProvider(family)).URL()}${UNREAD_MESSAGE_COUNT}"
}

fun uploadImageApi(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${TSHURLMatcher(OPSURLMatcherProvider(family)).URL()}${UPLOAD_IMAGE}"
}

fun uploadImageApiForLiveChat(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${LiveChatURLMatcher(OPSURLMatcherProvider(family)).URL()}${UPLOAD_IMAGE_FOR_LIVE_CHAT}"
}

fun uploadImageApiForGameCommunity(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${GameCommunityURLMatcher(OPSURLMatcherProvider(family)).URL()}${GAME_COMMUNITY_IMAGE_UPLOAD_MESSAGE}"
}

fun uploadTokenApiForLiveChat(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${LiveChatURLMatcher(OPSURLMatcherProvider(family)).URL()}${UPLOAD_TOKEN_FOR_LIVE_CHAT}"
}

fun userIndexForPrimeMembership(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${PrimeMembershipURLMatcher(OPSURLMatcherProvider(family)).URL()}${PRIME_MEMBERSHIP_INDEX}"
}

fun getPullNewMessageApi(): String {
    val family = CompatProxyManager.sharedInstance().proxy?.family ?: "SKYRISE"
    return "${GameCommunityURLMatcher(OPSURLMatcherProvider(family)).URL()}${GAME_COMMUNITY_UNREAD_MESSAGE}"
}
