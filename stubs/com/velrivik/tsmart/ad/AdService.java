// Stand-in for the TSmart ad service: there is never an ad.
package com.velrivik.tsmart.ad;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

public final class AdService {
    private static final AdService INSTANCE = new AdService();

    public static AdService getInstance() { return INSTANCE; }

    public void getAd(HttpFormatCallback<AdEntity> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(-1, "no ad"));
    }
}
