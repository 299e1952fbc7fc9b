/*
 * Fills a grid of square image cells from a JSONArray of objects, loading each object's "PATH"
 * through the shared ImageLoader singleton. Cells are recycled, and each cell keeps its view
 * lookup in a ViewHolder stored as the view's tag.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.myOrders.widget.SquareImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ImgAdapter extends BaseAdapter{
	private Context ctx;
	private JSONArray datas;
	private int lenght;
	private int index = -1;
	public ImgAdapter(Context ctx){
		this.ctx = ctx;
	}
	
	public void setDatas(JSONArray datas){
		this.datas = datas;
	}
	public JSONArray getDatas(){
		return datas;
	}
	public void setIndex(int index){
		this.index = index;
	}
	@Override
	public int getCount() {
		// Reads datas with no null check, so setDatas must run before the grid asks for a count.
		// An empty array gives 0 cells.
		int len = 0;
		if (datas.length() != 0 && datas.length() > 0)
			len = datas.length();
		return len;
	}
	@Override
	public Object getItem(int position) {
		Object obj = null;
		
		// JSONArray.get throws when the index is out of range or the slot holds null. In that case
		// the position itself is returned, boxed as an Integer.
		try {
			obj = datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = position;
		}
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.orders_comments_gridview_item, null);
			holder = new ViewHolder();
			holder.iv_select_image= (SquareImageView)convertView.findViewById(R.id.iv_select_image);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		try {
			// If the element is not an object or lacks "PATH", the exception is only logged. The
			// image request is then skipped, and a reused cell keeps whatever it last displayed.
			String imgAddress = datas.getJSONObject(position).getString("PATH");
		    ImageLoader.getInstance().displayImage(imgAddress, holder.iv_select_image);   
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return convertView;
	}
	
	public class ViewHolder{
		SquareImageView iv_select_image;
	}
}
