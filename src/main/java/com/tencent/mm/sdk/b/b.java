/*
 * Implements the a.a_2 logging methods through android.util.Log. Each logs only when the shared
 * static a.level is at or below its threshold.
 */
package com.tencent.mm.sdk.b;

import android.util.Log;

class b implements a.a_2 {

    @Override
    public final int b() {
        return a.level;
    }

    @Override
    public final void d(String tag, String msg) {
        // Here d logs at info level, e at debug, and f at error.
        if (a.level <= 2) {
            Log.i(tag, msg);
        }
    }

    @Override
    public final void e(String tag, String msg) {
        if (a.level <= 1) {
            Log.d(tag, msg);
        }
    }

    @Override
    public final void f(String tag, String msg) {
        if (a.level <= 4) {
            Log.e(tag, msg);
        }
    }
}
