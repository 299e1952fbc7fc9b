/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: its base screen; the
 * app's subclasses use nothing beyond Activity.
 */
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}
