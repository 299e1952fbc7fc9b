/*
 * Shows the reviews of one item, identified by the SID argument, loaded five at a time from the
 * SOAP method getPduReviewList. onActivityCreated resets PAGE to 1 and loads the first page. The
 * footer text, added under the list only after a full page, increments PAGE and loads the next one
 * when tapped. Results accumulate in evaluateAll, which the adapter displays. On failure PAGE is
 * stepped back, so the next footer tap asks for the same page again.
 */
package com.almefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.EvaluateListAdapter;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateListFragment extends Fragment{

	View view;
	AbSoapUtil mAbSoapUtil;
	private MyListView mListView;
	EvaluateListAdapter evaluateListAdapter;
	Activity  mActivity;
	private LayoutInflater inflater;
	private String mStrSid;
	private TextView tv_footer;//底部提示文字
	private View footerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The SOAP helper is taken from the host activity here, so it is ready before
		// onActivityCreated sends the first request.
		mAbSoapUtil = AbSoapUtil.getInstance(mActivity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("CCCCCCCCCC____onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater activityInflater = LayoutInflater.from(getActivity());
		// The footer is inflated once and reused: each later page removes it and adds it back only
		// after a full page.
		footerView = activityInflater.inflate(R.layout.footer_view, null);
		tv_footer = (TextView) footerView.findViewById(R.id.tv_footer);
		view = activityInflater.inflate(R.layout.fragment_evaluate_list, container,
				false);
	    evaluateListAdapter = new EvaluateListAdapter(mActivity);
	    // The fragment must be created with an arguments bundle holding SID; without one,
	    // getArguments() returns null and this line throws.
	    mStrSid	=	getArguments().getString("SID");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (MyListView) view.findViewById(R.id.mListView);
		tv_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the footer while loading stops a second tap from incrementing PAGE
				// twice for one request; the callbacks enable it again.
				tv_footer.setEnabled(false);
				tv_footer.setText("正在加载......");
				PAGE++;
				getEvaluateList();
			}
		});
		// Resetting to page 1 means a recreated view starts from the first page and replaces
		// evaluateAll rather than appending to it.
		PAGE = 1;
		getEvaluateList();
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("CCCCCCCCCC____onStart");
	}
	/**
	 * All reviews loaded so far; page 1 replaces it with the reply's array, and later pages append
	 * to it.
	 */
	private JSONArray evaluateAll = new JSONArray();
	/**
	 * 1-based page number sent to the service; it changes only through the reset in
	 * onActivityCreated, the footer tap and the failure rollback.
	 */
	private int PAGE = 1;

	private String getEvaluateList() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("SID", mStrSid);
			// PAGE is sent as a string.
			parameters.put("PAGE", PAGE + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "getPduReviewList");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							if (returnCode == 0) {
								JSONArray evaluateList = returnInfo
										.getJSONArray("details");
								
								// a full page holds 5 reviews; only then offer "more"
								if(PAGE==1){
									evaluateAll = evaluateList;
									evaluateListAdapter.setDatas(evaluateAll);
									// For example, 12 reviews in all come as pages of 5, 5 and 2:
									// the footer shows after pages 1 and 2 and is gone after page
									// 3.
									if(evaluateList!=null&&evaluateList.length()==5){
										mListView.addFooterView(footerView);
									}
									mListView.setAdapter(evaluateListAdapter);
								}else{
									mListView.removeFooterView(footerView);
									// An empty later page, which happens when the total is a
									// multiple of five, only drops the footer.
									if(evaluateList==null||evaluateList.length()==0){
									}else{
										for (int i = 0; i < evaluateList.length(); i++) {
												evaluateAll.put(evaluateList.getJSONObject(i));
											evaluateListAdapter.notifyDataSetChanged();
										}
										if(evaluateList==null||evaluateList.length()!=5){
										}else{
											mListView.addFooterView(footerView);
										}
									}
								}
							}
							// The footer text is reset whenever the reply parses as JSON with a
							// code, even when the code is not 0.
							tv_footer.setEnabled(true);
							tv_footer.setText("点击查看更多评论");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
						// PAGE never goes below 1; a failed later page is rolled back so the retry
						// fetches it again.
						if (PAGE > 1) {
							PAGE--;
						}
						tv_footer.setEnabled(true);
						tv_footer.setText("请求失败，点击重新加载");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						// Enabled here as well, so the footer stays tappable after either outcome.
						tv_footer.setEnabled(true);
					}
				});
		return "";
		
	}
	/**
	 * Like onCreate and onStart, this override and those below only print their name to standard
	 * output and defer to Fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("CCCCCCCCCC____onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("CCCCCCCCCC____onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("CCCCCCCCCC____onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("CCCCCCCCCC____onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("CCCCCCCCCC____onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("CCCCCCCCCC____onDetach");
	}


}
