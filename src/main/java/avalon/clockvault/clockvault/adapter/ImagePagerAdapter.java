/*
 * Supplies a ViewPager with one zoomable image page per file in a list, and
 * SubsamplingScaleImageView loads each image from the file's absolute path. instantiateItem adds
 * each page to the pager itself and returns the page view as the page key. isViewFromObject and
 * destroyItem then compare and remove that same view.
 */
package avalon.clockvault.clockvault.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import avalon.clockvault.clockvault.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<File> files;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity, ArrayList<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * Casts the key to RelativeLayout, so the root of c_image_view_item must be a RelativeLayout;
     * isViewFromObject relies on the same cast.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the pager by hand below, which
        // instantiateItem has to do itself.
        View viewLayout = inflater.inflate(R.layout.c_image_view_item, container,
                false);

        SubsamplingScaleImageView imgDisplay = (SubsamplingScaleImageView) viewLayout.findViewById(R.id.imgDisplay);

        imgDisplay.setImage(ImageSource.uri(files.get(position).getAbsolutePath()));

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returned the page view itself as its
        // key.
        return view == ((RelativeLayout) object);
    }
}
