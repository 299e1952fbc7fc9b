/*
 * Shows a Baidu map in a TextureMapView and sets it to the normal map type on creation. The
 * resume, pause and destroy callbacks are forwarded to the map view, so its rendering follows the
 * activity lifecycle, and each callback logs a tag.
 */
package com.almefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.almefen.R;

public class BaiduActivity extends Activity {

    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取地图控件引用
        setContentView(R.layout.map);
        // The view must be found here, after setContentView, because onResume, onPause and
        // onDestroy all dereference mMapView without a null check.
        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        Log.i("111-onCreate", "11111");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
        Log.i("111-onResume", "22222");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
        Log.i("111-onPause", "33333");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        Log.i("111-onDestroy", "44444");
    }
}
