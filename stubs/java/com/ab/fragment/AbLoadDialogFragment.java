/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: the app only declares
 * fields of this type.
 */
package com.ab.fragment;

import android.app.DialogFragment;

public class AbLoadDialogFragment extends DialogFragment {
}
