// Stands in for the Huawei HMS pay result (com.huawei.hms.support.api.pay.PayResultInfo, not on Maven Central).
package com.huawei.hms.support.api.pay;

/** Given only with a successful payment; the app reads nothing from it. */
public class PayResultInfo {
}
