package com.garbelix.sdk.agreementsigning.bean

/**
 * One agreement (policy) the game assigns, as the server lists it.
 */
class GPCAgreement {
    var id: Int = 0
    var title: String = ""
    var type: Int = 0
    var localizedName: String = ""
    var version: String = ""
    var showInSettingPage: Boolean = false
    var innerVersion: Int = 0
    var url: String = ""
}
