// Stands in for the Huawei HMS pay request (com.huawei.hms.support.api.entity.pay.PayReq, not on Maven Central).
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String country;
    public String currency;
    public String merchantName;
    public String serviceCatalog;
    public String sign;
}
