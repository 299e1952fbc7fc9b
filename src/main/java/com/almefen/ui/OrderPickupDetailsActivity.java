/*
 * Shows the detail screen for one task, identified by the "taskId" extra. onCreate binds the views
 * and then requestNet sends an "orderEmpListInfo" request, whose listener hands the raw JSON reply
 * to setView. setView fills the adviser, vehicle, provider and phone fields and sets the
 * electronic-form banner from the FLOW entries' TASK_STATE values. It also collects handover and
 * on-site image paths into two lists and gives the FLOW rows to TaskStateListAdapter. Tapping a
 * row's tip icon reaches MsgTipCallTest, which opens a popup whose buttons depend on that row's
 * state. Every button, including the popup ones, goes through onClick, which opens the matching
 * screen with the task id or dials the saved number.
 */
package com.almefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.pellevel.PellevelTools;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.location.GpsLocationActivity;
import com.almefen.net.QsNetUtil;
import com.almefen.net.responseBean.ResponseOrderPickup;
import com.almefen.orders.adapter.TaskStateListAdapter;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.ui.testreport.ReportActivity;
import com.almefen.util.BackCall;
import com.almefen.util.DialogUtil;
import com.almefen.util.DisplayUtil;
import com.almefen.util.Utils;
import com.almefen.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提车完成详情界面
 */
