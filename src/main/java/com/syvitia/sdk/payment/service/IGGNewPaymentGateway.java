/*
 * Sends payment server requests: subscription renewal notifications, subscription availability
 * checks and approval notifications. Each method builds a parameter map, wraps it in a PMS request
 * with the shared payment headers and fires it through IGGSDKServiceCall. Replies pass through
 * RequestListenerWrapper, which parses the JSON and routes it to success (error.code 0), business
 * error (nonzero code) or failure (transport error or unreadable reply). Each public method turns
 * these three outcomes into calls on its own listener type, and the subscription methods also read
 * retry hints from the reply's error object on business errors.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

@Deprecated
public class IGGNewPaymentGateway {
    private static final String TAG = "IGGNewPaymentGateway";

    /**
     * Request Headers Delegate
     */
    private HTTPRequestHeadersDelegate headersDelegate = new PaymentRequestHeaders();

    /**
     * 通知自动续期
     *
     * @param paymentType 支付类型
     * @param userId      用户ID
     * @param userName    用户名
     * @param gameId      游戏ID
     * @param signData    通知时的签名数据
     * @param signature   通知时的签名
     * @param orderId     订单ID
     * @param payload     订单附加信息
     * @param listener    通知结果回调
     */
    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String userId, String userName, String gameId, final String signData, final String signature, String orderId, String payload, final IGGSubscriptionNotifiedListener listener) {
        // User name, signed data, signature, payload and payment type travel as request
        // parameters, while user ID, game ID and order ID go into the query string below.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("u_name", userName);
        parameters.put("signed_data", signData);
        parameters.put("signature", signature);
        parameters.put("payload", payload);
        parameters.put("payment_type", paymentType.getName());

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder("/Android/Sub/notify?u_id=" + userId + "&game_id=" + gameId + "&transaction_id=" + orderId)
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new RequestListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                            result.state = IGGNotifySubscriptionResultState.SUCCESS;
                            // A success reply must contain data.u_id; if it is missing the catch
                            // reports 120503 with 5001, so the listener still gets a FAIL result.
                            String userId = response.getJSONObject("data").getString("u_id");
                            result.userId = userId;
                            listener.onResult(IGGException.noneException(), result, null);
                        } catch (Exception e) {
                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onBusinessError(int errCode, JSONObject response) {
                        try {

                            SubscriptionNotifyResult result = new SubscriptionNotifyResult();

                            // Server code 120413 is treated as success; here the result carries no
                            // user ID, so result.userId stays null.
                            if (errCode == 120413) { //特殊成功的处理
                                result.state = IGGNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(IGGException.noneException(), result, null);
                            } else {
                                result.state = IGGNotifySubscriptionResultState.FAIL;
                                RetryInfo retryInfo = new RetryInfo();
                                // Retry hints come from error.retryable and error.retry_interval;
                                // if either is missing the catch reports 120503 with 5001 and no
                                // retry info.
                                retryInfo.retryable = response.getJSONObject("error").getBoolean("retryable");
                                retryInfo.retryInterval = response.getJSONObject("error").getInt("retry_interval");
                                // The exception carries PD code 120504, category "20" and the
                                // server's own error code.
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504", "20", errCode), result, retryInfo);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int errCode) {
                        // Transport failures use PD code 120502 with the code the wrapper passes:
                        // the exception's code, 0 if unreadable, or 5001 for an unparseable reply.
                        reportFailure("120502", errCode);
                    }

                    // Every failure path here sends state FAIL and null retry info, so callers
                    // cannot retry from these results.
                    private void reportFailure(String PDCode, int errCode) {
                        SubscriptionNotifyResult result = new SubscriptionNotifyResult();
                        result.state = IGGNotifySubscriptionResultState.FAIL;
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(PDCode, "20", errCode), result, null);
                    }
                });
        new IGGSDKServiceCall().call(requestBuilder.build());
    }

    /**
     * 订阅产品检查是否有效
     *
     * @param userId    游戏用户ID
     * @param gameId    游戏ID
     * @param productId 订阅ID
     * @param listener  监听器
     */
    public void checkSubscriptionAvailable(String userId, String gameId, String productId, final IGGSubscriptionAvailableListener listener) {
        // Unlike notifySubscription, all identifiers here are sent as GET parameters.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("u_id", userId);
        parameters.put("game_id", gameId);
        parameters.put("product_id", productId);

        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder("/Trade/App/isSubscriptionAvailable")
                .heads(headersDelegate.getHeaders())
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new RequestListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // A success reply must contain data.is_available; otherwise the first
                            // reportFailure reports 120603.
                            boolean isAvailable = response.getJSONObject("data").getBoolean("is_available");
                            listener.onResult(IGGException.noneException(), isAvailable, null);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            reportFailure();
                        }
                    }

                    @Override
                    public void onBusinessError(int errCode, JSONObject response) {

                        try {
                            RetryInfo retry = new RetryInfo();
                            retry.retryable = response.getJSONObject("error").getBoolean("retryable");
                            retry.retryInterval = response.getJSONObject("error").getInt("retry_interval");
                            // Business errors report the subscription as unavailable with PD code
                            // 120604 under category "10", plus the server's retry hints.
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120604", "10", errCode), false, retry);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            reportFailure();
                        }

                    }

                    @Override
                    public void onFail(int errCode) {
                        reportFailure("120502", errCode);
                    }

                    // Used when a success or business-error reply cannot be read: unavailable, PD
                    // code 120603, code 5001, no retry info.
                    private void reportFailure() {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120603", "20", 5001), false, null);
                    }

                    // 请求失败时固定上报检查失败错误码
                    private void reportFailure(String PDCode, int errCode) {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120602", "20", 5001), false, null);
                    }
                });
        new IGGSDKServiceCall().call(requestBuilder.build());
    }

    /**
     * 审批 服务器通知结果监听器
     */
    public interface ApprovalAppNotifyListener {

        /**
         * 服务器通知结果回调
         *
         * @param exception 失败原因信息
         */
        void onComplete(IGGException exception);
    }

    /**
     * 审批 服务器通知
     *
     * @param signedData 服务器通知的订单签名信息
     * @param userId     用户ID
     * @param itemId     商品ID
     * @param quantity   数量
     * @param currency   价格币种
     * @param payload    参数
     * @param listener   通知结果回调监听器
     */
    public void notifyApprovalApp(final String signedData, final String userId, final String itemId, final String quantity, final String currency, final String payload, final ApprovalAppNotifyListener listener) {
        // The whole request, including reading the game ID from the configuration, is built on the
        // NetworkExcutor thread, so the listener may be called off the caller's thread.
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
                HashMap<String, String> parameters = new HashMap<String, String>();
                // The signed data is sent under the parameter name "code".
                parameters.put("code", signedData);
                parameters.put("u_id", userId);
                parameters.put("game_id", gameId);
                parameters.put("item_id", itemId);
                parameters.put("quantity", quantity);
                parameters.put("currency", currency);
                parameters.put("payload", payload);

                // Unlike the other methods, this one ignores the reply body on success and reads
                // no retry hints.
                IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder("/approval/app/notify")
                        .heads(headersDelegate.getHeaders())
                        .parameters(parameters)
                        .method(IGGServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new RequestListenerWrapper() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                listener.onComplete(IGGException.noneException());
                            }

                            @Override
                            public void onBusinessError(int errCode, JSONObject response) {
                                // Business and transport errors are both reported as an exception
                                // whose code is the numeric error code as a string, e.g. 120413
                                // becomes "120413".
                                listener.onComplete(IGGException.exception("" + errCode));
                            }

                            @Override
                            public void onFail(int errCode) {
                                listener.onComplete(IGGException.exception("" + errCode));
                            }
                        });

                new IGGSDKServiceCall().call(requestBuilder.build());
            }
        });
    }

    /**
     * 续期通知结果监听器
     */
    public interface IGGSubscriptionNotifiedListener {

        /**
         * 续期通知结果回调
         *
         * @param exception 错误信息
         * @param result    通知结果
         * @param retryInfo 重试信息
         */
        void onResult(IGGException exception, SubscriptionNotifyResult result, RetryInfo retryInfo);
    }

    /**
     * 订阅可用结果监听器
     */
    public interface IGGSubscriptionAvailableListener {

        /**
         * 订阅可用结果回调
         *
         * @param exception 错误信息
         * @param available 是否可用
         * @param retryInfo 重试信息
         */
        void onResult(IGGException exception, boolean available, RetryInfo retryInfo);
    }

    /**
     * 重试信息
     */
    public static class RetryInfo {
        /**
         * 是否可重试
         */
        public boolean retryable;

        /**
         * 下次重试的建议时间间隔
         */
        public int retryInterval;
    }

    /**
     * 通知续期结果
     */
    public static class SubscriptionNotifyResult {

        /**
         * 通知结果状态(SUCCESS-通知成功,FAIL-通知失败)
         */
        public IGGNotifySubscriptionResultState state;

        /**
         * 通知成功时的获取到的用户ID
         */
        public String userId;

        /**
         * 是否成功
         */
        public boolean isSuccess() {
            // Returns false when state was never set.
            return this.state == IGGNotifySubscriptionResultState.SUCCESS;
        }
    }

    /**
     * 通知续期结果状态
     */
    public enum IGGNotifySubscriptionResultState {

        /**
         * 成功
         */
        SUCCESS,
        /**
         * 失败
         */
        FAIL,
    }

    /**
     * Base for the request listeners above: it turns the raw reply into exactly one call of
     * onSuccess, onBusinessError or onFail.
     */
    private static abstract class RequestListenerWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener {

        private static final String TAG = "RFListenerWrapper";

        public abstract void onSuccess(JSONObject response);

        public abstract void onBusinessError(int errCode, JSONObject response);

        public abstract void onFail(int errCode);

        @Override
        public void onFinished(IGGException exception, String response) {
            if (!exception.isOccurred()) {

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // A reply without error.code, or one that is not JSON, throws and is reported
                    // through onFail as 5001.
                    int errCode = responseJSON.getJSONObject("error").getInt("code");

                    if (errCode == 0) {
                        this.onSuccess(responseJSON);
                    } else {
                        this.onBusinessError(errCode, responseJSON);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    this.onFail(5001);
                }

            } else {
                // Stays 0 when the exception's code cannot be read as an integer, so onFail may
                // receive 0.
                int errCode = 0;
                try {
                    errCode = exception.getCodeInteger();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                this.onFail(errCode);
            }
        }
    }


}
