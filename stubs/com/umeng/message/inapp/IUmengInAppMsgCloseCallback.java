// Stand-in for the Umeng push SDK's in-app message close callback (com.umeng.message.inapp; not served by any registry).
package com.umeng.message.inapp;

public interface IUmengInAppMsgCloseCallback {

    void onClose();
}
