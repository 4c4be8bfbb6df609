// Stands in for the pay result listener of the pay library com.xf.pay (Mi, vivo, WeChat and Alipay pay, not on Maven Central).
package com.xf.pay

interface PayResultListener {
    fun onSuccess(resultCode: String)
    fun onFail(resultCode: String)
    fun onCancel(resultCode: String)
}
