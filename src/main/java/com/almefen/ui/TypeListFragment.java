/*
 * Loads the car-wash combos a merchant offers and shows them in a list inside its host activity,
 * which must be a WashCarMerchantDetail. onCreateView reads the request arguments, and
 * onActivityCreated wires the list and sends the SOAP request. The response's MA array is filtered
 * and stored in mMaArray, and the adapter gets that same array, so list positions index mMaArray
 * directly. A combo chosen inside a row comes back through SelectBackCall, is kept in mSelectCombo
 * and is forwarded to the activity. Tapping a row opens its rich HTML description when one exists.
 */
package com.almefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.TypeListAdapter;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeListFragment extends Fragment implements AdapterView.OnItemClickListener{

	View view;
	private ListView lv_type;
	private JSONArray evaluateAll = new JSONArray();
	private int PAGE = 1;
	AbSoapUtil mAbSoapUtil;
	Activity mActivity;
	private String mStrSid;
	private JSONObject mSelectCombo;
	private Dialog dialogInfo;
	private WashCarMerchantDetail wcMer;
	private JSONArray mMaArray;
	private TypeListAdapter typeListAdapter;
	private String mStrCarUuid;

	/**
	 * Lets a caller receive the selected combo as a JSON string through getComboInfo(Callback).
	 */
	public interface Callback {
	    void getComboInfo(String St_ComBo);
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The cast throws ClassCastException under any other host activity; SelectBackCall needs
		// this reference to call TransferInfo.
		wcMer=(WashCarMerchantDetail)mActivity;
		mAbSoapUtil = AbSoapUtil.getInstance(mActivity);
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("CCCCCCCCCC____onCreate");
	}
	
	/**
	 * Precondition: only SelectBackCall.deal sets mSelectCombo, so calling this before the user
	 * picks a combo throws NullPointerException.
	 */
	public void getComboInfo(Callback callback){
		callback.getComboInfo(mSelectCombo.toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_type_list, container, false);
		typeListAdapter  =new TypeListAdapter(mActivity);
	    // getArguments() must be non-null and should carry SID; a missing strCarUuid becomes "" so
	    // CAR_ID is still sent as a string.
	    Bundle bl=this.getArguments();
	    mStrSid=bl.getString("SID");
	    if(bl.getString("strCarUuid")==null){
	    	mStrCarUuid="";
	    }else{
	    mStrCarUuid=bl.getString("strCarUuid");}
		return view;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    lv_type=(ListView)view.findViewById(R.id.lv_type);
	    lv_type.setOnItemClickListener(this);
	    // The dialog must exist before getcomboList runs, because the listener's onStart,
	    // onSuccess, onFailure and onFinish all use dialogInfo.
	    dialogInfo = DialogUtil.showLoadingDialog(mActivity);
		getcomboList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("CCCCCCCCCC____onStart");
	}

	/**
	 * Wraps SID, the fixed MA list and CAR_ID into one JSON string passed as arg1, with arg0
	 * naming the operation buMultItemDtl, and sends both through the remote method "call" at
	 * Constants.URL; the reply arrives in the anonymous listener.
	 */
	private void getcomboList() {
			JSONObject parameters = new JSONObject();
		        			 	try {
		        						parameters.put("SID", mStrSid);
		        						parameters.put("MA", "1260,1261,1262,1263");
					        			parameters.put("CAR_ID", mStrCarUuid);
					        		
		        				} 
		        			 	catch (JSONException e) {
		        					e.printStackTrace();
		        				}
			    
		        			AbSoapParams params = new AbSoapParams();
	 	            		params.put("arg0", "buMultItemDtl");
	 	            		params.put("arg1", parameters.toString());
	 	            		mAbSoapUtil.setDotNet(false);
	 	            		Log.e("arg1++洗车套餐+++++++", parameters.toString());
	 		                AbSoapListener abSoapListener = new AbSoapListener() {
	 		                    @Override
	 		                    public void onSuccess(int statusCode, String content) {
	 		                    	Log.e("returnData+++++++++++++++",content);

	 		                    	try {
	 									JSONObject returnInfo = new JSONObject(content);
	 		                    		int returnCode = returnInfo.getInt("code");
							            // Any non-zero code does nothing here, so the list keeps
							            // no adapter and onFinish closes the dialog.
							            if (returnCode == 0) {
							            	dialogInfo.dismiss();
							            	JSONObject details = returnInfo.getJSONObject("details");
						            		mMaArray=details.getJSONArray("MA");
						            		
						            		JSONObject mJSONObjectTemp = new JSONObject();
						            		JSONArray jsonArrsTemp = new JSONArray();
						            		//只保留带PDU_SID的套餐
						            		for (int i =0;i<mMaArray.length();i++) {
						            			// For example, if MA holds three combos and only the
						            			// second lacks PDU_SID, the list gets two rows and
						            			// tapping row 1 reads the third original combo.
						            			JSONObject jsobj = mMaArray.getJSONObject(i);
						            			if(jsobj.has("PDU_SID")){
						            			jsonArrsTemp.put(jsobj);
						            			}
						            		}
						            		
						            		
						            		// the rows shown, so a tap reads the combo of its own row
						            		mMaArray = jsonArrsTemp;
						            		typeListAdapter.setDatas(jsonArrsTemp);
					    					// Rows report the user's combo choice through this
					    					// callback rather than through onItemClick.
					    					typeListAdapter.setCall(new SelectBackCall());
					    					lv_type.setAdapter(typeListAdapter);
					    					// Must run after setAdapter, since it sizes the list
					    					// from the adapter's rows.
					    					Utils.setListViewHeightBasedOnChildren(lv_type);
					    					
						            }
	 								} catch (JSONException e) {
	 									e.printStackTrace();
	 								}
	 		                     }
	 		                
	 		                    //获取数据失败回调函数
	 		                    @Override
	 		                    public void onFailure(int statusCode, String content, Throwable error) {
	 		                    	dialogInfo.dismiss();
	 		                    	Log.e("ErrorreturnData+++++++++++++++",content);
	 		                     }
	 		                    
	 		                    //开始执行前
	 		                    @Override
	 		                    public void onStart() {
	 		                   	 	dialogInfo.show();
	 		                     }
	 		                    
	 		                    //完成后调用，失败，成功，都要调用
	 		                    @Override
	 		                    public void onFinish() {
	 			                    dialogInfo.dismiss();
	 		                     }
	 		                };             
	 			                //调用方法
	 		                	mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, abSoapListener);
	 	
	}
	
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

	/**
	 * deal ignores which and expects obj[0] to be the chosen combo as a JSONObject; any other type
	 * throws ClassCastException.
	 */
	public class SelectBackCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			mSelectCombo = (JSONObject) obj[0];
			JSONObject carInfoObj = new JSONObject();
			Log.d("carInfoObj+++++","carInfoObj"+mSelectCombo);
			// The activity receives the combo serialised as a string, the same form getComboInfo
			// hands to a Callback.
			wcMer.TransferInfo(mSelectCombo.toString());
			
			
		}
	}

	/**
	 * Opens WebViewWashCar only when the tapped combo has a non-empty RICH_NAME; otherwise a toast
	 * is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {
		try {
			// poistion indexes mMaArray, the combos shown. Before the first successful load
			// mMaArray is null and this throws NullPointerException.
			if(mMaArray.getJSONObject(poistion).has("RICH_NAME")&&!StringUtils.isEmpty(mMaArray.getJSONObject(poistion).getString("RICH_NAME"))){
				String strHtml = mMaArray.getJSONObject(poistion).getString("RICH_NAME");
				// A combo with RICH_NAME but no MA_NAME throws JSONException here, which the catch
				// below only prints, so no page opens.
				String strMaName = mMaArray.getJSONObject(poistion).getString("MA_NAME");
				Bundle bl=new Bundle();
				bl.putString("strHtml", strHtml);
				bl.putString("strMaName", strMaName);
				 Intent intent = new Intent(mActivity, WebViewWashCar.class);
			     intent.putExtras(bl);
			     startActivity(intent);
			     // Called right after startActivity so the slide animation applies to this
			     // transition.
			     mActivity.overridePendingTransition(R.anim.push_up_in, R.anim.pull_down_out);
				
			}else{
				AbToastUtil.showToast(mActivity, "没有更多信息");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}

	
}
