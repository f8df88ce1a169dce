// Stand-in for React Native's application interface.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
