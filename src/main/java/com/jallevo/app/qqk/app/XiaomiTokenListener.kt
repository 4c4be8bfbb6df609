/*
 * Receives the Mi push token, logs it and stores it through UserManager.saveRegId.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.jallevo.app.qqk.user.UserManager
import com.xf.pushsdk.listener.PushDeviceListener

class XiaomiTokenListener : PushDeviceListener {
    override fun onTokenRegID(tokenID: String) {
        Log.e("AppApplication", "-----小米-------->$tokenID")
        UserManager.saveRegId(tokenID)
    }

}
