/*
 * Fills a list with the check items returned by Utils.locationParser(context, 2), merged with the
 * details JSON from the host NoPrombelReport activity, and renders them with SebezheAdapter.
 * onAttach casts the host, so it must be a NoPrombelReport; initWidget runs from
 * onActivityCreated, once onCreateView has inflated the layout. Matching uses getString, so any
 * missing key aborts the whole merge. Matched items come first, carrying the detail's result,
 * state and a prombel flag. Unmatched items without an ITEM_RESULT key follow in their local
 * order.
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
import com.almefen.adapter.carwash.SebezheAdapter;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.ElectronFormActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SebezhetFragment extends Fragment {
	private View contactsLayout;
	private SebezheAdapter noProblemReportAdapter;
	private ListView lv_jian_result;
	private String mTaskId;
	private AbSoapUtil mAbSoapUtil;
	private Context mContext;
	private Dialog dialogLoading;
	private NoPrombelReport noPrombelReport;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// The host activity must be a NoPrombelReport, or this cast throws ClassCastException.
		noPrombelReport=(NoPrombelReport) mContext;
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.activity_noprombel, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	private void initWidget() {
		lv_jian_result = (ListView) contactsLayout.findViewById(R.id.lv_jian_result);
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		noProblemReportAdapter = new SebezheAdapter(mContext);
		final String detailJian = noPrombelReport.getDetailsJianInfo();
		
		final JSONArray localReport1 = Utils.locationParser(mContext,2);
		try {
			// A null details string becomes empty text, which JSONArray rejects with a
			// JSONException, so the catch runs and no adapter is set.
			JSONArray jianDetail = new JSONArray(detailJian == null ? "" : detailJian);
			newJsonArray=new JSONArray();
			for (int i = 0; i < localReport1.length(); i++) {
				JSONObject jsobjItem = localReport1.getJSONObject(i);
				for (int j = 0; j < jianDetail.length(); j++) {
					JSONObject jsobjDetailItem = jianDetail.getJSONObject(j);
					// getString throws JSONException when a pair lacks ITEM_NAME or Name, or a
					// matching detail lacks ITEM_RESULT or ITEM_STATE; the merge then stops and
					// the list stays without an adapter.
					if (jsobjDetailItem.getString("ITEM_NAME").equals(jsobjItem.getString("Name"))) {
						jsobjItem.put("Name",
								jsobjDetailItem.getString("ITEM_NAME"));
						jsobjItem.put("检测结果",
								jsobjDetailItem.getString("ITEM_RESULT"));
						jsobjItem.put("建议及处理",
								jsobjDetailItem.getString("ITEM_STATE"));
						jsobjItem.put("prombel", true);
						// A local item matched by several details is appended once per match; all
						// copies are one object holding the last match's values.
						newJsonArray.put(jsobjItem);

					}
				}
			}
			// Example: local names A, B, C and detail names C, A give A and C with results, then
			// B, provided B has no ITEM_RESULT key.
			for (int i = 0; i < localReport1.length(); i++) {
				JSONObject jsobj = localReport1.getJSONObject(i);
				if (!jsobj.has("prombel") || !jsobj.optBoolean("prombel", false)) {
					// The merge above adds only Name, the two result keys and prombel, so this
					// test acts only on keys that locationParser's items already had.
					if (!jsobj.has("ITEM_RESULT")) {
						newJsonArray.put(jsobj);
					}
				}
			}
			Log.d("length+++++", newJsonArray.length()+"==="+newJsonArray.toString()+"");
			noProblemReportAdapter.setDatas(newJsonArray);
			lv_jian_result.setAdapter(noProblemReportAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	JSONArray newJsonArray;
	private void requestNet() {
		QsNetUtil.requestDate(mContext,
				"customerCarCheckedInfo",
				QsNetUtil.orderEmpListInfoBody(mContext, mTaskId), listener);

	}
	AbSoapListener listener = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			// The dialog is also dismissed by onFinish, and dismissing a dialog that is not
			// showing does nothing.
			dialogLoading.dismiss();
			try {
				Log.e(ElectronFormActivity.class.getName() + "", content + "");
				JSONObject results = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}

		@Override
		public void onStart() {
			dialogLoading.show();
		}

		@Override
		public void onFinish() {
			dialogLoading.dismiss();
		}

	};
}
