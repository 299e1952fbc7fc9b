/*
 * Lets the user pick one part from a server list. onCreate reads CAR_UUID, BOM_TYPE, USE_COUNT,
 * UNIT_COUNT and PRICE_ID from the starting intent and sets up the list. It then sends an
 * "optBomsSelectList" SOAP call carrying the customer id, token, city, BOM type and car id. On
 * success, each returned item gets the caller's USE_COUNT and UNIT_COUNT, is stored in data and is
 * shown by the adapter. Tapping a row returns that item's JSON text to the caller and closes the
 * screen.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.PartsReplaceAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsSelectActivity extends ParentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView lv_combo_list;
    private PartsReplaceAdapter adapter;
    private Intent intent;
    private ArrayList<JSONObject> data;
    private Dialog dialogInfo;
    private AbSoapUtil mAbSoapUtil;
    private final String FLASHSALE = "optBomsSelectList";
    private String car_uuid;
    private String bom_type;
    private String use_count;
    private String unit_count;
    private String price_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo_select);
        mContext = this;
        if (mAbSoapUtil == null) {
            mAbSoapUtil = AbSoapUtil.getInstance(mContext);
        }
        intent = getIntent();
        // Without an intent every field stays null.
        if (intent != null) {
            car_uuid = intent.getStringExtra("CAR_UUID");
            bom_type = intent.getStringExtra("BOM_TYPE");
            use_count = intent.getStringExtra("USE_COUNT");
            unit_count = intent.getStringExtra("UNIT_COUNT");
            price_id = intent.getStringExtra("PRICE_ID");
        }
        initView();
        initData();
    }

    private void initView() {
        dialogInfo = DialogUtil.showLoadingDialog(this);
        lv_combo_list = (ListView) findViewById(R.id.lv_combo_list);
        lv_combo_list.setOnItemClickListener(this);
        findViewById(R.id.title_right).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        adapter = new PartsReplaceAdapter(mContext);
        lv_combo_list.setAdapter(adapter);
        // Set before any rows load, so the adapter has the caller's PRICE_ID as soon as items
        // arrive.
        adapter.setCurrentSelect(price_id);
    }

    private void initData() {
        // onItemClick reads this list by row position, so the adapter must show rows in the order
        // they are added here.
        data = new ArrayList<JSONObject>();
        getList(FLASHSALE, requestBody());
    }

    /**
     * 获得请求服务的JSON事例
     */
    private String requestBody() {
        // Stays "" if building the JSON throws.
        String returnData = "";
        try {
            // 获取配置信息
            JSONObject json = new JSONObject();
            json.put("CUST_ID", new DataConfig(mContext).getCustId());
            json.put("TOKEN", new DataConfig(mContext).getUserToken());
            json.put("CITY", Constants.CITY_CODE);
            // Android's JSONObject.put drops the key for a null value, so a missing BOM_TYPE or
            // CAR_UUID extra leaves that key out of the request.
            json.put("BOM_TYPE", bom_type);
            json.put("CAR_UUID", car_uuid);
            returnData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnData;
    }

    /**
     * 获得请求列表
     */
    private String getList(String methodName, String requestBodyStr) {
        String returnInfo = "";
        AbSoapParams params = new AbSoapParams();
        // The server method name goes in arg0 and its JSON body in arg1, both sent to the one
        // generic "call" operation.
        params.put("arg0", methodName);
        params.put("arg1", requestBodyStr);
        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                dialogInfo.dismiss();
                Log.e("returnData+++++++++++++++", content);
                try {
                    JSONObject returnInfo = new JSONObject(content);
                    // A reply without "code" counts as failure (default 1) and toasts "message",
                    // which is empty if that key is also absent.
                    int returnCode = returnInfo.optInt("code", 1);
                    String message = returnInfo.optString("message");
                    if (returnCode == 0) {
                        JSONArray jsonArray = returnInfo.optJSONArray("details");
                        // A missing or non-array "details" leaves the list empty with no toast.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                // Attaches the caller's counts so the chosen item carries them
                                // back; a null extra removes the key rather than storing null.
                                object.put("USE_COUNT", use_count);
                                object.put("UNIT_COUNT", unit_count);
                                data.add(object);
                            }
                            adapter.setItemTop(data);
                        }
                    } else {
                        AbToastUtil.showToast(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                dialogInfo.dismiss();
                AbToastUtil.showToast(PartsSelectActivity.this, content);
            }

            @Override
            public void onFinish() {
                // Dismissed again here so the dialog closes whichever outcome callback ran first.
                dialogInfo.dismiss();
            }

        });
        // The reply arrives later through the listener, so this returns the empty string set at
        // the start.
        return returnInfo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int poistion, long id) {
        Intent intent = new Intent();
        // The caller receives the row as JSON text under "selectItem" with result code 100.
        intent.putExtra("selectItem", data.get(poistion).toString());
        setResult(100, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
        }
    }
}
