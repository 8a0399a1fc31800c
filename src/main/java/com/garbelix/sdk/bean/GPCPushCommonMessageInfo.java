/*
 * Plain mutable bean of four strings, each with a getter and a setter. Nothing validates or
 * defaults them, so any field left unset reads as null.
 */
package com.garbelix.sdk.bean;

/**
 * A push message as handed to the in-app listeners of GPCNotificationMessageCenter.
 */
public class GPCPushCommonMessageInfo {
    private String message;
    /**
     * Set independently of the message; no check ties the id to the text.
     */
    private String mqId;
    private String display;
    /**
     * Stored as free text; no set of allowed states is enforced here.
     */
    private String messageState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMqId() {
        return mqId;
    }

    public void setMqId(String mqId) {
        this.mqId = mqId;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }
}
