// Stands in for the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent, not on Maven Central): init and pay, which answers unpaid.
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {

    /** The application given to init. */
    public static Application application;

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** The answer when nothing was paid. */
        public static final int PAY_FAILED = -1;
    }

    public static class Pay {

        /** The last request, for tests. */
        public static PayReq lastRequest;
        /** The answer to the next pay call; only a test sets HMSAGENT_SUCCESS, and it is used once. */
        public static int nextResult = AgentResultCode.PAY_FAILED;

        public static void pay(PayReq request, PayHandler handler) {
            lastRequest = request;
            int result = nextResult;
            nextResult = AgentResultCode.PAY_FAILED;
            // The handler is answered at once, inside pay, with no payment screen, unlike HMS.
            handler.onResult(result, result == AgentResultCode.HMSAGENT_SUCCESS ? new PayResultInfo() : null);
        }
    }
}
