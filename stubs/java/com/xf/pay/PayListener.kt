// Stands in for the pay service listener of the pay library com.xf.pay (Mi, vivo, WeChat and Alipay pay, not on Maven Central).
package com.xf.pay

interface PayListener {
    fun onResult(resultCode: Int, info: String)
}
