/*
 * Weex list component whose view is a BounceRecyclerView with a SlideCutListView inside. When that
 * inner view reports a swiped-away row, a "deleteItem" event carries the row position and, if the
 * row view is currently laid out, its height.
 */
package com.almefen.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.listview.SlideCutListView;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.almefen.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class MyListView extends WXListComponent{
	
	 private BounceRecyclerView mListView;
	
	public MyListView(WXSDKInstance instance, WXDomObject node,WXVContainer parent, boolean lazy) {
		super(instance,node,parent,lazy);
	}
	
	@Override
	protected BounceRecyclerView generateListView(Context context, int orientation) {
		
		mListView = new BounceRecyclerView(Constants.crtContext, 1, 1);
		// The layout manager is captured once here and used to find the removed row's view at each
		// removal.
		final RecyclerView.LayoutManager layoutManager = ((SlideCutListView)mListView.getInnerView()).getLayoutManager();
		mListView.setRemoveListener(new SlideCutListView.RemoveListener() {
			@Override
			public void removeItem(SlideCutListView.RemoveDirection direction, int position
					) {
				Map<String, Object> ret = new HashMap<String, Object>();
				ret.put("position", position);
				if(layoutManager.findViewByPosition(position)!=null){
				// Rows off screen have no view, so the event then carries only "position". The
				// height is the layout-params value, so a wrap_content row reports -2, not pixels.
				ret.put("height", layoutManager.findViewByPosition(position).getLayoutParams().height);
				}
				fireEvent("deleteItem", ret);
			}
		});
		mHost = mListView;
		return mHost;
	}
}
