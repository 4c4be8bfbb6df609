/*
 * Receives the Oppo push token, logs it and stores it through UserManager.saveRegId.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.jallevo.app.qqk.user.UserManager
import com.xf.pushsdk.listener.PushDeviceListener

class OppoTokenListener : PushDeviceListener {
    override fun onTokenRegID(tokenID: String) {
        Log.e("AppApplication","-----oppo-------->$tokenID")
        UserManager.saveRegId(tokenID)
    }

}