public class OrderPickupDetailsActivity extends ParentActivity implements View.OnClickListener {
    private TextView see_electro_form;//查看电子单
    private ListView listView;
    private TextView adviser_name;
    private TextView srv_type;
    private TextView upkeep_merchant_name;
    private CircleImageView headIV;
    /**
     * Set from the MP field in setView, so it is null until a successful reply; the call dialog
     * and the "guwen" extra read it as it stands at tap time.
     */
    private String phoneNumber;
    private TextView phoneTV;
    /**
     * Replaced on each showPopupWindows call; the popup buttons in onClick dismiss whichever
     * instance is current.
     */
    private PopupWindow myChoicePopupWindow;
    private Context mContext;
    private String mTaskId;
    private TextView update_info_tv;
    private ImageView bell_iv;
    /**
     * Paths from HO_IMAGES, appended in setView and opened by the jiaojie_iv popup button.
     */
    private ArrayList<String> imageUrlHD = new ArrayList<String>();
    /**
     * Paths from LOCAL_IMAGES, appended in setView and opened by the photo_iv popup button.
     */
    private ArrayList<String> localImages = new ArrayList<String>();
    /**
     * Created in initView, shown by the listener's onStart, and dismissed by every outcome
     * callback and on the code 100 path.
     */
    private Dialog dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_pickup_details);
        // initView must run first: it sets mTaskId, which requestNet sends, and dialogLoading,
        // which the listener shows.
        initView();
        requestNet();
    }

    private void initView() {
        mContext = this;
        findViewById(R.id.title_left).setOnClickListener(this);
        dialogLoading = DialogUtil.showLoadingDialog(this);
        adviser_name = (TextView) findViewById(R.id.adviser_name);
        see_electro_form = (TextView) findViewById(R.id.see_electro_form);
        see_electro_form.setOnClickListener(this);
        bell_iv = (ImageView) findViewById(R.id.bell_iv);
        update_info_tv = (TextView) findViewById(R.id.update_info_tv);

        findViewById(R.id.call_ll).setOnClickListener(this);
        upkeep_merchant_name = (TextView) findViewById(R.id.upkeep_merchant_name);
        headIV = (CircleImageView) findViewById(R.id.headimagee);
        phoneTV = (TextView) findViewById(R.id.phone);
        srv_type = (TextView) findViewById(R.id.srv_type);
        listView = (ListView) findViewById(R.id.List1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // getStringExtra returns null when the extra is absent, so mTaskId can be null here as
        // well as empty.
        if (getIntent() != null) {
            mTaskId = getIntent().getStringExtra("taskId");
        } else {
            mTaskId = "";
        }

    }

    /**
     * Parses the raw reply text again with org.json. Most lookups use get-methods that throw on a
     * missing key, and any exception ends in the empty catch below, so the views are filled only
     * up to the failing step.
     */
    private void setView(ResponseOrderPickup.details res, String result) {

        TaskStateListAdapter taskStateListAdapter = new TaskStateListAdapter(this, mTaskId);
        // 实例化一个JSONObject对象
        JSONObject results;
        try {
            results = new JSONObject(result);
            JSONObject details = new JSONObject();

            // Checked before the code test, so this toast appears whatever code came back.
            if ("订单未调度".equals(results.optString("message", ""))) {
                AbToastUtil.showToast(mContext, results.optString("message", ""));
            }
            // Code 0 fills the screen and code 100 sends the user to login; any other code changes
            // nothing beyond the possible toast above.
            if (results.getInt("code") == 0) {
                ArrayList<JSONObject> listJsobj = new ArrayList<JSONObject>();
                details = results.getJSONObject("details");
                JSONArray lists = details.getJSONArray("FLOW");
                String imgPath = details.optString("PATH", "");
                String mp = details.optString("MP", "");
                PellevelTools.setImageView(imgPath, headIV, R.drawable.ic_head_default);
                phoneNumber = details.optString("MP", "");
                phoneTV.setText(mp);
                String for_confirm = details.optString("FOR_CONFIRM", "");
                String order_confirmed = details.optString("ORDER_CONFIRMED", "");

                // This matches a FLOW entry whose TASK_STATE is "72".
                if (hasTaskState(lists, "72")) {
                    see_electro_form.setVisibility(View.VISIBLE);
                    bell_iv.setImageDrawable(getResources().getDrawable(R.drawable.bell_icon1));
                    update_info_tv.setText("您有一张可做参考的电子工单");
                    update_info_tv.setTextColor(getResources().getColor(R.color.orange_text));
                } else {
                    bell_iv.setImageDrawable(getResources().getDrawable(R.drawable.bell_icon2));
                    see_electro_form.setVisibility(View.GONE);
                    update_info_tv.setText("您还没有电子工单");
                    update_info_tv.setTextColor(getResources().getColor(R.color.gray));
                }
                // Only the first FLOW entry is tested here, unlike hasTaskState, which scans them
                // all. These blocks run after the 72 branch, so they override its banner. An empty
                // FLOW makes getJSONObject(0) throw, and nothing after this point is filled in.
                if ("78".equals(lists.getJSONObject(0).optString("TASK_STATE", "")) && "yes".equals(for_confirm)) {
                    see_electro_form.setVisibility(View.VISIBLE);
                    see_electro_form.setText("去确认");
                    bell_iv.setImageDrawable(getResources().getDrawable(R.drawable.bell_icon1));
                    update_info_tv.setText("您的电子工单已更新");
                    update_info_tv.setTextColor(getResources().getColor(R.color.orange_text));
                }
                // Runs after the FOR_CONFIRM block. For example, a first entry of 78 with both
                // FOR_CONFIRM and ORDER_CONFIRMED set to "yes" runs both blocks, and this block's
                // button text is the one left showing.
                if ("78".equals(lists.getJSONObject(0).optString("TASK_STATE", "")) && "yes".equals(order_confirmed)) {
                    see_electro_form.setVisibility(View.VISIBLE);
                    see_electro_form.setText("去看看");
                    bell_iv.setImageDrawable(getResources().getDrawable(R.drawable.bell_icon1));
                    update_info_tv.setText("您的电子工单已经确认");
                    update_info_tv.setTextColor(getResources().getColor(R.color.orange_text));
                }

                // getJSONArray throws if either key is missing, so such a reply stops before the
                // names and the task list are set.
                JSONArray ho_images = details.getJSONArray("HO_IMAGES");
                JSONArray local_images = details.getJSONArray("LOCAL_IMAGES");

                if (ho_images.length() > 0) {
                    for (int i = 0; i < ho_images.length(); i++) {
                        JSONObject object = ho_images.getJSONObject(i);
                        String path = object.getString("PATH");
                        // Appended without clearing, so the list holds paths from every reply
                        // processed so far.
                        imageUrlHD.add(path);
                    }
                }

                if (local_images.length() > 0) {
                    for (int i = 0; i < local_images.length(); i++) {
                        JSONObject object = local_images.getJSONObject(i);
                        String path = object.getString("PATH");
                        localImages.add(path);
                    }
                }

                adviser_name.setText(details.getString("EMPNAME"));
                // The two values are joined with no separator.
                srv_type.setText(details.getString("CAR_NAME") + details.getString("SRV_TYPE_NAME"));
                adviser_name.setFocusable(true);
                adviser_name.setFocusableInTouchMode(true);
                upkeep_merchant_name.setText("保养提供方：" + details.getString("PROV_NAME"));

                for (int i = 0; i < lists.length(); i++) {
                    listJsobj.add(lists.getJSONObject(i));
                }
                taskStateListAdapter.addItemLast(listJsobj);
                // The first entry's TASK_STATE must parse as an int; a non-numeric value throws
                // NumberFormatException, which the generic catch absorbs after the rows were
                // already added to the adapter.
                taskStateListAdapter.SetCurrentTaskState(Integer.parseInt(listJsobj.get(0).getString("TASK_STATE")));
                // Gives the adapter the route back to showPopupWindows for its tip icons.
                taskStateListAdapter.setCall(new MsgTipCallTest());
                listView.setAdapter(taskStateListAdapter);
                Utils.setListViewHeightBasedOnChildren(listView);
            } else if (results.getInt("code") == 100) {
                // The loading dialog is closed here because the login screen opens on top; this
                // activity is not finished, so going back returns to it.
                dialogLoading.dismiss();
                Intent intent = new Intent(this, LoginActivity.class);
                AbToastUtil.showToast(this, "令牌失效，请重新登录");
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans every FLOW entry and skips any that are not objects; a missing TASK_STATE compares as
     * "". For example, [{"TASK_STATE":"70"},{"TASK_STATE":"72"}] with "72" returns true at index
     * 1.
     */
    private static boolean hasTaskState(JSONArray lists, String state) {
        for (int i = 0; i < lists.length(); i++) {
            JSONObject item = lists.optJSONObject(i);
            if (item != null && state.equals(item.optString("TASK_STATE", ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The casts require obj[0] to be the row's JSONObject and obj[1] the tip ImageView, which
     * becomes the popup anchor; any which other than R.id.msg_tip is ignored.
     */
    public class MsgTipCallTest extends BackCall {
        @Override
        public void deal(int which, Object... obj) {
            super.deal(which, obj);
            final JSONObject curr = (JSONObject) obj[0];
            final ImageView msg_tip_iv = (ImageView) obj[1];
            switch (which) {
                case R.id.msg_tip:
                    try {
                        String state = curr.getString("TASK_STATE");
                        showPopupWindows(msg_tip_iv, state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * State 72 gets the three-button yan/jian/dian popup, states 77 and 80 get the single GPS
     * button, and state 78 gets the dian/jiaojie/photo popup. All buttons use this activity as
     * their click listener.
     */
    public void showPopupWindows(View parentView, String flag) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if ("72".equals(flag)) {
            View view = layoutInflater.inflate(R.layout.popwin_qusong_item, null);
            myChoicePopupWindow = new PopupWindow(view, DisplayUtil.dip2px(mContext, 230),
                    DisplayUtil.dip2px(mContext, 45));
            view.findViewById(R.id.yan_iv).setOnClickListener(this);
            view.findViewById(R.id.jian_iv).setOnClickListener(this);
            view.findViewById(R.id.dian_iv).setOnClickListener(this);
        } else if ("77".equals(flag) || "80".equals(flag)) {
            View view = layoutInflater.inflate(R.layout.popwin_gps, null);
            myChoicePopupWindow = new PopupWindow(view, DisplayUtil.dip2px(mContext, 100),
                    DisplayUtil.dip2px(mContext, 45));
            view.findViewById(R.id.gps_iv).setOnClickListener(this);
        } else if ("78".equals(flag)) {
            View view = layoutInflater.inflate(R.layout.popwin_jiao_form, null);
            myChoicePopupWindow = new PopupWindow(view, DisplayUtil.dip2px(mContext, 230),
                    DisplayUtil.dip2px(mContext, 45));
            view.findViewById(R.id.dian_iv).setOnClickListener(this);
            view.findViewById(R.id.jiaojie_iv).setOnClickListener(this);
            view.findViewById(R.id.photo_iv).setOnClickListener(this);
        }
        // With outside touch enabled and a non-null background drawable, a tap outside the popup
        // closes it.
        myChoicePopupWindow.setFocusable(true);
        myChoicePopupWindow.setTouchable(true);
        myChoicePopupWindow.setOutsideTouchable(true);
        myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager wm = ((Activity) mContext).getWindowManager();
        wm.getDefaultDisplay().getWidth();
        myChoicePopupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Places the popup's right edge on the anchor's left edge and centres it vertically on the
        // anchor. For example, with the anchor at (600, 400), anchor height 40 and a popup of
        // 460×90 px: x = 600 − 460 = 140 and y = 400 + 20 − 45 = 375.
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        myChoicePopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,
                location[0] - myChoicePopupWindow.getWidth(),
                location[1] + parentView.getHeight() / 2 - myChoicePopupWindow.getHeight() / 2);
        myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                myChoicePopupWindow.dismiss();
            }

        });
    }

    private void requestNet() {
        // listener is a field initialised when the activity is constructed, so it already exists
        // when onCreate reaches this call.
        QsNetUtil.requestDate(this, "orderEmpListInfo", QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener);
    }
    
    AbSoapListener listener = new AbSoapListener() {
        
        @Override
        public void onSuccess(int statusCode, String content) {
            dialogLoading.dismiss();
            Gson gson = new Gson();
            // The Gson object is built, but setView re-reads the raw content string for every
            // field it shows.
            ResponseOrderPickup res = gson.fromJson(content, ResponseOrderPickup.class);
            setView(res.getDetails(),content);
            Log.e(OrderPickupDetailsActivity.class.getName() + "", content + "");
        }
        
        @Override
        public void onStart() {
            dialogLoading.show();
        }
        
        @Override
        public void onFinish() {
            dialogLoading.dismiss();
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            dialogLoading.dismiss();
        }

        
    };

    @Override
    public void onClick(View v) {
        // Shared by the cases that call setClass; the jiaojie_iv and photo_iv cases build their
        // own intents.
        Intent intents = new Intent();
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.see_electro_form:
                intents.setClass(mContext, ElectronFormActivity.class);
                intents.putExtra("taskId", mTaskId);
                startActivity(intents);
                break;
            case R.id.call_ll:
                // The dialog shows phoneNumber as its message; the right button dials it.
                CustomDialog.showHintDialog(OrderPickupDetailsActivity.this, true, "拨打电话", phoneNumber, getResources()
                        .getString(R.string.cancel), getResources().getString(R.string.call),
                        new CustomDialogButtonClickListener() {

                            @Override
                            public void rightButtonOnClickListener(Dialog dialog) {
                                dialog.dismiss();
                                // ACTION_CALL dials straight away rather than opening the dialer,
                                // which needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);

                            }

                            @Override
                            public void leftButtonOnClickListener(Dialog dialog) {

                                dialog.dismiss();


                            }
                        });

                break;
            case R.id.gps_iv:
                // Each popup button closes the popup before starting its screen, so the popup is
                // not left open on return.
                myChoicePopupWindow.dismiss();
                intents.setClass(OrderPickupDetailsActivity.this, GpsLocationActivity.class);
                intents.putExtra("taskId", mTaskId);
                startActivity(intents);
                break;
            case R.id.dian_iv:
                myChoicePopupWindow.dismiss();
                intents.setClass(mContext, ElectronFormActivity.class);
                intents.putExtra("taskId", mTaskId);
                mContext.startActivity(intents);
                break;
            case R.id.jiaojie_iv:
                myChoicePopupWindow.dismiss();
                // Empty when the reply had no HO_IMAGES entries or setView stopped before reading
                // them.
                if (imageUrlHD == null || imageUrlHD.size() == 0) {
                    AbToastUtil.showToast(mContext, "暂时没有交接单");
                    break;
                }
                Intent intent = new Intent(mContext, ShowImageDetailsActivity.class);
                intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.photo_iv:
                myChoicePopupWindow.dismiss();
                if (localImages == null || localImages.size() == 0) {
                    AbToastUtil.showToast(mContext, "暂时没有现场照片");
                    break;
                }
                Intent intentPhoto = new Intent(mContext, ShowImageDetailsActivity.class);
                // Both image buttons send their list under the same "imageUrlHD" key, so
                // ShowImageDetailsActivity receives either list the same way.
                intentPhoto.putStringArrayListExtra("imageUrlHD", localImages);
                startActivity(intentPhoto);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.yan_iv:
                myChoicePopupWindow.dismiss();
                intents.setClass(mContext, TestcarFaceActivity.class);
                intents.putExtra("taskId", mTaskId);
                // The EMPNAME text shown on screen, a tab, then the MP value.
                intents.putExtra("guwen", adviser_name.getText() + "\t" + phoneNumber);
                mContext.startActivity(intents);
                break;
            case R.id.jian_iv:
                myChoicePopupWindow.dismiss();
                intents.setClass(mContext, ReportActivity.class);
                intents.putExtra("taskId", mTaskId);
                mContext.startActivity(intents);
                break;
        }
    }

}
