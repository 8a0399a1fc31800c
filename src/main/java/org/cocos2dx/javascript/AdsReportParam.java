/*
 * Holds string fields describing one ad report entry, without behavior.
 */
package org.cocos2dx.javascript;

public class AdsReportParam {

    String iggid;
    String placement; //位置
    String timestamp; //时间戳
    String deviceid;

    String time;//时间

}
