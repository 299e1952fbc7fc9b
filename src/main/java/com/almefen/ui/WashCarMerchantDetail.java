/*
 * Shows one car-wash merchant. On creation it reads the merchant SID and optional car fields from
 * the intent extras, then asks the SOAP backend for the merchant's details. A successful reply
 * fills the header views, image list and favourite star, then builds three tab fragments that
 * share a bundle holding the detail JSON. TransferInfo takes a product chosen elsewhere and stores
 * its prices, and the buy_now click needs them before it opens NewPayWayActivity. The star click
 * uses the shared isCollection flag to pick an add-favourite or remove-favourite request. Every
 * request goes through one AbSoapUtil, with arg0 naming the backend method and arg1 holding JSON,
 * and treats code 0 as success.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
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
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the detail screen and serves as the TypeListFragment callback. Its fields are the state
 * that the request callbacks, TransferInfo and the click handler share.
 */
public class WashCarMerchantDetail extends FragmentActivity implements
        View.OnClickListener ,TypeListFragment.Callback {
    EvaluateListAdapter evaluateListAdapter;
    /**
     * One SOAP helper bound to this activity serves every request in this class. Each request
     * calls setDotNet(false) on it just before call, so that setting is applied again every time.
     */
    AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
    /**
     * mStrSid is the merchant ID from the SID extra and is sent as ID or PROV_SID. mStrPduSid,
     * mStrVstprcTotal, mStrPrepayTotal and mMa_sid stay null until TransferInfo accepts a product.
     * reviewCount holds REVIEW_COUNT from the detail reply.
     */
    private String mStrSid,mStrPduSid,mStrVstprcTotal,mStrPrepayTotal,mMa_sid,reviewCount;
    // 评论详细内容
    private JSONArray evaluateAll = new JSONArray(), mImgsArray;
    /**
     * The details object from the last successful appProvInfo reply. loadFragmentData writes it
     * into the tab arguments, so it must be set before that call.
     */
    private JSONObject detailJsonObject;
    private TextView total_price, cost_price, address_cp, sold_total, img_count,
            review_poiint, merchant_name, srv_time, evaluate_tv, phone_number;
    private ImageView merchant_logo, collection_iv, merchant_imgs,
            iv_hint_image;
    private RatingBar grade_rb;
    private Button btn_reload;
    private LinearLayout ll_address, ll, no_data_hint_layout,
            network_timeout_layout;
    private TextView tv_hint_text;
    /**
     * The last product JSON parsed by TransferInfo, kept even when it has no usable VSTPRC_TOTAL.
     */
    private JSONObject mJsobjMa;
    /**
     * Loading dialog shown and dismissed by the request callbacks. It is created in initView, so
     * no request may start before initView has run.
     */
    private Dialog dialogInfo;
    /**
     * Tab pages handed to FragmentTabAdapter, filled by loadFragmentData.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private RadioButton rb_evaluate;
    private int PAGE = 1;
    private boolean isFirst;
    /**
     * The intent extras. Once loadFragmentData adds the detail JSON, the same object becomes the
     * argument bundle for every tab fragment.
     */
    private Bundle mBundle;
    private RadioGroup rp_gather;
    /**
     * Car details from the extras. They become empty strings when strCarUuid is missing or empty
     * and stay null when there are no extras at all. createOrder and the payment bundle pass them
     * on.
     */
    private String mStrTaskId,mStrCarUuid,mStrCarType,mStrCarId,mStrCarMile,
            mStrLogoId,mStrCarYear,mStrCarMonth ;
    /**
     * mStrTel holds TEL from the detail reply, and both call actions check it before dialling.
     * intentJsonObject is the raw jsonobject extra, passed on to route planning.
     */
    private String mStrTel,intentJsonObject;
    /**
     * Whether the merchant is a favourite. The star click uses it to choose add or remove. It is
     * set from IS_FAV and after each successful add or remove.
     */
    private boolean  isCollection =  false;
    /**
     * Image URLs collected from IMGS in the detail reply. Tapping the merchant logo opens the
     * full-screen viewer only when this list has at least one entry.
     */
    private ArrayList<String> imageUrlHD = new ArrayList<String>();
    /**
     * Stored user data that supplies the token and customer ID to the click handler and to the
     * request builders.
     */
    private DataConfig dConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merchant_detail);
        // initView must run first, because it creates dConfig and dialogInfo and reads mStrSid,
        // and getMerchantDetail uses all three.
        initView();
        getMerchantDetail();
    }

    /**
     * Sends appOrderApply for the chosen product (mStrPduSid) and car, with the other order fields
     * filled with fixed values. On code 0 it stores the returned TASK_ID in mStrTaskId, which
     * buy_now later passes to the payment screen.
     */
    private void createOrder() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("TOKEN",dConfig.getUserToken());
            parameters.put("TASK_HEAD", "AI");
            parameters.put("PDU_UUID", mStrPduSid);
            parameters.put("CUST_ID",Constants.CUST_ID);
            parameters.put("CUST_NAME",Constants.CUST_ID);
            parameters.put("TEL", Constants.CUST_ID);
            parameters.put("CAR_TYPE", mStrCarType);
            parameters.put("CAR_UUID", mStrCarUuid);
            parameters.put("CAR_ID", mStrCarId);
            parameters.put("CAR_YEAR", mStrCarYear);
            parameters.put("CAR_MONTH", mStrCarMonth);
            parameters.put("SRV_TYPE", "93");
            parameters.put("NEED_DELIVER", "0");
            parameters.put("CITY",Constants.CITY_CODE);
            parameters.put("ASK_SRV_TIME_START", "");
            parameters.put("ORDER_FEE", "100");
            parameters.put("COUPON_ID", "");
            parameters.put("COUPON_FEE", "");
            parameters.put("VALID_BS", "");
            parameters.put("PAYED_FEE", "100");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The backend offers one generic call operation. arg0 names the backend method and arg1
        // carries the parameters as a JSON string.
        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "appOrderApply");
        params.put("arg1", parameters.toString());

        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL,
                Constants.NAME_SPACE, "call", params, new AbSoapListener() {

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
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            @SuppressWarnings("unused")
                            int returnCode = 0;
                            // getInt throws when code is missing or not a number. The catch below
                            // then swallows it, so the screen is left unchanged.
                            returnCode = returnInfo.getInt("code");
                            if (returnCode == 0) {
                                dialogInfo.dismiss();
                                JSONObject details = returnInfo
                                        .getJSONObject("details");
                                String rMessage = returnInfo
                                        .getString("message");
                                mStrTaskId = details.getString("TASK_ID");
                            } else if (returnCode == 100) {
                                Intent intent = new Intent();
                                dialogInfo.dismiss();
                                intent.setClass(WashCarMerchantDetail.this,
                                        LoginActivity.class);
                                AbToastUtil.showToast(
                                        WashCarMerchantDetail.this, "令牌失效，请重新登录");
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        Log.e("ErrorreturnData+++++++++++++++", content);
                    }

                });
    }

    /**
     * Makes a product, passed in as a JSON string, the one that buy_now will buy. It accepts the
     * product only when VSTPRC_TOTAL is present and non-empty. PDU_SID, PREPAY_TOTAL and MA_SID
     * must then exist too, or getString throws and any fields assigned before the missing key keep
     * their new values. Example: VSTPRC_TOTAL "50" and PREPAY_TOTAL "38" show a struck-through
     * "￥50" in cost_price and "￥38" in total_price.
     */
    public void TransferInfo(String productInfo){
        try {
            mJsobjMa = new JSONObject(productInfo);
            if(mJsobjMa.has("VSTPRC_TOTAL") && !StringUtils.isEmpty(mJsobjMa.getString("VSTPRC_TOTAL"))){
            mStrPduSid = mJsobjMa.getString("PDU_SID");
            mStrVstprcTotal = mJsobjMa.getString("VSTPRC_TOTAL");
            mStrPrepayTotal = mJsobjMa.getString("PREPAY_TOTAL");
            mMa_sid = mJsobjMa.getString("MA_SID");
            cost_price.setText("￥"+mStrVstprcTotal);
            total_price.setText("￥"+mStrPrepayTotal);
            // The strike-through is applied to the VSTPRC_TOTAL text view only, so the prepay
            // price stays plain.
            cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("+++++productInfo+++++++", productInfo);
    }

    /**
     * Removes this merchant (TYPE xiche, ID mStrSid) from the user's favourites. On code 0 it
     * switches the star back to collection_icon, shows the server message and clears isCollection,
     * so the next tap adds the favourite again.
     */
    private void cancleCollectionMerchant() {
        // 网络请求，获取信息
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("CUST_ID", dConfig.getCustId());
            parameters.put("TOKEN",dConfig.getUserToken());
            parameters.put("TYPE","xiche");
            parameters.put("ID",mStrSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "customerRemoveFav");
        params.put("arg1", parameters.toString());

        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL,
                Constants.NAME_SPACE, "call", params, new AbSoapListener() {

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
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            @SuppressWarnings("unused")
                            int returnCode = 0;
                            returnCode = returnInfo.getInt("code");
                            if (returnCode == 0) {
                                dialogInfo.dismiss();
                                String rMessage = returnInfo
                                        .getString("message");
                                collection_iv.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.collection_icon));
                                AbToastUtil.showToast(
                                        WashCarMerchantDetail.this, rMessage);
                                isCollection = false;
                            } else if (returnCode == 100) {
                                dialogInfo.dismiss();
                                Intent intent = new Intent();
                                AbToastUtil.showToast(
                                        WashCarMerchantDetail.this, "令牌失效,请重新登录");
                                intent.setClass(WashCarMerchantDetail.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        dialogInfo.dismiss();
                        Log.e("ErrorreturnData+++++++++++++++", content);
                    }

                });
    }

    /**
     * Works like cancleCollectionMerchant but sends customerAddFav. On code 0 it switches the star
     * to rating_bar_bac and sets isCollection, so the next tap removes the favourite.
     */
    private void collectionMerchant() {
        // 网络请求，获取信息
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("CUST_ID",dConfig.getCustId());
            parameters.put("TOKEN", dConfig.getUserToken());
            parameters.put("TYPE","xiche");
            parameters.put("ID",mStrSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "customerAddFav");
        params.put("arg1", parameters.toString());
        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL,
                Constants.NAME_SPACE, "call", params, new AbSoapListener() {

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
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            @SuppressWarnings("unused")
                            int returnCode = 0;
                            returnCode = returnInfo.getInt("code");
                            if (returnCode == 0) {
                                dialogInfo.dismiss();
                                String rMessage = returnInfo
                                        .getString("message");
                                AbToastUtil.showToast(WashCarMerchantDetail.this,
                                           rMessage);
                                collection_iv.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.rating_bar_bac)); // 实心五角星
                                isCollection =  true;
                            } else if (returnCode == 100) {
                                dialogInfo.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(WashCarMerchantDetail.this,
                                        LoginActivity.class);
                                AbToastUtil.showToast(
                                        WashCarMerchantDetail.this, "令牌失效，请重新登录");
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        dialogInfo.dismiss();
                        Log.e("ErrorreturnData+++++++++++++++", content);
                    }

                });
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Created before anything else here, because the click handler and every request read the
        // token and customer ID from it.
        dConfig = new DataConfig(this);
        grade_rb = (RatingBar) findViewById(R.id.grade_rb);
        total_price = (TextView) findViewById(R.id.total_price);
        cost_price = (TextView) findViewById(R.id.cost_price);
        address_cp = (TextView) findViewById(R.id.address_cp);
        sold_total = (TextView) findViewById(R.id.sold_total);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.call_merchant).setOnClickListener(this);
        img_count = (TextView) findViewById(R.id.img_count);

        collection_iv = (ImageView) findViewById(R.id.collection_iv);
        review_poiint = (TextView) findViewById(R.id.review_poiint);
        merchant_name = (TextView) findViewById(R.id.merchant_name);
        srv_time = (TextView) findViewById(R.id.srv_time);
        merchant_logo = (ImageView) findViewById(R.id.merchant_logo);
        merchant_logo.setOnClickListener(this);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        // A single loading dialog, created here and reused by every request that shows progress.
        dialogInfo = DialogUtil.showLoadingDialog(this);

        rp_gather = (RadioGroup) findViewById(R.id.rp_gather);
        rb_evaluate = (RadioButton) findViewById(R.id.rb_evaluate);

        findViewById(R.id.collection_iv).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        // The extras carry the merchant SID, the raw jsonobject for route planning and the
        // optional car fields. Without extras, mBundle stays null until loadFragmentData creates
        // one.
        mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            intentJsonObject = mBundle.getString("jsonobject");
            mStrSid = mBundle.getString("SID");

            // An empty strCarUuid counts as no car chosen. Every car field then becomes an empty
            // string, so later requests and bundles carry "" instead of null.
            if(StringUtils.isEmpty(mBundle.getString("strCarUuid"))){
                mStrCarUuid = "";
                mStrCarType = "";
                mStrCarId = "";
                mStrCarMile ="";
                mStrLogoId = "";
                mStrCarYear = "";
                mStrCarMonth = "";
            }else{
                mStrCarUuid = mBundle.getString("strCarUuid");
                mStrCarType = mBundle.getString("strCarType");
                mStrCarId = mBundle.getString("strCarId");
                mStrCarMile = mBundle.getString("strCarMile");
                mStrLogoId = mBundle.getString("strLogoId");
                mStrCarYear = mBundle.getString("strCarYear");
                mStrCarMonth = mBundle.getString("strCarMonth");
            }
        }
        // 设置数据为空时的布局
        no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        // 设置网络超时或异常时的布局
        network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
        iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
        tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        // Reload hides both hint layouts and repeats the detail request. In this class, only
        // getMerchantDetail's failure handler makes the timeout layout visible.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_data_hint_layout.setVisibility(View.GONE);
                network_timeout_layout.setVisibility(View.GONE);
                getMerchantDetail();
            }
        });
    }

    /**
     * Gives the tabs their data. The detail JSON is added to mBundle under JsonObject, and that
     * bundle goes to FragmentTabAdapter together with the pages and the RadioGroup that switches
     * them. detailJsonObject must already be set, which is why this is called only from the
     * success branch of getMerchantDetail.
     */
    private void loadFragmentData() {
        // 加载fragment内容，并且传递数据。
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("JsonObject", detailJsonObject.toString());
        // The order of this list matches the tabs handled by FragmentTabAdapter: products,
        // reviews, then services.
        fragments.add(new TypeListFragment());
        fragments.add(new EvaluateListFragment());
        fragments.add(new ServiceListFragment());
        new FragmentTabAdapter(this, fragments, R.id.tab_content,
                rp_gather, mBundle);
    }

    /**
     * Requests the merchant's details (appProvInfo, TYPE xiche, ID mStrSid). On code 0 it fills
     * the header views, image list and favourite state, then builds the tabs. A connection
     * exception shows the timeout layout instead.
     */
    private void getMerchantDetail() {
        // 网络请求，获取信息
        JSONObject parameters = new JSONObject();
        try {
            // The stored customer ID only decides which value is sent: Constants.CUST_ID when one
            // is stored, otherwise an empty string.
            if (!StringUtils.isEmpty(dConfig.getCustId())) {
                parameters.put("CUST_ID", Constants.CUST_ID);
            } else {
                parameters.put("CUST_ID", "");
            }
            parameters.put("ID", mStrSid);
            parameters.put("TYPE", "xiche");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "appProvInfo");
        params.put("arg1", parameters.toString());

        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL,
                Constants.NAME_SPACE, "call", params, new AbSoapListener() {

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
                        Log.e("returnData+++++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            @SuppressWarnings("unused")
                            int returnCode = 0;
                            returnCode = returnInfo.getInt("code");
                            if (returnCode == 0) {
                                dialogInfo.dismiss();
                                JSONObject detail = returnInfo
                                        .getJSONObject("details");
                                // Kept for loadFragmentData, which runs at the end of this branch.
                                detailJsonObject = detail;
                                // 图片列表
                                mImgsArray = detail.getJSONArray("IMGS");

                                if( mImgsArray == null || mImgsArray.length() == 0) {
                                } else {
                                    // 循环遍历获取地址，整屏幕展示地址
                                    for (int i = 0; i < mImgsArray.length(); i++) {
                                        // Each entry adds its IMG string, or an empty string when
                                        // IMG is absent, so the list gets one URL per entry. For
                                        // example, three entries give three URLs.
                                        imageUrlHD.add(mImgsArray.optJSONObject(i)
                                                .optString("IMG", ""));
                                    }
                                }

                                String strReviewPoint = detail
                                        .getString("REVIEW_POINT"); // 评分
                                String strIsFav = detail
                                        .getString("IS_FAV"); // 是否收藏

                                // Only the exact string "yes" marks a favourite. Any other value
                                // keeps the default icon and leaves isCollection false.
                                if ("yes".equals(strIsFav)) {
                                    collection_iv.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.rating_bar_bac)); // 实心五角星
                                    isCollection =  true;
                                }

                                String strAdd = detail.getString("ADDR"); // 地址
                                String strProvName = detail
                                        .getString("PROV_NAME_SUM");
                                // 服务时间
                                String SrvTime = detail
                                        .getString("SRV_TIME");
                                mStrTel = detail
                                        .getString("TEL"); // 电话
                                String strSoldTotal = detail
                                        .getString("SOLD_TOTAL"); // 成交单数

                                // An empty score leaves both the score text and the rating bar as
                                // they are; so does a non-numeric one for the bar.
                                if (!StringUtils.isEmpty(strReviewPoint)) {
                                    review_poiint.setText(strReviewPoint + "分");
                                    try {
                                        // Example: REVIEW_POINT "4.5" shows "4.5分" and sets the
                                        // rating bar to 4.5.
                                        grade_rb.setRating(Float
                                                .parseFloat(strReviewPoint));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                reviewCount = detail.getString(
                                        "REVIEW_COUNT");
                                merchant_name.setText(strProvName);
                                String ImgUri = detail.getString("PATH");
                                sold_total.setText("成交：" + strSoldTotal
                                        + "单");
                                address_cp.setText(strAdd);
                                srv_time.setText("营业时间\r" +
                                        SrvTime);

                                // Loads the image at PATH into the logo view through
                                // PellevelTools, passing loading_empty_square as its drawable
                                // resource.
                                PellevelTools.setImageView(ImgUri,
                                        merchant_logo,
                                        R.drawable.loading_empty_square);
                                // optInt falls back to 0, so a missing or non-numeric IMG_COUNT
                                // shows "0张", while 7 shows "7张".
                                img_count.setText(detail
                                        .optInt("IMG_COUNT", 0) + "张");
                                // The tab label gains the "(n)" suffix only when REVIEW_COUNT is
                                // integer text above zero, for example "评论(12)".
                                try {
                                    if(Integer.parseInt(reviewCount) > 0) {
                                        rb_evaluate.setText(new StringBuilder().append("评论(")
                                                .append(reviewCount).append(")"));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The tabs are built only after the header is filled, and only on
                                // this success path.
                                loadFragmentData();
                            } else {
                                // Any code other than 0, including 100, shows the raw reply text
                                // as a toast and builds no tabs.
                                dialogInfo.dismiss();
                                AbToastUtil.showToast(WashCarMerchantDetail.this,
                                                content);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        Log.e("ErrorreturnData+++++++++++++++", content);
                        // Only the library's connection-exception text switches to the timeout
                        // layout. Every other failure hides both hint layouts and shows its
                        // content as a toast.
                        if(AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
                            no_data_hint_layout.setVisibility(View.GONE);
                            network_timeout_layout.setVisibility(View.VISIBLE);
                        } else {
                            no_data_hint_layout.setVisibility(View.GONE);
                            network_timeout_layout.setVisibility(View.GONE);
                            AbToastUtil.showToast(
                                    WashCarMerchantDetail.this, content);
                        }
                    }

                });
    }

    /**
     * Sends couponEleLTProvSale for this merchant (PROV_SID mStrSid) with the token and the same
     * CUST_ID rule as getMerchantDetail. Unlike the other requests, its listener never shows or
     * dismisses dialogInfo.
     */
    private void JudgeCoupons() {
        // 网络请求，获取信息
        JSONObject parameters = new JSONObject();
        try {
            if (!StringUtils.isEmpty(dConfig.getCustId())) {
                parameters.put("CUST_ID", Constants.CUST_ID);
            } else {
                parameters.put("CUST_ID", "");
            }
            parameters.put("TOKEN", dConfig.getUserToken());
            parameters.put("PROV_SID", mStrSid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AbSoapParams params = new AbSoapParams();
        params.put("arg0", "couponEleLTProvSale");
        params.put("arg1", parameters.toString());

        mAbSoapUtil.setDotNet(false);
        mAbSoapUtil.call(Constants.URL,
                Constants.NAME_SPACE, "call", params, new AbSoapListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.e("returnData+++couponEleLTProvSale++++++++++++", content);
                        try {
                            JSONObject returnInfo = new JSONObject(content);
                            @SuppressWarnings("unused")
                            int returnCode = 0;
                            returnCode = returnInfo.getInt("code");
                            if (returnCode == 0) {
                                JSONObject jsonObject = returnInfo
                                        .getJSONObject("details");
                                if ("yes".equals(jsonObject.optString("COUPON_NEW"))) {
                                } else {
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                    }

                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.merchant_detail, menu);
        return true;
    }

    public interface CallbackF {
        void getString(String value);
    }

    /**
     * Calls the given callback's getComboInfo with a fixed string.
     */
    public void getComboListF(TypeListFragment.Callback mCallback) {
        mCallback.getComboInfo("巨++");
    }

    /**
     * TypeListFragment.Callback entry point. Here it only writes a debug log and changes no state.
     */
    @Override
    public void getComboInfo(String msg) {
        Log.d("Tag______-", "public void getComboInfo(String msg);");
    }

    /**
     * Returns the array it is given, unchanged.
     */
    public JSONArray getData(JSONArray m_ComboList) {
        return m_ComboList;

    }

    /**
     * Click handler for the views registered with this activity. The shared intent is configured
     * and started only by the branches that navigate with it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.title_left:
            // Closes the screen with a slide animation.
            this.finish();
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_right);
            break;
        case R.id.ll:
            // The ll row and the call_merchant button follow the same flow. Without a TEL a toast
            // reports it; otherwise a dialog shows the number, and its right button dials it.
            if (!TextUtils.isEmpty(mStrTel)) {
                CustomDialog.showHintDialog(this, true, "拨打电话", mStrTel,
                        this.getResources().getString(R.string.cancel), this
                                .getResources().getString(R.string.call),
                        new CustomDialogButtonClickListener() {
                            @Override
                            public void rightButtonOnClickListener(
                                    Dialog dialog) {
                                dialog.dismiss();
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, and Android allows it only with the CALL_PHONE
                                // permission.
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + mStrTel));
                                startActivity(intent);
                            }

                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                Toast.makeText(this, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.collection_iv: // 收藏
            // Changing favourites needs a stored token. Without one, the user is sent to
            // LoginActivity and no request is made.
            if (!StringUtils.isEmpty(dConfig.getUserToken())) {
                // isCollection picks the request. For example, after IS_FAV "yes" it is true, so
                // this tap removes the favourite.
                if(isCollection) {
                    cancleCollectionMerchant();
                } else {
                    collectionMerchant();
                }
            } else {
                AbToastUtil.showToast(this, "请登录");
                intent.setClass(WashCarMerchantDetail.this,
                        LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
            break;
        case R.id.merchant_logo: // 商户图片查看
            // imageUrlHD is filled only by a successful detail reply, so before that this tap does
            // nothing.
            if (imageUrlHD != null && imageUrlHD.size() != 0) {
                intent = new Intent(this, ShowImageDetailsActivity.class);
                intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
            break;
        case R.id.ll_address:
            // 跳转到路线规划页面
            intent.setClass(this, RoutePlanActivity.class);
            // Passes on the raw jsonobject extra under the key jsonObject. It is null when the
            // screen was opened without that extra.
            intent.putExtra("jsonObject",intentJsonObject);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
            break;
        case R.id.call_merchant: // 联系商家
            if (!TextUtils.isEmpty(mStrTel)) {
                CustomDialog.showHintDialog(this, true, "拨打电话", mStrTel,
                        this.getResources().getString(R.string.cancel), this
                                .getResources().getString(R.string.call),
                        new CustomDialogButtonClickListener() {
                            @Override
                            public void rightButtonOnClickListener(
                                    Dialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + mStrTel));
                                startActivity(intent);
                            }

                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                Toast.makeText(this, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.ll_favorable:
            // Opens the flash-sale screen for this merchant, passing its SID as prov_sid.
            Intent intent3 = new Intent(this, FlashSaleActivity.class);
            intent3.putExtra("prov_sid", mStrSid);
            startActivity(intent3);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        // Builds the payment bundle. Key names must match what NewPayWayActivity reads.
        case R.id.buy_now:
            // mStrPrepayTotal is set only in TransferInfo's accepting branch, which also required
            // a non-empty VSTPRC_TOTAL, so both prices exist here. Until a product is chosen, a
            // toast asks for one instead.
            if (!StringUtils.isEmpty(mStrPrepayTotal)) {
                // Prices travel as floats. For example, PREPAY_TOTAL "38.00" becomes 38.0 under
                // mFPrepayTotal, and VSTPRC_TOTAL "50" becomes 50.0 under mFVisitPrice.
                Float fPrepayTotal = Float.parseFloat(mStrPrepayTotal);
                Float fVstprcTotal = Float.parseFloat(mStrVstprcTotal);
                intent.setClass(this, NewPayWayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mMa_sid", mMa_sid);
                bundle.putString("PROV_SID", mStrSid);
                bundle.putString("orderType", "xiche");
                bundle.putString("mStrPduSid", mStrPduSid);
                bundle.putString("buyType", "wcM");
                bundle.putString("mStrSid", mStrSid);
                bundle.putFloat("mFPrepayTotal", fPrepayTotal);
                bundle.putFloat("mFVisitPrice", fVstprcTotal);
                // The quantity is fixed at one product, under both mProductCount and buyCount.
                bundle.putInt("mProductCount", 1);
                bundle.putString("mStrCarType", mStrCarType);
                bundle.putString("mStrCarId", mStrCarId);
                bundle.putString("mStrCarUuid", mStrCarUuid);
                bundle.putString("mStrCarYear", mStrCarYear);
                bundle.putString("mStrCarMonth", mStrCarMonth);
                // mStrTaskId stays null unless a createOrder reply with code 0 has stored a
                // TASK_ID.
                bundle.putString("mStrTaskId",mStrTaskId);
                bundle.putInt("buyCount",1);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                AbToastUtil.showToast(WashCarMerchantDetail.this,
                        "请选择洗车项目");
            }
            break;
        default:
            break;
        }
    }

}
