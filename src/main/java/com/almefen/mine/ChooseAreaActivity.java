/*
 * Last step of the region chooser. It reads the province name and id and the city name and id from
 * its extras, then sends a "cityAreaList" request for that city and lists the returned areas.
 * Tapping an area writes the whole selection as one JSON string to DataConfig and sets
 * MyApplication.addr_select. It then pops every activity except AddrInformationsActivity, whose
 * onResume loads the pick.
 */
package com.almefen.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.LocationParse;
import com.almefen.util.ScreenManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaActivity extends ParentActivity implements View.OnClickListener {
    private ListView chooserListView;// 地址列表
    private Context mContext;// 上下文

    private LocationParse locationParse;// 解析地址工具类

    private ProvinceCityAreaAdapter provinceCityAreaAdapter;// 省数据适配器
    private Dialog loading;//加载dialog
    private DataConfig dConfig;// 配置文件
    private String mAreaId, mProvinceId, mCityId, mProvince, mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_chooser);
        initView();
        initData();
    }

    private void initData() {

        // These four extra keys must match what the previous screen sends. A missing one reads as
        // null.
        mProvince = getIntent().getStringExtra("PROVINCE");
        mProvinceId = getIntent().getStringExtra("PROVINCE_ID");
        mCity = getIntent().getStringExtra("CITY");
        mCityId = getIntent().getStringExtra("strCitySid");
        JSONObject jsobj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a missing city id sends "{}"
            // as the request body.
            jsobj.put("CITY", mCityId);
            // The request sits inside the try because put declares JSONException.
            QsNetUtil.requestDate(mContext, "cityAreaList", jsobj.toString(), provinceListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mContext = this;

        loading = DialogUtil.showLoadingDialog(this);
        // Needed by the item tap, which stores the selection through it.
        dConfig = new DataConfig(mContext);
        ScreenManager.getScreenManager().pushActivity(ChooseAreaActivity.this);
        provinceCityAreaAdapter = new ProvinceCityAreaAdapter(mContext);// 省数据适配器
        findViewById(R.id.title_left).setOnClickListener(this);
        chooserListView = (ListView) findViewById(R.id.chooser);
        chooserListView.setAdapter(provinceCityAreaAdapter);
        chooserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject jsobjItem = (JSONObject) parent.getAdapter().getItem(position);
                    mAreaId = jsobjItem.optString("SID", "");
                    // AddrInformationsActivity.onResume reads the PROVINCE, CITY and AREA names
                    // from this object and keeps the whole string as the address code. The *_CODE
                    // keys carry the ids. For example, a tap on an area row gives
                    // {"PROVINCE":p,"CITY":c,"AREA":a,"PROVINCE_CODE":pid,"CITY_CODE":cid,"COUNTY_CODE":sid}.
                    JSONObject jsobj = new JSONObject();
                    jsobj.put("PROVINCE", mProvince);
                    jsobj.put("CITY", mCity);
                    jsobj.put("AREA", jsobjItem.optString("CONTENT", ""));
                    jsobj.put("PROVINCE_CODE", mProvinceId);
                    jsobj.put("CITY_CODE", mCityId);
                    jsobj.put("COUNTY_CODE", mAreaId);
                    // The data is stored and the flag set before the stack is popped, so both are
                    // in place when AddrInformationsActivity resumes.
                    dConfig.setCityAddr(jsobj.toString());
                    MyApplication.addr_select = true;
                    // Closes this screen and the earlier chooser screens in one step, leaving the
                    // address form on top.
                    ScreenManager.getScreenManager().popAllActivityExceptOne(AddrInformationsActivity.class);
                } catch (Exception e) {
                }

            }
        });
    }

    private void changeContent(List<String> list) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 返回
                finish();
                break;
        }
    }

    /**
     * Handles the area list reply the same way the province screen handles its list. The list
     * fills only when the code reads as "0".
     */
    AbSoapListener provinceListener = new AbSoapListener() {

        @Override
        public void onSuccess(int statusCode, String content) {

            // Dismissed before parsing, so a reply that is not JSON still clears the dialog.
            loading.dismiss();
            Log.d("content++++", content);
            try {
                JSONObject jsobjResults = new JSONObject(content);
                if ("0".equals(jsobjResults.optString("code", ""))) {
                    JSONArray dataList = jsobjResults.optJSONArray("details");
                    provinceCityAreaAdapter.setDatas(dataList);
                    provinceCityAreaAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {

            loading.dismiss();
        }

        @Override
        public void onTokenFail() {
            loading.dismiss();
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        @Override
        public void onStart() {
            loading.show();
        }
    };
}
