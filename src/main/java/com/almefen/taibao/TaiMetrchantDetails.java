/*
 * Shows one maintenance merchant's details and lets the user favourite it, call it, view its
 * pictures, open a route to it and place a maintenance order. onCreate binds views and intent
 * extras in initView, then getMerchantDetail posts an appProvInfo SOAP request whose success fills
 * the header and builds three tab fragments from the returned details. Product choices reach the
 * activity as a JSON string through TransferInfo, which sums prices into mFPrepayTotal and
 * mFVisitPrice and records the product ids that createOrder later sends. The favourite and order
 * requests share mAbSoapUtil, the loading dialog and the isCollection flag, and a response code of
 * 100 sends the user to the login screen.
 */
package com.almefen.taibao;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.pellevel.PellevelTools;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.EvaluateListAdapter;
import com.almefen.adapter.carwash.FragmentTabAdapter;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.ui.EvaluateListFragment;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ServiceListFragment;
import com.almefen.ui.SubscribeUpkeepActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述：保养服务下的商户详情
 */

public class TaiMetrchantDetails extends FragmentActivity implements View.OnClickListener {
    /** 顶部内容*/
    private TextView merchant_name, address_cp, srv_time, sold_total, review_poiint, total_price, cost_price, img_count;
    /**商户图片*/
    private ImageView merchant_logo;
    /**
     * dialogInfo is the loading spinner shown in each request's onStart; dialogTip is kept in a
     * field so the buy-now confirmation callback can dismiss the dialog it belongs to.
     */
    private Dialog dialogInfo, dialogTip;
    /**滚动到底部*/
    private ScrollView sc_view;
    private Context mContext;
    /**进来时的intent*/
    Bundle bData;
    /**
     * Values read from the launching intent in initView; mStrSid is the merchant id sent as ID or
     * PROV_SID in every request.
     */
    private String mStrSid, mStrMa, mStrTaskId, mStrCarId, mStrCarUuid, mStrCarType, mStrCarYear, mStrCarMonth;
    /**
     * mStrPduSid holds the joined product ids built by TransferInfo, mStrTel gates the call
     * button, and mPromiseType is read from PROV_PROMISE in the detail response.
     */
    private String mPuuid, mStrPduSid, mBookCode, mStrTel, strPduSid, mStrLogoId, mPromiseType;
    private String PDU_SID;
    /**
     * Created during field initialisation with this activity as its argument, before onCreate
     * runs; every request in the class goes through this one object.
     */
    AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
    /**
     * The details object from the last successful appProvInfo response; loadFragmentData
     * serialises it, so it must be set before that call.
     */
    private JSONObject detailJsonObject;
    private DataConfig dConfig;
    private RatingBar grade_rb;
    private String reviewCount;
    /**
     * mJArrayMa is the product array most recently passed to TransferInfo; mImgsArray is the IMGS
     * array from the detail response.
     */
    private JSONArray mJArrayMa, mImgsArray;
    /**
     * Full-size picture URLs collected from IMGS; the merchant logo opens the picture viewer only
     * when this list has entries.
     */
    private ArrayList<String> imageUrlHD = new ArrayList<String>();
    /**立即购买，收藏，整个box*/
    private TextView buy_now;
    private ImageView collection_iv;
    private RadioGroup rp_gather;
    private RadioButton rb_details, rb_evaluate;
    EvaluateListAdapter evaluateListAdapter;
    /**没有网络，服务器问题*/
    private LinearLayout no_data_hint_layout, network_timeout_layout;
    private TextView tv_hint_text;
    private Button btn_reload;
    private ImageView iv_hint_image;
    /**内容页面*/
    private String intentJsonobject;

    /**
     * Tapping this row opens route planning with the intent's raw jsonobject extra.
     */
    LinearLayout ll_address;

    /**
     * Callback carrying a single string; nothing in this class calls it.
     */
    public interface MyOnClickListener {
        void onClick(String str);
    }

