/*
 * Supplies ViewPager pages, one zoomable image per URL, loaded through the shared ImageLoader
 * instance with a spinner shown while loading. When isShilitu is set, each page also shows a fixed
 * caption chosen by its position. Long-pressing an image opens a one-item dialog whose choice is
 * passed back through onClickMyTextView with that page's position. A single tap finishes the host
 * activity with a fade. The host sets the list with addData and registers the callback before
 * pages are built.
 */
package com.almefen.picturedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.almefen.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ShowImageDetailsAdapter extends PagerAdapter {

    /**
     * Replaced wholesale by addData, not copied, so getCount follows the caller's list size.
     */
    private ArrayList<String> imageUrl;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The page ViewPager last reported as primary; null until setPrimaryItem first runs.
     */
    private View mCurrentView;

    private boolean isShilitu = false;// 是否是实例图

    private Activity currentActivity;

    /**
     * Receives the position of the page whose save option was chosen.
     */
    public interface onClickMyTextView {
        void myTextViewClick(int position);
    }

    /**
     * Optional; when unset, choosing the dialog item does nothing.
     */
    private onClickMyTextView onClickMyTextView;

    public void setOnClickMyTextView(onClickMyTextView onClickMyTextView) {
        this.onClickMyTextView = onClickMyTextView;
    }

    public ShowImageDetailsAdapter(Context ctx, Activity currentActivity) {
        mContext = ctx;
        this.currentActivity = currentActivity;
        inflater = LayoutInflater.from(mContext);
        imageUrl = new ArrayList<String>();
    }

    public void addData(ArrayList<String> url) {
        imageUrl = url;
        notifyDataSetChanged();
    }

    /**
     * The caption flag is read only when a page is instantiated, so pages already built keep their
     * caption state until rebuilt.
     */
    public void addData(ArrayList<String> url, boolean isShilitu) {
        imageUrl = url;
        this.isShilitu = isShilitu;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem returns the inflated layout itself as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its view, so identity and equality match here.
        return view.equals(object);
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }


    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // Inflated without attaching so the layout takes the container's parameters; it is added
        // explicitly before returning.
        View imageLayout = inflater.inflate(R.layout.show_image_details_pager_item, view, false);
        assert imageLayout != null;
        ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final String[] items = {"保存"};
                // The dialog has one item, so any choice triggers the callback with the position
                // captured when this page was built.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int how) {
                        if (onClickMyTextView != null) {
                            onClickMyTextView.myTextViewClick(position);
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        };
        imageView.setOnLongClickListener(listener);

        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        TextView tv_name = (TextView) imageLayout.findViewById(R.id.tv_name);
        if (isShilitu) {
            tv_name.setVisibility(View.VISIBLE);
            // Captions exist for positions 0 through 4; from position 5 on the caption view is
            // visible but keeps its layout text.
            switch (position) {
                case 0:
                    tv_name.setText("含车牌整车45度");
                    break;
                case 1:
                    tv_name.setText("保单");
                    break;
                case 2:
                    tv_name.setText("行驶证");
                    break;
                case 3:
                    tv_name.setText("受损前照片");
                    break;
                case 4:
                    tv_name.setText("工单");
                    break;
                default:
                    break;
            }
        } else {
            tv_name.setVisibility(View.GONE);
        }
        imageView.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        // A single tap on any page closes the viewer, with a fade in place of the
                        // default transition.
                        currentActivity.finish();
                        currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    }
                });

        // The spinner is shown when loading starts and hidden on either failure or completion, so
        // it never stays up after a finished load.
        ImageLoader.getInstance().displayImage(imageUrl.get(position), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        // Tags the image view with its position, for example "image#3" for the fourth page.
        imageView.setTag("image#" + position);
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across recreation.
        return null;
    }
}
