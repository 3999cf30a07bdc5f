// Stand-in for the Umeng push SDK's InAppMessageManager (com.umeng.message.inapp; not served by any registry).
// There are no card messages to show, so showCardMessage reports the card closed at once.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;

public class InAppMessageManager {

    private static InAppMessageManager instance;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
        callback.onClose();
    }
}
