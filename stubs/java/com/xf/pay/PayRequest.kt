// Stands in for the pay request of the pay library com.xf.pay (Mi, vivo, WeChat and Alipay pay, not on Maven Central).
package com.xf.pay

class PayRequest(
        val orderInfo: String? = null,
        val sign: String? = null,
        val accessKey: String? = null,
        val signature: String? = null,
        val nonce: String? = null,
        val timeStamp: String? = null,
        val extra: String? = null,
        val notifyUrl: String? = null
)
