package com.beldalia.modeles;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Small helpers bound to the screen that shows them.
 */
public class MyDevice {

    private final Activity activity;

    public MyDevice(Activity activity) {
        this.activity = activity;
    }

    public void AlertMessage(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }
}
