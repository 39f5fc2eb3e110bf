/*
 * Collects the requested brochure files once in doCreate, then shows them in a ViewPager whose
 * adapter builds one page per entry and whose listener updates the toolbar title on each page
 * change. The files list is the state they share: it is filled before the adapter is set and then
 * read by both the adapter and showTitle. ViewPager requires that its count not change without
 * notifying the adapter.
 */
package com.garvitro.prx.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvitro.prx.R;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, swipeable view of the brochure files whose ids come in the "brochures" extra,
 * starting at index "FILEID". Files of type "10003" are web links and open in a WebView; images
 * show from their downloaded copy, and any other downloaded file is opened in a WebView. Closing
 * the screen returns RESULT_OK so the caller can record the viewing time.
 */
public class GallaryActivity extends AbstractActivity {
    /**
     * Filled in the order the database returns brochures and their files, not in the order of the
     * requested ids. A file listed under two brochures is added once for each.
     */
    private final List<BrochureFileBean> files = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gallary_activity);
        initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar), getString(R.string.brochures));
        List<Integer> ids = (List<Integer>) getIntent().getSerializableExtra("brochures");
        // A missing extra leaves the list empty, so the pager has no pages and the title stays as
        // initToolBar set it.
        if (ids != null) {
            for (BrochureBean brochure : getDbService().getBrochure()) {
                for (BrochureFileBean file : brochure.getBrochureFile()) {
                    if (ids.contains(file.getId())) {
                        files.add(file);
                    }
                }
            }
        }
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FilePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // FILEID is a position in files, not a file id. Only values from 1 to size-1 move the
        // pager. For example, with 5 files a value of 3 opens page 4, while 7 or a negative value
        // stays on the first page.
        int start = getIntent().getIntExtra("FILEID", 0);
        if (start > 0 && start < files.size()) {
            pager.setCurrentItem(start);
        }
        // onPageSelected fires only when the page changes, so without this call the first page
        // shown would get no position title.
        showTitle(pager.getCurrentItem());
        // Set at creation rather than on close, so the caller gets RESULT_OK however the screen is
        // left.
        setResult(RESULT_OK);
    }

    private void showTitle(int position) {
        // Guards against positions past the end, such as item 0 of an empty list. A set title
        // reads like "2/5  name".
        if (position < files.size()) {
            getSupportActionBar().setTitle((position + 1) + "/" + files.size() + "  " + files.get(position).getFileName());
        }
    }

    @Override
    protected boolean enableHome() {
        return true;
    }

    private class FilePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the view itself, because instantiateItem returns the page view
            // as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BrochureFileBean file = files.get(position);
            View page;
            // The type code is compared ignoring case. For this type the image path field is
            // loaded as a page address, not as a file.
            if ("10003".equalsIgnoreCase(file.getFileType())) {
                WebView web = new WebView(GallaryActivity.this);
                web.getSettings().setJavaScriptEnabled(true);
                web.loadUrl(file.getImagePath());
                page = web;
            } else if (file.getLocalPath() != null && AttachmentViewActivity.isImage(file.getLocalPath().toLowerCase())) {
                // The path is lower-cased only for the extension check; the file is loaded by its
                // original path. Glide decodes it off the main thread, and FIT_CENTER keeps its
                // aspect ratio inside the page.
                ImageView image = new ImageView(GallaryActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(GallaryActivity.this).load(new File(file.getLocalPath())).into(image);
                page = image;
            } else {
                WebView web = new WebView(GallaryActivity.this);
                web.getSettings().setAllowFileAccess(true);
                if (file.getLocalPath() != null) {
                    web.loadUrl(Uri.fromFile(new File(file.getLocalPath())).toString());
                }
                page = web;
            }
            // ViewPager lays out only views the adapter has added to the container, so the page
            // must be added before it is returned.
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // By default ViewPager keeps one page on either side. Pages further away are removed
            // here, then rebuilt and reloaded when the user swipes back to them.
            container.removeView((View) object);
        }
    }
}
