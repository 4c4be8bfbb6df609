// Stands in for the message tap listener of the push library com.xf.pushsdk (Xiaomi/OPPO push, not on Maven Central).
package com.xf.pushsdk.listener

interface PushEventListener {
    fun onEvent(type: String, value: String)
}
