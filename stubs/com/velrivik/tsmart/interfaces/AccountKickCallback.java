// Stand-in for the TSmart SDK's callback when the cloud ends the session.
package com.velrivik.tsmart.interfaces;

public interface AccountKickCallback {
    void onAccountKick(int code, String msg);
}
