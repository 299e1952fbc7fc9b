/*
 * Static helpers that build the app's dialogs. Most methods inflate a layout into a Dialog styled
 * with R.style.DialogTheme, wire its buttons to a caller-supplied callback, set how it can be
 * cancelled, show it and return it so the caller can dismiss it later. The button callbacks
 * receive the dialog itself, so closing it after a click is usually the callback's job.
 * showLoadingDialog, showLocationLoadingDialog and showProgressDialog only build a dialog and
 * leave showing it to the caller. The only shared state is the static progressBarDialog:
 * showProgressBarDialog creates it once and reuses it, and closeProgressBarDialog dismisses it and
 * clears the field so the next call can build a new one.
 */
package com.almefen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.almefen.R;
import com.almefen.adapter.MarketsAdapter;
import com.almefen.checkupdate.ProgressBarDialog;
import com.almefen.ui.WebViewActivity;
import com.almefen.wheelview.OnWheelCallBack;
import com.almefen.wheelview.OnWheelScrollListener;
import com.almefen.wheelview.WheelView;
import com.almefen.wheelview.adapter.NumericWheelAdapter;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.orders.adapter.FragmentOrdersAllAdapter;
import com.almefen.utils.AppInfo;
import com.almefen.utils.MarketUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Every inflate call in this class passes a null root, because the dialog supplies the window the
 * view is placed in, so the lint warning about that is suppressed for the whole class.
 */
@SuppressLint("InflateParams")
public class DialogUtil {

    /**
     * Holds the single progress dialog that showProgressBarDialog reuses; it stays non-null until
     * closeProgressBarDialog clears it, even if showing it failed.
     */
    public static ProgressBarDialog progressBarDialog;

    /**
     * Dismisses the shared progress dialog if one exists and swallows any exception from dismiss.
     * Calling it when no dialog exists does nothing.
     */
    public static void closeProgressBarDialog() {
        if (progressBarDialog != null) {
            try {
                progressBarDialog.dismiss();
            } catch (Exception e) {
            } finally {
                // Cleared even if dismiss throws, so showProgressBarDialog builds a new dialog.
                progressBarDialog = null;
            }
        }
    }

