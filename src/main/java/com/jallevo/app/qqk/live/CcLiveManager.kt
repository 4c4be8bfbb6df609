// Stand-in for the app's wrapper around the CC live SDK, which is not rebuilt: it records that it was initialised.
package com.jallevo.app.qqk.live

import android.app.Application

object CcLiveManager {

    var initialized = false
    var application: Application? = null

    /**
     * A null application is accepted and still marks the manager as initialised.
     */
    fun init(application: Application?) {
        this.application = application
        initialized = true
    }
}
