/*
 * Fragment that shows a store's description, taken from the JSON string passed in its arguments
 * under the key JsonObject. The layout is inflated in onCreateView and filled in
 * onActivityCreated, because initWidget looks up its text view inside contactsLayout.
 */
package com.almefen.mycollect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.soap.AbSoapUtil;
import com.almefen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StoresDetaileFragment extends Fragment {
	// 布局视图
	private View contactsLayout;
	// 店铺详情
	private TextView tv_stores_detaile;
	// 数据源
	private JSONObject jsonObject;
	// SOAP工具类
	private AbSoapUtil mAbSoapUtil;
	// Activity上下文对象
	private Context mContext;
	// Activity传过来的数据
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		contactsLayout = inflater
				.inflate(R.layout.stores_detaile_fragment, null);

		return contactsLayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bundle = getArguments();
		try {
			// If the string does not parse, the exception is only printed and jsonObject keeps its
			// previous value.
			jsonObject = new JSONObject(bundle.getString("JsonObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		initWidget();

	}

	private void initWidget() {

		tv_stores_detaile = (TextView) contactsLayout
				.findViewById(R.id.tv_stores_detaile);
		// optString with an empty default leaves the view blank when PROV_DESC is absent.
		tv_stores_detaile.setText(jsonObject.optString("PROV_DESC", ""));

	}

}
