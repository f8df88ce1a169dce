// Stand-in for the TSmart push service settings (channel name, popup page).
package com.velrivik.tsmart;

public final class TSmartPush {
    private static final TSmartPush INSTANCE = new TSmartPush();
    private String channelName;
    private String popWindow;

    public static TSmartPush instance() { return INSTANCE; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public void setPopWindow(String popWindow) { this.popWindow = popWindow; }
}
