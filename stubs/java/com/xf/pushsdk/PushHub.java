// Stands in for the push hub of the push library com.xf.pushsdk (Xiaomi/OPPO push, not on Maven Central).
package com.xf.pushsdk;

import com.xf.pushsdk.listener.PushDeviceListener;
import com.xf.pushsdk.listener.PushEventListener;

/**
 * The Xiaomi and OPPO clients and the listeners they report to. No message arrives here: a run
 * delivers a tap by calling eventListener.onEvent(type, value).
 */
public class PushHub {

    private static final PushClient MI = new PushClient("Xiaomi", "mi-");
    private static final PushClient OPPO = new PushClient("OPPO", "oppo-");

    public static PushDeviceListener deviceListener;
    public static PushEventListener eventListener;

    public static PushClient getMiPushClient() {
        return MI;
    }

    public static PushClient getOppoPushClient() {
        return OPPO;
    }

    public static void setDeviceListener(PushDeviceListener listener) {
        deviceListener = listener;
    }

    public static void setEventListener(PushEventListener listener) {
        eventListener = listener;
    }
}
