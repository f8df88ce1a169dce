// Stand-in for React Native's autolinked package list (no autolinked packages here).
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    private final ReactNativeHost host;

    public PackageList(ReactNativeHost host) { this.host = host; }
    public ArrayList<ReactPackage> getPackages() { return new ArrayList<>(); }
}
