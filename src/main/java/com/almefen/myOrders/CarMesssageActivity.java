/*
 * Shows the details of one car, passed in as a JSON string under the "details" extra: its image,
 * type, car id, year and month, mileage and, when present, the VIN and insurance policy numbers.
 * onCreate parses the extra, then initWidget finds the views, binds the back button and fills each
 * view from that object. If parsing throws, details is left null.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almefen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息页面
 */
public class CarMesssageActivity extends Activity {
	
	private ImageView title_left;
	private Context mContext;
	private JSONObject details;//需要显示的数据
	private Intent intent;
	private ImageView iv_icon;
	private TextView tv_type;
	private TextView tv_car;
	private TextView tv_time;
	private TextView tv_km;
	private TextView tv_jia;
	private TextView tv_bao;
	private View line;
	private LinearLayout ll_jiao;
	private LinearLayout ll_bao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_message_activity);
		mContext = this;
		intent = getIntent();
		if(intent != null){
			try {
				details = new JSONObject(intent.getStringExtra("details"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initWidget();
	}

	private void initWidget() {
		// Loading, empty and failed images all show plain white. Images are cached in memory and
		// on disk and decoded as RGB_565, which uses less memory per pixel than ARGB_8888.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.white) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.color.white) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.color.white) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build(); // 构建完成
		title_left = (ImageView) findViewById(R.id.title_left);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);//图标
		tv_type = (TextView) findViewById(R.id.tv_type);//类型
		tv_car = (TextView) findViewById(R.id.tv_car);//车系
		tv_time = (TextView) findViewById(R.id.tv_time);//年份
		tv_km = (TextView) findViewById(R.id.tv_km);//公里数
		tv_jia = (TextView) findViewById(R.id.tv_jia);//架构号
		tv_bao = (TextView) findViewById(R.id.tv_bao);//保险单
		ll_jiao = (LinearLayout) findViewById(R.id.ll_jiao);//架构号父布局
		ll_bao = (LinearLayout) findViewById(R.id.ll_bao);//保险单父布局
		line = findViewById(R.id.line);//分割线
		
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		title_left.setOnClickListener(myOnClickListener);
		
		// Text fields are read with optString, so a missing key shows as empty text rather than
		// throwing.
		ImageLoader.getInstance().displayImage(details.optString("CAR_PATH"), iv_icon, options2);
		tv_type.setText(details.optString("CAR_TYPE"));
		tv_car.setText(details.optString("CAR_ID"));
		// Year and month are joined with a dash, and a missing mileage shows as 0km.
		tv_time.setText(details.optString("CAR_YEAR")+"-"+details.optString("CAR_MONTH"));
		tv_km.setText(details.optInt("CAR_MILE", 0)+"km");
		String vinCode = details.optString("VIN_CODE");
		// The VIN and policy rows are made visible only when their value is non-empty, and either
		// one alone is enough to show the shared divider.
		if(!TextUtils.isEmpty(vinCode)){
			tv_jia.setText(vinCode);
			ll_jiao.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		String policy = details.optString("INSURE_ORDER");
		if(!TextUtils.isEmpty(policy)){
			tv_bao.setText(policy);
			ll_bao.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener{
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
	}
	
}
