/*
 * Shows a short toast for a string resource through the application object, so no Activity is
 * needed.
 */
package com.valretia.bus.utils;

import android.widget.Toast;

import com.valretia.bus.tj.BusApplication;

public class ToastUtil {

    public static void toast(int resId) {
        Toast.makeText(BusApplication.getApp(),resId, Toast.LENGTH_SHORT).show();
    }
}
