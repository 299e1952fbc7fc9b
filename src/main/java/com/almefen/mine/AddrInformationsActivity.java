/*
 * Collects a delivery contact (name, title, phone) and an address, either blank for a new record
 * or prefilled from Intent extras when editing, and sends it as a "customAddrUpdate" request built
 * by QsNetUtil.addAddrBody. Tapping rl_add starts the region chooser chain. The last screen of
 * that chain stores the pick as a JSON string in DataConfig, sets MyApplication.addr_select and
 * pops back here, and onResume then loads it. mJsobjPCAId, mCode and mLocationParse hold the
 * region and are shared by onResume, initView, add() and edit(). Saving checks the fields in a
 * fixed order and toasts the first failure. A server code of 0 closes the screen.
 */
package com.almefen.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.net.responseBean.ResponseAddress;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.ui.ParentActivity;
import com.almefen.util.AbStrUtil;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.util.paramss;

import org.json.JSONObject;

public class AddrInformationsActivity extends ParentActivity implements View.OnClickListener {
    /**
     * Keys for the extras initView reads when editing, where it reads them as the same literal
     * strings. The value under ADDR_NAME goes into addr_id, and onClick later passes it to edit()
     * as the record's identifier.
     */
    public static final String IS_EDIT_ADDR = "is_edit_addr";// 是否为编辑地址
    public static final String ADDR_NAME = "ADDR_NAME";// 地址信息
    public static final String ADDR_CONTACT = "ADDR_CONTACT";// 联系人
    public static final String ADDR_SEX = "ADDR_SEX";// 联系人性别
    public static final String ADDR_PHONE = "ADDR_PHONE";// 联系电话
    public static final String ADDR_ADDR = "ADDR_ADDR";// 地址
    public static final String ADDR_ADDRDETAIL = "ADDR_ADDRDETAIL";// 详细地址

    public static final String ADDR_PROVINC_CODE = "ADDR_PROVINCE";// 省份代码
    public static final String ADDR_CITY_CODE = "ADDR_CITY";// 城市代码
    public static final String ADDR_COUNTY_CODE = "ADDR_COUNTY";// 县区代码

    private EditText name;
    private EditText phone;
    private EditText addrDetail;
    private TextView title_middle;
    private RadioButton rb_men;
    private RadioButton rb_women;
    private TextView tvAddr;
    private TextView tvAddr2;// 地址2
    private TextView tvAddr3;// 地址3
    private TextView addrDetail2;// 详细收货地址
    private TextView addrDetail3;// 详细收货地址
    private RadioGroup rg_group;

    private RelativeLayout rl_add;

