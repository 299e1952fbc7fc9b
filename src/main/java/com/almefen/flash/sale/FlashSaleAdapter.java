/*
 * Expandable list adapter for flash-sale coupons backed by a list of JSON entries: entry 0's yes
 * array is the in-progress group and entry 1's no array is the upcoming group. Each child lookup
 * converts the group's array with jsonArray2List and indexes it, so children are read from the
 * current JSON on every call. In-progress rows show a claim button enabled by ALLOW_APPLY, and a
 * tap passes the group and child positions to the OnImmediatelyRob callback; upcoming rows hide
 * that button. addData replaces the backing list and refreshes the view.
 */
package com.almefen.flash.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSaleAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<JSONObject> viewData;
	/**
	 * Must be set before any claim button is tapped, because the click handler calls it directly.
	 */
	private OnImmediatelyRob immediatelyRob;

	public void setImmediatelyRob(OnImmediatelyRob immediatelyRob) {
		this.immediatelyRob = immediatelyRob;
	}

	public FlashSaleAdapter(Context context, AbSoapUtil mAbSoapUtil) {
		this.context = context;
		// Starts empty, so getGroupCount returns 0 until addData is called.
		this.viewData = new ArrayList<JSONObject>();
	}

	public ArrayList<JSONObject> getSortList() {
		// Returns the backing list itself, not a copy.
		return viewData;
	}

	/***
	 * 替换数据并刷新
	 * 
	 * @param viewData
	 */
	public void addData(ArrayList<JSONObject> viewData) {
		// Keeps the caller's list reference, so later changes the caller makes to it show on the
		// next refresh.
		this.viewData = viewData;
		notifyDataSetChanged();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return viewData.get(groupPosition);
	}

	/**
	 * Non-empty data needs at least two entries, because entry 1 is read here. With a non-empty
	 * "no" both groups are shown (2 for the usual two entries). Otherwise only group 0 is shown.
	 */
	@Override
	public int getGroupCount() {
		int groupCount;
		if (viewData.isEmpty()) {
			groupCount = 0;
		} else {
			JSONArray no = viewData.get(1).optJSONArray("no");
			if (no != null) {
				if (no.length() != 0) {
					groupCount = viewData.size();
				} else {
					groupCount = 1;
				}
			} else {
				groupCount = 1;
			}
		}
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Group holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.flash_sale_list_group_item, null);
			holder = new Group();
			holder.tv_groupTitle = (TextView) convertView.findViewById(R.id.tv_groupTitle);
			convertView.setTag(holder);
		} else {
			holder = (Group) convertView.getTag();
		}

		// Group 0's title is hidden when its yes array is empty or missing; every other position
		// gets the upcoming title and background.
		switch (groupPosition) {
		case 0:
			JSONArray yesArray = viewData.get(0).optJSONArray("yes");
			if (yesArray != null && yesArray.length() != 0) {
				holder.tv_groupTitle.setVisibility(View.VISIBLE);
			} else {
				holder.tv_groupTitle.setVisibility(View.GONE);
			}
			holder.tv_groupTitle.setBackgroundResource(R.drawable.bg_yzhl);
			holder.tv_groupTitle.setText("抢购中");
			break;
		default:
			holder.tv_groupTitle.setVisibility(View.VISIBLE);
			holder.tv_groupTitle.setBackgroundResource(R.drawable.bg_about_to_begin);
			holder.tv_groupTitle.setText("即将开始");
			break;
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any position other than 0 or 1, or an empty or missing array, yields null.
		if (groupPosition == 0) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("yes");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					return map.get(childPosition);
				}
			}
		} else if (groupPosition == 1) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("no");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					return map.get(childPosition);
				}
			}
		}
		return null;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions and repeat across groups; hasStableIds returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The count is the converted array's size. Example: a yes array of 3 gives 3 for group 0,
		// and a missing array gives 0.
		if (groupPosition == 0) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("yes");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					return map.size();
				}
			}
		} else if (groupPosition == 1) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("no");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					return map.size();
				}
			}
		}
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		JSONObject jsonObject = null;
		// Same lookup as getChild, repeated here to bind the row.
		if (groupPosition == 0) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("yes");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					jsonObject = map.get(childPosition);
				}
			}
		} else if (groupPosition == 1) {
			JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("no");
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					ArrayList<JSONObject> map = jsonArray2List(jsonArray);
					jsonObject = map.get(childPosition);
				}
			}
		}

		MotherChildHolder childHolder;
		View v = convertView;
		// Rows are reused through the tag holder, so every field is set on each bind to avoid
		// keeping an earlier row's state.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.flash_sale_list_child_item, null);
			childHolder = new MotherChildHolder();
			childHolder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			childHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			childHolder.tv_immediately_rob = (TextView) v.findViewById(R.id.tv_immediately_rob);
			v.setTag(childHolder);
		} else {
			childHolder = (MotherChildHolder) v.getTag();
		}

		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""), childHolder.iv_icon);
		childHolder.tv_title.setText(jsonObject.optString("COUPON_NAME", ""));
		if (groupPosition == 0) {
			childHolder.tv_immediately_rob.setText("免费抢");

			// Only ALLOW_APPLY equal to "yes" enables the button. Any other value, a missing one
			// included, disables it and replaces the text with the already-claimed label.
			if ("yes".equals(jsonObject.optString("ALLOW_APPLY", ""))) {
				childHolder.tv_immediately_rob.setBackgroundResource(R.drawable.bg_comment_selector);
				childHolder.tv_immediately_rob.setEnabled(true);

			} else {
				childHolder.tv_immediately_rob.setBackgroundResource(R.drawable.img_overdue);
				childHolder.tv_immediately_rob.setEnabled(false);
				childHolder.tv_immediately_rob.setText("已抢过");
				
			}
			childHolder.tv_immediately_rob.setVisibility(View.VISIBLE);
		} else if(groupPosition == 1){
			childHolder.tv_immediately_rob.setVisibility(View.GONE);
		}
		// A new listener is set on each bind so it captures this row's current positions.
		childHolder.tv_immediately_rob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				immediatelyRob.onImmediatelyRob(groupPosition, childPosition);
			}
		});
		return v;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the activity's child-click listener.
		return true;
	}

	class Group {
		TextView tv_groupTitle;
	}

	class MotherChildHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_immediately_rob;
	}

	/**
	 * Same conversion as the activity's version, but it also sets isRemind to false on each
	 * object.
	 */
	public ArrayList<JSONObject> jsonArray2List(JSONArray jsonArray) {
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		try {
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						json.put("isStart", false);
						json.put("isRemind", false);
						arrayList.add(json);
					}
				}
			}
			return arrayList;

		} catch (Exception e) {
			return arrayList;
		}
	}
}
