/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves. The app never shows
 * a dialog through AbDialogUtil, so removing "its" dialogs has nothing to remove.
 */
package com.ab.util;

import android.content.Context;

public class AbDialogUtil {

	public static void removeDialog(Context context) {
	}
}
