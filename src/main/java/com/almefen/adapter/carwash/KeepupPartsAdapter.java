/*
 * Builds rows for a maintenance-item list from JSONObjects. Each row shows a category icon, a
 * name, a fee, and up to two parts taken from its "BOMS" array. Rows arrive through addItemLast,
 * which appends, or setItemTop, which replaces; both then refresh the list. Taps on a changeable
 * part go to itemListener or item2Listener with the row's position and object. A tap on a part
 * icon opens a detail activity. A row with no parts turns its fee text into "取消", and a tap there
 * goes to deleteItem with the row's "MA_SID". Callbacks are invoked without null checks, so each
 * listener must be set before its click can occur.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.ui.JiYouItemActivity;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepupPartsAdapter extends BaseAdapter{
    
    /**
     * Backing rows for getCount, getItem and getView. setItemTop stores the caller's list
     * reference itself, so later addItemLast calls append into that same list.
     */
    private ArrayList<JSONObject> mInfos;
     
    private Context mContext;
     
    private LayoutInflater inflater;
     
    /**
     * Looked up by each row's "MA_SID": has() tests for an entry, and optInt() reads it as a
     * drawable resource id.
     */
    private JSONObject itemKeepupLogo;
    // 设置监听器
    private itemListener itemListener;
    /**
     * Receives taps on the second part block (BOMS index 1) when that part allows changes.
     */
    private item2Listener item2Listener;
    /**
     * Receives taps on the "取消" fee text of rows that have no parts.
     */
    private deleteItem deleteItem;
    // ListView中某个Item被点击时激发该方法及参数
    public interface itemListener {
        /**
         * Gets the whole row object, not the tapped part, plus the row position.
         */
        public void itemOnClickListener(int position, JSONObject jsonObject);
    }

    public void setItemListener(itemListener mItemListener) {
        this.itemListener = mItemListener;
    }
    /**
     * Same signature as itemListener, but fired from the second part block.
     */
    public interface item2Listener {
        public void itemOnClickListener(int position, JSONObject jsonObject);
    }

    public void setItem2Listener(item2Listener mItemListener) {
        this.item2Listener = mItemListener;
    }
    /**
     * strSid is the row's "MA_SID", passed so the receiver can identify the row to remove.
     */
    public interface deleteItem {
        public void deleteItemOnClickListener(int position, String strSid);
    }

    public void setDeleteItem(deleteItem deleteItem) {
        this.deleteItem = deleteItem;
    }
    /**
     * The logo map is fetched once here. The list starts empty, so getCount is 0 until data is
     * added.
     */
    public KeepupPartsAdapter(Context context){
    	 mContext = context;
         inflater = LayoutInflater.from(mContext);
         itemKeepupLogo = Utils.upkeepLogo();
         mInfos = new ArrayList<JSONObject>();
    }
    /**
     * Appends to the current list, then notifies the view so the new rows are drawn.
     */
    public void addItemLast(ArrayList<JSONObject> datas) { 
        mInfos.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the backing list outright; earlier rows are dropped from view.
     */
    public void setItemTop(ArrayList<JSONObject> infos) {
        mInfos = infos;
        this.notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's JSONObject. A position outside the list throws
		// IndexOutOfBoundsException from ArrayList.get.
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	// position and the row object are final so the click listeners created below capture
	    	// this row's values.
	    	final JSONObject jsonObject = mInfos.get(position);
	        ViewHolder holder = null;
	        if (convertView == null) {
	            // Inflated without a parent; the ListView supplies layout params when the row is
	            // attached.
	            convertView = inflater.inflate(R.layout.keepup_listview_item, null);
	            holder = new ViewHolder();
	            holder.upkeep_up_img = (ImageView) convertView.findViewById(R.id.upkeep_up_img);
	            holder.ma_name = (TextView) convertView.findViewById(R.id.ma_name);
	            holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
	            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
	            holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
	            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
	            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
	            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
	            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
	            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
	            holder.line =  convertView.findViewById(R.id.line);
	            holder.ll_item2 = (LinearLayout) convertView.findViewById(R.id.ll_item2);
	            holder.rl_icon2 = (RelativeLayout) convertView.findViewById(R.id.rl_icon2);
	            holder.iv_logo2 = (ImageView) convertView.findViewById(R.id.iv_logo2);
	            holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
	            holder.tv_message2 = (TextView) convertView.findViewById(R.id.tv_message2);
	            holder.tv_count2 = (TextView) convertView.findViewById(R.id.tv_count2);
	            holder.ll_change = (LinearLayout) convertView.findViewById(R.id.ll_change);
	            holder.ll_change2 = (LinearLayout) convertView.findViewById(R.id.ll_change2);
	            holder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        //保养类别
	        String strSid = jsonObject.optString("MA_SID");
	        // A category with no entry in the logo map gets the placeholder drawable instead.
	        if (itemKeepupLogo.has(strSid)) {
				holder.upkeep_up_img.setImageResource(itemKeepupLogo.optInt(strSid));
			} else {
				holder.upkeep_up_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_empty_square));
			}
	        holder.ma_name.setText(jsonObject.optString("MA_NAME"));
	        //金额
	        if ("0".equals(jsonObject.optString("PREPAT_TOTAL"))) {
	        	// Only the exact string "0" shows 免费 (free). Anything else is prefixed, so "120"
	        	// shows as "¥120" and "0.00" as "¥0.00".
	        	holder.tv_fee.setText("免费");
			} else {
				holder.tv_fee.setText("¥"+jsonObject.optString("PREPAT_TOTAL"));
	        }
	        // A missing or empty "BOMS" sends the row to the no-parts branch at the end, which
	        // shows the cancel hint.
	        final JSONArray jsonArray = jsonObject.optJSONArray("BOMS");
	        if (jsonArray != null && jsonArray.length() != 0) {
		        // Only the first two BOMS entries are ever displayed; index 0 fills the first
		        // block, and any entries past index 1 are ignored.
		        final JSONObject item = jsonArray.optJSONObject(0);
		        // A recycled view may still show the hint or the second block from another row.
		        // They are reset here, and the second block is shown again below only when a
		        // second part exists.
		        holder.ll_item.setVisibility(View.VISIBLE);
		        holder.tv_hint.setVisibility(View.GONE);
		        holder.line.setVisibility(View.GONE);
		        holder.ll_item2.setVisibility(View.GONE);
		        //图标
		        ImageLoader.getInstance().displayImage(item.optString("BOM_PATH"), holder.iv_logo);
		        //机油  其他
		        holder.tv_name.setText(item.optString("BOM_NAME"));
		        holder.tv_type.setText(item.optString("OIL_TYPE"));
				// This fixed BOM_TYPE id selects the layout that adds "OIL_TYPE" and a
				// volume/package breakdown. The icon tap below uses the same check to open
				// JiYouItemActivity.
				if ("9ff8e7c8-9894-4333-b37a-b2babb746545".equals(item.optString("BOM_TYPE"))) {
					holder.tv_message.setText(item.optString("BOM_BRAND_NAME")+'\t'
							+ item.optString("BOM_SERIES") + '\t' + item.optString("BOM_MODEL"));
					// Example: USE_COUNT "4", UNIT_NAME "桶" and COMBO [{BOM_SPEC "4L", UNIT_COUNT
					// "1"}, {BOM_SPEC "1L", UNIT_COUNT "2"}] produce "4升（4升装1桶+1升装2桶）". Every "L"
					// is stripped from BOM_SPEC, and the unit name comes from the part, not from
					// the combo entry.
					StringBuffer sb=new StringBuffer();
					sb.append(item.optString("USE_COUNT") + "升");
					JSONArray combo = item.optJSONArray("COMBO");
					if (combo != null && combo.length() != 0) {
						sb.append("（");
						for (int i = 0; i < combo.length(); i++) {
							JSONObject comboItem = combo.optJSONObject(i);
							if (i == 0) {
							sb.append(comboItem.optString("BOM_SPEC").replace("L", "")+"升装"+comboItem.optString("UNIT_COUNT")+item.optString("UNIT_NAME"));
							} else {
								sb.append("+"+comboItem.optString("BOM_SPEC").replace("L", "")+"升装"+comboItem.optString("UNIT_COUNT")+item.optString("UNIT_NAME"));
			            		}
						}
						sb.append("）");
			           }
					holder.tv_count.setText(Utils.ColorString(mContext, sb.toString()));
				} else {
					// Non-matching types list brand, model, series, which is a different order
					// from the brand, series, model above. They also show a 参考用量 (reference
					// amount) line instead of the breakdown.
					holder.tv_message.setText(item.optString("BOM_BRAND_NAME")+'\t'+item.optString("BOM_MODEL")+'\t'+item.optString("BOM_SERIES"));
					holder.tv_count.setText("参考用量："+item.optString("USE_COUNT")+item.optString("UNIT_NAME")); 
			        }
		        // When the part is not changeable, the earlier click listener on ll_item is
		        // cleared, so a recycled row cannot fire itemListener.
		        if ("yes".equals(item.optString("ALLOW_CHANGE"))) {
		        	holder.ll_change.setVisibility(View.VISIBLE);
		        	// A fresh listener replaces any one left on a recycled view, so the tap
		        	// reports this row.
		        	holder.ll_item.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	
		                	itemListener.itemOnClickListener(position,jsonObject);
		                }
		            });
				} else {
					holder.ll_change.setVisibility(View.INVISIBLE);
					holder.ll_item.setOnClickListener(null);
				}
		        // The icon listener is set whether or not the part allows changes. It is replaced
		        // on every bind, so it always refers to this row's first part.
		        holder.rl_icon.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	if ("9ff8e7c8-9894-4333-b37a-b2babb746545".equals(item.optString("BOM_TYPE"))) {
	                		  
	                          // The whole part is passed as one JSON string under "body".
	                          Intent intent = new Intent(mContext,JiYouItemActivity.class);
	                          intent.putExtra("body", item.toString());
	                          mContext.startActivity(intent);
						} else {
		                	// Other parts open ProductDetaill with the full part JSON under
		                	// "itemInfo", plus each field as its own extra. "strTypeUuid" is
		                	// always sent as an empty string.
		                	String strBomPath = item.optString("BOM_PATH");//bom连接
		                	String strBomBrandName = item.optString("BOM_BRAND_NAME");//品牌
		                	String strBomName = item.optString("BOM_NAME");//bom名字
		                	String strBomSeries =item.optString("BOM_SERIES");//系列
		                	String strBomModel = item.optString("BOM_MODEL");//型号
		                	String strBomSpec = item.optString("BOM_SPEC");//规格
		                	String strBomDesc = item.optString("BOM_DESC");//详情
		                	String strBrandDesc = item.optString("BR_DESC1");
		                    Intent intent = new Intent();
		                    intent.putExtra("itemInfo", item.toString());
		                    intent.putExtra("strTypeUuid", "");
		                    intent.putExtra("strBomName", strBomName);
		                    intent.putExtra("strBomPath", strBomPath);
		                    intent.putExtra("strBomSeries", strBomSeries);
		                    intent.putExtra("strBomModel", strBomModel);
		                    intent.putExtra("strBomDesc",strBomDesc);
		                    intent.putExtra("strBrandDesc", strBrandDesc);
		                    intent.putExtra("strBomSpec", strBomSpec);
		                    intent.putExtra("strBomBrandName", strBomBrandName);
		            	    intent.setClass(mContext, ProductDetaill.class);
		                    // The transition call that follows casts mContext to Activity, so this
		                    // adapter must be built with an Activity context.
		                    mContext.startActivity(intent);
		                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
	                }
	            });
			     // The second part shows name, message and reference amount. It never gets the
			     // oil-style breakdown or the "OIL_TYPE" text.
			     if (jsonArray.length()>1) {
			    	final JSONObject item2 = jsonArray.optJSONObject(1);
		            holder.line.setVisibility(View.VISIBLE);
		            holder.ll_item2.setVisibility(View.VISIBLE);
		            ImageLoader.getInstance().displayImage(item2.optString("BOM_PATH"), holder.iv_logo2);
		            holder.tv_name2.setText(item2.optString("BOM_NAME"));
		            // The separator before the series is a tab plus two spaces, unlike the single
		            // tab used in the first block.
		            holder.tv_message2.setText(item2.optString("BOM_BRAND_NAME")+'\t'+item2.optString("BOM_MODEL")+"\t  "+item2.optString("BOM_SERIES"));
		            holder.tv_count2.setText("参考用量："+item2.optString("USE_COUNT")+item2.optString("UNIT_NAME")); 
		            if ("yes".equals(item2.optString("ALLOW_CHANGE"))) {
		            	holder.ll_change2.setVisibility(View.VISIBLE);
		            	// item2Listener receives the row object, the same as itemListener; the
		            	// second part is read from its BOMS array by the receiver, if needed.
		            	holder.ll_item2.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	item2Listener.itemOnClickListener(position,jsonObject);
		                    }
		                });
					} else {
						holder.ll_change2.setVisibility(View.INVISIBLE);
						holder.ll_item2.setOnClickListener(null);
			        }
		            // Unlike the first icon, this one always opens ProductDetaill, with no
		            // BOM_TYPE check.
		            holder.rl_icon2.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	String strBomPath = item2.optString("BOM_PATH");//bom连接
		                	String strBomBrandName = item2.optString("BOM_BRAND_NAME");//品牌
		                	String strBomName = item2.optString("BOM_NAME");//bom名字
		                	String strBomSeries =item2.optString("BOM_SERIES");//系列
		                	String strBomModel = item2.optString("BOM_MODEL");//型号
		                	String strBomSpec = item2.optString("BOM_SPEC");//规格
		                	String strBomDesc = item2.optString("BOM_DESC");//详情
		                	String strBrandDesc = item2.optString("BR_DESC1");
		                    Intent intent = new Intent();
		                    intent.putExtra("itemInfo", item2.toString());
		                    intent.putExtra("strTypeUuid", "");
		                    intent.putExtra("strBomName", strBomName);
		                    intent.putExtra("strBomPath", strBomPath);
		                    intent.putExtra("strBomSeries", strBomSeries);
		                    intent.putExtra("strBomModel", strBomModel);
		                    intent.putExtra("strBomDesc",strBomDesc);
		                    intent.putExtra("strBrandDesc", strBrandDesc);
		                    intent.putExtra("strBomSpec", strBomSpec);
		                    intent.putExtra("strBomBrandName", strBomBrandName);
		            	    intent.setClass(mContext, ProductDetaill.class);
		                    mContext.startActivity(intent);
		                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		                }
		            });
				} else {
		            // With a single part, the divider and second block are hidden so a recycled
		            // view doesn't show stale data.
		            holder.line.setVisibility(View.GONE);
		            holder.ll_item2.setVisibility(View.GONE);
				}
			} else {
				// With no parts, the fee text is replaced by 取消 (cancel). The parts block is made
				// INVISIBLE, keeping its space, while the second block and divider are made GONE.
				holder.tv_fee.setText("取消");
				holder.line.setVisibility(View.GONE);
	            holder.ll_item2.setVisibility(View.GONE);
				holder.ll_item.setVisibility(View.INVISIBLE);
				holder.tv_hint.setVisibility(View.VISIBLE);
				// A final copy of holder lets the anonymous listener read tv_fee.
				final ViewHolder holder1 = holder;
				holder.tv_fee.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The parts branch never clears this listener. If a recycled view that
						// carries it now shows a price, the text check makes taps on it do
						// nothing.
						if ("取消".equals(holder1.tv_fee.getText())) {
							deleteItem.deleteItemOnClickListener(position, jsonObject.optString("MA_SID"));
						}
					}
				});
			}
	        return convertView;
	    }
	 /**
	  * Caches every looked-up child view of one row. It is stored as the row's tag and reused on
	  * recycling.
	  */
	 class ViewHolder {
		 	ImageView upkeep_up_img;
		 	TextView  ma_name;
		 	TextView tv_fee;
		 	LinearLayout ll_item;
		 	RelativeLayout rl_icon;
		 	ImageView iv_logo;
		 	TextView  tv_name;
		 	TextView tv_type;
		 	TextView  tv_message;
		 	TextView  tv_count;
		 	View line;
		 	LinearLayout ll_item2;
		 	RelativeLayout rl_icon2;
		 	ImageView iv_logo2;
		 	TextView  tv_name2;
		 	TextView  tv_message2;
		 	TextView  tv_count2;
		 	LinearLayout ll_change;
		 	LinearLayout ll_change2;
		 	TextView  tv_hint;
     }

	
}
