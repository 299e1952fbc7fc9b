/*
 * Loads the first level of the car-brand tree and shows it as a list sorted by pinyin, with a
 * letter side bar. onCreate wires the views, then getTradeList sends an appCarTree SOAP call with
 * LEVEL "1". On code 0, filledData tags each brand with the first letter of its PY_HEAD spelling,
 * PinyinComparator sorts the list and the adapter receives it. Touching a side-bar letter jumps to
 * that letter's first row, and tapping a brand opens TrademarkToLevel with its CAR_ID, name and
 * logo path. A connection failure shows a timeout layout whose reload button repeats the request.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.SelectTrademarkAdapter;
import com.almefen.listview.CharacterParser;
import com.almefen.listview.PinyinComparator;
import com.almefen.listview.SideBar;
import com.almefen.ui.carport.TrademarkToLevel;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [选择品牌]----页面
 */
public class SelectTrademarkActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SelectTrademarkAdapter selectTrademarkAdapter;
    private ListView lv_trademark_list;
    /**
     * Holds the sorted brand list; both the adapter and onItemClick index into it, so positions
     * match only while the adapter shows this same list.
     */
    private List<JSONObject> SourceDateList;
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private int code;
    private Dialog loadingDialog;
    private LinearLayout no_data_hint_layout, network_timeout_layout;
    private Button btn_reload;
    private ImageView iv_hint_image;
    private TextView tv_hint_text;

    /**
     * Created during field initialization with the activity as its context, before onCreate runs.
     */
    AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trademark_select);
        initTitle();
        initViews();
        getTradeList();
    }

    private void initTitle() {
        findViewById(R.id.title_left).setOnClickListener(this);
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

    private void initViews() {
        // Created before any request so that onStart, onSuccess and onFailure can show or dismiss
        // it.
        loadingDialog = DialogUtil.showLoadingDialog(this);
        selectTrademarkAdapter = new SelectTrademarkAdapter(this);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no brand starts with the touched letter,
                // and the list is then left where it is.
                int position = selectTrademarkAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_trademark_list.setSelection(position);
                }

            }
        });
        lv_trademark_list = (ListView) findViewById(R.id.lv_trademark_list);
        lv_trademark_list.setOnItemClickListener(this);
        no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
        iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both hint layouts are hidden before retrying, so a second failure decides again
                // which one appears.
                no_data_hint_layout.setVisibility(View.GONE);
                network_timeout_layout.setVisibility(View.GONE);
                getTradeList();

            }
        });

    }

    private void getTradeList() {
        JSONObject parameters = new JSONObject();
        try {
            // The request asks for LEVEL "1" with an empty CAR_ID; this JSON text goes in arg1 and
            // the method name appCarTree in arg0.
            parameters.put("CAR_ID", "");
            parameters.put("LEVEL", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "appCarTree");
        params.put("arg1", parameters.toString());

		/*
         * 设置命名空间 设置接口名称 设置请求参数
		 */
        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("returnData+++++++++++++++", content);
                try {
                    JSONObject returnInfo = new JSONObject(content);
                    // getInt and getJSONArray both throw when code or details is missing, so such
                    // a reply ends in the catch; a non-zero code leaves the list as it was.
                    int returnCode = returnInfo.getInt("code");
                    JSONArray detail = returnInfo.getJSONArray("details");
                    if (returnCode == 0) {
                        loadingDialog.dismiss();
                        SourceDateList = filledData(detail, code);
                        // 根据a-z进行排序源数据
                        Collections.sort(SourceDateList, pinyinComparator);
                        selectTrademarkAdapter.setDatas(SourceDateList);
                        lv_trademark_list.setAdapter(selectTrademarkAdapter);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.e("ErrorreturnData+++++++++++++++", content);
                loadingDialog.dismiss();
                // Only AbAppConfig.CONNECT_EXCEPTION shows the timeout layout with its reload
                // button; any other failure shows the returned content as a toast.
                if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
                    no_data_hint_layout.setVisibility(View.GONE);
                    network_timeout_layout.setVisibility(View.VISIBLE);
                } else {
                    no_data_hint_layout.setVisibility(View.GONE);
                    network_timeout_layout.setVisibility(View.GONE);
                    AbToastUtil.showToast(SelectTrademarkActivity.this, content);
                }
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * Adds a "letter" key to each brand object in place, taken from the first character of
     * characterParser.getSelling(PY_HEAD); a spelling "bmw" would give "b". A JSON error stops the
     * loop, and the items filled so far are returned.
     */
    private List<JSONObject> filledData(JSONArray datas, int code) {
        List<JSONObject> fillDatas = null;
        try {
            fillDatas = new ArrayList<JSONObject>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                // 汉字转换成拼音
                String name = data.getString("PY_HEAD");
                String letter = characterParser.getSelling(name).subSequence(0, 1).toString();
                data.put("letter", letter);
                fillDatas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fillDatas;
    }

    /**
     * 根据输入的值过滤数据并按a-z排序
     * @param filterStr 过滤关键字
     */
    private void filterData(String filterStr) {
        // An empty filter selects SourceDateList itself. Otherwise a brand is kept if its
        // NODE_TEXT contains the filter or its spelling starts with it; for example, filter "ab"
        // keeps a name spelled "abc".
        List<JSONObject> filterDateList = new ArrayList<JSONObject>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (JSONObject data : SourceDateList) {
                String name = null;
                try {
                    name = data.getString("NODE_TEXT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name)
                        .startsWith(filterStr.toString())) {
                    filterDateList.add(data);
                }
            }
        }
        // 根据a-z进行排序需要
        Collections.sort(filterDateList, pinyinComparator);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int poistion, long id) {
        // The clicked position indexes SourceDateList directly, which relies on the adapter
        // showing that list in the same order.
        Intent intent = new Intent();
        try {

            String carId = SourceDateList.get(poistion).getString("CAR_ID");
            String carName = SourceDateList.get(poistion).getString("NODE_TEXT");
            String strLogoUrl = SourceDateList.get(poistion).getString("PATH");
            intent.putExtra("CAR_ID", carId);
            intent.putExtra("carName", carName);
            intent.putExtra("strLogoUrl", strLogoUrl);

            intent.setClass(this, TrademarkToLevel.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.pull_down_out);
            Log.e("", carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
