/*
 * Base for a scene that opens the support screen. The subclasses in IGGTSNative implement open by
 * calling startFAQContainerActivity with an entrance code. That method reads the delegate's
 * settings into a Bundle and launches IGGContainerActivity. hide and close do not touch the
 * activity directly; they send broadcasts with named actions instead.
 */
package com.syvitia.tsnative;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.tsnative.module.Constant;
import com.syvitia.tsnative.module.IGGContainerActivity;

import java.util.Locale;

public abstract class IGGSence {
    /**
     * startFAQContainerActivity treats a null value from these getters, an empty category, or a
     * ticket way of -1 as "leave this key out of the bundle".
     */
    public interface IGGTSNativeSenceDelegate {
        String getServerId();
        String getTicketId();
        Constant.VIPType getVipType();
        int getGotoTicketWay();
        String getCategorySence();
    }

    private Context context;
    private Locale locale;
    private IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate;

    /**
     * The locale is not set here; it stays null until setLocale is called, and a null locale is
     * left out of the bundle.
     */
    public IGGSence(Context context, IGGTSNativeSenceDelegate iggCRMSenceConfigureDelegate) {
        this.context = context;
        this.iggCRMSenceConfigureDelegate = iggCRMSenceConfigureDelegate;
    }

    public void hide() {
        Intent intent = new Intent();
        intent.setAction("Action_Hide_FAQContainerActivity");
        context.sendBroadcast(intent);
    }

    public void close() {
        Intent intent = new Intent();
        intent.setAction("Action_Close_FAQContainerActivity");
        context.sendBroadcast(intent);
    }

    public abstract void open();
    public abstract void back();

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Each delegate getter is called twice, once to check and once to use, so it should return the
     * same value both times. A null VIP type falls back to PROFILE, so vip_level is always present
     * and holds an enum ordinal. For example, a ticket way of 2 is stored under goto_question_way,
     * and -1 is omitted. FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an
     * activity is started from a context that is not an activity.
     */
    protected void startFAQContainerActivity(int entrance) {
        Intent intent = new Intent();
        Bundle bundle = generateCommonParamBundle(entrance);
        if (iggCRMSenceConfigureDelegate.getServerId() != null) {
            setServerIdParam(bundle, iggCRMSenceConfigureDelegate.getServerId());
        }
        if (iggCRMSenceConfigureDelegate.getTicketId() != null) {
            setTicketIdParam(bundle, iggCRMSenceConfigureDelegate.getTicketId());
        }
        if (iggCRMSenceConfigureDelegate.getVipType() != null) {
            setVipTypeParam(bundle, iggCRMSenceConfigureDelegate.getVipType().ordinal());
        }else {
            setVipTypeParam(bundle,Constant.VIPType.PROFILE.ordinal());
        }
        if (iggCRMSenceConfigureDelegate.getGotoTicketWay() != -1) {
            setGotoTicketWay(bundle, iggCRMSenceConfigureDelegate.getGotoTicketWay());
        }
        if (!TextUtils.isEmpty(iggCRMSenceConfigureDelegate.getCategorySence())) {
            setCategorySence(bundle, iggCRMSenceConfigureDelegate.getCategorySence());
        }
        if (locale != null) {
            setLocale(bundle, locale);
        }

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, IGGContainerActivity.class);
        context.startActivity(intent);
    }

    private Bundle generateCommonParamBundle(int entrance) {
        Bundle bundle = new Bundle();
        bundle.putInt("entrance", entrance);
       return bundle;
    }

    private void setServerIdParam(Bundle bundle, String serverId) {
        bundle.putString("server_id", serverId);
    }

    private void setTicketIdParam(Bundle bundle, String ticketId) {
        bundle.putString("ticket_id", ticketId);
    }

    private void setVipTypeParam(Bundle bundle, int vipType) {
        bundle.putInt("vip_level", vipType);
    }

    private void setGotoTicketWay(Bundle bundle, int gotoTicketWay) {
        bundle.putInt("goto_question_way", gotoTicketWay);
    }

    private void setCategorySence(Bundle bundle, String categorySence) {
        bundle.putString("category_sence", categorySence);
    }

    /**
     * Locale implements Serializable, which lets it travel in the bundle under the key "locale".
     */
    private void setLocale(Bundle bundle, Locale locale) {
        bundle.putSerializable("locale", locale);
    }
}
