/*
 * Lists the user's addresses and checks the row whose address matches the one stored by
 * DataConfig. A checkbox tap passes that address to the BackCall with R.id.cb_select as the key.
 * The edit button reports the row position to an optional compileClickListener, which must be set
 * with setListener before the tap for anything to happen.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.net.responseBean.ResponseAddress;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's addresses: contact, phone and address, the saved one checked. Checking one hands it
 * to the BackCall (R.id.cb_select); the edit button goes to the compileClickListener.
 */
public class AddrAdapter extends BaseAdapter {
	private ArrayList<ResponseAddress> datas;
	private Context ctx;
	private BackCall call;
	private compileClickListener listener;

	public AddrAdapter(ArrayList<ResponseAddress> datas, Context ctx, BackCall call) {
		this.datas = datas;
		this.ctx = ctx;
		this.call = call;
	}

	public interface compileClickListener {
		void onCompileClickListener(int position);
	}

	public void setListener(compileClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the other adapters, nothing guards it here.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_addr, parent, false);
		}
		final ResponseAddress addr = datas.get(position);
		((TextView) convertView.findViewById(R.id.contact_tv)).setText(addr.getCONTACT_NAME() + "  " + addr.getCONTACT_TEL());
		((TextView) convertView.findViewById(R.id.addr_tv)).setText(addr.getPROVINCE() + addr.getCITY() + addr.getCOUNTY() + addr.getADDR_DTL());
		CheckBox select = (CheckBox) convertView.findViewById(R.id.cb_select);
		// The stored address is read and parsed again on every bind, so a change saved by
		// DataConfig shows on the next redraw.
		String savedId = null;
		try {
			savedId = new JSONObject(new DataConfig(ctx).getAddr()).optString("addrId");
		} catch (Exception e) {
			// no address saved
		}
		// A row is checked only when the stored "addrId" equals this row's getADDR_NAME(). Any
		// exception from reading or parsing leaves savedId null, so no row is checked.
		select.setChecked(savedId != null && savedId.equals(addr.getADDR_NAME()));
		// The listeners are set again on every bind because recycled rows would otherwise keep the
		// captured address and position of an earlier item.
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.deal(R.id.cb_select, addr);
			}
		});
		convertView.findViewById(R.id.edit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCompileClickListener(position);
				}
			}
		});
		return convertView;
	}
}
