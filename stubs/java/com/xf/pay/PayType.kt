// Stands in for the pay type of the pay library com.xf.pay (Mi, vivo, WeChat and Alipay pay, not on Maven Central).
package com.xf.pay

enum class PayType { MIPAY, VIVOPAY, WXPAY, ALIPAY }
