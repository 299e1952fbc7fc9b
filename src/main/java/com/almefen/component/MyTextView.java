/*
 * Weex component that shows its "value" prop in a MarqueeTextView, so the text scrolls in one
 * endless red line.
 */
package com.almefen.component;

import android.view.LayoutInflater;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.almefen.util.Constants;

//跑马灯文本组件，继承 WXComponent
public class MyTextView extends WXComponent {
	
	  private MarqueeTextView mMarqueeTextView;
	  private LayoutInflater inflater;
	  
	  public MyTextView(WXSDKInstance instance, WXDomObject node,WXVContainer parent) {
		
		  super(instance, node, parent);
	  }
	  
	  @Override
	  protected void initView() {
		  // The code-only constructor is used, so the view also requests focus and becomes
		  // clickable.
		  mMarqueeTextView = new MarqueeTextView(Constants.crtContext);
		  mHost = mMarqueeTextView;
		 
	  }
	  
	  @WXComponentProp(name = "value")
	  public void value(String value){
		  mMarqueeTextView.setText(value);
		  // Red is applied again on each update, on top of what MarqueeTextView.init() already
		  // set.
		  mMarqueeTextView.setTextColor(0xffff0000);
	  }


}
