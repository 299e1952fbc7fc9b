/*
 * Shows one tab of `NoPrombelReport`: the full local list of check items, with items flagged in
 * the host's detail JSON listed first. `onAttach` takes the host activity as `NoPrombelReport` and
 * gets the SOAP utility. `onCreateView` inflates the layout, and `onActivityCreated` runs
 * `initWidget`, which needs both of those already done. `initWidget` merges the two JSON arrays
 * and gives the result to the adapter. `requestNet` and `listener` send `customerCarCheckedInfo`
 * and only parse the reply.
 */
package com.almefen.ui.testreport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.NoProblemReportAdapter;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.ElectronFormActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnerFragment extends Fragment {
	private Context mContext;
	private AbSoapUtil mAbSoapUtil;
	private View contactsLayout;
	private Dialog dialogLoading;
	private NoProblemReportAdapter noProblemReportAdapter;
	private ListView lv_jian_result;
	private NoPrombelReport noPrombelReport;
	JSONArray newJsonArray;
	private String mTaskId;

	/**
	 * On success the reply is parsed only as a check and not stored; a parse error is printed.
	 * Every callback manages the loading dialog.
	 */
	AbSoapListener listener = new AbSoapListener() {
		public void onSuccess(final int statusCode, final String content) {
			dialogLoading.dismiss();
			try {
				Log.e(ElectronFormActivity.class.getName() + "", "" + content);
				new JSONObject(content);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(final int statusCode, final String content,
				final Throwable error) {
			dialogLoading.dismiss();
		}

		public void onStart() {
			dialogLoading.show();
		};

		public void onFinish() {
			dialogLoading.dismiss();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// The host must be a `NoPrombelReport`; any other activity makes this cast throw.
		noPrombelReport = (NoPrombelReport) mContext;
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field so `initWidget` can find the list view inside it.
		contactsLayout = inflater.inflate(R.layout.activity_noprombel, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here because it needs `contactsLayout` from `onCreateView` and `noPrombelReport`
		// from `onAttach`.
		initWidget();
	}

	private void initWidget() {
		lv_jian_result = (ListView) contactsLayout
				.findViewById(R.id.lv_jian_result);

		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		noProblemReportAdapter = new NoProblemReportAdapter(mContext);
		// 获取检测结果
		String detailJian = noPrombelReport.getDetailsJianInfo();
		// The local array supplies every item shown; the detail array only marks and fills in some
		// of them.
		JSONArray localReport = Utils.locationParser(mContext, 1);
		// 把有问题的检测放到前面显示
		try {
			// A null detail string is parsed as `""`. Any parse failure jumps to the catch below,
			// and the list then gets no adapter.
			JSONArray jianDetail = new JSONArray(detailJian == null ? "" : detailJian);
			newJsonArray = new JSONArray();
			// Pass one appends each local item whose `Name` equals some detail's `ITEM_NAME`,
			// after copying that detail's result and advice into it and setting `prombel` to true.
			// A name repeated in the details appends the same item more than once.
			for (int i = 0; i < localReport.length(); i++) {
				JSONObject jsobjItem = localReport.getJSONObject(i);
				for (int j = 0; j < jianDetail.length(); j++) {
					JSONObject jsobjDetailItem = jianDetail.getJSONObject(j);
					if (jsobjItem.optString("Name", "").equals(
							jsobjDetailItem.optString("ITEM_NAME", ""))) {
						jsobjItem.put("Name",
								jsobjDetailItem.optString("ITEM_NAME", ""));
						jsobjItem.put("检测结果",
								jsobjDetailItem.optString("ITEM_RESULT", ""));
						jsobjItem.put("建议及处理",
								jsobjDetailItem.optString("ITEM_STATE", ""));
						jsobjItem.put("prombel", true);
						newJsonArray.put(jsobjItem);
					}
				}
			}

			// Pass two appends every item not flagged in pass one; items were changed in place, so
			// flagged ones are skipped. For local [A, B, C] with details naming only B, the result
			// is [B, A, C].
			for (int i = 0; i < localReport.length(); i++) {
				JSONObject jsobj = localReport.getJSONObject(i);
				if (jsobj.has("prombel")&&jsobj.optBoolean("prombel", false)) {
					
				}else{
					newJsonArray.put(jsobj);
				}
			}

			noProblemReportAdapter.setDatas(newJsonArray);
			lv_jian_result.setAdapter(noProblemReportAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends `customerCarCheckedInfo` with a body built from `mTaskId`; the reply goes to
	 * `listener`.
	 */
	private void requestNet() {
		QsNetUtil.requestDate(
				mContext,
				"customerCarCheckedInfo",
				QsNetUtil.orderEmpListInfoBody(
						mContext, mTaskId), listener);

	}
}
