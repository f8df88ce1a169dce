// Stand-in for React Native's native-module package type.
package com.facebook.react;

public interface ReactPackage {
}
