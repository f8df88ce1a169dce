// Stand-in for the TSmart MQTT firmware progress report (status 0..100, -1 failed).
package com.velrivik.tsmart.cloud.entity;

public class FirmwareUpdateResult {
    private String mac;
    private int status;

    public FirmwareUpdateResult(String mac, int status) {
        this.mac = mac;
        this.status = status;
    }

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
