/*
 * Holds the request paths used against an API gateway, grouped by service prefix (report center,
 * common push, pay, storage, ums), plus a few version strings kept beside their service's paths.
 * Many ums paths are built by string templates from a base constant, so editing a base changes
 * every path derived from it. Because every member is a const val, Kotlin inlines these values
 * into calling code at compile time, so callers must be recompiled to pick up a changed value.
 */
package com.garbelix.operations.migrate.service.helper

object APIGateway_API {
  const val REPORT_CENTER_APP_BUG_COLLECT_COLLECT = "/report_center/app_bug_collect/collect"
  const val REPORT_CENTER_REPORT_INFO_SCORE_DO = "/report_center/report_info/score/do"
  const val REPORT_CENTER_REPORT_INFO_COMPLAIN_DO = "/report_center/report_info/complain/do"

  /**
   * Push-device and translation paths all sit under the /common prefix.
   */
  const val COMMOM_PUSH_USER_DEVICE = "/common/push/user_device"
  const val COMMOM_PUSH_REGISTER_DEVICE = "/common/push/register_device"
  const val COMMOM_PUSH_SET_MSG_OPENED = "/common/push/set_msg_opened"
  const val COMMOM_PUSH_GET_MSG_TYPE = "/common/push/get_msg_type"
  const val COMMOM_PUSH_GET_DEVICE = "/common/push/get_device"
  const val COMMOM_PUSH_SET_DEVICE = "/common/push/set_device"
  const val COMMOM_PUSH_UNREGISTER_DEVICE = "/common/push/unregister_device"
  const val COMMOM_PUSH_GET_USER = "/common/push/get_user"
  const val COMMOM_PUSH_SET_USER = "/common/push/set_user"
  const val COMMOM_TRANSLATION_GET = "/common/translation/get"

  const val PAY_HUB_GET_USER_LIMIT = "/pay/hub/get_user_limit"
  const val PAY_HUB_ANTI_ADDICTION = "/pay/hub/anti_addiction"
  const val PAY_HUB_GET_CARD_LIST = "/pay/hub/get_card_list"


  /**
   * This value is split onto the next line only for length and is still a single path string.
   */
  const val PAY_GATEWAY_TRADE_APP_IS_SUBSCRIPTION_AVAILABLE =
    "/pay/gateway/trade/app/is_subscription_available"


  //android
  const val PAY_GATEWAY_ANDROID_SUB_NOTIFY = "/pay/gateway/android/sub/notify"
  /**
   * Store notify paths follow /pay/gateway/<store>/<app or sub>/notify.
   */
  const val PAY_GATEWAY_ANDROID_APP_NOTIFY = "/pay/gateway/android/app/notify"

  //amazon
  const val PAY_GATEWAY_AMAZON_APP_NOTIFY = "/pay/gateway/amazon/app/notify"

  //samsung
  const val PAY_GATEWAY_SAMSUNG_APP_CREATE = "/pay/gateway/samsung/app/create"
  const val PAY_GATEWAY_SAMSUNG_APP_NOTIFY = "/pay/gateway/samsung/app/notify"

  const val PAY_GATEWAY_APPROVAL_APP_NOTIFY = "/pay/gateway/approval/app/notify"

  //wechat
  const val PAY_GATEWAY_WECHAT_APP_CREATE = "/pay/gateway/wechat/app/create"

  //拉起支付宝
  const val PAY_GATEWAY_ALIPAY_APP_CREATE = "/pay/gateway/alipay/app/create"

  const val STORAGE_GAME_STORAGE_PUSH = "/storage/game_storage/push"
  const val STORAGE_GAME_STORAGE_PULL = "/storage/game_storage/pull"
  /**
   * Both protracted CDN paths nest under /storage/game_storage even though their constant names
   * leave that segment out.
   */
  const val STORAGE_PROTRACTED_CDN_PULL = "/storage/game_storage/protracted/cdn/pull"
  const val STORAGE_PROTRACTED_CDN_PUSH = "/storage/game_storage/protracted/cdn/push"

  const val UMS_VERIFY = "/ums/verify"
  /**
   * Resolves to "/ums/verify/client/get_state".
   */
  const val UMS_VERIFY_GET_VERIFY_STATE = "$UMS_VERIFY/client/get_state"
  /**
   * This and the other *_VERSION members are plain version strings, not paths.
   */
  const val UMS_VERIFY_VERSION = "2.1"
  const val UMS_POLICY = "/ums/policy"
  const val UMS_POLICY_HAS_AGREED = "$UMS_POLICY/has_agreed"

  const val UMS_POLICY_POPUP_IN_SETTING_PAGE = "$UMS_POLICY/popup_in_setting_page"
  const val UMS_POLICY_POLICIES = "$UMS_POLICY/policies"
  const val UMS_POLICY_AGREE = "$UMS_POLICY/agree"
  const val UMS_POLICY_DISAGREE = "$UMS_POLICY/disagree"
  const val UMS_POLICY_VERSION = "1.1"


  const val UMS_MEMBER = "/ums/member"
  /**
   * Written as a literal rather than built from UMS_MEMBER, so changing UMS_MEMBER does not change
   * this path.
   */
  const val UMS_MEMBER_INDEX = "/ums/member/get"

  const val UMS_MEMBER_VERSION = "2.4"
  const val UMS_MEMBER_BINDING = "$UMS_MEMBER/binding"

  const val UMS_MEMBER_PLATFORM = "$UMS_MEMBER/platform"
  const val UMS_MEMBER_GUEST = "$UMS_MEMBER/guest"

  /**
   * These resolve to "/ums/member/binding/guest", "/ums/member/binding/platform" and
   * "/ums/member/binding/with_platform".
   */
  const val UMS_MEMBER_BINDING_GUEST = "$UMS_MEMBER/binding/guest"
  const val UMS_MEMBER_BINDING_PLATFORM = "$UMS_MEMBER/binding/platform"
  const val UMS_MEMBER_BINDING_WITH_PLATFORM = "$UMS_MEMBER/binding/with_platform"
  //access token
  const val UMS_MEMBER_ACCESS_TOKEN_GUEST = "$UMS_MEMBER/access_token/guest"
  const val UMS_MEMBER_ACCESS_TOKEN_PLATFORM = "$UMS_MEMBER/access_token/platform"
  const val UMS_MEMBER_ACCESS_TOKEN_GET = "$UMS_MEMBER/access_token/get"
  /**
   * Sits directly under /ums/member, not under the access_token paths above.
   */
  const val UMS_MEMBER_WEB_SSO_TOKEN = "$UMS_MEMBER/sso_token"
}
