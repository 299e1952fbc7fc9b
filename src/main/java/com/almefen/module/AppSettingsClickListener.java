/*
 * Handles the two buttons of a custom dialog: the left one does nothing, and the right one closes
 * the dialog and opens the app's detail settings screen.
 */
package com.almefen.module;

import android.app.Dialog;
import android.content.Intent;

import com.almefen.util.Constants;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.util.Utils;

class AppSettingsClickListener
  implements CustomDialogButtonClickListener
{
  AppSettingsClickListener() {}
  
  @Override
  public void leftButtonOnClickListener(Dialog dialog) {}
  
  @Override
  public void rightButtonOnClickListener(Dialog dialog)
  {
    dialog.dismiss();
    // Constants.crtContext must already be set, because it both builds the intent and launches the
    // activity.
    Intent settingIntent = Utils.getAppDetailSettingIntent(Constants.crtContext);
    Constants.crtContext.startActivity(settingIntent);
  }
}
