/*
 * Lets the user register a car of a model chosen on an earlier screen. The model's id, name and
 * image come in as intent extras. The user builds a licence plate from a one-character prefix
 * picked in a bottom popup grid plus a six-character remainder, then picks a first-on-road year
 * and month, and enters mileage, VIN and insurance order. On save the fields are checked in order
 * and packed into a JSON payload, which is sent as a SOAP "customCarUpdate" request. The chosen
 * year and month live in mStrYear and mStrMonth, which onDateSet writes and which the save check
 * and loadData read; on server code 0 the activity stack is unwound to MyCarportActivity.
 */
package com.almefen.ui.carport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.taibao.VinActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加爱车Activity
 *
 */
public class SelectCarIdActivity extends ParentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Current year, 0-based month, day and hour, captured once when onCreate runs.
     */
    private int year, month, day, hour;
    private TextView car_name, date_tv;
    private ImageView car_logo, iv_why;
    private EditText et_license;
    private EditText km_tv, insure_order, vin_code;
    private Dialog loadingDialog; // 加载进度对话框
    private InputMethodManager mInputMethodManager;
    private PopupWindow myChoicePopupWindow;
    /**
     * strCarName comes from the "strCarName" extra and is sent as CAR_TYPE; strCarId comes from
     * the "CAR_ID" extra and is sent as CAR_UUID.
     */
    private String strCarName;// 车辆类型名称
    private String strCarId;// 车型Id
    /**
     * Set to the moment initView runs. It is both the date picker's starting date and the upper
     * bound for the first-on-road check on save.
     */
    private Calendar mCalendar;
    private String strCarIdImg, carPath;
    /**
     * Empty until area_select is tapped, when it is loaded from R.array.sequence_provincial just
     * before the popup is shown.
     */
    private String[] provincial = {};
    private TextView area_select;
    private LinearLayout no_data_hint_layout;
    private LinearLayout network_timeout_layout;
    private Button btn_reload;
    /**
     * Year and 1-based month last chosen in the date picker; both stay 0 until onDateSet runs, and
     * the save check and loadData read them.
     */
    int mStrYear, mStrMonth;
    /**
     * One SOAP helper per activity, created during field initialisation with this activity as
     * context and reused for the save request.
     */
    AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);


    DataConfig dConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_id);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);//获取日
        hour = c.get(Calendar.HOUR_OF_DAY);

        // 添加Activity到堆栈
        ScreenManager.getScreenManager().pushActivity(this);

        initView();

        // 收软键盘
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, if a focused view is attached to a window, the soft keyboard is hidden
        // first; the event is then still dispatched normally so taps reach their targets.
        if (this.getCurrentFocus() != null && this.getCurrentFocus() != null) {
            if (this.getCurrentFocus().getWindowToken() != null) {
                mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on release and consumed (true) so it closes through goBack with
        // the same fade as the title bar button; every other key gets the default handling.
        boolean mResult = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            goBack();

            mResult = true;
        } else {
            mResult = super.onKeyUp(keyCode, event);
        }

        return mResult;
    }



    private void goBack() {

        finish();

        // Must follow finish so the fade animations apply to this closing activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * 保存车辆信息
     *
     * @param arg0
     * @param strInfo
     */
    private void updateCarList(String arg0, String strInfo) {

        // arg0 carries the operation name and arg1 the JSON payload string, both sent to the SOAP
        // method "call".
        final AbSoapParams params = new AbSoapParams();
        params.put("arg0", arg0);
        params.put("arg1", strInfo);
        mAbSoapUtil.setDotNet(false);
        // A save that gets no answer within 5 seconds ends in onFailure.
        mAbSoapUtil.setTimeout(5 * 1000);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
            // 获取网络数据成功时的处理
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("returnData+++++++++++++++", content);
                try {
                    // The dialog is closed before parsing so it disappears even when content is
                    // not valid JSON, in which case the exception is only logged.
                    loadingDialog.dismiss();
                    JSONObject returnInfo = new JSONObject(content);
                    int returnCode = returnInfo.getInt("code");
                    // Code 0 means the car was added: a toast is shown and every stacked activity
                    // except MyCarportActivity is popped. Any other code shows the server's
                    // "message" field, which optString turns into an empty string when absent.
                    if (returnCode == 0) {
                        AbToastUtil.showToast(SelectCarIdActivity.this, "您已成功添加爱车");
                        ScreenManager.getScreenManager().popAllActivityExceptOne(MyCarportActivity.class);
                    } else {
                        AbDialogUtil.removeDialog(SelectCarIdActivity.this);
                        AbToastUtil.showToast(SelectCarIdActivity.this, returnInfo.optString("message"));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // 网络不通时的处理
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // On a network failure the raw content string from the SOAP library is shown as
                // the toast text.
                loadingDialog.dismiss();
                AbToastUtil.showToast(SelectCarIdActivity.this, content);
            }

            // 开始执行前
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            // 完成后调用，失败，成功，都要调用
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 初始化
     */
    private void initView() {
        mCalendar = Calendar.getInstance();
        // The loading dialog is created once here and reused; the save request's onStart shows it,
        // so it must exist before any save.
        loadingDialog = DialogUtil.showLoadingDialog(this);
        area_select = (TextView) findViewById(R.id.area_select);
        area_select.setOnClickListener(this);
        date_tv = (TextView) findViewById(R.id.date_tv);
        date_tv.setOnClickListener(this);
        km_tv = (EditText) findViewById(R.id.km_tv);
        km_tv.setOnClickListener(this);
        et_license = (EditText) findViewById(R.id.et_license);
        iv_why = (ImageView) findViewById(R.id.iv_why);
        iv_why.setOnClickListener(this);
        insure_order = (EditText) findViewById(R.id.insure_order);
        vin_code = (EditText) findViewById(R.id.vin_code);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        car_logo = (ImageView) findViewById(R.id.car_logo);
        car_name = (TextView) findViewById(R.id.car_name);
        // carPath is handed to ImageLoader as the image source for car_logo, and strCarName is
        // shown as the car name.
        strCarId = getIntent().getStringExtra("CAR_ID");
        strCarName = getIntent().getStringExtra("strCarName");
        strCarIdImg = getIntent().getStringExtra("strCarIdImg");
        carPath = getIntent().getStringExtra("carPath");
        car_name.setText(strCarName);
        dConfig = new DataConfig(this);
        ImageLoader.getInstance().displayImage(carPath, car_logo);
        no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        // Reload only hides the empty-state and timeout layouts; it issues no request.
        btn_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                no_data_hint_layout.setVisibility(View.GONE);
                network_timeout_layout.setVisibility(View.GONE);

            }
        });


    }

    /**
     * 显示弹出菜单
     */
    public void showPopWinProvincial(View parent) {

        View view = null;
        // The popup and its grid are built on the first call only, and the grid's adapter takes
        // the provincial array present at that moment. That is why onClick loads the array before
        // calling this method.
        if (myChoicePopupWindow == null) {
            view = LayoutInflater.from(this).inflate(R.layout.gridview_pop_win_provincial, null);
            GridView gd_provincial = (GridView) view.findViewById(R.id.grid_view_provincial);

            gd_provincial.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provincial));
            gd_provincial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped entry becomes area_select's text, which the save check requires
                    // to be exactly one character, then the popup closes.
                    area_select.setText(provincial[position]);
                    myChoicePopupWindow.dismiss();
                }
            });

            // Tapping the extra view in the popup layout also closes it, acting as a cancel area.
            View view_ = view.findViewById(R.id.view);
            view_.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    myChoicePopupWindow.dismiss();
                }
            });

            myChoicePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 设置外部可点击
        myChoicePopupWindow.setFocusable(true);
        myChoicePopupWindow.setTouchable(true);
        myChoicePopupWindow.setOutsideTouchable(true);

        // 设置弹出窗体以外可点击
        myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getWidth();

        // 显示弹出菜单
        myChoicePopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // The dismiss listener is set again on each show; inside it, calling dismiss on an
        // already-dismissing popup has no further effect.
        myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                myChoicePopupWindow.dismiss();
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left:// 返回键
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.area_select:// 选择车牌
                // The keyboard is closed first so it does not cover the popup grid that opens at
                // the bottom.
                Utils.hideInputMethod(this);
                provincial = getResources().getStringArray(R.array.sequence_provincial);
                showPopWinProvincial(area_select);
                break;
            case R.id.date_tv:// 选择日期
                // The picker opens on mCalendar's date, and the chosen value arrives in onDateSet.
                DatePickerDialog dp = new DatePickerDialog(SelectCarIdActivity.this, SelectCarIdActivity.this,
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                dp.show();
                break;
            case R.id.iv_why:// VIN码说明
                Intent intent = new Intent(this, VinActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_save:
                //判空车牌（长度检查），行驶公里数，上路时间判空
                if (area_select.getText().length() != 1) {
                    AbToastUtil.showToast(this, "请选择车牌号");
                    return;
                }
                if (et_license.getText().length() != 6) {
                    AbToastUtil.showToast(this, "请输入正确的车牌号");
                    return;
                }
                if (!Utils.hasDigit(date_tv.getText().toString())) {
                    AbToastUtil.showToast(this, "请选择上路时间");
                    return;
                }
                if (!Utils.hasDigit(km_tv.getText().toString())) {
                    AbToastUtil.showToast(this, "请选择行驶公里数");
                    return;
                }
                //上路时间不能大于当前时间
                if (!TextUtils.isEmpty(date_tv.getText())) {
                    // Only year and 1-based month are compared with mCalendar; the day is ignored.
                    // With mCalendar's month index at 4 (month 5) in the same year, mStrMonth 6 is
                    // rejected and mStrMonth 5 passes.
                    if (mCalendar.get(Calendar.YEAR) < mStrYear) {
                        AbToastUtil.showToast(this, "上路时间不能大于当前时间");
                        return;
                    }
                    if (mCalendar.get(Calendar.YEAR) == mStrYear && (mCalendar.get(Calendar.MONTH) + 1 < mStrMonth)) {
                        AbToastUtil.showToast(this, "上路时间不能大于当前时间");
                        return;
                    }
                }
                // Reached only when every check above has passed.
                loadData();
                break;
        }
    }

    /**
     * 提交数据
     */
    private void loadData() {
        try {
            Log.e("strMonth++++", (mStrYear + mStrMonth) + "");
            JSONObject jsonObjectData = new JSONObject();
            // Months 1-9 are stored as zero-padded strings such as "03", while 10-12 are stored as
            // ints, so the JSON type of CAR_MONTH varies.
            if (mStrMonth < 10) {
                jsonObjectData.put("CAR_MONTH", "0" + mStrMonth);
            } else {
                jsonObjectData.put("CAR_MONTH", mStrMonth);
            }
            jsonObjectData.put("CAR_NAME", "");
            jsonObjectData.put("TOKEN", Constants.USER_TOKEN);
            // The plate is the prefix character followed by the six-character remainder, so seven
            // characters after validation.
            jsonObjectData.put("CAR_ID", area_select.getText().toString() + et_license.getText().toString());
            jsonObjectData.put("CUST_ID", Constants.CUST_ID);
            jsonObjectData.put("CAR_TYPE", strCarName);
            jsonObjectData.put("CAR_MILE", km_tv.getText().toString().trim());
            // DEFAULT_CAR "0", OPT_TYPE "add" and an empty CAR_NAME are fixed for every save from
            // this screen.
            jsonObjectData.put("DEFAULT_CAR", "0");
            jsonObjectData.put("CAR_YEAR", mStrYear);
            jsonObjectData.put("CAR_UUID", strCarId);
            jsonObjectData.put("OPT_TYPE", "add");
            jsonObjectData.put("VIN_CODE", vin_code.getText().toString().trim());
            jsonObjectData.put("INSURE_ORDER", insure_order.getText().toString().trim());

            // If building the JSON throws, the exception is only logged and no request is sent.
            updateCarList("customCarUpdate", jsonObjectData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDateSet(DatePicker view, int Year, int Month, int Date) {
        Log.e("DatePicker", Year + "++++" + Month + "++++++" + Date);
        // DatePicker months are 0-based, so 1 is added; Month 2 gives mStrMonth 3 and the text
        // shows the year followed by 年03月. The chosen day is discarded.
        mStrYear = Year;
        mStrMonth = Month + 1;
        if (mStrMonth < 10) {
            date_tv.setText(mStrYear + "年" + "0" + mStrMonth + "月");
        } else {
            date_tv.setText(mStrYear + "年" + mStrMonth + "月");
        }

    }

}
