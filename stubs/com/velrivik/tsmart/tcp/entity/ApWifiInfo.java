// Stand-in for the TSmart SDK's Wi-Fi entry (home network handed to a device).
package com.velrivik.tsmart.tcp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ApWifiInfo implements Parcelable {
    private String ssid = "";
    private String pwd;
    private String auth;
    private String bssid;

    public ApWifiInfo() {
    }

    protected ApWifiInfo(Parcel in) {
        ssid = in.readString();
        pwd = in.readString();
        auth = in.readString();
        bssid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(pwd);
        dest.writeString(auth);
        dest.writeString(bssid);
    }

    @Override public int describeContents() { return 0; }

    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override public ApWifiInfo createFromParcel(Parcel in) { return new ApWifiInfo(in); }
        @Override public ApWifiInfo[] newArray(int size) { return new ApWifiInfo[size]; }
    };

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getAuth() { return auth; }
    public void setAuth(String auth) { this.auth = auth; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
}