    /**
     * 分享到微信好友或朋友圈
     */
    public static Dialog shareWxFriends(Context context, final BackCall backCall, DialogInterface.OnCancelListener cancelListener) {
        // Builds a share sheet pinned to the bottom of the screen with two share targets and a
        // cancel button. It reports which target was tapped to backCall and does not close itself
        // on a share tap.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_wx_friends, null);
        layout.setMinimumWidth(10000);
        layout.findViewById(R.id.wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the tapped view's id, so one BackCall can tell the two targets
                // apart, plus the dialog so it can dismiss it when done.
                backCall.deal(R.id.wx_circle, dlg);
            }
        });
        layout.findViewById(R.id.wx_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backCall.deal(R.id.wx_friends, dlg);
            }
        });
        layout.findViewById(R.id.dialog_user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() does not fire an OnCancelListener, so cancelListener runs only when
                // the dialog is cancelled by an outside touch or the back key, not when this
                // button is tapped.
                dlg.dismiss();
            }
        });
        Window mWindow = dlg.getWindow();
        mWindow.setWindowAnimations(R.style.PopupAnimationBottom);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity, together with the slide animation set above, makes the sheet appear
        // anchored to the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        // The listener is optional; with null the dialog still cancels on an outside touch but
        // nobody is told.
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }

        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * Single-button variant: uses the common confirm label for the positive button and passes null
     * for both the negative label and its listener.
     */
    public static void showAlertMsg(Context context,
                                    String title, String message, OnClickListener clickOk) {
        showAlertMsg(context, title, message,
                context.getString(R.string.common_confirm), clickOk, null, null);
    }

    public static void showAlertMsg(Context context, String title, String msg,
                                    String ok, OnClickListener clickOk, String cancle,
                                    OnClickListener clickCancle) {
        // A standard AlertDialog whose buttons close the dialog after running their listener, so
        // clickOk and clickCancle may also be null.
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(title);
        localBuilder.setMessage(msg);
        // Back and outside touches cannot close it; only a button can.
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(ok, clickOk);
        localBuilder.setNegativeButton(cancle, clickCancle);
        // If the context is an Activity that is already finishing, it returns without showing
        // anything and no listener ever runs.
        if ((context instanceof Activity) && ((Activity) context).isFinishing())
            return;
        localBuilder.show();
    }

    public static Dialog showDate(Context context, Map<String, Object> preferences, final OnWheelCallBack callBack) {
        // Shows a bottom year/month/day wheel picker and reports the chosen year and month to
        // callBack. preferences must be non-null. It may hold "max", "min" and "value" strings of
        // the form year-month...; for "max" and "min" only the part before the first '-' is read.
        final Context mActivityContext = context;
        // Anonymous listeners can only capture final locals, so the wheels and the current
        // selection are kept in arrays that the listeners can update in place.
        final WheelView[] desWheel = new WheelView[3];
        final int[] NumY = new int[1];
        final int[] NumM = new int[1];
        final int[] NumD = new int[1];
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // Defaults: the newest year is the current calendar year and the oldest is 1950. Example:
        // "max" = "2030-12-31" parses to 2030.
        int mMax = currentYear;
        if (preferences.get("max") != null) {
            mMax = Integer.parseInt(preferences.get("max").toString().split("-")[0]);
        }
        int mMin = 1950;
        if (preferences.get("min") != null) {
            mMin = Integer.parseInt(preferences.get("min").toString().split("-")[0]);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // "value" must contain at least year-month with numeric parts. A value without a '-' makes
        // the split below one element long, so reading index 1 throws; a non-numeric part makes
        // parseInt throw NumberFormatException.
        if (preferences.get("value") != null) {
            year = Integer.parseInt(preferences.get("value").toString().split("-")[0]);
        }
        if (preferences.get("value") != null) {
            month = Integer.parseInt(preferences.get("value").toString().split("-")[1]);
        }
        final int minYear = mMin;
        NumY[0] = year;
        NumM[0] = month;
        // The day always starts at today's day of month, because "value" supplies only the year
        // and month.
        NumD[0] = date;
        OnWheelScrollListener mScrollListenrer = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                int getSelectorContentPositionY = desWheel[0].getCurrentItem();
                // The year wheel's item index counts from minYear. Example: with min 1950, index
                // 70 gives year 2020.
                NumY[0] = getSelectorContentPositionY + minYear;
                NumM[0] = desWheel[1].getCurrentItem() + 1;
                NumD[0] = desWheel[2].getCurrentItem() + 1;

            }
        };
        final Dialog dlg = new Dialog(mActivityContext, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.wheel_date_picker, null);
        desWheel[0] = (WheelView) layout.findViewById(R.id.year);
        // The year wheel lists min through max inclusive and is not cyclic, so its index always
        // equals year minus min.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mActivityContext, mMin, mMax);
        numericWheelAdapter1.setLabel("年");
        desWheel[0].setViewAdapter(numericWheelAdapter1);
        desWheel[0].setCyclic(false);
        desWheel[0].addScrollingListener(mScrollListenrer);

        desWheel[1] = (WheelView) layout.findViewById(R.id.month);
        // Months 1 to 12 are shown as two digits ("05"), and the wheel wraps from 12 back to 1;
        // the month is index plus one.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mActivityContext, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        desWheel[1].setViewAdapter(numericWheelAdapter2);
        desWheel[1].setCyclic(true);
        desWheel[1].addScrollingListener(mScrollListenrer);

        desWheel[2] = (WheelView) layout.findViewById(R.id.day);
        desWheel[2].setCyclic(true);
        desWheel[2].addScrollingListener(mScrollListenrer);

        desWheel[0].setVisibleItems(7);
        desWheel[1].setVisibleItems(7);
        desWheel[2].setVisibleItems(7);

        // Initial positions turn values into indexes. Example: value "2020-05" with min 1950 gives
        // year index 70 and month index 4; a year outside min..max gives an index outside the
        // wheel's range.
        desWheel[0].setCurrentItem(year - minYear);
        desWheel[1].setCurrentItem(month - 1);
        desWheel[2].setCurrentItem(date - 1);

        layout.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit still passes the current year and month, but with false, so the caller can
                // tell it apart from a confirmation.
                callBack.onWheelCallBack(NumY[0], NumM[0], false);
                dlg.dismiss();
            }
        });
        layout.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Complete passes true. The day held in NumD is never passed to the callback.
                callBack.onWheelCallBack(NumY[0], NumM[0], true);
                dlg.dismiss();
            }
        });
        Window mWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Pins the picker to the bottom and stretches it across the full width.
        lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        dlg.onWindowAttributesChanged(lp);
        mWindow.setAttributes(lp);
        dlg.setCanceledOnTouchOutside(false);
        // Neither back nor outside touches close the picker; only exit or complete do.
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    public static Dialog showHintDialog(Context context,
                                        boolean isDismiss, String titleString, String contentString,
                                        String alignLeft, String buttonString,
                                        final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Single-button hint dialog. The text between "大于" and "以上" in the content is drawn in
        // orange, and the button's click is routed to rightButtonOnClickListener. The button does
        // not dismiss the dialog itself.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_mile, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView cancle = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        // An empty title hides the title row, so the content sits at the top.
        if (AbStrUtil.isEmpty(titleString)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        // Only the exact string "yes" left-aligns the content; any other value, including null,
        // keeps the layout's own gravity.
        if (!AbStrUtil.isEmpty(alignLeft) && alignLeft.equals("yes")) {
            content.setGravity(Gravity.LEFT);
        }
        // contentString must be non-null, because indexOf is called on it.
        SpannableStringBuilder style = new SpannableStringBuilder(contentString);
        // highlight the text between "大于" and "以上"
        int spanStart = contentString.indexOf("大于") + 2;
        int spanEnd = contentString.indexOf("以上");
        // When "大于" is missing, indexOf returns -1, so spanStart becomes 1 and this check skips
        // the span. Example: for "金额大于100元以上", spanStart is 4 and spanEnd is 8, so "100元" is
        // coloured.
        if (spanStart >= 2 && spanEnd >= spanStart) {
            style.setSpan(new ForegroundColorSpan(Color.argb(255, 252, 121, 68)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.setText(style);
        cancle.setText(buttonString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        // isDismiss controls only whether the back key can cancel the dialog.
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    /**
     * @param cancleString 取消按钮文字
     * @param okString     确定按钮文字
     * @return 问题弹框
     */
    public static Dialog showHintDialog(Context context,
                                        boolean isDismiss, String titleString, String contentString,
                                        String alignLeft, String cancleString, String okString,
                                        final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Two-button hint dialog. The left button goes to leftButtonOnClickListener and the right
        // one to rightButtonOnClickListener, each with the dialog, which stays open until a
        // listener dismisses it.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        if (AbStrUtil.isEmpty(titleString)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        // Empty strings hide their views rather than showing blank rows. The texts are still
        // assigned below, so hidden views simply hold empty text.
        if (AbStrUtil.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        // An empty cancel label leaves a dialog with one visible button, whose clicks go to
        // rightButtonOnClickListener.
        if (AbStrUtil.isEmpty(cancleString)) {
            cancle.setVisibility(View.GONE);
        } else {
            cancle.setVisibility(View.VISIBLE);
        }
        // As in the single-button variant, only "yes" switches the content to left alignment.
        if (!AbStrUtil.isEmpty(alignLeft) && alignLeft.equals("yes")) {
            content.setGravity(Gravity.LEFT);
        }
        content.setText(contentString);
        cancle.setText(cancleString);
        ok.setText(okString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.leftButtonOnClickListener(dlg);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    /**
     * @return 新弹框
     */
    public static Dialog showHintNewDialog(Context context,
                                           boolean isDismiss, String titleString, String contentString,
                                           String buttonString,
                                           final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // One-button notice dialog whose title is always shown, even when empty. The content row
        // is hidden only when contentString is empty, and the button reports to
        // rightButtonOnClickListener without closing the dialog.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_tishi, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView cancle = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        content.setText(contentString);
        if (AbStrUtil.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        }
        cancle.setText(buttonString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    /**
     * @return 定位弹框
     */
    public static Dialog showLoactionDialog(Context context,
                                            boolean isDismiss, String titleString, String contentString,
                                            String alignLeft, String cancleString, String okString,
                                            final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Location prompt that uses the same two-button wiring and hiding rules as the two-button
        // showHintDialog, but with its own layout.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.loaction_dialog, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        if (AbStrUtil.isEmpty(titleString)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        if (AbStrUtil.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        if (AbStrUtil.isEmpty(cancleString)) {
            cancle.setVisibility(View.GONE);
        } else {
            cancle.setVisibility(View.VISIBLE);
        }
        // Here "yes" left-aligns the title rather than the content.
        if (!AbStrUtil.isEmpty(alignLeft) && alignLeft.equals("yes")) {
            title.setGravity(Gravity.LEFT);
        }
        content.setText(contentString);
        cancle.setText(cancleString);
        ok.setText(okString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.leftButtonOnClickListener(dlg);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    /**
     * Builds the loading dialog without a message and without showing it; the caller must call
     * show() and later dismiss().
     */
    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, null);
    }

    /**
     * 定位中的等待框, 与 showLoadingDialog 一样只建不显示.
     */
    public static Dialog showLocationLoadingDialog(Activity context, String msg) {
        // Builds, without showing, a loading dialog that shows msg. Outside touches do not close
        // it, though the back key still can.
        Dialog dlg = new Dialog(context, R.style.DialogTheme);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_location_loading, null);
        ((TextView) layout.findViewById(R.id.tv_content)).setText(msg);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(layout);
        return dlg;
    }

    /**
     * 下单前的确认框: 确定时交给 backCall.deal(R.id.choose_oks, dialog), 由调用者关闭.
     */
    public static Dialog showTip(Context context, final BackCall backCall) {
        // Confirmation before an action, built on the two-button showHintDialog. The dialog is
        // cancelable with back, and the content is not left-aligned.
        return showHintDialog(context, true, context.getString(R.string.core_tip_title),
                context.getString(R.string.core_tip_content), null, context.getString(R.string.core_cancel),
                context.getString(R.string.common_confirm), new CustomDialogButtonClickListener() {
                    @Override
                    public void leftButtonOnClickListener(Dialog dialog) {
                        // Cancel closes the dialog directly without telling backCall.
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButtonOnClickListener(Dialog dialog) {
                        // Confirm hands the dialog to backCall with the id R.id.choose_oks,
                        // leaving dismissal to backCall.
                        backCall.deal(R.id.choose_oks, dialog);
                    }
                });
    }

    public static Dialog showLoadingDialog(Context context, String msg) {
        // Builds a centred loading dialog with an animated image and returns it unshown.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_show_loading, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_content);
        // Any exception thrown while starting the image load is printed and swallowed, so the
        // dialog is still returned even if the image never loads.
        try {
            Glide.with(context).load(R.mipmap.loading_ecar_new).error(R.mipmap.loading_empty_square).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        // An outside touch does not close it, so the caller decides when loading ends.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(layout);
        return dlg;

    }

    /**
     * @return 商店弹框
     */
    public static Dialog showMarketsDialog(final Context context,
                                           boolean isDismiss, String titleString, final ArrayList<AppInfo> appinfo,
                                           String cancleString, String okString,
                                           final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Lets the user pick one app entry from a grid. Choosing an entry closes the dialog, and
        // the cancel and ok buttons report to the listener as in the other two-button dialogs.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.markets_dialog, null);
        GridView gridView = (GridView) layout.findViewById(R.id.gridview);
        final MarketsAdapter mAdapter = new MarketsAdapter(context, appinfo);
        // The adapter is built on the same list that the click handler indexes, so each grid
        // position maps straight to appinfo.get(position).
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the selected entry's packageName is handed to
                // MarketUtils.launchAppDetail together with the fixed package string.
                dlg.dismiss();
                MarketUtils.launchAppDetail(context, "com.almefen", appinfo.get(position).packageName);

            }
        });
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        if (AbStrUtil.isEmpty(titleString)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        // An empty cancel label hides the cancel button, leaving ok as the only button.
        if (AbStrUtil.isEmpty(cancleString)) {
            cancle.setVisibility(View.GONE);
        } else {
            cancle.setVisibility(View.VISIBLE);
        }
        cancle.setText(cancleString);
        ok.setText(okString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.leftButtonOnClickListener(dlg);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    public static Dialog showOkDialog(Context context,
                                      boolean isDismiss, String contentString, String okString,
                                      final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // One-button message dialog. Its button reports to rightButtonOnClickListener and does not
        // close the dialog.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_ok, null);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        content.setText(contentString);
        ok.setText(okString);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        // Back and outside touches are both disabled here, so the dialog stays open until the
        // listener dismisses it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        return dlg;

    }

    public static Dialog showPrivanceDialog(Context context,
                                            boolean isDismiss, String titleString,
                                            String cancleString, String okString,
                                            final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Consent dialog with cancel and ok buttons plus two text links that open pages in
        // WebViewActivity. Back and outside touches are disabled, so only the listener, through a
        // button click, can close it.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_privance_dialog, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        final TextView userAgreement = (TextView) layout.findViewById(R.id.tv_content1);
        final TextView privacyPolicy = (TextView) layout.findViewById(R.id.tv_content3);
        final TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        title.setText(titleString);
        if (AbStrUtil.isEmpty(titleString)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        // The content row is always visible, whatever text the layout holds.
        content.setVisibility(View.VISIBLE);
        // An empty cancel label hides the cancel button, leaving ok alone.
        if (AbStrUtil.isEmpty(cancleString)) {
            cancle.setVisibility(View.GONE);
        } else {
            cancle.setVisibility(View.VISIBLE);
        }

        cancle.setText(cancleString);
        ok.setText(okString);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.leftButtonOnClickListener(dlg);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is started from Constants.crtContext rather than from the dialog's own
                // context. The "url" extra is WXNETURL followed by a fixed page path, and "title"
                // is the page heading.
                Intent intent = new Intent(Constants.crtContext,WebViewActivity.class);
                intent.putExtra("url",Constants.WXNETURL+"/?page=./ecar/build/vue-web/view/comman/termsofuse_android.js");
                intent.putExtra("title","用户协议");
                Constants.crtContext.startActivity(intent);
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same launch as the agreement link, with a different page path and title.
                Intent intent = new Intent(Constants.crtContext,WebViewActivity.class);
                intent.putExtra("url",Constants.WXNETURL+"/?page=./ecar/build/vue-web/view/comman/privacy_android.js");
                intent.putExtra("title","隐私政策");
                Constants.crtContext.startActivity(intent);
            }
        });

        dlg.getWindow();

        dlg.setContentView(layout);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        return dlg;

    }

    /**
     * @return 自定义进度条
     */
    public static ProgressBarDialog showProgressBarDialog(Context context, String msg, boolean isShow, long max) {
        // Reuse: a second call while the dialog exists returns the existing one unchanged.
        // Example: a call with a new msg or max has no effect until closeProgressBarDialog has
        // run.
        if (progressBarDialog != null) return progressBarDialog;
        progressBarDialog = new ProgressBarDialog(context);
        progressBarDialog.setTitle(msg);
        progressBarDialog.setIcon(R.mipmap.ic_launcher);
        // The progress dialog cannot be cancelled with back, so closeProgressBarDialog is the
        // intended way to end it.
        progressBarDialog.setCancelable(false);
        progressBarDialog.setDisplayProgressNumber(isShow);
        progressBarDialog.setDMax(max);
        // A failure in show() is swallowed, but the field keeps the dialog, so later calls return
        // it until closeProgressBarDialog clears it.
        try {
            progressBarDialog.show();
        } catch (Exception e) {
        }
        return progressBarDialog;

    }

    public static ProgressDialog showProgressDialog(Context context, Integer title_id, String message) {
        // Builds a platform ProgressDialog that the back key can cancel, without showing it. The
        // title is set only when title_id is non-null; the message is always set.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        if (title_id != null) progressDialog.setTitle(title_id);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * @return 二维码
     */
    public static Dialog showQrcode(Context context, final BackCall backCall) {
        // Shows a non-cancelable code dialog using R.style.noDialogTheme. Its cancel button is the
        // only way the user can close it.
        final Dialog dlg = new Dialog(context, R.style.noDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_qr_code, null);
        layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        // backCall receives the code image view and the code text view before the dialog is shown,
        // so it can fill them in before they first appear.
        backCall.deal(R.id.qr_code_iv,
                layout.findViewById(R.id.qr_code_iv),
                layout.findViewById(R.id.book_code_tv));

        Window mWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        dlg.onWindowAttributesChanged(lp);
        mWindow.setAttributes(lp);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * 验码弹框; 关闭时通知订单列表 (codeClose 可为 null)
     */
    public static Dialog showQrcode(Context context, final FragmentOrdersAllAdapter.bookCodeClose codeClose,
                                    final BackCall backCall) {
        // Builds and shows the code dialog, then attaches a dismiss listener. The listener is
        // added after show(), but it still runs when the dialog is later closed.
        Dialog dlg = showQrcode(context, backCall);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // codeClose may be null; dismissal then notifies nobody.
                if (codeClose != null) {
                    codeClose.onBookCodeClose();
                }
            }
        });
        return dlg;
    }

    /**
     *
     * @param titleString title
     * @param contentString content
     * @return update自定义弹框
     */
    public static Dialog showUpdateDialog(Context context,
                                          boolean isDismiss, String titleString, String contentString,
                                          String cancleString, String okString,
                                          final CustomDialogButtonClickListener customDialogButtonClickListener) {
        // Update prompt with two button rows. With a cancel label it uses the two-button row;
        // without one it switches to a single full-width button. All three buttons get listeners,
        // so whichever row is visible works.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_update_new, null);
        final TextView title = (TextView) layout.findViewById(R.id.tv_title);
        final TextView content = (TextView) layout.findViewById(R.id.tv_content);
        TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView ok = (TextView) layout.findViewById(R.id.choose_oks);
        TextView choose_ok = (TextView) layout.findViewById(R.id.choose_ok);
        LinearLayout ll_one = (LinearLayout) layout.findViewById(R.id.ll_one);
        LinearLayout ll_two = (LinearLayout) layout.findViewById(R.id.ll_two);
        title.setText(titleString);
        content.setText(contentString);
        // An empty cancel label hides ll_two and shows ll_one, putting okString on choose_ok
        // instead of on the two-button row's ok button.
        if (AbStrUtil.isEmpty(cancleString)) {
            ll_two.setVisibility(View.GONE);
            ll_one.setVisibility(View.VISIBLE);
            choose_ok.setText(okString);
        } else {
            cancle.setText(cancleString);
            ok.setText(okString);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.leftButtonOnClickListener(dlg);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });
        // The single button reports the same way as ok does, so the listener cannot tell which row
        // was used.
        choose_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogButtonClickListener.rightButtonOnClickListener(dlg);
            }
        });

        Window mWindow = dlg.getWindow();

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        // Outside touches never close it; isDismiss decides only whether back can cancel it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(layout);
        dlg.setCancelable(isDismiss);
        dlg.show();
        return dlg;

    }

    /**
     *
     * @return 用户头像
     */
    public static Dialog showUserPhotoDialog(Context context, final BackCall backCall, DialogInterface.OnCancelListener cancelListener) {
        // Centred picker offering two photo sources. Each tap sends that option's view id and the
        // dialog to backCall, which must dismiss the dialog itself.
        final Dialog dlg = new Dialog(context, R.style.DialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_user_photo, null);
        layout.findViewById(R.id.dialog_user_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backCall.deal(R.id.dialog_user_photo, dlg);
            }
        });
        layout.findViewById(R.id.dialog_user_Album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backCall.deal(R.id.dialog_user_Album, dlg);
            }
        });

        Window mWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);

        // There is no cancel button. An outside touch or back cancels the dialog, and that is when
        // cancelListener runs, if one was given.
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }

        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
}
