// Stand-in for another maker's robot vacuum screen: shows the device id it is given.
package com.velrivik.roomba;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RoombaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("deviceId: " + getIntent().getStringExtra("deviceId"));
        setContentView(view);
    }
}
