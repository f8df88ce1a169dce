// Stand-in for another maker's camera screen: shows the device id it is given.
package com.velrivik.ezviz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EZDeviceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("deviceId: " + getIntent().getStringExtra("deviceId"));
        setContentView(view);
    }
}
