/*
 * Holds the string error codes for app rating: errors when opening the store, errors when sending
 * feedback, and the failure to get the SSO token for the feedback web page. The interface serves
 * only as a namespace for its companion constants.
 */
package com.garbelix.sdk.apprating.error

interface GPCAppRatingErrorCode {

    companion object {
        /*
         * App Rating Errors
         * */
        /**
         * 未知错误
         */
        val APPRATING_ERROR_FOR_UNKNOW = "310101"

        /**
         * 系统或网络错误
         */
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK = "310102"

        /**
         * 服务器返回错误数据
         */
        val APPRATING_ERROR_FOR_REMOTE_DATA = "310103"

        /**
         * 跳转至应用商店前未进行选择
         */
        val APPRATING_ERROR_FOR_CANCEL = "310104"


        /*
         * Feedback Errors
         * */
        /**
         * 未知错误
         */
        val FEEDBACK_ERROR_FOR_UNKNOW = "310201"

        /**
         * 系统或网络错误
         */
        val FEEDBACK_ERROR_FOR_SYSTEM_NETWORK = "310202"

        /**
         * 服务器返回错误数据
         */
        val FEEDBACK_ERROR_FOR_REMOTE_DATA = "310203"


        /**
         * Feedback Web 页面使用的SSO Token生成失败
         */
        val STATE_ERROR_FOR_SSO_TOKEN = "310301"
    }
}
