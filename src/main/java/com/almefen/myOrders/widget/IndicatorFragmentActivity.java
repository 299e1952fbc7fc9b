/*
 * Base activity that hosts fragment tabs in a ViewPager, with a TitleIndicator strip above it.
 * Subclasses fill mTabs in supplyTabs and may override the layout and indicator style. onCreate
 * sets the content view and then builds the adapter, pager and indicator in initViews; a "tab"
 * intent extra overrides the starting tab. MyOnPageChangeListener keeps the indicator, mCurrentTab
 * and mLastTab in step as the user swipes, and navigate selects a page by tab id.
 */
package com.almefen.myOrders.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;

import com.almefen.R;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorFragmentActivity extends FragmentActivity {

    public static final String EXTRA_QUIT = "extra.quit";

    public static final String EXTRA_TAB = "tab";
    private static final String TAG = "DxFragmentActivity";
    protected int mCurrentTab = 0;
    /**
     * Holds the page that was current before a swipe, because it is only updated when scrolling
     * settles.
     */
    protected int mLastTab = -1;
    protected TitleIndicator mIndicator;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected MyFragmentPagerAdapter myFragmentPagerAdapter = null;
    private int tabIndicatorLayoutStyle;

    protected ViewPager mPager;

    public TitleIndicator getIndicator() {
        return mIndicator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getMainViewResId());
        // Read before initViews because the indicator's init takes it.
        tabIndicatorLayoutStyle = getTabIndicatorLayoutStyle();
        initViews();
    }

    private final void initViews() {
        // Returns the initial tab index. With -1 the adapter, pager and indicator stay null, so
        // addTabInfo and navigate must not be used.
        mCurrentTab = supplyTabs(this.mTabs);
        if (mCurrentTab != -1) {
            Intent intent = getIntent();
            if (null != intent) {
                // The intent extra wins over the supplied index. For example, supplyTabs returns 0
                // and the intent carries tab=2, so the pager opens on the third tab.
                mCurrentTab = intent.getIntExtra(EXTRA_TAB, mCurrentTab);
            }
            Log.d(TAG, "mTabs.size() == " + mTabs.size() + ", cur: " + mCurrentTab);
            myFragmentPagerAdapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager(), mTabs);

            // 设置ViewPager
            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(myFragmentPagerAdapter);
            mPager.setOnPageChangeListener(new MyOnPageChangeListener());
            // A limit equal to the tab count keeps every created fragment alive, so switching tabs
            // does not rebuild them.
            mPager.setOffscreenPageLimit(mTabs.size());

            // 设置indicator
            mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
            // The indicator is initialized before setCurrentItem, because the page listener calls
            // mIndicator as soon as a page is selected.
            mIndicator.init(tabIndicatorLayoutStyle, mCurrentTab, mTabs, mPager);
            mPager.setCurrentItem(mCurrentTab);
            mLastTab = mCurrentTab;
        }
    }

    protected abstract int supplyTabs(List<TabInfo> tabList);

    /**
     * 设置管理 indicator 的 view
     */
    protected int getMainViewResId() {
        return R.layout.my_otrders_activity;
    }

    /**
     * 设置 indicator 样式
     */
    protected int getTabIndicatorLayoutStyle() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // mTabs is null afterwards, so getFragmentById returns null from then on, while addTabInfo
        // and navigate can no longer be used.
        mTabs.clear();
        mTabs = null;
        if (myFragmentPagerAdapter != null) {
            myFragmentPagerAdapter.notifyDataSetChanged();
            myFragmentPagerAdapter = null;
            mPager.setAdapter(null);
        }
        mPager = null;
        mIndicator = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed string entry into the bundle before the superclass writes the fragment
        // state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the tab to the list that was handed to the adapter and asks the adapter to refresh; the
     * indicator is not re-initialized here.
     */
    public void addTabInfo(TabInfo tabInfo) {
        mTabs.add(tabInfo);
        myFragmentPagerAdapter.notifyDataSetChanged();
    }

    public void addTabInfos(ArrayList<TabInfo> tabInfos) {
        mTabs.addAll(tabInfos);
        myFragmentPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first tab with a matching id, or null if none matches.
     */
    protected TabInfo getFragmentById(int id) {
        if (mTabs != null) {
            int len = mTabs.size();
            for (int i = 0; i < len; i++) {
                TabInfo tabInfo = mTabs.get(i);
                if (tabInfo.getId() == id) {
                    return tabInfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 当前选中指定id的Fragment
     *
     * @param id id为TabInfo设置的Id
     */
    public void navigate(int id) {
        // The pager index is the tab's list position. The loop does not stop at a match, so if
        // several tabs share an id, the last one is selected.
        int len = mTabs.size();
        TabInfo tabInfo;
        for (int i = 0; i < len; i++) {
            tabInfo = mTabs.get(i);
            if (tabInfo.getId() == id) {
                // update selected item.
                mPager.setCurrentItem(i);
            }
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        // 这个方法在页面跳转完后调用
        public void onPageSelected(int position) {
            mIndicator.onSwitched(position);
            mCurrentTab = position;
            Log.e("test", "position=" + position);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Converts the page index and pixel offset into an absolute scroll x. For example,
            // width 1080, margin 0, position 1 and offset 540 give 1620.
            mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
        }

        public void onPageScrollStateChanged(int state) {
            // During a swipe mLastTab still holds the old page; it catches up with mCurrentTab
            // once the pager is idle.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 作用是切换过程中，记录上一次的page
                mLastTab = mCurrentTab;
            }
        }
    }
}
