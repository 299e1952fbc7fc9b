/*
 * Fragment showing a combo's lowest price and its parts list, both taken from JSON strings passed
 * in its arguments. onCreateView reads the arguments and inflates the layout. onActivityCreated
 * then finds the list and total views, attaches the adapter and calls initData, which fills them.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.adapter.carwash.MerchantDetailKeepupPartsAdapter;
import com.almefen.myOrders.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombListFragment extends Fragment{
	private MyListView lv_combo_list;
	private Activity mActivity;
	private Context mContext;
	private MerchantDetailKeepupPartsAdapter adapter;
	private TextView main_hour_total;
	private String strPduSid;
	private String mStrSid;
	private View view;
	private String jsonobject;
	private JSONObject jsonObject;
	private String boby;
	private JSONObject object;
	private ArrayList<JSONObject> data;
	private String mStrMa;
	private String mStrCarUuid;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		Bundle bl = getArguments();
		// Arguments must be set before the fragment is shown; a null bundle throws here.
		mStrSid = bl.getString("SID");
		mStrMa = bl.getString("ma");
		mStrCarUuid = bl.getString("mStrCarUuid");
		jsonobject = bl.getString("jsonobject");
		boby = bl.getString("boby");

		view = inflater.inflate(R.layout.activity_keepup_detail, container, false);
		return view;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_combo_list=(MyListView) view.findViewById(R.id.lv_combo_list);
		main_hour_total=(TextView) view.findViewById(R.id.main_hour_total);
		
		adapter = new MerchantDetailKeepupPartsAdapter(mContext);
		lv_combo_list.setAdapter(adapter);
		initData();
	}
	private void initData() {
		try {
			jsonObject = new JSONObject(jsonobject);
			// A missing LOW_PRICE gives "", so the total then reads just "¥".
			main_hour_total.setText("¥"+jsonObject.optString("LOW_PRICE"));
			
			object=new JSONObject(boby);
			data = new ArrayList<JSONObject>();
			// Without a "LIST" array the adapter is given no data; an invalid "jsonobject" or
			// "boby" string is logged and the list stays as it was.
			JSONArray jsonArray = object.optJSONArray("LIST");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// optJSONObject returns null for entries that are not objects, and those nulls
					// are still added.
					data.add(jsonArray.optJSONObject(i));
				}
				adapter.setItemTop(data);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}

	}

}
