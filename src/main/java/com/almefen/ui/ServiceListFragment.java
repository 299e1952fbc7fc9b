package com.almefen.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家页的"服务"标签: 列出商家承诺的服务, 即参数 "JsonObject" (商家详情) 中 PROV_PROMISE 的代码
 * (720..725, 名称见 R.array.wash_promises).
 */
public class ServiceListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_list, container, false);
		String promise = "";
		try {
			promise = new JSONObject(getArguments().getString("JsonObject")).optString("PROV_PROMISE", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<String> codes = Arrays.asList(promise.split(","));
		StringBuilder services = new StringBuilder();
		for (String item : getResources().getStringArray(R.array.wash_promises)) {
			if (codes.contains(item.substring(0, 3))) {
				services.append(item.substring(4)).append('\n');
			}
		}
		((TextView) view.findViewById(R.id.tv_services)).setText(services.length() == 0
				? getString(R.string.wash_no_service) : services.toString().trim());
		return view;
	}
}
