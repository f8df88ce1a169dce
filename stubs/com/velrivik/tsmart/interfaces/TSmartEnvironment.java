// Stand-in for the TSmart SDK's environment settings (business names of the cloud services).
package com.velrivik.tsmart.interfaces;

public final class TSmartEnvironment {
    private static String userBusiness;
    private static String deviceBusiness;

    private TSmartEnvironment() {
    }

    public static void setUserBusiness(String name) { userBusiness = name; }
    public static void setDeviceBusiness(String name) { deviceBusiness = name; }
}
