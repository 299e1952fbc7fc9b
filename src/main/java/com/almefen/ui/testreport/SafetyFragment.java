/*
 * Fills a list with the check items returned by Utils.locationParser(context, 4), merged with the
 * details JSON that the host NoPrombelReport activity supplies. The host must be a
 * NoPrombelReport, since onAttach casts to it. initWidget runs from onActivityCreated, after
 * onCreateView has inflated the layout it searches. Items whose Name matches a detail's ITEM_NAME
 * take that detail's result and state plus a prombel flag and come first; the rest follow in their
 * local order, and NoProblemReportAdapter renders the merged array.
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

public class SafetyFragment extends Fragment {
	private View contactsLayout;
	private NoProblemReportAdapter noProblemReportAdapter;
	private ListView lv_jian_result;
	private String mTaskId;
	private AbSoapUtil mAbSoapUtil;
	private Context mContext;
	private Dialog dialogLoading;
	private NoPrombelReport noPrombelReport;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity is already set here because super.onAttach has run; the cast below throws
		// ClassCastException for any other host.
		mContext = getActivity();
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
		noProblemReportAdapter = new NoProblemReportAdapter(mContext);
		final String detailJian = noPrombelReport.getDetailsJianInfo();
		final JSONArray localReport1 = Utils.locationParser(mContext, 4);
		try {
			// A null details string becomes empty text, which the JSONArray constructor rejects
			// with a JSONException, so the catch runs and the list gets no adapter.
			JSONArray jianDetail = new JSONArray(detailJian == null ? "" : detailJian);
			newJsonArray=new JSONArray();
			for (int i = 0; i < localReport1.length(); i++) {
				JSONObject jsobjItem = localReport1.getJSONObject(i);
				for (int j = 0; j < jianDetail.length(); j++) {
					JSONObject jsobjDetailItem = jianDetail.getJSONObject(j);
					// A missing Name or ITEM_NAME reads as an empty string, so the two compare
					// equal. A local item that matches several detail entries is appended once per
					// match, and every copy is the same object holding the last match's values.
					if (jsobjItem.optString("Name", "").equals(
							jsobjDetailItem.optString("ITEM_NAME", ""))) {
						jsobjItem.put("Name",
								jsobjDetailItem.optString("ITEM_NAME", ""));
						jsobjItem.put("检测结果",
								jsobjDetailItem.optString("ITEM_RESULT", ""));
						jsobjItem.put("建议及处理",
								jsobjDetailItem.optString("ITEM_STATE", ""));
						// The flag is written into the object inside localReport1 itself; this is
						// how the second pass tells matched items from unmatched ones.
						jsobjItem.put("prombel", true);
						newJsonArray.put(jsobjItem);
					}
				}
			}
			// Second pass appends the unmatched items. Example: local names A, B, C and detail
			// names C, A give A and C first, in local order and with results, followed by B.
			for (int i = 0; i < localReport1.length(); i++) {
				JSONObject jsobj = localReport1.getJSONObject(i);
				if (!jsobj.has("prombel") || !jsobj.optBoolean("prombel", false)) {
					newJsonArray.put(jsobj);
				}
			}
			Log.d("localReport1+++++", newJsonArray.toString());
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
