/*
 * Shows a searchable, alphabetically indexed list of car brands and opens TrademarkToLevel for the
 * chosen one. On start, a SOAP "appCarTree" request with LEVEL "1" fetches the brands. Each brand
 * is tagged with a pinyin sort letter, sorted with PinyinComparator, kept in SourceDateList and
 * shown in a list whose header is a separate grid. The sidebar jumps to a letter's first row, and
 * the search box rebuilds the shown list from SourceDateList on every keystroke. Tapping a list
 * row or a header grid item passes CAR_ID, carName and strLogoUrl to the next screen.
 */
package com.almefen.ui.carport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.almefen.adapter.carwash.SelectTrademarkHeaderAdapter;
import com.almefen.listview.CharacterParser;
import com.almefen.listview.PinyinComparator;
import com.almefen.listview.SideBar;
import com.almefen.ui.ParentActivity;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择品牌Activity
 *
 */

public class SelectTrademarkActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText filter_edit;
    private ListView lv_trademark_list;
    private SelectTrademarkHeaderAdapter adapter;
    private SelectTrademarkAdapter selectTrademarkAdapter;
    /**
     * Null until the first successful load, then the full sorted brand list. filterData always
     * filters from this list, never from the shown one.
     */
    private List<JSONObject> SourceDateList;
    private CharacterParser characterParser;
    private int code;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    private LayoutInflater inflater;
    private Context context;
    private LinearLayout network_timeout_layout;
    private Button btn_reload;
    private View headerView;
    private Dialog loadingDialog;// 加载进度对话框
    private GridView gv_hadder;
    AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trademark_select);
        context = this;
        // 添加Activity到堆栈
        ScreenManager.getScreenManager().pushActivity(this);
        // Order matters: initTitle creates headerView and gv_hadder, which initViews attaches to
        // the list and wires up. getTradeList runs last because its callbacks use the dialog,
        // adapter and list view that initViews creates.
        initTitle();
        initViews();
        getTradeList();

    }

    /**
     * 初始化标题
     */
    private void initTitle() {

        findViewById(R.id.title_left).setOnClickListener(this);


        // The header grid is inflated here but only attached to the list later, in initViews.
        inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.car_header, null);
        adapter = new SelectTrademarkHeaderAdapter(context);
        gv_hadder = (GridView) headerView.findViewById(R.id.gv_hadder);
        gv_hadder.setAdapter(adapter);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left:// 返回键
                finish();
                break;
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Created before getTradeList so its onStart callback has a dialog to show.
        loadingDialog = DialogUtil.showLoadingDialog(this);
        selectTrademarkAdapter = new SelectTrademarkAdapter(this);

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // While the sidebar is touched, the current letter is shown in the dialog TextView.
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            int position = selectTrademarkAdapter.getPositionForSection(s.charAt(0));
            // -1 means no brand has that letter, so the list stays put; a first match at data
            // index 3, with one header, selects list row 4.
            if (position != -1) {
            // 列表前有表头, 数据的位置要加上表头数
            lv_trademark_list.setSelection(position + lv_trademark_list.getHeaderViewsCount());
            }

        }
        });
        lv_trademark_list = (ListView) findViewById(R.id.lv_trademark_list);
        filter_edit = (EditText) findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        filter_edit.addTextChangedListener(new TextWatcher() {

        // Every text change reruns filterData on the whole current text; the other two callbacks
        // do nothing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
            filterData(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        });
        lv_trademark_list.setOnItemClickListener(this);

        network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reload hides the timeout layout and repeats the full brand request, which shows the
            // loading dialog again.
            network_timeout_layout.setVisibility(View.GONE);
            getTradeList();
        }
        });
        // The header is added before the adapter is set in onSuccess, which older ListView
        // versions require.
        lv_trademark_list.addHeaderView(headerView);
        gv_hadder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header grid items use optString, so a missing field is passed on as an empty
                // string rather than stopping the tap.
                JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                String carId = obj.optString("CAR_ID");
                String carName = obj.optString("NODE_TEXT");
                String strLogoUrl = obj.optString("PATH");
                intent.putExtra("CAR_ID", carId);
                intent.putExtra("carName", carName);
                intent.putExtra("strLogoUrl", strLogoUrl);
            intent.setClass(SelectTrademarkActivity.this, TrademarkToLevel.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * 获取品牌列表的数据
     */
    private void getTradeList() {
        // Requests the brand tree with an empty CAR_ID and LEVEL "1". A JSONException here is only
        // logged, and the request still goes out with whatever was put.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("CAR_ID", "");
            mJsonObject.put("LEVEL", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "appCarTree");
        params.put("arg1", mJsonObject.toString());
        // 设置不使用DotNet
        mAbSoapUtil.setDotNet(false);
        // 发出请求
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
            // 获取网络数据成功时的处理
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("returnData+++++++++++++++", content);
                try {
                    JSONObject returnInfo = new JSONObject(content);
                    int returnCode = returnInfo.getInt("code");
                    // "details" is read before the code is checked, so a response without it
                    // throws, is logged, and leaves the list unchanged.
                    JSONArray array = returnInfo.getJSONArray("details");
                    // Only code 0 fills the list. Any other code changes nothing on screen, and
                    // onFinish still closes the dialog.
                    if (returnCode == 0) {
                        loadingDialog.dismiss();
                        SourceDateList = filledData(array, code);
                        // 根据a-z进行排序源数据
                        Collections.sort(SourceDateList, pinyinComparator);
                        selectTrademarkAdapter.setDatas(SourceDateList);
                        // Each successful load sets the adapter again, replacing whatever list was
                        // shown.
                        lv_trademark_list.setAdapter(selectTrademarkAdapter);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // 网络不通时的处理
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                loadingDialog.dismiss();
                // A connection exception shows the timeout layout with its reload button; any
                // other failure hides that layout and toasts the content string.
                if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
                    network_timeout_layout.setVisibility(View.VISIBLE);
                } else {
                    network_timeout_layout.setVisibility(View.GONE);
                    AbToastUtil.showToast(SelectTrademarkActivity.this, content);
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
                // 显示进度框
                loadingDialog.show();
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 为数据填充首字母
     *
     * @param array
     * @param code
     * @return
     */
    private List<JSONObject> filledData(JSONArray array, int code) {

        // Returns the same JSONObjects, each given a "letter" field. If a JSONException occurs
        // partway, the objects gathered so far are returned.
        List<JSONObject> mSortList = null;
        try {
            mSortList = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each brand's sort letter is the first pinyin character of PY_HEAD, stored back
                // into the object as "letter" for the comparator and sidebar. An empty
                // PY_HEAD makes subSequence throw.
                String name = object.getString("PY_HEAD");
                // 汉字转换成拼音

                String pinyin = characterParser.getSelling(name);

                // A brand whose getSelling result is "bao" gets the letter "b".
                String sortString = ((CharSequence) pinyin).subSequence(0, 1).toString();
                object.put("letter", sortString);
                mSortList.add(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSortList;
    }

    /**
     * 过滤器
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Typing before the first successful load does nothing.
        if (SourceDateList == null) {
            return;
        }
        List<JSONObject> filterDateList = new ArrayList<JSONObject>();

        // An empty filter shows the full source list again; otherwise a row is kept if its brand
        // name contains the filter text, or the name's pinyin starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the SourceDateList object itself, so the sort below reorders
            // the source list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (JSONObject object : SourceDateList) {
                String name = null;
                try {
                    name = object.getString("NODE_TEXT");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // indexOf makes the name match case-sensitive; for example, the filter "ba" keeps
                // a brand whose getSelling name starts with "ba" even if its characters do not
                // contain "ba".
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(object);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // updateListView is used here rather than setAdapter, so the list keeps its adapter and
        // header.
        selectTrademarkAdapter.updateListView(filterDateList);
    }

    /**
     * listView的点击事件
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int poistion, final long id) {
        // With a header attached, the ListView's adapter is a header-wrapping adapter, so position
        // counts the header and getItem maps it to the right brand.
        JSONObject obj = (JSONObject) parent.getAdapter().getItem(poistion);
        Intent intent = new Intent();
        try {
            // getString throws on a missing field, so such a row only logs the exception and does
            // not navigate, unlike the header grid's optString path.
            String carId = obj.getString("CAR_ID");
            String carName = obj.getString("NODE_TEXT");
            String strLogoUrl = obj.getString("PATH");
            intent.putExtra("CAR_ID", carId);
            intent.putExtra("carName", carName);
            intent.putExtra("strLogoUrl", strLogoUrl);
            intent.setClass(SelectTrademarkActivity.this, TrademarkToLevel.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            Log.e("", carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
