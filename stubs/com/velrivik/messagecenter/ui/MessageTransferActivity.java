// Stand-in for the message centre's push popup page: a plain screen.
package com.velrivik.messagecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MessageTransferActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Messages");
        setContentView(view);
    }
}
