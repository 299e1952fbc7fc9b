/*
 * Shows the level-3 car model list for a brand or series chosen on an earlier screen. initView
 * reads the intent extras, shows the name and logo, and calls getTradeList, which sends
 * "appCarTree" with CAR_ID and LEVEL 3 and passes the "details" array to LevelThirdAdapter. When
 * the call fails on the library's connection-exception text, the timeout layout appears, and its
 * reload button repeats the same request. Both title buttons just close the screen with the same
 * slide animation.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.adapter.carwash.LevelThirdAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型手动选择，第三级车型列表
 * */
public class TrademarkThirdLevel extends AbActivity implements View.OnClickListener{
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	DataConfig dConfig;
	private ListView lv_Level_thrid;
	private Button btn_reload;
	private LevelThirdAdapter levelThirdAdapter;
	private TextView carName;
	private ImageView car_logo;
	private JSONArray levelThirdList;
	private JSONArray levelTwoListTest;
	/**
	 * Taken from the "strCarId" extra and passed only to the adapter together with the logo URL.
	 */
	private String strCarIdImg;
	/**
	 * Taken from the "CAR_ID" extra; it is the id sent in every list request, including reloads.
	 */
	private String strCarId;
	private String strCarName;
	private String strLogoUrl;
	private Dialog loadingDialog;
	
	JSONArray innerDatas;
	
	//没有网络或网络问题随后的布局
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
 	    
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trademark_third_level);
		initView();
    }
    
    private void initView() {
    	loadingDialog = DialogUtil.showLoadingDialog(TrademarkThirdLevel.this);
    	carName = (TextView) findViewById(R.id.car_name);
    	car_logo = (ImageView) findViewById(R.id.car_logo);
    	findViewById(R.id.title_left).setOnClickListener(this);
    	findViewById(R.id.title_right).setOnClickListener(this);
    	
    	strCarIdImg = this.getIntent().getStringExtra("strCarId");
    	strCarId = this.getIntent().getStringExtra("CAR_ID");
    	strCarName = getIntent().getStringExtra("carName");
    	strLogoUrl = getIntent().getStringExtra("strLogoUrl");
    	carName.setText(strCarName);
    	dConfig = new DataConfig(this);
    	ImageLoader.getInstance().displayImage(strLogoUrl, car_logo);
    	lv_Level_thrid = (ListView)findViewById(R.id.lv_Level_third);
    	Log.e("++++carId+++++",strCarId);
    	levelThirdAdapter = new LevelThirdAdapter(this,strCarIdImg,strLogoUrl);
    	getTradeList(strCarId);   	
    
    	no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		
		// Reload hides both hint layouts before retrying, so a second failure can show them again.
		btn_reload.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getTradeList(strCarId);
			}
		});
    }
    
    /**
     * The carId goes into the JSON parameters, and LEVEL is fixed at "3" so the server returns the
     * third tier.
     */
    private void getTradeList(String carId) {
    	
    	JSONObject parameters = new JSONObject();
    	try {
			parameters.put("CAR_ID", carId);
			parameters.put("LEVEL", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "appCarTree");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL,Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override 
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++",content);
				JSONObject returnInfo;
				try {
					returnInfo = new JSONObject(content);
					int returnCode = returnInfo.getInt("code");
					// details is read before code is tested, so a reply without a details array
					// ends in the catch and no list is shown.
					levelThirdList = returnInfo.getJSONArray("details");
					if (returnCode == 0) {
						loadingDialog.dismiss();
						// Each success sets the same adapter instance again, so a reload replaces
						// the rows and adds nothing.
						levelThirdAdapter.setDatas(levelThirdList);
						lv_Level_thrid.setAdapter(levelThirdAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.e("ErrorreturnData+++++++++++++++",content);
				loadingDialog.dismiss();
				// 判断是连接超时还是其他的问题
				if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
					no_data_hint_layout.setVisibility(View.GONE);
					network_timeout_layout.setVisibility(View.VISIBLE);
				}else{
					no_data_hint_layout.setVisibility(View.GONE);
					network_timeout_layout.setVisibility(View.GONE);
					AbToastUtil.showToast(TrademarkThirdLevel.this, content);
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
 
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left://返回
			finish();
			overridePendingTransition(R.anim.bottomview_anim_enter, R.anim.bottomview_anim_exit);
			break;
		// Done behaves like back: no selection is returned from here.
		case R.id.title_right://完成
			finish();
			overridePendingTransition(R.anim.bottomview_anim_enter, R.anim.bottomview_anim_exit);
			break;
		}
	}
}
