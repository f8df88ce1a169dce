// Stand-in for the React Native device screen: shows the JS bundle the app's host names and the extras.
package com.velrivik.lib.rn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.ReactApplication;

public class ReactNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(
                ((ReactApplication) getApplication()).getReactNativeHost().getBundleAssetName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
