// Stand-in for the update library's answer callback (status 0 = newer version found, 1 = none).
package com.velrivik.util.update;

public interface AppUpdateCallback {
    void onAppUpdate(int status, TBUpdateResponse info);
}
