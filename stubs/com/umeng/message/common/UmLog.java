// Stand-in for the Umeng push SDK's UmLog (com.umeng.message.common; not served by any registry): writes to logcat.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
