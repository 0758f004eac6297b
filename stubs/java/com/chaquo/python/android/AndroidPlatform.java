/*
 * Stand-in for Chaquopy's com.chaquo.python.android.AndroidPlatform: holds the context whose
 * files folder becomes HOME of the Python child (see Python).
 */
package com.chaquo.python.android;

import android.content.Context;

public class AndroidPlatform {
    public final Context context;

    public AndroidPlatform(Context context) {
        this.context = context;
    }
}
