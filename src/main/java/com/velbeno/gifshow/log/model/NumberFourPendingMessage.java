/*
 * Keeps a nano protobuf event together with its event type, a main-process flag, the page as an
 * int and a string, and the action as an int and a string, so it can be handled after creation.
 * The constructor only assigns the arguments.
 */
package com.velbeno.gifshow.log.model;

import com.google.protobuf.nano.MessageNano;
import com.velbeno.gifshow.numberfour.NumberFourEventType;

public class NumberFourPendingMessage {
    public int action;
    public String action2;
    public MessageNano event;
    public boolean isMainProcess;
    public NumberFourEventType eventType;
    public int page;
    public String page2;

    public NumberFourPendingMessage(MessageNano event, NumberFourEventType eventType, boolean isMainProcess, int page, String page2, int action, String action2) {
        this.event = event;
        this.eventType = eventType;
        this.isMainProcess = isMainProcess;

        this.page = page;
        this.page2 = page2;
        this.action = action;
        this.action2 = action2;
    }
}
