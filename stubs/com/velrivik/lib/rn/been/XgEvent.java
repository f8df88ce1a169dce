// Stand-in for the React Native library's EventBus event (action name and an int argument).
package com.velrivik.lib.rn.been;

public class XgEvent {
    private String action;
    private int intArg;

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public int getIntArg() { return intArg; }
    public void setIntArg(int intArg) { this.intArg = intArg; }
}
