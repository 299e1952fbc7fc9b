/*
 * Shows the details of one product, read from a JSON string in the launching intent's "jy" extra,
 * filling fixed text views and hiding rows whose fields are empty. onCreate inflates the layout
 * and hands off to initView, which looks up every view and binds all fields in one pass. Both the
 * back key and the title_right view close the screen with a fade transition.
 */
package com.almefen.taibao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.ui.ParentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProductDetaill extends ParentActivity implements View.OnClickListener {
	private TextView oil_type;
	private ImageView product_logo;
	private TextView product_name;// 产品名称
	private TextView brand_name;// 品牌名称
	private TextView model;
	private TextView bomdesc;
	private TextView brand_desc;
	private LinearLayout ll_bomdesc;
	private LinearLayout ll_brand_desc;

	private JSONObject object;
	private TextView bomseries;
	private TextView bomspec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		initView();
	}

	/**
	 * overridePendingTransition is called right after finish so the fade applies to this screen's
	 * closing animation.
	 */
	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initView() {
		findViewById(R.id.title_right).setOnClickListener(this);
		oil_type = (TextView) findViewById(R.id.oil_type);
		product_logo = (ImageView) findViewById(R.id.product_logo);
		product_name = (TextView) findViewById(R.id.product_name);
		brand_name = (TextView) findViewById(R.id.brand_name);

		bomseries = (TextView) findViewById(R.id.bomseries);

		model = (TextView) findViewById(R.id.model);
		bomspec = (TextView) findViewById(R.id.bomspec);
		bomdesc = (TextView) findViewById(R.id.bomdesc);
		brand_desc = (TextView) findViewById(R.id.brand_desc);

		ll_bomdesc = (LinearLayout) findViewById(R.id.ll_bomdesc);
		ll_brand_desc = (LinearLayout) findViewById(R.id.ll_brand_desc);

		Intent intent = getIntent();
		try {
			// Every field below is read with optString, which yields "" for a missing key, so
			// absent fields fall into the hide branches instead of throwing.
			object = new JSONObject(intent.getStringExtra("jy"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(object.optString("BOM_PATH"), product_logo);
		product_name.setText(object.optString("BOM_NAME"));

		// 品牌
		if (StringUtils.isEmpty(object.optString("BOM_BRAND_NAME"))) {
			brand_name.setVisibility(View.GONE);
		} else {
			brand_name.setText("品牌 \r" + object.optString("BOM_BRAND_NAME"));
		}
		// 设置系列
		if (StringUtils.isEmpty(object.optString("BOM_SERIES"))) {
			bomseries.setVisibility(View.GONE);
		} else {
			bomseries.setText("系列 \r" + object.optString("BOM_SERIES"));
		}
		// 设置型号
		oil_type.setVisibility(View.GONE);
		model.setText("型号\r" + object.optString("OIL_TYPE") + "\r" + object.optString("BOM_MODEL"));

		// The mileage row is made visible explicitly when filled, e.g. OIL_MILE "5000" gives
		// "保障行驶5000公里".
		if (TextUtils.isEmpty(object.optString("OIL_MILE"))) {
			bomspec.setVisibility(View.GONE);
		} else {
			bomspec.setVisibility(View.VISIBLE);
			bomspec.setText("保障行驶" + object.optString("OIL_MILE") + "公里");
		}

		// The whole container is hidden, not only the text view, so its label disappears with the
		// empty value.
		if (TextUtils.isEmpty(object.optString("BOM_DESC"))) {// bom 明细
			ll_bomdesc.setVisibility(View.GONE);
		} else {
			ll_bomdesc.setVisibility(View.VISIBLE);
			bomdesc.setText(object.optString("BOM_DESC"));
		}

		if (TextUtils.isEmpty(object.optString("BR_DESC1"))) {// 品牌 明细
			ll_brand_desc.setVisibility(View.GONE);
		} else {
			ll_brand_desc.setVisibility(View.VISIBLE);
			brand_desc.setText(object.optString("BR_DESC1"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same close-and-fade as goBack, reached from the title bar instead of the back key.
		case R.id.title_right:
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		default:
			break;
		}
	}

}
