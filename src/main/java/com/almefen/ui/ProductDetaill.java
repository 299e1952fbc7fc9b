/*
 * Product detail page that fills its views once in onCreate from string extras of the launching
 * Intent, plus an OIL_TYPE field parsed out of the JSON text passed as itemInfo. Each optional row
 * is hidden when its value is empty. The logo is either a fixed parts icon or a remote image path.
 * The title-bar button and the hardware back key both close the page with a fade transition.
 */
package com.almefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevel.PellevelTools;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;

import org.json.JSONException;
import org.json.JSONObject;

/** 点击列表详情
 *<p>Title:ProductDetaill 
 */
public class ProductDetaill extends ParentActivity implements View.OnClickListener{
//bom品牌名称、系列、型号、规格、简介、图标、品牌简介
		private TextView brand_name;
		private TextView bomseries;
		private TextView model;
		private TextView bomspec;
		private TextView bomdesc;
		private TextView oil_type;
		
		private ImageView  product_logo;
		private TextView product_name;
		private TextView brand_desc;
		private LinearLayout ll_bomdesc;
		private LinearLayout ll_brand_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 点击列表详情
		setContentView(R.layout.activity_product_detail);
		initView();
	}
	
	/**
	 * 返回时动画，销毁界面
	 */
	private void goBack() {
		finish();
		// Called after finish so the fade replaces the default exit animation of this activity.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// 点击系统返回
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled on key up and returns true, so the default back handling is skipped and only the
		// fading close runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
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
			
		Intent intent	 = getIntent();
		
		String strTypeUuid = intent.getStringExtra("strTypeUuid");
		String strBomName = intent.getStringExtra("strBomName");
		String strBrandDesc = intent.getStringExtra("strBrandDesc");
		String strBomDesc = intent.getStringExtra("strBomDesc");
		String strBomSeries = intent.getStringExtra("strBomSeries");
		String strBomModel = intent.getStringExtra("strBomModel");
		String strBomSpec = intent.getStringExtra("strBomSpec");
		String strBonUrl	 = intent.getStringExtra("strBomPath");
		String strBomBrandName = intent.getStringExtra("strBomBrandName");
		String strItemInfo = intent.getStringExtra("itemInfo");
		// A JSONException from malformed itemInfo text is only printed, so oil_type then keeps
		// whatever visibility the layout gives it.
		try {
			JSONObject jsobj = new JSONObject(strItemInfo);
			String strOilType = jsobj.optString("OIL_TYPE", "");
			if (StringUtils.isEmpty(strOilType)) {
				// 8 and 0 are View.GONE and View.VISIBLE, so a hidden row takes no space in the
				// layout.
				oil_type.setVisibility(8);
			} else {
				oil_type.setVisibility(0);
				oil_type.setText("类别 \r" + strOilType);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		// Items whose type id is car-acces get the local parts icon and a title of the form 配件
		// （name）. Any other type loads the picture at strBomPath, with loading_empty_square passed
		// as the placeholder drawable.
		if ("car-acces".equals(strTypeUuid)) {
			//配件 类别
			product_logo.setImageDrawable(getResources().getDrawable(R.drawable.parts_icon));
			product_name.setText("配件 \r（"+strBomName + "）");
		}else {
			PellevelTools.setImageView(strBonUrl, product_logo, R.drawable.loading_empty_square);
			product_name.setText(strBomName);
		}
		
		// These four rows are only ever hidden here and never set visible, so a non-empty value
		// relies on the layout's own visibility. Each shown text puts a label, a space and a
		// carriage return before the value.
		if (StringUtils.isEmpty(strBomBrandName)) {
			brand_name.setVisibility(8);
		}else {
			brand_name.setText("品牌 \r" + strBomBrandName);
		}
		
		if (StringUtils.isEmpty(strBomSeries)) {
			bomseries.setVisibility(8);
		}else {
			bomseries.setText("系列 \r" + strBomSeries);
		}
		
		if (StringUtils.isEmpty(strBomModel)) {
			model.setVisibility(8);
		}else {
			model.setText("型号 \r" + strBomModel);
		}
		
		if (StringUtils.isEmpty(strBomSpec)) {
			 bomspec.setVisibility(8);
		}else {
			bomspec.setText("规格 \r" + strBomSpec);
		}

		//部品说明
		if (TextUtils.isEmpty(strBomDesc)) {
			ll_bomdesc.setVisibility(8);
		}else {
			ll_bomdesc.setVisibility(0);
			bomdesc.setText(strBomDesc);
		}
		//品牌说明
		if (TextUtils.isEmpty(strBrandDesc)) {
			ll_brand_desc.setVisibility(8);
		}else {
			ll_brand_desc.setVisibility(0);
			brand_desc.setText(strBrandDesc);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the page with the same fade transition as goBack.
		case R.id.title_right://返回
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}


}
