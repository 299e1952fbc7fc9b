/*
 * Picks several photos from the device's image store. The activity loads every image path newest
 * first, shows them in a grid, and toggles selection on tap. The Done button returns the chosen
 * paths in tap order as the String[] extra "all_path" with RESULT_OK. The left title button
 * returns RESULT_CANCELED. The caller's "pathSize" extra lowers how many can be picked here, and
 * the inner adapter reads this activity's allPaths and selected lists directly.
 */
package com.almefen.gallery.select.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.almefen.R;
import com.almefen.ui.ParentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 多选图片: 响应 almefen.ACTION_MULTIPLE_PICK. 列出手机相册里的图片, 点选后按完成返回
 * RESULT_OK 和选中的文件路径 String[] all_path; 返回键返回 RESULT_CANCELED.
 * pathSize 是调用方已有的图片数, 合计不超过 MAX_COUNT 张.
 */
public class MultiplePickActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int MAX_COUNT = 9;
	private ArrayList<String> allPaths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxSelect;
	private PickAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_pick);
		// Room left for new picks. For example, pathSize 3 leaves 6. A pathSize of 9 or more
		// leaves 0 or less, so every new pick is refused.
		maxSelect = MAX_COUNT - getIntent().getIntExtra("pathSize", 0);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		// Only the DATA column, the file path, is read. Sorting by DATE_ADDED descending puts the
		// newest photos first.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
				MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, and the hint text below is then shown.
		if (c != null) {
			while (c.moveToNext()) {
				allPaths.add(c.getString(0));
			}
			c.close();
		}
		findViewById(R.id.tv_hint_text).setVisibility(allPaths.isEmpty() ? View.VISIBLE : View.GONE);
		GridView grid = (GridView) findViewById(R.id.gv_images);
		adapter = new PickAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = allPaths.get(position);
		// Tapping a picked path unpicks it, even when the limit is reached. A new pick beyond
		// maxSelect only shows a toast naming MAX_COUNT.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < maxSelect) {
			selected.add(path);
		} else {
			Toast.makeText(this, getString(R.string.pick_max, MAX_COUNT), Toast.LENGTH_SHORT).show();
		}
		// Redrawing the grid updates the highlight on the tapped cell.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			setResult(RESULT_CANCELED);
			break;
		case R.id.title_right:
			setResult(RESULT_OK, new Intent().putExtra("all_path",
					selected.toArray(new String[selected.size()])));
			break;
		default:
			// Clicks from any other view return before finish(), so the screen stays open.
			return;
		}
		finish();
	}

	class PickAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		PickAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.orders_comments_gridview_item, parent, false);
			}
			String path = allPaths.get(position);
			// 选中的图片加上橙色的边
			convertView.setBackgroundResource(selected.contains(path) ? R.color.core_highlight : R.color.white);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_select_image);
			ImageLoader.getInstance().displayImage("file://" + path, image);
			return convertView;
		}
	}
}
