// Stand-in for the Umeng push SDK's InAppMessageManager (com.umeng.message.inapp; not served by any registry).
// There are no card messages to show, so showCardMessage reports the card closed at once.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;

public class InAppMessageManager {

    public static InAppMessageManager getInstance(Context context) {
        return new InAppMessageManager();
    }

    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
        callback.onClose();
    }
}
