// Stand-in for the message centre: the unread message count kept by the cloud.
package com.velrivik.messagecenter;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.tsmart.cloud.TSmartCloud;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

public final class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() { return INSTANCE; }

    public void getUnreadCount(HttpFormatCallback<Integer> callback) {
        TSmartCloud cloud = TSmartCloud.getInstance();
        Handler main = new Handler(Looper.getMainLooper());
        if (!cloud.isHttpLogin()) {
            main.post(() -> callback.onFailure(401, "not logged in"));
            return;
        }
        int count = cloud.getUnreadMessages();
        main.post(() -> callback.onSuccess(count));
    }
}
