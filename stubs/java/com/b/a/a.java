// Stands in for the memory leak check library (obfuscated as com.b.a.a, not on Maven Central), used only in the uncalled checkOOM.
package com.b.a;

import android.content.Context;

public class a {
    /** The leak check answers false here: nothing to skip. */
    public static boolean a(Context context) {
        return false;
    }
}
