/*
 * Stand-in for the clock app's main screen: shows the current time and says what it stands for.
 */
package com.simplemobiletools.clock.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView time = new TextView(this);
        time.setTextSize(48);
        time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        TextView note = new TextView(this);
        note.setText("Stand-in for the clock app");
        root.addView(time);
        root.addView(note);
        setContentView(root);
    }
}
