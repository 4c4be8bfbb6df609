// Stands in for the Umeng share API (com.umeng.socialize.UMShareAPI, not on Maven Central): nothing is shared.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Results from a share screen; there is none here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
