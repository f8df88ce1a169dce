// Stand-in for the TSmart cloud's device location entity (coordinates as strings).
package com.velrivik.tsmart.cloud.entity;

public class DeviceLocationEntity {
    private String deviceId;
    private String longitude;
    private String latitude;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
}
