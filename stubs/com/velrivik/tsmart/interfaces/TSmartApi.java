// Stand-in for the TSmart SDK's entry point to its user, device and family services.
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.cloud.TSmartCloud;

public final class TSmartApi {
    private TSmartApi() {
    }

    public static TSmartUserApi TSmartUser() { return TSmartCloud.getInstance(); }
    public static TSmartDeviceApi TSmartDevice() { return TSmartCloud.getInstance(); }
    public static TSmartFamilyApi TSmartFamily() { return TSmartCloud.getInstance(); }
}
