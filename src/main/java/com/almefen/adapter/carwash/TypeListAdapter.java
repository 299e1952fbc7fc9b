/*
 * Lists a merchant's packages from a JSONArray with name, "￥" prepaid price and a struck-through
 * "￥" visit price. The index of the radio button picked last is kept here, so only that row is
 * drawn checked. Tapping a radio button stores its position, redraws the list and passes the
 * package to the BackCall under R.id.select_rb. setCall must come first.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.BackCall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Car-wash packages of a merchant: name, prepaid price and the struck-through visit price. Its
 * radio button picks the package and hands it to the BackCall; a tap on the row itself is the
 * list's own (details).
 */
public class TypeListAdapter extends BaseAdapter {
	private Activity mActivity;
	private JSONArray datas;
	private BackCall call;
	/**
	 * -1 means no row is checked until the first radio tap. setDatas does not reset it, so the
	 * same index stays checked after new data arrives.
	 */
	private int selected = -1;

	public TypeListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public void setCall(BackCall call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_type_list, parent, false);
		}
		final JSONObject item = datas.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.ma_name)).setText(item.optString("MA_NAME", ""));
		((TextView) convertView.findViewById(R.id.prepay_total)).setText("￥" + item.optString("PREPAY_TOTAL", ""));
		TextView visitPrice = (TextView) convertView.findViewById(R.id.vstprc_total);
		visitPrice.setText("￥" + item.optString("VSTPRC_TOTAL", ""));
		// The strike-through is applied on every bind, because the paint belongs to this row's
		// TextView.
		visitPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		RadioButton select = (RadioButton) convertView.findViewById(R.id.select_rb);
		select.setChecked(position == selected);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = position;
				// Redrawing the whole list clears the check from the row picked before, since
				// RadioButtons in separate rows form no group.
				notifyDataSetChanged();
				call.deal(R.id.select_rb, item);
			}
		});
		return convertView;
	}
}
