package com.jallevo.app.qqk.base

import android.support.v4.app.FragmentActivity

/**
 * Base of every screen: a support FragmentActivity, so screens have supportFragmentManager and no action bar.
 */
open class BaseActivity : FragmentActivity()
