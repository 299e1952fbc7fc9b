/*
 * Shows the maintenance and repair records for the customer's selected car. On create it reads the
 * stored car JSON from DataConfig. If that car's custId matches Constants.CUST_ID and
 * MyApplication.exit is false, it fills the header and requests records for its CAR_UUID;
 * otherwise no request is made. The add-car and change-car rows both open UpkeepCarportActivity
 * for a result, and the returned extras replace the car fields and start a new request. The shared
 * listener fills the adapter, toggles the empty layout and shows or hides the loading dialog, and
 * tapping a row opens UpkeepRecordDetailActivity with that row's TASK_ID.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.RecordListAdapter;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.carport.UpkeepCarportActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [维修，保养记录]----页面
 */
public class RecordListActivity extends ParentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private DataConfig dConfig;
    private Dialog dialogLoading;
    /**
     * add_car and change_car are mutually exclusive: every branch that shows one of them hides the
     * other.
     */
    private LinearLayout add_car, change_car, empty_upkeep_record_layout;
    private ImageView car_logo;
    private TextView car_type;
    private ListView listView;
    private RecordListAdapter recordListAdapter;
    /**
     * mCarUuid is the key sent with the record request, and it stays null until initDate or
     * onActivityResult sets it.
     */
    private String mCustomerCarJsobj, mCarUuid, mCarType, mTaskId, mCarLogoId, mCarName, carPath;
    private int jsonLogoId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upkeep_record);
        // initView must run first because it creates dConfig and the views that initDate uses.
        initView();
        initDate();
        // When initDate found no matching car the request is skipped, so a first visit without a
        // selected car makes no network call.
        if (mCarUuid != null) {
            requestNet();
        }
    }

    private void initDate() {
        mCustomerCarJsobj = dConfig.getCustomerCar();
        try {
            // A stored value that is not valid JSON, or that lacks any of the four getString keys,
            // ends up in the catch and leaves the fields as they were.
            // 还没选过车辆时按空的车辆读, 显示添加车辆
            JSONObject mSelctedCar = new JSONObject(mCustomerCarJsobj == null ? "{}" : mCustomerCarJsobj);
            // With the "{}" fallback, getString("custId") throws, so neither branch runs and
            // nothing is set here; onResume then shows the add-car row because mCarUuid is still
            // empty.
            if (Constants.CUST_ID.equals(mSelctedCar
                    .getString("custId")) && !MyApplication.exit) {
                add_car.setVisibility(View.GONE);
                change_car.setVisibility(View.VISIBLE);

                mCarType = mSelctedCar.getString("CAR_TYPE");
                mCarLogoId = mSelctedCar.getString("LOGO_ID");
                mCarUuid = mSelctedCar.getString("CAR_UUID");
                mCarName = mSelctedCar.getString("CAR_NAME");

                // optString gives an empty string when PATH is missing, so a car without a logo
                // path still gets its other fields set.
                ImageLoader.getInstance().displayImage(
                        mSelctedCar.optString("PATH"), car_logo);
                car_type.setText(mCarType);
            } else {
                add_car.setVisibility(View.VISIBLE);
                change_car.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 0 (the value of RESULT_CANCELED) that carries extras is taken as a
        // new car; requestCode is not checked because both car buttons launch with request code 0.
        if (resultCode == 0 && data != null) {
            mCarType = data.getStringExtra("CAR_TYPE");
            mCarUuid = data.getStringExtra("CAR_UUID");
            mCarLogoId = data.getStringExtra("LOGO_ID");
            mCarName = data.getStringExtra("CAR_NAME");
            carPath = data.getStringExtra("carPath");

            // Detaching the adapter clears the previous car's records before the new request
            // returns, so a failed or empty reply leaves the list blank.
            listView.setAdapter(null);

            ImageLoader.getInstance().displayImage(carPath, car_logo);
            car_type.setText(mCarType);

            requestNet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes which row is shown on every resume from mCarUuid, so a car picked in
        // onActivityResult, which runs before onResume, switches the header to change-car.
        if (!StringUtils.isEmpty(mCarUuid)) {
            add_car.setVisibility(View.GONE);
            change_car.setVisibility(View.VISIBLE);
        } else {
            add_car.setVisibility(View.VISIBLE);
            change_car.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mContext = this;
        dConfig = new DataConfig(mContext);
        findViewById(R.id.title_left).setOnClickListener(this);

        car_logo = (ImageView) findViewById(R.id.car_logo);
        car_type = (TextView) findViewById(R.id.car_type);
        add_car = (LinearLayout) findViewById(R.id.add_car_ll);
        change_car = (LinearLayout) findViewById(R.id.change_car_ll);
        change_car.setOnClickListener(this);
        add_car.setOnClickListener(this);

        empty_upkeep_record_layout = (LinearLayout) findViewById(R.id.empty_upkeep_record_layout);
        // The dialog is created once here and then shown or dismissed only by the listener
        // callbacks, so it must exist before any requestNet call.
        dialogLoading = DialogUtil.showLoadingDialog(this);

        listView = (ListView) findViewById(R.id.lv_upkeep_record);
        listView.setOnItemClickListener(this);

        // The adapter is attached to the list only when a non-empty result arrives.
        recordListAdapter = new RecordListAdapter(mContext);
    }

    private void requestNet() {
        // 调取保养记录接口
        QsNetUtil.requestDate(this, "customerCarMaList",
                QsNetUtil.upkeepRecordBody(this, mCarUuid), listener);
    }

    @Override
    public void onClick(View v) {

        // Both car buttons share one intent, and only change-car passes the current CAR_NAME.
        Intent intents = new Intent(this, UpkeepCarportActivity.class);

        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.change_car_ll:
                // 更换车辆
                intents.putExtra("CAR_NAME", mCarName);
                startActivityForResult(intents, 0);
                break;
            case R.id.add_car_ll:
                // 添加车辆
                startActivityForResult(intents, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // Items are the JSONObjects taken from the details array; a missing TASK_ID or CAR_TYPE is
        // sent on as an empty string.
        JSONObject jsobjItem = (JSONObject) parent.getAdapter().getItem(
                position);
        mTaskId = jsobjItem.optString("TASK_ID", "");

        Intent intent = new Intent(mContext, UpkeepRecordDetailActivity.class);
        intent.putExtra("mTaskId", mTaskId);
        intent.putExtra("CAR_TYPE", jsobjItem.optString("CAR_TYPE", ""));
        startActivity(intent);
    }

    // 请求数据---------------------------
    AbSoapListener listener = new AbSoapListener() {

        @Override
        public void onSuccess(int statusCode, String content) {
            dialogLoading.dismiss();
            Log.e("+++++recordUpkeep++++++", "" + content);
            JSONArray details;
            try {
                JSONObject results = new JSONObject(content);
                // Only code "0" shows records. Code "100" shows a toast and opens LoginActivity,
                // and any other code leaves the screen unchanged.
                if ("0".equals(results.optString("code", ""))) {

                    details = results.getJSONArray("details");
                    // getJSONArray throws rather than returning null when details is missing, so
                    // that case ends in the catch; an empty array only reveals the empty layout.
                    if (details != null && details.length() > 0) {
                        recordListAdapter.setDatas(details);
                        listView.setAdapter(recordListAdapter);
                        empty_upkeep_record_layout.setVisibility(View.GONE);
                    } else {
                        empty_upkeep_record_layout.setVisibility(View.VISIBLE);
                    }
                } else if ("100".equals(results.optString("code", ""))) {
                    dialogLoading.dismiss();
                    Intent intent = new Intent(RecordListActivity.this,
                            LoginActivity.class);
                    AbToastUtil.showToast(RecordListActivity.this, "令牌失效，请重新登录");
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            // A failure only hides the dialog; no message or empty layout is shown.
            dialogLoading.dismiss();
        }

        @Override
        public void onStart() {
            dialogLoading.show();
        }

        @Override
        public void onFinish() {
            dialogLoading.dismiss();
        }
    };
}