    /**
     * Stays empty for a new address. add() still passes it to addAddrBody together with the edit
     * flag.
     */
    private String addr_id = "";
    /**
     * Taken from the "is_edit_addr" extra, with false when it is absent. It chooses between edit()
     * and add() in onClick and is also passed into the request body.
     */
    private boolean edit;
    /**
     * Starts as "先生" to match rb_men. It is only ever set to one of the two literals, so the
     * non-empty sex check in add() and edit() always passes.
     */
    private String sex = "先生";
    private Context mContext;// 上下文
    private Dialog loading;////加载dialog
    private DataConfig dConfig;// 配置文件
    /**
     * Set either by onResume after a region pick or by initView from the edited address's JSON.
     * onClick does not call add() while it is null, so a new address cannot be saved before a
     * region is chosen.
     */
    private paramss mLocationParse;
    private String mProvince, mCity, mArea;
    private JSONObject mJsobjPCAId;// 所选省市区信息
    private InputMethodManager manager;
    /**
     * The region as a JSON string. In edit mode it comes from the "code" extra, and onResume
     * replaces it with the stored pick. edit() sends this value.
     */
    private String mCode;
    private String mProvinceId, mCityId, mAreaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_informations);
        initView();
        // Fetched after initView. dispatchTouchEvent dereferences it on every touch that arrives
        // while a view has focus.
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 键盘自动隐藏
        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Passing the event on keeps ordinary clicks and text input working after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (MyApplication.addr_select) {
                // The flag is cleared before the stored pick is used, so each pick is applied
                // once, even if onResume runs again later.
                MyApplication.addr_select = false;
                if (dConfig.getCityAddr() != null) {
                    // Keeps the whole stored object so add() can send it; add() needs this to be
                    // non-null, and it is only set on this path. edit() sends mCode, so a new pick
                    // replaces the edited address's codes there too.
                    mJsobjPCAId = new JSONObject(dConfig.getCityAddr());
                    mCode = mJsobjPCAId.toString();
                    // optString with "" turns missing keys into empty text instead of an
                    // exception.
                    mProvince = mJsobjPCAId.optString("PROVINCE", "");
                    mCity = mJsobjPCAId.optString("CITY", "");
                    mArea = mJsobjPCAId.optString("AREA", "");
                    mLocationParse = new paramss(mProvince, mCity, mArea);
                    // The joined text is only for display. The separate parts reach the request
                    // through mLocationParse.
                    tvAddr.setText(mProvince + "\r" + mCity + "\r" + mArea);
                    tvAddr2.setVisibility(View.GONE);
                    tvAddr3.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the loading dialog and DataConfig before any listener or onResume can use them. It
     * also pushes this activity onto ScreenManager, which lets the area screen's
     * popAllActivityExceptOne return here.
     */
    private void initView() {
        mContext = this;
        loading = DialogUtil.showLoadingDialog(this);// 初始化加载进度条
        dConfig = new DataConfig(mContext);
        // 将activity添加到管理栈中
        ScreenManager.getScreenManager().pushActivity(AddrInformationsActivity.this);

        // 获得标题view()
        title_middle = (TextView) findViewById(R.id.title_middle);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);

        this.tvAddr = (TextView) findViewById(R.id.choose_addr);
        this.tvAddr2 = (TextView) findViewById(R.id.choose_addr2);
        this.tvAddr3 = (TextView) findViewById(R.id.choose_addr3);
        this.addrDetail2 = (TextView) findViewById(R.id.addr_detail2);
        this.addrDetail3 = (TextView) findViewById(R.id.addr_detail3);
        this.name = (EditText) findViewById(R.id.name);
        this.phone = (EditText) findViewById(R.id.phone_number);
        this.addrDetail = (EditText) findViewById(R.id.addr_detail);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rb_men = (RadioButton) findViewById(R.id.rb_men);
        rb_women = (RadioButton) findViewById(R.id.rb_women);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_add.setOnClickListener(this);
        final Intent intent = getIntent();
        edit = intent.getBooleanExtra("is_edit_addr", false);
        // Prefills the phone with the stored customer id. In edit mode the passed phone overwrites
        // it further down.
        phone.setText(dConfig.getCustId());
        addrDetail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (edit) {// 若是编辑地址，则接受传入的地址信息
            // The record identifier arrives under the ADDR_NAME key and is kept for edit().
            addr_id = intent.getStringExtra("ADDR_NAME");
            String sContact = intent.getStringExtra("ADDR_CONTACT");
            String sSex = intent.getStringExtra("ADDR_SEX");
            String sPhone = intent.getStringExtra("ADDR_PHONE");
            String sAddr = intent.getStringExtra("ADDR_ADDR");
            String sAddr_detail = intent.getStringExtra("ADDR_ADDRDETAIL");
            // Expected to hold the whole address as JSON with PROVINCE, CITY and COUNTY fields,
            // because Gson parses it below.
            mCode = intent.getStringExtra("code");

            name.setText(sContact);

            // Any other value, null included, checks rb_women and sets sex to "女士".
            if ("先生".equals(sSex)) {
                rb_men.setChecked(true);
            } else {
                rb_women.setChecked(true);
                // 此时性别监听尚未设置，需同步性别
                sex = "女士";
            }
            phone.setText(sPhone);
            tvAddr.setText(sAddr);
            addrDetail.setText(sAddr_detail);
            tvAddr2.setVisibility(View.GONE);
            tvAddr3.setVisibility(View.GONE);
            addrDetail2.setVisibility(View.GONE);
            addrDetail3.setVisibility(View.GONE);
            // The province, city and county are read apart from the address's own JSON (the "code"
            // extra), as the joined text has no fixed split.
            ResponseAddress editedAddr = new Gson().fromJson(mCode, ResponseAddress.class);
            String province = editedAddr.getPROVINCE();
            String city = editedAddr.getCITY();
            String country = editedAddr.getCOUNTY();
            // Built from the record itself, so an edited address can be saved without picking the
            // region again.
            mLocationParse = new paramss(province, city, country);
            Log.d("sAddrsAddr", province + "==========" + city + "++++++++" + country);
        }

        // Registered after the prefill above, which is why the edit branch sets sex by hand.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_men:
                        sex = "先生";
                        break;
                    case R.id.rb_women:
                        sex = "女士";
                        break;
                }
            }
        });
    }

    /**
     * 保存地址请求的回调
     */
    AbSoapListener addAbSoapListener = new AbSoapListener() {
        @Override
        public void onSuccess(int statusCode, String content) {

            Log.e("returnData++++++++++++." + statusCode + "+++", content);
            try {
                JSONObject jsobjResults = new JSONObject(content);

                loading.dismiss();
                // A reply without a "code" field reads as 123, so it goes down the message branch
                // rather than closing the screen.
                int code = jsobjResults.optInt("code", 123);
                //成功
                if (code == 0) {
                    finish();
                } else {
                    // With no "message" field, an empty toast is shown.
                    String codeMsg = jsobjResults.optString("message", "");
                    AbToastUtil.showToast(AddrInformationsActivity.this, codeMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onTokenFail() {

            Intent intent = new Intent();
            intent.setClass(AddrInformationsActivity.this, LoginActivity.class);
            AbToastUtil.showToast(AddrInformationsActivity.this, "令牌失效，请重新登录");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {

            loading.dismiss();
        }

        @Override
        public void onStart() {
            loading.show();
        }

        @Override
        public void onFinish() {
            loading.dismiss();
        }
    };
    /**
     * 修改地址请求的回调
     */
    AbSoapListener modifyAbSoapListener = new AbSoapListener() {
        @Override
        public void onSuccess(int statusCode, String content) {
            Log.e("returnData+++++++++++++++", content);

        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {

            loading.dismiss();
        }

        @Override
        public void onTokenFail() {

            Intent intent = new Intent();
            intent.setClass(AddrInformationsActivity.this, LoginActivity.class);
            AbToastUtil.showToast(AddrInformationsActivity.this, "令牌失效，请重新登录");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        @Override
        public void onStart() {
            loading.show();
        }

        @Override
        public void onFinish() {
            loading.dismiss();
        }
    };

    /**
     * 新增
     */
    private void add() {

        if (!StringUtils.isEmpty(name.getText().toString())) {
            if (!StringUtils.isEmpty(sex)) {
                if (!StringUtils.isEmpty(phone.getText().toString()) && AbStrUtil.isMobileNo(phone.getText().toString())) {
                    if (TextUtils.isEmpty(tvAddr.getText().toString())) {
                        AbToastUtil.showToast(this, "请选择所在地区");
                        return;
                    } else if (TextUtils.isEmpty(addrDetail.getText().toString())) {
                        AbToastUtil.showToast(this, "请输入详细地址信息");
                        return;
                    }
                    // Sends the stored pick from mJsobjPCAId as the code argument, and the
                    // province, city and county from mLocationParse as separate fields.
                    String sBody = QsNetUtil.addAddrBody(this, edit, addr_id, mJsobjPCAId.toString(), addrDetail.getText().toString(),
                            mLocationParse.getProvince(), mLocationParse.getCity(), mLocationParse.getCountry(), name.getText().toString(), phone.getText().toString(), sex);
                    // The same request name is used for adding and editing. The edit flag and id
                    // inside the body tell them apart.
                    QsNetUtil.requestDate(this, "customAddrUpdate", sBody, addAbSoapListener);

                } else {
                    AbToastUtil.showToast(this, "请输入正确的手机号");
                }

            } else {
                AbToastUtil.showToast(this, "选择性别");
            }

        } else {
            AbToastUtil.showToast(this, "请输入姓名");
        }

    }

    /**
     * 编辑
     */
    private void edit(String addr_name) {

        if (!StringUtils.isEmpty(name.getText().toString())) {
            if (!StringUtils.isEmpty(sex)) {
                if (!StringUtils.isEmpty(phone.getText().toString()) && AbStrUtil.isMobileNo(phone.getText().toString())) {

                    if (TextUtils.isEmpty(tvAddr.getText().toString())) {
                        AbToastUtil.showToast(this, "请选择所在地区");
                        return;
                    } else if (TextUtils.isEmpty(addrDetail.getText().toString())) {
                        AbToastUtil.showToast(this, "请输入详细地址信息");
                        return;
                    }

                    String sBody = QsNetUtil.addAddrBody(this, edit, addr_name, mCode, addrDetail.getText().toString(),
                            mLocationParse.getProvince(), mLocationParse.getCity(), mLocationParse.getCountry(), name.getText().toString(), phone.getText().toString(), sex);
                    QsNetUtil.requestDate(this, "customAddrUpdate", sBody, addAbSoapListener);
                } else {
                    AbToastUtil.showToast(this, "请输入正确的手机号");
                }

            } else {
                AbToastUtil.showToast(this, "选择性别");
            }

        } else {
            AbToastUtil.showToast(this, "请输入姓名");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 返回

                finish();
                break;
            case R.id.rl_add:// 地址选择栏

                // The chosen region comes back through DataConfig and MyApplication.addr_select in
                // onResume. The area screen stores it there and pops the stack back to this
                // activity.
                startActivityForResult(new Intent(this, ChooseAddrActivity.class), 1);
                break;

            case R.id.save:// 保存
                if (edit) {
                    edit(addr_id);
                }
                //新增
                else if (!edit && mLocationParse != null) {
                    add();
                }

                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            data.getExtras().getString("addr", "55555");
            tvAddr.setText(mLocationParse.toString() + "");
            tvAddr2.setVisibility(View.GONE);
            tvAddr3.setVisibility(View.GONE);
        }
    }

}
