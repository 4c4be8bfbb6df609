// Stands in for the token listener of the push library com.xf.pushsdk (Xiaomi/OPPO push, not on Maven Central).
package com.xf.pushsdk.listener

interface PushDeviceListener {
    fun onTokenRegID(tokenID: String)
}