    /**
     * Filled by loadFragmentData with the product, review and service tabs, in the same order
     * FragmentTabAdapter receives them.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Running sum of PREPAY_TOTAL over the selected products; createOrder sends it as both
     * ORDER_FEE and PAYED_FEE.
     */
    Float mFPrepayTotal = 0.0f;
    /**
     * Running sum of VSTPRC_TOTAL, shown struck through as the original price.
     */
    Float mFVisitPrice = 0.0f;
    /**
     * Number of entries in the last product array, set even if TransferInfo stops early.
     */
    int mProductCount = 0;
    /**
     * True once the server reports or confirms a favourite; the favourite icon's click uses it to
     * choose between the add and remove requests.
     */
    private boolean isCollection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before getMerchantDetail, because the request reads dConfig, mStrSid
        // and dialogInfo, and its callbacks write to the views that initView binds.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tai_merchant_details);

        initView();
        getMerchantDetail();
    }

    /**
     * TransferInfo only adds onto these totals, so they must be cleared before a new product list
     * is passed in, or the old prices would be counted twice.
     */
    public void resetTotal() {
        mFPrepayTotal = 0.0f;
        mFVisitPrice = 0.0f;
    }

    /**
     * Parses a JSON array of selected products, adds each PREPAY_TOTAL and optional VSTPRC_TOTAL
     * to the running totals, shows both prices and stores the joined PDU_SID values for the order.
     * For example, entries with PREPAY_TOTAL "120" and "80.5" and one VSTPRC_TOTAL of "150" give
     * mFPrepayTotal 200.5 and mFVisitPrice 150.0.
     */
    public void TransferInfo(String info) {
        try {
            mJArrayMa = new JSONArray(info);
            List<String> mListTemp = new ArrayList<String>();
            // The count is recorded before validation, so it reflects the array length even when
            // an entry without PDU_SID stops the loop.
            mProductCount = mJArrayMa.length();
            for (int i = 0; i < mJArrayMa.length(); i++) {
                // An entry without PDU_SID ends the method at once: totals already added stay
                // added, the price labels and mStrPduSid are not updated, and the log line below
                // is skipped.
                if (!mJArrayMa.getJSONObject(i).has("PDU_SID"))
                    return;
                String strPrepayTotal = mJArrayMa.getJSONObject(i).getString("PREPAY_TOTAL");
                // Float.parseFloat throws NumberFormatException on a non-numeric price, and the
                // handler below catches only JSONException.
                Float fPrepayTotal = Float.parseFloat(strPrepayTotal);
                mFPrepayTotal += fPrepayTotal;

                String strPuuid = mJArrayMa.getJSONObject(i).getString("PDU_SID");
                mListTemp.add(strPuuid);

                // VSTPRC_TOTAL is optional, so an entry without it adds its prepay price to the
                // current price but nothing to the original price.
                if (mJArrayMa.getJSONObject(i).has("VSTPRC_TOTAL")) {
                    String strVisitPrice = mJArrayMa.getJSONObject(i).getString("VSTPRC_TOTAL");
                    Float fVisitPrice = Float.parseFloat(strVisitPrice);
                    mFVisitPrice += fVisitPrice;
                }

            }
            /** 现价 */
            total_price.setText("￥" + Utils.subZeroAndDot(String.valueOf(mFPrepayTotal)));
            /** 原价 */
            cost_price.setText("￥" + Utils.subZeroAndDot(String.valueOf(mFVisitPrice)));
            // The original price is drawn struck through, next to the current price.
            cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The ids are kept in selection order, and createOrder sends the joined string as
            // PDU_UUID.
            mStrPduSid = Utils.listToString(mListTemp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("+++++productInfo+++++++", info);
    }

    /**
     * Closes the screen with the slide-out animation also used by the title bar's back button.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                isHandled = true;
                break;
        }
        // The back key is always reported as handled, so the default back handling does not run
        // after goBack.
        return isHandled || super.onKeyUp(keyCode, event);
    }

    /**
     * @描述：初始化对象
     * 
     * @返回：void
     */
    private void initView() {
        mContext = TaiMetrchantDetails.this;
        // Registers this activity with ScreenManager's activity stack.
        ScreenManager.getScreenManager().pushActivity(this);
        dConfig = new DataConfig(mContext);
        grade_rb = (RatingBar) findViewById(R.id.grade_rb);
        rb_details = (RadioButton) findViewById(R.id.rb_details);
        rb_evaluate = (RadioButton) findViewById(R.id.rb_evaluate);

        sc_view = (ScrollView) findViewById(R.id.sc_view);
        buy_now = (TextView) findViewById(R.id.buy_now);
        total_price = (TextView) findViewById(R.id.total_price);
        cost_price = (TextView) findViewById(R.id.cost_price);
        img_count = (TextView) findViewById(R.id.img_count);
        buy_now.setOnClickListener(this);

        address_cp = (TextView) findViewById(R.id.address_cp);
        srv_time = (TextView) findViewById(R.id.srv_time);
        review_poiint = (TextView) findViewById(R.id.review_poiint);
        sold_total = (TextView) findViewById(R.id.sold_total);
        merchant_name = (TextView) findViewById(R.id.merchant_name);
        merchant_logo = (ImageView) findViewById(R.id.merchant_logo);
        merchant_logo.setOnClickListener(this);
        // The logo is made focusable and given focus as soon as the views are bound.
        merchant_logo.setFocusable(true);
        merchant_logo.setFocusableInTouchMode(true);
        merchant_logo.requestFocus();
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        // 打电话
        findViewById(R.id.call_merchant).setOnClickListener(this);
        collection_iv = (ImageView) findViewById(R.id.collection_iv);
        collection_iv.setOnClickListener(this);

        evaluateListAdapter = new EvaluateListAdapter(mContext);

        findViewById(R.id.title_left).setOnClickListener(this);
        ll_address.setOnClickListener(this);

        // DialogUtil supplies the dialog here; the request callbacks show and dismiss it.
        dialogInfo = DialogUtil.showLoadingDialog(mContext);

        bData = getIntent().getExtras();// 获取bundle对象
        // Without extras, every one of these fields stays null, and getMerchantDetail then sends a
        // null ID.
        if (bData != null) {
            intentJsonobject = bData.getString("jsonobject");
            mStrSid = bData.getString("SID");
            mStrMa = bData.getString("mTby_pdu_ma");
            mStrCarId = bData.getString("mStrCarId");
            mStrCarUuid = bData.getString("mStrCarUuid");
            mStrCarType = bData.getString("mCarType");
            PDU_SID = bData.getString("PDU_SID");
        }

        no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
        iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        // 重新加载
        btn_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                no_data_hint_layout.setVisibility(View.GONE);
                network_timeout_layout.setVisibility(View.GONE);
                getMerchantDetail();
            }
        });
        rp_gather = (RadioGroup) findViewById(R.id.rp_gather);
    }

    /**
     * @描述：加载RadioGroup内部的Fragment
     * 
     * @返回：void
     */
    private void loadFragmentData() {

        // The same bundle that carried the intent extras is passed to the tabs, with the merchant
        // details added under the JsonObject key.
        if (bData == null) {
            bData = new Bundle();
        }
        bData.putString("JsonObject", detailJsonObject.toString());
        fragments.add(new ProductFragment());
        fragments.add(new EvaluateListFragment());
        fragments.add(new ServiceListFragment());
        // FragmentTabAdapter gets the fragments, the tab_content container and the radio group
        // together, so the fragments are switched as the radio buttons change.
        new FragmentTabAdapter(this, fragments, R.id.tab_content, rp_gather, bData);
    }

    /**
     * @描述：商户详情
     * 
     * @返回：void
     */
    private void getMerchantDetail() {
        // Builds the appProvInfo request: CUST_ID is Constants.CUST_ID when the stored customer id
        // is non-empty and an empty string otherwise, plus the merchant ID and TYPE baoyang.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!StringUtils.isEmpty(dConfig.getCustId())) {
                jsonObject.put("CUST_ID", Constants.CUST_ID);// 对应的cust_id
            }
            else {
                jsonObject.put("CUST_ID", "");
            }
            jsonObject.put("ID", mStrSid);
            jsonObject.put("TYPE", "baoyang");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        AbSoapParams mRequest = new AbSoapParams();

        mRequest.put("arg0", "appProvInfo");
        mRequest.put("arg1", jsonObject.toString());
        // Because mAbSoapUtil is shared by every request, each one sets the non-.NET mode itself
        // before calling.
        mAbSoapUtil.setDotNet(false);
        Log.d("arg1+++++++++++", jsonObject.toString().toString());
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", mRequest, new AbSoapListener() {

            @Override
            public void onSuccess(int statusCode, String returnData) {
                Log.e("returnData+++++++++++++++", returnData);
                try {
                    JSONObject returnObject = new JSONObject(returnData);
                    int returnCode = returnObject.getInt("code");
                    // Only code 0 fills the screen; any other code leaves the header empty, and
                    // onFinish just closes the dialog.
                    if (returnCode == 0) {
                        dialogInfo.dismiss();
                        JSONObject details = returnObject.getJSONObject("details");
                        detailJsonObject = details;
                        // getString throws JSONException for a missing key, so one absent field
                        // skips the rest of this block, including loadFragmentData, and the tabs
                        // are never built.
                        String strReviewPoint = details.getString("REVIEW_POINT");
                        String strAdd = details.getString("ADDR");
                        String strProvName = details.getString("PROV_NAME_SUM");
                        String SrvTime = details.getString("SRV_TIME");
                        String strSoldTotal = details.getString("SOLD_TOTAL");
                        mPromiseType = details.getString("PROV_PROMISE");
                        review_poiint.setText(strReviewPoint + "分");
                        mStrTel = details.getString("TEL");

                        String strIsFav = details.getString("IS_FAV");
                        // Only the exact string yes marks the merchant as a favourite; any other
                        // value leaves the hollow icon and isCollection false.
                        if ("yes".equals(strIsFav)) {
                            collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.rating_bar_bac));
                            isCollection = true;
                        }
                        reviewCount = details.getString("REVIEW_COUNT");
                        // An empty, non-numeric or zero REVIEW_COUNT leaves the tab its layout text.
                        try {
                            if (Integer.parseInt(reviewCount) > 0) {
                                rb_evaluate.setText("评论(" + reviewCount + ")");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // 获取商户图片路径
                        String ImgUri = details.getString("PATH");
                        // 获取商户图片数目
                        String strImagesCount = details.getString("IMG_COUNT");
                        /** 获取图片地址 */
                        mImgsArray = details.getJSONArray("IMGS");
                        // Each IMGS entry adds its IMG field, or an empty string if that field is
                        // missing, to the full-size URL list.
                        if (mImgsArray != null && mImgsArray.length() != 0)
                            for (int m = 0; m < mImgsArray.length(); m++) {
                                /** 加载高清图 */
                                imageUrlHD.add(mImgsArray.optJSONObject(m).optString("IMG", ""));
                            }
                        // An empty REVIEW_POINT leaves the text and stars as set above; a
                        // non-numeric one sets the text but not the rating bar.
                        if (!StringUtils.isEmpty(strReviewPoint)) {
                            review_poiint.setText(strReviewPoint + "分");
                            try {
                                grade_rb.setRating(Float.parseFloat(strReviewPoint));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        img_count.setText(strImagesCount + "张");
                        merchant_name.setText(strProvName);
                        sold_total.setText("成交：" + strSoldTotal + "单");
                        address_cp.setText(strAdd);
                        // A carriage return separates the label from the opening hours.
                        srv_time.setText("营业时间\r" + SrvTime);
                        // PellevelTools loads the logo from PATH into the logo view, with
                        // loading_empty_square as its placeholder drawable.
                        PellevelTools.setImageView(ImgUri, merchant_logo, R.drawable.loading_empty_square);
                        // Called last, once detailJsonObject holds the response, since the
                        // fragments get their data from its string form.
                        loadFragmentData();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

                Log.e("ErrorreturnData+++++++++++++++", content);
                // Only a connection exception shows the timeout layout with its reload button; any
                // other failure shows its content in a toast.
                if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
                    dialogInfo.dismiss();
                    no_data_hint_layout.setVisibility(View.GONE);
                    network_timeout_layout.setVisibility(View.VISIBLE);
                }
                else {
                    no_data_hint_layout.setVisibility(View.GONE);
                    network_timeout_layout.setVisibility(View.GONE);
                    AbToastUtil.showToast(mContext, content);
                }

            }

            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onFinish() {
                dialogInfo.dismiss();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.merchant_detail, menu);
        // Returning true makes the inflated merchant_detail menu visible.
        return true;
    }

    /**
     * @描述：预约保养单 
     * 
     * @返回：void
     */
    private void createOrder() {

        // Builds the appOrderApply request from the merchant id, the user token, the car details
        // from the intent and the summed prepay price.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PROV_SID", mStrSid);
            jsonObject.put("TOKEN", dConfig.getUserToken());
            // 给商户的服务类型
            jsonObject.put("TASK_HEAD", "AI");
            // 产品编号
            jsonObject.put("PDU_UUID", mStrPduSid);
            // 车主的ID
            jsonObject.put("CUST_ID", Constants.CUST_ID);
            // 车主的Name
            jsonObject.put("CUST_NAME", Constants.CUST_ID);
            // 手机号码
            jsonObject.put("TEL", Constants.CUST_ID);
            // 车型
            jsonObject.put("CAR_TYPE", mStrCarType);
            // 车型编码
            jsonObject.put("CAR_UUID", mStrCarUuid);
            // 车型编码ID
            jsonObject.put("CAR_ID", mStrCarId);
            // 车的年份
            jsonObject.put("CAR_YEAR", mStrCarYear);
            // 车的月份
            jsonObject.put("CAR_MONTH", mStrCarMonth);
            // 值为1时，代表是外卖(等同于返回Provs的NEED_DELIVER)，0时要添加地址信息
            jsonObject.put("NEED_DELIVER", "0");
            // 城市编号，数字
            jsonObject.put("CITY", Constants.CITY_CODE);
            // 预约起始时间
            jsonObject.put("ASK_SRV_TIME_START", "");
            // 服务类型
            jsonObject.put("SRV_TYPE", "85");
            // 有效期
            jsonObject.put("VALID_BS", "162");
            // 支付来源类型,如ALPAY(手机支付宝)
            jsonObject.put("PAYMENT_SRC", "");
            // 订单总费用
            jsonObject.put("ORDER_FEE", Utils.subZeroAndDot(mFPrepayTotal.toString()));
            // 使用优惠券后实际支付费用 = ORDER_FEE - COUPON_FEE
            jsonObject.put("PAYED_FEE", Utils.subZeroAndDot(mFPrepayTotal.toString()));
            // 优惠券金额
            jsonObject.put("COUPON_FEE", "0");
            // 优惠券ID
            jsonObject.put("COUPON_ID", "");

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // onFinish is empty for this request, so onSuccess and onFailure each dismiss the loading
        // dialog themselves.
        AbSoapParams mRequest = new AbSoapParams();

        mRequest.put("arg0", "appOrderApply");
        mRequest.put("arg1", jsonObject.toString());
        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", mRequest, new AbSoapListener() {

            @Override
            public void onSuccess(int statusCode, String returnData) {
                Log.e("returnData+++++++++++++++", returnData);
                dialogInfo.dismiss();
                try {
                    JSONObject returnObject = new JSONObject(returnData);
                    int returnCode = returnObject.getInt("code");
                    Intent mIntent = new Intent();
                    // Code 0 opens the booking screen with the new TASK_ID, BOOK_CODE and merchant
                    // id; code 100 means the token has expired and opens login; any other code
                    // shows the server message.
                    if (returnCode == 0) {
                        JSONObject details = returnObject.getJSONObject("details");
                        // The message is read but not used, so a missing message field still
                        // throws JSONException and stops the booking screen from opening.
                        returnObject.getString("message");
                        mStrTaskId = details.getString("TASK_ID");
                        mBookCode = details.getString("BOOK_CODE");
                        mIntent.setClass(mContext, SubscribeUpkeepActivity.class);
                        mIntent.putExtra("TASK_ID", mStrTaskId);
                        mIntent.putExtra("mBookCode", mBookCode);
                        mIntent.putExtra("SID", mStrSid);
                        startActivity(mIntent);
                    }
                    else if (returnCode == 100) {
                        dialogInfo.dismiss();
                        mIntent.setClass(mContext, LoginActivity.class);
                        AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
                        startActivity(mIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    else {
                        AbToastUtil.showToast(mContext, returnObject.optString("message"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A failed order request only closes the dialog and logs; the user is not told.
                dialogInfo.dismiss();
                Log.e("ErrorreturnData+++++++++++++++", content);
            }

            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * @描述：取消收藏商户 
     * 
     * @返回：void
     */
    private void cancleCollectionMerchant() {
        // Same shape as collectionMerchant except for the customerRemoveFav method name, so a
        // change to one request usually applies to both.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CUST_ID", dConfig.getCustId());
            jsonObject.put("TOKEN", dConfig.getUserToken());
            jsonObject.put("TYPE", "baoyang");
            jsonObject.put("ID", mStrSid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams mRequest = new AbSoapParams();

        mRequest.put("arg0", "customerRemoveFav");
        mRequest.put("arg1", jsonObject.toString());
        mAbSoapUtil.setDotNet(false);

        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", mRequest, new AbSoapListener() {

            @Override
            public void onSuccess(int statusCode, String returnData) {
                Log.e("returnData+++++++++++++++", returnData);

                try {
                    JSONObject returnObject = new JSONObject(returnData);
                    int returnCode = returnObject.getInt("code");

                    // Only codes 0 and 100 are handled; any other code leaves the icon and
                    // isCollection unchanged and shows nothing.
                    if (returnCode == 0) {
                        dialogInfo.dismiss();
                        String rMessage = returnObject.getString("message");
                        // 收藏图标经过取消取消收藏后，需要显示为未收藏，再次点击收藏
                        collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.collection_icon));
                        AbToastUtil.showToast(mContext, rMessage);
                        // isCollection is set only after the server confirms, so a failed request
                        // leaves the next tap trying the same action again.
                        isCollection = false;
                    }
                    else if (returnCode == 100) {
                        dialogInfo.dismiss();
                        Intent mIntent = new Intent();
                        AbToastUtil.showToast(mContext, "令牌失效,请重新登录");
                        mIntent.setClass(mContext, LoginActivity.class);
                        startActivity(mIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                dialogInfo.dismiss();
                Log.e("ErrorreturnData+++++++++++++++", content);
            }

            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onFinish() {
                dialogInfo.dismiss();
            }
        });
    }

    /**
     * @描述：收藏商户
     * 
     * @返回：void
     */
    private void collectionMerchant() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CUST_ID", dConfig.getCustId());
            jsonObject.put("TOKEN", dConfig.getUserToken());
            jsonObject.put("TYPE", "baoyang");
            jsonObject.put("ID", mStrSid);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams mRequest = new AbSoapParams();

        // customerAddFav is the only difference from the removal request, and on success the icon
        // changes to the filled drawable.
        mRequest.put("arg0", "customerAddFav");
        mRequest.put("arg1", jsonObject.toString());
        mAbSoapUtil.setDotNet(false);

        mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", mRequest, new AbSoapListener() {

            @Override
            public void onSuccess(int statusCode, String returnData) {
                Log.e("returnData+++++++++++++++", returnData);

                try {
                    JSONObject returnObject = new JSONObject(returnData);
                    int returnCode = returnObject.getInt("code");

                    if (returnCode == 0) {
                        dialogInfo.dismiss();
                        String rMessage = returnObject.getString("message");
                        collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.rating_bar_bac));
                        AbToastUtil.showToast(mContext, rMessage);
                        // After this, the next tap on the icon goes to cancleCollectionMerchant.
                        isCollection = true;
                    }
                    else if (returnCode == 100) {
                        dialogInfo.dismiss();
                        Intent mIntent = new Intent();
                        AbToastUtil.showToast(mContext, "令牌失效,请重新登录");
                        mIntent.setClass(mContext, LoginActivity.class);
                        startActivity(mIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                dialogInfo.dismiss();
                Log.e("ErrorreturnData+++++++++++++++", content);
            }

            @Override
            public void onStart() {
                dialogInfo.show();
            }

            @Override
            public void onFinish() {
                dialogInfo.dismiss();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Shared by several branches; the route branch replaces it with its own explicit intent.
        Intent mIntent = new Intent();
        switch (v.getId()) {
            // 返回
        case R.id.title_left:
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            break;
            // 收藏
        case R.id.collection_iv:
            /**
             * 判断当前是否登录，未登录出现登录页面
             */
            if (StringUtils.isEmpty(dConfig.getUserToken())) {
                AbToastUtil.showToast(mContext, "请登录");
                mIntent.setClass(mContext, LoginActivity.class);
                startActivity(mIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            else {
                // The flag decides the request: a favourite merchant is removed and any other
                // merchant is added.
                if (isCollection) {
                    cancleCollectionMerchant();
                }
                else {
                    collectionMerchant();
                }

            }

            break;
            // 商户图片，点击放大
        case R.id.merchant_logo:
            // With no full-size URLs the tap does nothing, so the viewer never opens with an empty
            // list.
            if (imageUrlHD != null && imageUrlHD.size() != 0) {
                Intent intent = new Intent(mContext, ShowImageDetailsActivity.class);
                intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            // 跳转地图
        case R.id.ll_address:
            mIntent = new Intent(mContext, RoutePlanActivity.class);
            // Route planning receives the jsonobject string from the launching intent, not the
            // server details.
            mIntent.putExtra("jsonObject", intentJsonobject);
            startActivity(mIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
            // 打电话
        case R.id.call_merchant:

            // A missing or empty TEL only shows a toast; otherwise the user confirms the number in
            // a dialog before dialling.
            if (TextUtils.isEmpty(mStrTel)) {
                Toast.makeText(mContext, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
            }
            else {
                CustomDialog.showHintDialog(mContext, true, "拨打电话", mStrTel,
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.call), new CustomDialogButtonClickListener() {
                            @Override
                            public void rightButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                                // ACTION_CALL dials the number at once without opening the dialer,
                                // which Android allows only when the app holds the CALL_PHONE
                                // permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStrTel));
                                startActivity(intent);
                            }

                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
            break;
        // 立即购买
        case R.id.buy_now:
            // The order is created only when the confirmation returns the choose_oks action; any
            // other action leaves the dialog open.
            dialogTip = DialogUtil.showTip(mContext, new BackCall() {
                @Override
                public void deal(int action, Object... objects) {
                    switch (action) {
                        case R.id.choose_oks:
                            dialogTip.dismiss();
                            // The dialog is dismissed first; createOrder then sends the current
                            // mFPrepayTotal and mStrPduSid, so TransferInfo must have run for the
                            // chosen products.
                            createOrder();
                            break;

                        default:

                            break;
                    }

                }
            });
            break;

        }
    }

}
