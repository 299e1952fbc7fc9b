/*
 * Shows the upkeep details for one maintenance item of one car. The item id, car id and item name
 * arrive as intent extras, read in initView. onCreate then sets the item icon from a JSON map kept
 * in DataConfig and sends a SOAP "call" request whose method is carMaDetailInfo. The shared
 * listener shows the loading dialog on start; on a code-0 reply it fills the first detail block,
 * and it fills a second block only when DETAIL has a second entry. The back key and the title's
 * right view both close the screen with a fade.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养向导
 */
public class UpkeepRuleActivity extends ParentActivity implements
		View.OnClickListener {
	private LinearLayout empty_ll;
	private TextView must_do, use_count, unit, sis_price, zh, ma_name,
			bom_spec, mh_price, mh_count, why_this, tip_msg;
	private TextView single_count_to, use_count_to, zh_to, bom_spec_to,
			mh_price_to, mh_count_to, sis_price_to, must_do_to, ma_name_to;
	TextView zh_to_before;
	/**
	 * mMaSid and mCarId stay null when the intent lacks them, and then onCreate sends no request.
	 */
	private String mMaSid, mCarId, mMaName;
	private Dialog loadingDialog;
	private DataConfig dConfig;
	private LinearLayout oil_filter_rule_ll;
	/** 上下文 */
	private Context mContext;
	/** AbSoapUtil工具类 */
	private AbSoapUtil mAbSoapUtil = null;
	private TextView title_middle;

	/** 保养项目的图标 */
	private JSONObject jsobjUpkeepIc;
	private ImageView up_keep_iv;
	/**
	 * Intent extra keys that callers use to pass the item id, car id and item name.
	 */
	public final static String MASID = "MASID";
	public final static String CARID = "CARID";
	public final static String MA_NAME = "MA_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upkeep_rule);
		// Must run first, because the lines below rely on dConfig, up_keep_iv and the ids that
		// initView sets.
		initView();
		// Both ids must be non-empty, or the screen stays blank and no request goes out.
		if (!StringUtils.isEmpty(mMaSid) && !StringUtils.isEmpty(mCarId)) {
			JSONObject jsobj = new JSONObject();
			try {
				// The stored string is parsed as an object keyed by item id, whose values are
				// drawable resource ids. If mMaSid has no key, getInt throws, and the catch then
				// skips the request too.
				jsobjUpkeepIc = new JSONObject(dConfig.getKeepupImg());
				up_keep_iv.setImageResource(jsobjUpkeepIc.getInt(mMaSid));
				jsobj.put("CAR_ID", mCarId);
				jsobj.put("MA_SID", mMaSid);
				// The body looks like {"CAR_ID":"12","MA_SID":"3"}, sent as the second SOAP
				// argument.
				getUpkeepRule("carMaDetailInfo", jsobj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles back on key up so the screen closes with the same fade used by the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 绑定控件
	 */
	private void initView() {
		mContext = this;
		mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		dConfig = new DataConfig(mContext);
		// The listener's onStart shows this dialog; onSuccess, onFailure and onFinish dismiss it.
		loadingDialog = DialogUtil.showLoadingDialog(mContext);
		title_middle = (TextView) findViewById(R.id.title_middle);
		findViewById(R.id.title_right).setOnClickListener(this);
		empty_ll = (LinearLayout) findViewById(R.id.empty_upkeep_rule);
		up_keep_iv = (ImageView) findViewById(R.id.up_keep_iv);
		must_do = (TextView) findViewById(R.id.must_do);
		use_count = (TextView) findViewById(R.id.use_count);
		unit = (TextView) findViewById(R.id.unit);
		sis_price = (TextView) findViewById(R.id.sis_price);
		zh = (TextView) findViewById(R.id.zh);
		ma_name = (TextView) findViewById(R.id.ma_name);
		bom_spec = (TextView) findViewById(R.id.bom_spec);
		mh_price = (TextView) findViewById(R.id.mh_price);
		mh_count = (TextView) findViewById(R.id.mh_count);
		why_this = (TextView) findViewById(R.id.why_this);
		tip_msg = (TextView) findViewById(R.id.tip_msg);
		oil_filter_rule_ll = (LinearLayout) findViewById(R.id.oil_filter_rule_ll);
		single_count_to = (TextView) findViewById(R.id.single_count_to);
		use_count_to = (TextView) findViewById(R.id.use_count_to);
		zh_to = (TextView) findViewById(R.id.zh_to);
		bom_spec_to = (TextView) findViewById(R.id.bom_spec_to);
		mh_price_to = (TextView) findViewById(R.id.mh_price_to);
		mh_count_to = (TextView) findViewById(R.id.mh_count_to);
		sis_price_to = (TextView) findViewById(R.id.sis_price_to);
		must_do_to = (TextView) findViewById(R.id.must_do_to);
		ma_name_to = (TextView) findViewById(R.id.ma_name_to);
		zh_to_before = (TextView) findViewById(R.id.zh_to_before);

		// Read after the views are bound, because the item name goes straight into title_middle.
		if (getIntent() != null) {
			mMaSid = getIntent().getStringExtra(MASID);
			mCarId = getIntent().getStringExtra(CARID);
			mMaName = getIntent().getStringExtra(MA_NAME);
			title_middle.setText(mMaName);
		}
	}

	/**
	 * One listener for the only request made here; its callbacks touch views and the loading
	 * dialog.
	 */
	AbSoapListener abSoapUpdateListener = new AbSoapListener(

	) {
		@Override
		public void onSuccess(int statusCode, String content) {
			Log.e("Rule+++++++++++++++", content);
			try {
				JSONObject returnInfo = new JSONObject(content);
				int codeInt = returnInfo.getInt("code");
				// Only code 0 is parsed. Any other code leaves the views unchanged, and onFinish
				// closes the dialog.
				if (codeInt == 0) {
					loadingDialog.dismiss();
					JSONObject detail = returnInfo.getJSONObject("details");
					String data = detail.optString("DATA", "");
					// DATA must be exactly the string "true"; anything else, including a missing
					// key, shows the empty layout and stops.
					if (StringUtils.isEmpty(data) || !"true".equals(data)) {
						empty_ll.setVisibility(View.VISIBLE);
						return;
					}
					String si_s_price = detail.optString("PRICE_TOTAL", "");
					String ma_tips = detail.optString("MA_TIPS", "");
					// The first DETAIL entry fills the main block; the total price and tips come
					// from the outer object.
					JSONObject details = detail.optJSONArray("DETAIL")
							.optJSONObject(0);
					sis_price.setText(si_s_price);

					why_this.setText("为什么要" + mMaName + "?");

					empty_ll.setVisibility(View.GONE);

					String m_unit = details.optString("BOM_SPEC", "");
					String m_action = details.optString("M_ACTION", "");
					String m_name = details.optString("M_NAME", "");

					String mh_hour_total = details.optString("4S_HOUR_TOTAL",
							"");
					String m_usecount = details.optString("M_USECOUNT", "");
					String use_info = details.optString("USE_INFO", "");
					String sBom_spec = details.optString("4S_SPEC", "");
					String sis_hour = details.optString("4S_HOUR", "");

					ma_name.setText(m_name);
					must_do.setText(m_action + "项目");
					use_count.setText(m_usecount);
					zh.setText(use_info);
					bom_spec.setText(sBom_spec);
					unit.setText(m_unit);
					mh_price.setText(mh_hour_total);
					mh_count.setText(sis_hour);
					tip_msg.setText(ma_tips);

					// Two or more DETAIL entries show the second block from entry 1; with one
					// entry it is hidden.
					if (detail.getJSONArray("DETAIL").length() > 1) {
						JSONObject detailsTo = detail.getJSONArray("DETAIL")
								.optJSONObject(1);
						oil_filter_rule_ll.setVisibility(View.VISIBLE);
						String m_action_to = detailsTo.optString("M_ACTION", "");
						String m_unit_to = detailsTo.optString("BOM_SPEC", "");
						String m_name_to = detailsTo.optString("M_NAME", "");

						String mh_hour_total_to = detailsTo.optString(
								"4S_HOUR_TOTAL", "");
						String m_usecount_to = detailsTo.optString(
								"M_USECOUNT", "");
						String use_info_to = detailsTo.optString("USE_INFO", "");
						String sBom_spec_to = detailsTo.optString("4S_SPEC", "");
						String sis_hour_to = detailsTo.optString("4S_HOUR", "");
						
						ma_name_to.setText(m_name_to);
						must_do_to.setText(m_action_to);
						
						// In this block BOM_SPEC goes to use_count_to and M_USECOUNT to
						// single_count_to.
						use_count_to.setText(m_unit_to);
						zh_to.setText(use_info_to);
						// The check uses the first entry's use_info length. For example, 20
						// characters centres both second-block labels vertically, while 21 keeps
						// the layout's gravity.
						if(use_info.length()<21){
							zh_to_before.setGravity(Gravity.CENTER_VERTICAL);
							zh_to.setGravity(Gravity.CENTER_VERTICAL);
						}
						single_count_to.setText(m_usecount_to);
						bom_spec_to.setText(sBom_spec_to);
						mh_count_to.setText(sis_hour_to);
						mh_price_to.setText(mh_hour_total_to);
					} else {
						oil_filter_rule_ll.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e1) {
				// JSON errors are only logged; the views keep whatever was set before the failure.
				e1.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// Failures only close the dialog, so the screen stays blank with no message.
			loadingDialog.dismiss();
		}

		@Override
		public void onStart() {
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			loadingDialog.dismiss();
		}
	};

	/**
	 * 网络请求，根据method，让服务器的不同接口返回相应的数据
	 */
	private void getUpkeepRule(String method, String json) {
		// arg0 carries the server method name and arg1 its JSON body, both passed to the single
		// remote operation "call".
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", method); // soap方法名
		params.put("arg1", json); // json参数
		mAbSoapUtil.setDotNet(false);

		// Timeout in milliseconds: requests taking over 5 seconds fail.
		mAbSoapUtil.setTimeout(5000);
		Log.i("arg1+++++++++++", json);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, abSoapUpdateListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's right view closes the screen the same way as goBack.
		case R.id.title_right:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}
}
