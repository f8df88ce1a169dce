// Stand-in for the update library's version info.
package com.velrivik.util.update;

public class TBUpdateResponse {
    private int versionCode;
    private String updateLog;

    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getUpdateLog() { return updateLog; }
    public void setUpdateLog(String updateLog) { this.updateLog = updateLog; }

    @Override
    public String toString() {
        return "TBUpdateResponse{versionCode=" + versionCode + ", updateLog=" + updateLog + "}";
    }
}
