/*
 * Every field has a default and is mutable, so a report can be built empty and filled in.
 */
package com.garbelix.sdk.ingamereporting.bean

data class GPCRuleViolation(
        var IGGID: String = "",
        var nickname: String = "",
        var content: String = "",
        var serverId: Int = 0,
        var type: String = "",
        var remark: String = ""
)
