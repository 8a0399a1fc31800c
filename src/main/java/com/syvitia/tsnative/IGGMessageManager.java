/*
 * Keeps one shared manager that gathers support-ticket updates from three sources and hands them
 * to listeners registered per IGGMessageType: the push message center, an MQTT monitor and a
 * polling PingController. initialize must run before subscribeMessage or getMessages, which throw
 * otherwise. It wires all three sources, then requests a first state and signals the
 * initialization listener when the reply comes. The MQTT monitor runs only while the latest state
 * reports unfinished tickets. Push and MQTT payloads are parsed as Message, and codes in the
 * support range trigger a fresh state request whose support data goes to the support listeners.
 */
package com.syvitia.tsnative;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.tsnative.common.utils.IGGLogUtils;
import com.syvitia.tsnative.ext.message.IGGMessageType;
import com.syvitia.tsnative.ext.message.PingController;
import com.syvitia.tsnative.ext.message.monitor.IGGMqttMessageMonitor;
import com.syvitia.tsnative.model.message.bean.Message;
import com.syvitia.tsnative.model.message.bean.State;
import com.syvitia.tsnative.model.message.bean.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGMessageManager {

    private static final String TAG = "IGGMessageManager";

    public interface IGGTSNativeMessageListener {
        void onMessageReceive(boolean isUpdate, IGGPushCommonMessageInfo commonMessage, Message msg, Support support);
    }
    public interface IGGMessageManagerInitializationListener {
        void onComplete();
    }

    /**
     * Created empty in the constructor. subscribeMessage adds a list for each message type on
     * first use, and uninitialize clears the whole map.
     */
    private Map<IGGMessageType, List<ListenerEntry>> clientListeners;

    private IGGMqttMessageMonitor messageMonitor;
    private IGGMessageManagerInitializationListener initializationListener;
    private PingController pingController;

    private Context context;
    /**
     * True from the end of a completed initialize until uninitialize. It guards subscription and
     * getMessages, and it makes a second initialize tear down the first setup.
     */
    private boolean initialized;
    private static IGGMessageManager sharedInstance;

    private IGGMessageManager() {

        isMessageServiceActive = false;
        clientListeners = new HashMap<>();
    }

    /**
     * Creates the instance under the class lock on the first call; later calls return that same
     * object.
     */
    public static IGGMessageManager sharedInstance() {

        if(sharedInstance == null) {
            synchronized (IGGMessageManager.class) {
                if(sharedInstance == null) {
                    sharedInstance = new IGGMessageManager();
                }
            }
        }

        return sharedInstance;
    }

    /**
     * Calling this again first runs uninitialize, which drops all subscriptions, so clients must
     * subscribe again after each initialize. The initialization listener fires only when the first
     * state request answers, through initMessageCache. initialized turns true only after every
     * step succeeds; an exception before that leaves it false.
     */
    public void initialize(Context context, final String iggId, IGGMessageManagerInitializationListener listener) throws Exception {
        if (initialized) {
            uninitialize();
        }
        this.context = context;

        this.initializationListener = listener;

        // 初始化接收push
        listenPushMessage();

        messageMonitor = new IGGMqttMessageMonitor(context, iggId, "imq.syvitia.com", "imq.igotgames.net",2883);
        // MQTT payloads take the same handleReceive path as push messages, but with no common push
        // info.
        messageMonitor.setMqttMessageListener(new IGGMqttMessageMonitor.MqttMessageListener() {
            @Override
            public void onMqttMessage(String topic, String msg) {
                handleReceive(null, msg);
            }
        });
        // Each scheduled state reply updates the monitor's running state. It then hands the
        // support data to flag-0 support listeners with isUpdate set to false.
        pingController = new PingController(new PingController.PingStateListener() {
            @Override
            public void onStateChanged(State state) {
                if (state != null) {
                    toggleMessageMonitorState(state.getSupport().getTicketAmountUnfinish());
                    dispatchMessages(state, clientListeners, false);
                }
            }
        });
        pingController.schedule();

        // Runs after schedule so that pingController exists for the one-off state request.
        initMessageCache();
        this.initialized = true;
    }
    /**
     * Does nothing unless initialized. isMessageServiceActive is reset so that the next initialize
     * starts the monitor again once tickets are pending.
     */
    public void uninitialize() {
        if (!initialized)
            return;
        clientListeners.clear();
        IGGNotificationMessageCenter.sharedInstance().removePushMessageLister(IGGSDKConstant.PushMessageBusinessType.TSNative);

        messageMonitor.stop();
        messageMonitor.uninitialize();
        pingController.destory();
        this.initialized = false;
        this.isMessageServiceActive = false;
    }
    /**
     * The initialization listener's onComplete is called even when the state reply is null, so
     * initialization always finishes once the request answers.
     */
    private void initMessageCache() {

        this.pingController.requestState(new PingController.PingStateListener() {
            @Override
            public void onStateChanged(State state) {
                if (state != null){
                    toggleMessageMonitorState(state.getSupport().getTicketAmountUnfinish());
                }
                if (initializationListener != null) {
                    initializationListener.onComplete();
                }
            }
        });
    }
    /**
     * Message codes from 101 to 200 inclusive count as support messages in handleReceive. For
     * example, code 150 triggers a state refresh and code 201 is ignored.
     */
    private static final int SUPPORT_TYPE_START = 101;
    private static final int SUPPORT_TYPE_END = 200;
    /**
     * Only SUPPORT listeners with flag 0 are notified, and only when the state carries support
     * data. Entries subscribed with any other flag get nothing here. A missing or empty list
     * returns early.
     */
    private void dispatchMessages(State state, Map<IGGMessageType, List<ListenerEntry>> clientListeners, boolean isUpdate) {
        if (state.getSupport() != null){
            List<ListenerEntry> listeners = clientListeners.get(IGGMessageType.SUPPORT);
            if (listeners == null || listeners.size() <= 0)
                return;
            for (ListenerEntry entry : listeners) {
                if (entry.flag == 0){
                    entry.messageListener.onMessageReceive(isUpdate, null, null, state.getSupport());
                }

            }
        }
    }
    /**
     * Adds an entry with the default flag 0. Subscribing the same listener twice adds two entries,
     * so it will be called twice.
     */
    public void subscribeMessage(IGGMessageType messageType, IGGTSNativeMessageListener listener) {
        if (!initialized)
            throw new RuntimeException("IGGMessageManager is not init, please init it before you use it.");
        if (clientListeners.get(messageType) == null) {
            clientListeners.put(messageType, new ArrayList<ListenerEntry>());
        }
        List<ListenerEntry>listenerEntries = clientListeners.get(messageType);
        ListenerEntry entry = new ListenerEntry();
        entry.messageListener=listener;
        listenerEntries.add(entry);
    }
    /**
     * Works like the other overload but stores the flag. Any flag other than 0 keeps the entry out
     * of dispatchMessages, though handleReceive still notifies it.
     */
    public void subscribeMessage(IGGMessageType messageType, int flag, IGGTSNativeMessageListener listener) {
        if (!initialized)
            throw new RuntimeException("IGGMessageManager is not init, please init it before you use it.");
        if (clientListeners.get(messageType) == null) {
            clientListeners.put(messageType, new ArrayList<ListenerEntry>());
        }
        List<ListenerEntry>listenerEntries = clientListeners.get(messageType);
        ListenerEntry entry = new ListenerEntry();
        entry.flag =flag;
        entry.messageListener=listener;
        listenerEntries.add(entry);
    }
    /**
     * Removes only the first entry whose listener is the same object; matching is by reference.
     * Any duplicate entries stay. Before initialize, or when the type has no list, it does
     * nothing.
     */
    public void unsubscribeMessage(IGGMessageType messageType, IGGTSNativeMessageListener listener) {
        if (!initialized)
            return;
        List<ListenerEntry>listenerEntries = clientListeners.get(messageType);
        if (listenerEntries == null) {
            return;
        }
        for (ListenerEntry entry : listenerEntries) {
            if (entry.messageListener == listener) {
                // Returning right after the removal ends the for-each loop before its iterator
                // could throw ConcurrentModificationException.
                listenerEntries.remove(entry);
                return;
            }
        }

    }
    /**
     * Answers at once from the ping controller's last cached state, without a new request. With
     * cached support data it sends isUpdate true and that data; otherwise it sends false and all
     * nulls.
     */
    public void getMessages(IGGMessageType iggMessageType, IGGTSNativeMessageListener listener) {
        if (!initialized)

            throw new RuntimeException("IGGTSNativeMessageManager is not init, please init it before you use it.");
        State state = pingController.getState();
        if (state != null && state.getSupport() != null){
            listener.onMessageReceive(true, null, null, state.getSupport());
        } else {
            listener.onMessageReceive(false, null, null, null);

        }
    }
    /**
     * Requests a fresh state and sends it to flag-0 support listeners with isUpdate set to true. A
     * null state or a state without support data sends nothing.
     */
    public void updateMessageUnreadCount(){
        this.pingController.requestState(new PingController.PingStateListener() {
            @Override
            public void onStateChanged(State state) {
                if (state != null ){
                    if (state.getSupport() != null)
                    {
                        dispatchMessages(state, clientListeners, true);
                    }
                }
            }
        });
    }
    private void listenPushMessage() {
        IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.TSNative, new IGGNotificationMessageCenter.IGGPushMesageListener() {
            @Override
            public void handleMessage(final IGGPushCommonMessageInfo commonMsg, final String msg) {
                IGGLogUtils.printInfo(TAG,"message:"+msg);
                // Push messages are dropped while no message type has any listener entry.
                if (clientListeners == null || clientListeners.size() == 0){
                    return;
                }
                handleReceive(commonMsg, msg);
            }
        });
    }



    /**
     * Records whether messageMonitor is running, so that start and stop are called only when the
     * state changes.
     */
    private boolean isMessageServiceActive = false;
    /**
     * A positive count starts the monitor, and zero or a negative count stops it. For example,
     * counts 3, 2, 0 give one start at 3, nothing at 2 and one stop at 0.
     */
    private void toggleMessageMonitorState(int ticketAmountExpecting) {

        if (ticketAmountExpecting > 0) {
            if (!isMessageServiceActive) {
                isMessageServiceActive = true;
                messageMonitor.start();
            }

        } else {
            if(isMessageServiceActive) {
                isMessageServiceActive = false;
                messageMonitor.stop();
            }
        }

    }
    /**
     * A payload that is not valid JSON for Message is logged and dropped. Codes outside 101 to 200
     * are logged and otherwise ignored.
     */
    private void handleReceive(final IGGPushCommonMessageInfo commonMessage, String message) {
        final Message msg;
        try {
            msg = new Gson().fromJson(message,Message.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        int code = msg.getCode();
        IGGLogUtils.printInfo(TAG,"code:"+code+",ticketId:"+msg.getId());

        if (code >= SUPPORT_TYPE_START && code <= SUPPORT_TYPE_END){
            // The list is captured now, so entries added before the state reply arrives are still
            // notified. Every entry is notified, whatever its flag, with no support data when the
            // state request failed.
            final List<ListenerEntry> supportListeners = clientListeners.get(IGGMessageType.SUPPORT);
            if (supportListeners != null && supportListeners.size() > 0) {
                this.pingController.requestState(new PingController.PingStateListener() {
                    @Override
                    public void onStateChanged(State state) {
                        for (ListenerEntry entry : supportListeners) {
                            entry.messageListener.onMessageReceive(true, commonMessage, msg, state == null ? null : state.getSupport());
                        }
                    }
                });
            }
        }
    }

    /**
     * Pairs a listener with its flag. The flag stays 0 when the entry comes from the one-argument
     * subscribeMessage.
     */
    private class ListenerEntry {

        public int flag ;
        public IGGTSNativeMessageListener messageListener;
    }
}
