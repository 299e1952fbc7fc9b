/*
 * Shows a swipeable gallery of images whose URL list and starting index arrive as the Intent
 * extras "imageUrlHD" and "position". onCreate reads both extras before calling initWidget,
 * because initWidget gives the list to the adapter and moves the pager to that index. A text
 * indicator shows the 1-based page number and the adapter count, and the pager's page-selected
 * callback updates it.
 */
package com.almefen.show.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.picturedetail.ImageViewTouchViewPager;
import com.almefen.picturedetail.ShowImageDetailsAdapter;

import java.util.ArrayList;

/**
 * 用viewpager来展示图片
 * 
 */
public class ShowImageDetailsActivity extends Activity {
	private TextView tv_indicator;
	private ImageViewTouchViewPager pager;
	private ShowImageDetailsAdapter adapter;
	/**
	 * The "imageUrlHD" extra replaces this empty list in onCreate, and getStringArrayListExtra
	 * returns null when the extra is absent.
	 */
	private ArrayList<String> imageUrlHD=new ArrayList<String>();
	/**
	 * Zero-based index of the first image; it defaults to 0 when the extra is missing.
	 */
	private int position;
	private Context mContext;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		// This has to run before setContentView, because window features can only be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_details_activity);
		mContext=this;
		intent=getIntent();
		if(intent!=null){
			imageUrlHD=intent.getStringArrayListExtra("imageUrlHD");
			position=intent.getIntExtra("position", 0);
		}	

		initWidget();
	}

	private void initWidget() {
		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
		pager = (ImageViewTouchViewPager) findViewById(R.id.pager);
		adapter = new ShowImageDetailsAdapter(mContext,this);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(adapter);
		adapter.addData(imageUrlHD);
		pager.setCurrentItem(position);
		// The index is zero-based, so 1 is added: with position 2 and an adapter count of 5, the
		// string is formatted with 3 and 5.
		String text = getString(R.string.viewpager_indicator, position + 1,
				pager.getAdapter().getCount());
		tv_indicator.setText(text);
		pager.setOnPageSelectedListener(new ImageViewTouchViewPager.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				String text = getString(R.string.viewpager_indicator,
						position + 1, pager.getAdapter().getCount());
				tv_indicator.setText(text);
			}
		});
	}
}
