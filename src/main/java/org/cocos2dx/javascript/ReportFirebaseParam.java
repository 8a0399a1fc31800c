package org.cocos2dx.javascript;

/**
 * Plain package-private holder of string fields, with no accessors.
 */
public class ReportFirebaseParam {

    String group_id; // 组ID
    String value;//获得虚拟币数量
    String currency; // 获得币种付费
    String character;//"用户角色"
    String level; //"用户等级"

    String virtual_currency_id;//虚拟币id
    String virtual_currency_name;//虚拟币名称

    String item_name; //获得物品
    String achievement_id; // 活动id

}
