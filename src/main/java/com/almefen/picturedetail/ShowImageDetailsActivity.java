/*
 * Shows a swipeable, zoomable gallery of images whose URLs come from a stored JSON entry, and
 * saves a chosen image to the device on request. onCreate parses the stored "images" array into
 * imageUrlHD and the start page "index" into position, then initWidget hands both to the adapter
 * and pager. A save request from the adapter sets downId and starts networkTask on a new thread.
 * That task downloads to a timestamped file and passes the result text to handler, which shows it
 * as a toast on the thread that owns handler.
 */
package com.almefen.picturedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.R;
import com.almefen.module.WXStorageModule;
import com.almefen.util.Constants;
import com.almefen.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageDetailsActivity extends Activity {
    /**
     * Filled once in onCreate and handed to the adapter by reference, so an index here is also a
     * page index.
     */
    private ArrayList<String> imageUrlHD = new ArrayList<String>();

    private Intent intent;
    private Context mContext;
    private ImageViewTouchViewPager pager;
    private TextView tv_indicator;
    private ShowImageDetailsAdapter adapter;
    private int position;
    private boolean isShilitu;// 是否是实例图

    private WXStorageModule wXStorageModule;
    /**
     * Index into imageUrlHD of the image to save; written just before networkTask is started.
     */
    private int downId = 0;

    /**
     * Bound to the thread that constructs the activity, so toasts requested from the download
     * thread are shown on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + str);
            // UI界面的更新等相关操作
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    };

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            Message msg = new Message();
            Bundle data = new Bundle();
            // The file name uses the current time to the second: "IMG_", then the formatted stamp,
            // then ".png".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = dateFormat.format(new Date());
            String targetUrl = Constants.saveImagesFilePath.toString() + "/IMG_" + date + ".png";

            // Utils.download reports success as a boolean, which picks the saved-path message or
            // the failure message.
            if (Utils.download(imageUrlHD.get(downId), targetUrl)) {
                data.putString("value", "图片已保存至" + targetUrl);
                // 广播系统进行媒体扫描，此时图片才能在相册中显示
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetUrl))));
            } else {
                data.putString("value", "图片保存失败");
            }
            // The text travels under the key "value", which handleMessage reads back.
            msg.setData(data);
            handler.sendMessage(msg);

        }

    };

    private void initWidget() {
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        pager = (ImageViewTouchViewPager) findViewById(R.id.pager);


        adapter = new ShowImageDetailsAdapter(mContext, this);
        adapter.setOnClickMyTextView(new ShowImageDetailsAdapter.onClickMyTextView() {
            @Override
            public void myTextViewClick(final int id) {
                // The click is deferred by 10 ms on the current looper; the download itself then
                // runs on a new thread because it does network and file I/O.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downId = id;
                        new Thread(networkTask).start();
                    }
                }, 10);
            }
        });
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);
        // Data is added before setCurrentItem so the stored index is applied against the real page
        // count.
        adapter.addData(imageUrlHD, isShilitu);
        pager.setCurrentItem(position);

        // The indicator is 1-based: start index 2 with 5 images formats 3 and 5; with a single
        // image the text is never set.
        String text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
        if (pager.getAdapter().getCount() > 1)
            tv_indicator.setText(text);
        // Keeps the indicator text in step with each page the user settles on.
        pager.setOnPageSelectedListener(new ImageViewTouchViewPager.OnPageSelectedListener() {

            @Override
            public void onPageSelected(int i) {
                String text = getString(R.string.viewpager_indicator, i + 1, pager.getAdapter().getCount());
                if (pager.getAdapter().getCount() > 1)
                    tv_indicator.setText(text);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_image_details_activity);
        mContext = this;
        intent = this.getIntent();
        if (wXStorageModule == null) {
            wXStorageModule = new WXStorageModule();
        }
        // Reads the stored "merchantImgs" item and takes its "data" entry as the JSON text to
        // parse.
        String text = wXStorageModule.getItem("merchantImgs", null).get("data").toString();
        // Start page stays 0 when no index is given or parsing fails.
        position = 0;
        try {
            JSONObject jsonObj = new JSONObject(text);
            JSONArray array = jsonObj.getJSONArray("images");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_data = array.getJSONObject(i);
                String item_image = "";
                // An entry's "IMAGE" is preferred and "PATH" is the fallback; if neither exists
                // getString throws, and the loop stops with earlier entries kept.
                if (json_data.has("IMAGE")) {
                    item_image = json_data.getString("IMAGE");
                } else {
                    item_image = json_data.getString("PATH");
                }
                imageUrlHD.add(item_image);
            }
            if (jsonObj.has("index")) {
                // optInt also yields 0 when "index" is not a number.
                position = jsonObj.optInt("index", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the pager shows whatever URLs were collected, possibly
        // none.
        initWidget();

    }
}
