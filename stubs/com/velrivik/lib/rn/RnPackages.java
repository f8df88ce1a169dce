// Stand-in for the React Native library's own native-module package.
package com.velrivik.lib.rn;

import com.facebook.react.ReactPackage;

public class RnPackages implements ReactPackage {
    public void release() {
    }
}
