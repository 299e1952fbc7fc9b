/*
 * First step of the region chooser. On creation it sends a "provinceCodeList" request with an
 * empty JSON body. When the response code is "0", it fills a ProvinceCityAreaAdapter-backed list
 * with the "details" array. Tapping a row opens ChooseCityActivity and passes the row's SID and
 * CONTENT as "SID" and "PROVINCE". The activity registers itself with ScreenManager, so the last
 * chooser screen can pop it off the stack together with the others.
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
import com.almefen.ui.ParentActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.LocationParse;
import com.almefen.util.ScreenManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddrActivity extends ParentActivity implements View.OnClickListener {
    private ListView chooserListView;// 地址列表
    private Context mContext;// 上下文

    private LocationParse locationParse;// 解析地址工具类

    private ProvinceCityAreaAdapter provinceCityAreaAdapter;// 省数据适配器
    private Dialog loading;//加载dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_chooser);
        initView();
        initData();
    }

    private void initData() {

        // The loading dialog is shown by the listener's onStart, not here.
        QsNetUtil.requestDate(this, "provinceCodeList", new JSONObject().toString(), provinceListener);

    }

    private void initView() {
        mContext = this;

        loading = DialogUtil.showLoadingDialog(this);

        // 将activity添加到管理栈中
        ScreenManager.getScreenManager().pushActivity(ChooseAddrActivity.this);
        locationParse = new LocationParse(this);// 居于地址选择

        provinceCityAreaAdapter = new ProvinceCityAreaAdapter(mContext);// 省数据适配器
        findViewById(R.id.title_left).setOnClickListener(this);
        chooserListView = (ListView) findViewById(R.id.chooser);
        chooserListView.setAdapter(provinceCityAreaAdapter);
        chooserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject jsobjItem = (JSONObject) parent.getAdapter().getItem(position);
                    String strSid = jsobjItem.optString("SID", "");
                    Intent intent = new Intent(mContext, ChooseCityActivity.class);
                    intent.putExtra("SID", strSid);
                    intent.putExtra("PROVINCE", jsobjItem.optString("CONTENT", ""));
                    // Started without a request code. This screen stays on the stack until the
                    // area screen pops it.
                    startActivity(intent);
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
     * Handles the province list reply. It dismisses the dialog on success, failure and token
     * expiry, because it has no onFinish.
     */
    AbSoapListener provinceListener = new AbSoapListener() {

        @Override
        public void onSuccess(int statusCode, String content) {
            Log.d("content++++", content);
            // Dismissed before parsing, so a reply that is not JSON still clears the dialog.
            loading.dismiss();
            try {
                JSONObject jsobjResults = new JSONObject(content);
                // optString turns a numeric 0 into "0", so success is recognised whether the
                // server sends the code as a number or as a string.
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
            // The dialog is dismissed first so it does not stay up behind the login screen.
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
