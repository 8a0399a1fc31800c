/*
 * Connects the game's JavaScript layer to the SDK's agreement-signing service. JS enters through
 * the static methods. showAgreement asks the SDK on the UI thread whether agreements must be
 * shown, and commonStatusRequestListener turns the reply into JSON for JS or ends the step.
 * setAgreementAgreed then signs the file kept from that reply, and getAgreementList fetches the
 * configured agreements separately. A progress view covers each SDK request until its listener
 * answers, and every JS call runs through evalString on the GL thread. init must run before any
 * request.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigning;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;
import com.garbelix.sdk.error.GPCException;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AgreementHelper {

    private static final String TAG = "JS-AgreementHelper";
    /**
     * Static so the static JS entry points can reach the activity; each constructor call replaces
     * it, and those entry points reach the helper through appActivity.agreementHelper.
     */
    private static AppActivity appActivity;

    /**
     * Null until init runs; informAsap and informKindly check it, but sign and
     * requestAgreementList use it directly.
     */
    public static GPCAgreementSigning agreementSigning;
    private List<GPCAgreement> agreements;
    /**
     * Replaced by each status reply that carries a status, even with null; sign submits whatever
     * is stored here, so a status reply must come before setAgreementAgreed.
     */
    private GPCAgreementSigningFile agreementSigningFile;

    /**
     * Hold the last JSON payloads sent to JS and the last type passed to showAgreement; they keep
     * their values after the callbacks have run.
     */
    public static String agreementForGame = "";
    public static String agreementListForGame = "";
    public static String showAgreementType = "";

    public AgreementHelper(AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public void init() {
        agreementSigning = GPCSDK.kungfu().getPreparedAgreementSigning();
        agreements = new ArrayList<>();
    }

    /**
     * Tells JS the agreement step is over; every path of the status and signing flows that does
     * not hand an agreement list to JS ends here, whether signing succeeded, failed or was never
     * needed.
     */
    public void setFinishAgreement() {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onFinishIggAgreement();"));
            }
        });
    }

    /**
     * Gives the nested exception's code, or an empty string when there is none, so the failure
     * logs always have something to print.
     */
    private String getUnderlyingExceptionCodeFromException(GPCException exception) {
        GPCException underlying = exception.getUnderlyingException();
        return underlying != null ? underlying.getCode() : "";
    }


    /**
     * The progress view is shown here and hidden in commonStatusRequestListener; without
     * agreementSigning (init not run) it is hidden at once and the step finishes.
     */
    public void informAsap() {
        appActivity.showProgressView();
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (agreementSigning != null) {
                    agreementSigning.signing().informAsap(commonStatusRequestListener);
                } else {
                    appActivity.cancelProgressView();
                    setFinishAgreement();
                }
            }
        });
    }

    /**
     * Same flow as informAsap but with the SDK's kindly prompt; both share
     * commonStatusRequestListener, so their replies are handled identically.
     */
    public void informKindly() {
        Log.d(TAG,"informKindly...");
        appActivity.showProgressView();
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (agreementSigning != null) {
                    agreementSigning.signing().informKindly(commonStatusRequestListener);
                } else {
                    appActivity.cancelProgressView();
                    setFinishAgreement();
                }
            }
        });
    }


    /**
     * Handles each status reply from informAsap and informKindly and sends exactly one thing to
     * JS: either the agreement list to sign or the finish callback.
     */
    private GPCStatusRequestListener commonStatusRequestListener = new GPCStatusRequestListener() {


        @Override
        public void onResponse(GPCException e, GPCAgreementSigningStatus gpcStatus) {
            if(gpcStatus!=null){
                Log.i(TAG,"GPCAgreementSigningStatus:"+gpcStatus.getIGGAgreementSigningStatusValue());
            }
            appActivity.cancelProgressView();
            if (gpcStatus != null) {
                // The prepared file is stored in the field so that sign can submit the same file
                // later.
                agreementSigningFile = gpcStatus.prepareFileToBeSigned(null);
                if (agreementSigningFile != null ) {
                    Log.i(TAG,"agreementSigningFile != null");
                    List<GPCAgreement> list = agreementSigningFile.getAgreements();
                    // A file whose list is null or empty is treated like no prompt: control falls
                    // through to the exception check below and the step finishes.
                    if (list != null && list.size() > 0) {
                        Log.i(TAG,"list != null && list.size() > 0");
                        Log.i(TAG, "list len:" + list.size());
                        final ArrayList<AgreementItem> agreementItemList = new ArrayList<AgreementItem>();
                        for (GPCAgreement agreement : list) {
                            Log.i(TAG,"agreement type:"+agreement.getType());
                            agreement.getId();
                            // Concatenating with an empty string gives the type's string form, so
                            // the JSON carries it as text.
                            String sType = agreement.getType() + "";
                            String sTitle = agreement.getLocalizedName();
                            String sUrl = agreement.getUrl();
                            AgreementItem agreementItem = new AgreementItem(sTitle, sUrl, sType);
                            agreementItemList.add(agreementItem);
                        }
                        AgreementParams agreementParams = new AgreementParams();
                        agreementParams.setTitle(agreementSigningFile.getLocalizedTitle());
                        agreementParams.setCaption(agreementSigningFile.getLocalizedCaption());
                        agreementParams.setTxtActionSign(agreementSigningFile.getLocalizedActionSign());
                        agreementParams.setList(agreementItemList);
                        // agreed is always "0" in this payload; signing does not send an updated
                        // one.
                        agreementParams.setAgreed("0");
                        // Kept in the static field so the GL-thread runnable can read it;
                        // String.format then places the converted JSON between single quotes as
                        // the JS argument.
                        agreementForGame = GsonUtil.gson.toJson(agreementParams);
                        Log.d(TAG,"展示的协议列表:"+agreementForGame);
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIggGetAgreement('%s');", appActivity.jsonString(agreementForGame)));
                            }
                        });
                        // Returning here skips the finish callback, so the step waits for JS to
                        // call setAgreementAgreed.
                        return;
                    }
                }else if(gpcStatus.getIGGAgreementSigningStatusValue() == 1){//特殊处理，所有协议都已经签署，可直接进入游戏
                    Log.d(TAG,"特殊处理，所有协议都已经签署，可直接进入游戏");
                    setFinishAgreement();
                    return;
                }
            }
            // Reached when there is no status, when there is no file and the value is not 1, or
            // when the list is empty; both branches finish the step and differ only in what they
            // log.
            if (e.isOccurred()) {
                Log.d(TAG,"请求发送错误");
                String underlyingCode = getUnderlyingExceptionCodeFromException(e);
                Log.d(TAG,"失败-"+e.getCode()+"-"+underlyingCode);
                setFinishAgreement();
            } else {
                Log.d(TAG,"24小时后再试或者该时机不是请求协议同意情况的时机");
                setFinishAgreement();
            }
        }

    };

    /**
     * Submits the file kept from the last status reply; the progress view hides and the step
     * finishes whether or not signing succeeds, so the finish callback carries no result and the
     * outcome is only logged.
     */
    private void sign() {
        appActivity.showProgressView();
        agreementSigning.sign(agreementSigningFile, new GPCSigningListener() {
            @Override
            public void onSigned(GPCException e) {
                appActivity.cancelProgressView();
                if (e.isNone()) {
                    Log.d(TAG,"玩家同意了协议条款");
                    setFinishAgreement();
                } else {
                    Log.i(TAG,"游戏协议Sign失败");
                    String underlyingCode = getUnderlyingExceptionCodeFromException(e);
                    Log.i(TAG,"失败-"+e.getCode()+"-"+underlyingCode);
                    setFinishAgreement();
                }
            }
        });
    }

    void requestAgreementSigned() {

    }



    /**
     * Fetches the agreements configured for the game, separately from the sign prompt; only a
     * successful, non-empty reply reaches JS, while errors and empty lists are just logged and JS
     * gets no callback.
     */
    void requestAgreementList() {
        appActivity.showProgressView();
        agreementSigning.requestAssignedAgreements(new GPCAssignedAgreementsRequestListener() {
            @Override
            public void onResponse(GPCException e, GPCAssignedAgreements assignedAgreements) {
                Log.i(TAG,"requestPolicies onResponse");
                appActivity.cancelProgressView();
                if (e.isOccurred()) {
                    Log.d(TAG,"请求游戏配置的协议列表-请求发送错误");
                } else {
                    if (assignedAgreements != null && assignedAgreements.getAgreements() != null && assignedAgreements.getAgreements().size() > 0) {
                        List<GPCAgreement> list = assignedAgreements.getAgreements();
                        List<AgreementItemForList> listForGame = new ArrayList<>();
                        for (GPCAgreement agreement : list) {
                            Log.i(TAG,"agreement type:"+agreement.getType());
                            AgreementItemForList agreementItemForList = new AgreementItemForList();
                            // id, type and innerVersion are turned into strings with + "", and
                            // version is used as returned.
                            agreementItemForList.id = agreement.getId()+"";
                            agreementItemForList.title = agreement.getTitle();
                            agreementItemForList.type = agreement.getType()+"";
                            agreementItemForList.localizeName = agreement.getLocalizedName();
                            agreementItemForList.url = agreement.getUrl();
                            agreementItemForList.innerVersion = agreement.getInnerVersion()+"";
                            agreementItemForList.version = agreement.getVersion();
                            listForGame.add(agreementItemForList);
                        }
                        agreementListForGame = GsonUtil.gson.toJson(listForGame);
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIggGetAgreementList('%s');", appActivity.jsonString(agreementListForGame)));
                            }
                        });
                    } else {
                        Log.d(TAG,"请求游戏配置的协议列表-未配置协议，请在后台配置");
                    }
                }
            }
        });


    }

    /**
     * Entry point from JS. "asap" and "kindly" choose the SDK prompt style; any other value is
     * only logged and no callback follows. type must be non-null, because equals is called on it.
     */
    public static void showAgreement(String type){
        showAgreementType = type;
        if(showAgreementType.equals("asap")){
            appActivity.agreementHelper.informAsap();
        }else if(showAgreementType.equals("kindly")){
            appActivity.agreementHelper.informKindly();
        }else{
            Log.d(TAG,"未知的提示类型:"+showAgreementType);
        }
    }


    /**
     * Entry point for JS once the user agrees; it signs the file from the last status reply, so it
     * must come after the agreement list callback.
     */
    public static void setAgreementAgreed(){
        appActivity.agreementHelper.sign();
    }

    /**
     * Entry point for JS; the answer, if any, arrives later through the list callback.
     */
    public static void getAgreementList(){
        appActivity.agreementHelper.requestAgreementList();
    }
}
