/*
 * Picker screen for oil products. It reads the car and the current choice from the launching
 * intent, then requests "optJyBomsSelectList" over SOAP with the customer id, token, city, BOM
 * type and car id. The response is grouped by BOM_BRAND_NAME: the grid lists the distinct brand
 * names, and the list shows the products of the selected brand. Choosing a brand switches the
 * list. Choosing a product returns its brand, oil type and model with result code 100 and closes
 * the screen. initView must run before initData, because the response callback uses the dialog and
 * both adapters.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.myOrders.widget.MyGridView;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiYouPartsSelectActivity extends ParentActivity implements View.OnClickListener{
    private Context mContext;
    private AbSoapUtil mAbSoapUtil;
    private Intent intent;
    private final String FLASHSALE = "optJyBomsSelectList";

    //--------------业务数据------------
    private String car_uuid, bom_type, bom_brand_name, oil_type;
    private String bom_model ;
    private String bom_brand ;

    /**
     * Selection state; select_bom_brand starts as the incoming brand and is overwritten when a
     * product is tapped.
     */
    private String select_bom_brand;
    private String select_oil_type;
    private String select_bom_model;
    private String select_bom_brand_name;

    /**
     * Distinct brand names in first-seen order; these are the grid entries.
     */
    private ArrayList<String> typeData;
    /**
     * Maps each brand name to its products, filled by dataSort.
     */
    private HashMap<String, ArrayList<JSONObject>> listData;
    /**
     * Every product from the response, in response order.
     */
    private ArrayList<JSONObject> data;

    //--------------组件------------
    private MyGridView gv_type;
    private MyListView lv_combo_list;

    private Dialog dialogInfo;

    //----------适配器
    private JiYouTypeAdapter tyAdapter;
    private JiYouPartsReplaceAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiyou_combo_select);
        mContext = this;
        if (mAbSoapUtil == null) mAbSoapUtil = AbSoapUtil.getInstance(mContext);
        intent = getIntent();
        if (intent != null) {
            car_uuid = intent.getStringExtra("CAR_UUID");
            bom_type = intent.getStringExtra("BOM_TYPE");
            bom_brand_name = intent.getStringExtra("BOM_BRAND_NAME");
            oil_type = intent.getStringExtra("OIL_TYPE");
            bom_model = intent.getStringExtra("BOM_MODEL");
            bom_brand=intent.getStringExtra("BOM_BRAND");

            select_bom_brand = bom_brand;
        }

        initView();

        initData();
    }


    private void initView() {
        // The loading dialog is created here so the request callbacks can show and dismiss it.
        dialogInfo = DialogUtil.showLoadingDialog(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        gv_type = (MyGridView) findViewById(R.id.gv_type);
        lv_combo_list = (MyListView) findViewById(R.id.lv_combo_list);
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are brand-name strings. Each one is a key written by dataSort, so the
                // lookup below finds a list.
                JiYouPartsSelectActivity.this.select_bom_brand_name = (String) ((Adapter) parent.getAdapter()).getItem(position);
                tyAdapter.setCurrentSelect(select_bom_brand_name);
                adapter.setItemTop(getListData(select_bom_brand_name));
            }
        });
        lv_combo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List items are the product JSON objects supplied by the replace adapter.
                JSONObject item = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);
                select_bom_brand = item.optString("BOM_BRAND");

                Intent intent = new Intent();
                intent.putExtra("select_bom_brand", select_bom_brand);
                intent.putExtra("select_oil_type", item.optString("OIL_TYPE"));
                intent.putExtra("select_bom_model", item.optString("BOM_MODEL"));
                // Result code 100 carries the chosen brand, oil type and model back to the
                // launching screen.
                setResult(100, intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        tyAdapter = new JiYouTypeAdapter(mContext);
        gv_type.setAdapter(tyAdapter);
        // Highlights the incoming brand name before any data arrives.
        tyAdapter.setCurrentSelect(bom_brand_name);


        adapter = new JiYouPartsReplaceAdapter(mContext);
        lv_combo_list.setAdapter(adapter);
        // Marks the incoming oil type and model so the current product shows as selected once the
        // list fills.
        adapter.setCurrentSelect(oil_type,bom_model);


    }

    /**
     * Fresh containers are created before the request, because the success callback only appends
     * to them.
     */
    private void initData() {
        typeData = new ArrayList<String>();
        listData = new HashMap<String, ArrayList<JSONObject>>();
        data = new ArrayList<JSONObject>();
        getList(FLASHSALE, requestBody());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    private String requestBody() {
        JSONObject info = new JSONObject();
        try {
            info.put("CUST_ID", new DataConfig(mContext).getCustId());
            info.put("TOKEN", new DataConfig(mContext).getUserToken());
            info.put("CITY", Constants.CITY_CODE);
            info.put("BOM_TYPE", bom_type);
            info.put("CAR_UUID", car_uuid);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the body becomes empty, and getList still sends it as arg1.
            return "";
        }
        return info.toString();
    }

    /**
     * Always returns an empty string; the response is handled only in the listener.
     */
    private String getList(String arg0, String info) {
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", arg0);
        params.put("arg1", info);
        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onFinish() {
                dialogInfo.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                dialogInfo.dismiss();
                Log.e("returnData+++++++++++++++", content);
                try {
                    JSONObject returnInfo = new JSONObject(content);
                    // A missing or non-numeric code defaults to 1, so it is treated as a failure
                    // and the server message is shown.
                    int code = returnInfo.optInt("code", 1);
                    String message = returnInfo.optString("message");
                    if (code == 0) {
                        JSONArray jsonArray = returnInfo.optJSONArray("details");
                        if (jsonArray != null) {
                            JSONObject object;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                object = jsonArray.optJSONObject(i);
                                // The contains check keeps brand names unique while every product
                                // goes into data. For example, brands A, B, A give typeData [A, B]
                                // and three entries in data.
                                if(!typeData.contains(object.optString("BOM_BRAND_NAME"))){
                                    typeData.add(object.optString("BOM_BRAND_NAME"));
                                }
                                data.add(object);
                            }
                            // Grouping and display happen only when a details array is present;
                            // code 0 without it leaves both views empty.
                            dataSort();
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
                AbToastUtil.showToast(JiYouPartsSelectActivity.this, content);
            }
        });
        return "";
    }

    /**
     * For each brand name, this scans all products and collects the matches in response order. For
     * example, data [A1, B1, A2] gives A→[A1, A2] and B→[B1]. It then fills the grid and shows the
     * list for the brand passed in by the caller.
     */
    private void dataSort() {
        for (int i = 0; i < typeData.size(); i++) {
            ArrayList<JSONObject> item = new ArrayList<JSONObject>();
            for (int j = 0; j < data.size(); j++) {
                JSONObject object = data.get(j);
                if (typeData.get(i).equals(object.optString("BOM_BRAND_NAME"))) {
                    item.add(object);
                }
            }
            listData.put(typeData.get(i), item);
        }
        tyAdapter.setItemTop(typeData);
        // If bom_brand_name is not among the returned names, this passes an empty list to the adapter.
        ArrayList<JSONObject> selected = getListData(bom_brand_name);
        adapter.setItemTop(selected != null ? selected : new ArrayList<JSONObject>());
    }

    /**
     * Returns null for a name that is not a key in listData.
     */
    private ArrayList<JSONObject> getListData(String type) {
        return listData.get(type);
    }
}
