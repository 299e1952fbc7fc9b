package com.almefen.taibao;

import com.almefen.ui.WebViewActivity;

/**
 * 网页: 首页与限时特惠的网页链接, extra "url" 为地址.
 */
public class WebViewInfo extends WebViewActivity {
}
