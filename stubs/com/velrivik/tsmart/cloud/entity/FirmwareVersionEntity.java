// Stand-in for the TSmart cloud's firmware check entity (firmwareUpdateTask null when up to date).
package com.velrivik.tsmart.cloud.entity;

public class FirmwareVersionEntity {
    private FirmwareUpdateTask firmwareUpdateTask;
    private int updateStatus;
    private FirmwareUpdatePackage firmwareUpdatePackage;

    public FirmwareUpdateTask getFirmwareUpdateTask() { return firmwareUpdateTask; }

    public void setFirmwareUpdateTask(FirmwareUpdateTask firmwareUpdateTask) {
        this.firmwareUpdateTask = firmwareUpdateTask;
    }

    public int getUpdateStatus() { return updateStatus; }
    public void setUpdateStatus(int updateStatus) { this.updateStatus = updateStatus; }
    public FirmwareUpdatePackage getFirmwareUpdatePackage() { return firmwareUpdatePackage; }

    public void setFirmwareUpdatePackage(FirmwareUpdatePackage firmwareUpdatePackage) {
        this.firmwareUpdatePackage = firmwareUpdatePackage;
    }

    public static class FirmwareUpdateTask {
        private String remark;

        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
    }

    public static class FirmwareUpdatePackage {
        private String name;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
