/*
 * Shows a swipeable full-screen preview of a list of Wallpaper items, opened through start with a
 * shared-element scene transition. start packs the list and a starting position into the intent,
 * and onCreate reads them back. onCreate also makes the system bars transparent, picks a save
 * directory for the ImageViewModel, sizes a status-bar placeholder, builds the toolbar menu and
 * fills a ViewPager2 through a PreviewPagerAdapter. The enter transition is postponed, and the
 * runnable in startTransitionTask is posted to the pager and removed again in onDestroy. Menu
 * clicks open DownloadTaskActivity or change the scale type or zoom of the PhotoView under the
 * pager, saving the choice in PreviewSettings.
 */
package com.dravavia.wallpaper.app.view;

import a.c.a.j;
import a.c.a.z;
import a.l.a.p;
import a.n.A;
import a.u.N;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import client.wallpaper.core.ViewIds;
import client.wallpaper.core.model.Wallpaper;
import client.wallpaper.core.ui.base.PreviewSettings;
import client.wallpaper.core.ui.base.ViewModelFactory;
import client.wallpaper.core.ui.view.PreviewBackListener;
import client.wallpaper.core.ui.view.PreviewPageCallback;
import client.wallpaper.core.ui.view.StartTransitionTask;
import client.wallpaper.core.ui.view.pager.PreviewPagerAdapter;
import client.wallpaper.core.ui.viewmodel.ImageViewModel;

import c.a.b_2;
import c.d.b.g_2;

import com.github.chrisbanes.photoview.PhotoView;
import com.dravavia.wallpaper.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ImagePreview extends j implements Toolbar.c_2 {
    /**
     * Created once per activity so onDestroy can remove exactly the instance posted in onCreate. A
     * fresh runnable there would not match, and the delayed post would survive.
     */
    public final Runnable startTransitionTask = new StartTransitionTask(this);
    public ImageViewModel viewModel;
    public PreviewPagerAdapter pagerAdapter;
    public List<Wallpaper> wallpapers;
    public HashMap viewCache;

    /**
     * context, list, view and transitionName must each be non-null; otherwise g_2.a is called with
     * the parameter name and throw null follows. The extras keys must match the ones read in
     * onCreate. view and transitionName mark the shared element animated into the new screen.
     */
    public static final void start(Activity context, ArrayList<Wallpaper> list, int index, View view, String transitionName) {
        if (context == null) {
            g_2.a("context");
            throw null;
        }
        if (list == null) {
            g_2.a("list");
            throw null;
        }
        if (view == null) {
            g_2.a("view");
            throw null;
        }
        if (transitionName == null) {
            g_2.a("transitionName");
            throw null;
        }
        Intent intent = new Intent(context, ImagePreview.class);
        intent.putParcelableArrayListExtra("wallpaper_list", list);
        intent.putExtra("wallpaper_pos", index);
        int sdkInt = Build.VERSION.SDK_INT;
        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, view, transitionName).toBundle());
    }

    /**
     * Returns the single runnable instance this activity posts in onCreate and removes in
     * onDestroy.
     */
    public final Runnable getStartTransitionTask() {
        return startTransitionTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        g_2.a(window, "window");
        // Colour 0 is fully transparent, so the status bar, and the navigation bar below, show the
        // content beneath them.
        window.setStatusBarColor(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Window window2 = getWindow();
        g_2.a(window2, "window");
        window2.setNavigationBarColor(0);
        Window window3 = getWindow();
        g_2.a(window3, "window");
        View window3_decor = window3.getDecorView();
        g_2.a(window3_decor, "window.decorView");
        // These flags lay the content out as if the navigation bar were hidden, so it extends
        // behind the now transparent bar.
        window3_decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.activity_image_preview);
        A viewModel = z.a(this, ViewModelFactory.INSTANCE).a(ImageViewModel.class);
        g_2.a(viewModel, "ViewModelProviders.of(th…ageViewModel::class.java]");
        this.viewModel = (ImageViewModel) viewModel;
        // The first external media directory is preferred. An empty array or a failing
        // getCanonicalPath lands in the catch block below. Both branches end the path with a
        // slash.
        try {
            ImageViewModel imageViewModel = this.viewModel;
            if (imageViewModel != null) {
                File file = getExternalMediaDirs()[0];
                g_2.a(file, "externalMediaDirs[0]");
                imageViewModel.setSaveDir(file.getCanonicalPath() + "/");
            } else {
                g_2.b("viewModel");
                throw null;
            }
        } catch (Exception e) {
            // fall back to a folder on the shared external storage
            ImageViewModel imageViewModel2 = this.viewModel;
            if (imageViewModel2 != null) {
                File file = Environment.getExternalStorageDirectory();
                g_2.a(file, "Environment.getExternalStorageDirectory()");
                // Only an IOException from this fallback escapes. rethrow throws it unchanged even
                // though onCreate declares no checked exceptions.
                try {
                    imageViewModel2.setSaveDir(file.getCanonicalPath() + "/examplestudio/wallpaper/");
                } catch (IOException ioException) {
                    throw rethrow(ioException);
                }
            } else {
                g_2.b("viewModel");
                throw null;
            }
        }

        // size the status bar placeholder to the system status bar height, 25dp if unknown
        View view = (View) findCachedViewById(ViewIds.statusStub);
        g_2.a(view, "statusStub");
        Context applicationContext = getApplicationContext();
        g_2.a(applicationContext, "applicationContext");
        // getIdentifier returns 0 when the platform dimension is not found, and that 0 selects the
        // fallback branch.
        int resourceId = applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int pixels;
        if (resourceId > 0) {
            Context appContext = getApplicationContext();
            g_2.a(appContext, "applicationContext");
            pixels = appContext.getResources().getDimensionPixelSize(resourceId);
        } else {
            Resources resources = getResources();
            g_2.a(resources, "resources");
            // Unit 1 is dip, so at a density of 2.0 the 25dp fallback gives 50 pixels. The cast
            // drops any fraction: at density 1.5 the result 37.5 becomes 37.
            pixels = (int) TypedValue.applyDimension(1, 25.0f, resources.getDisplayMetrics());
        }
        N.a(view, view.getWidth(), pixels);

        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_24px);
        Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
        g_2.a(toolbar, "toolbar");
        Drawable drawable = toolbar.getNavigationIcon();
        if (drawable != null) {
            // The icon is white here, unlike the black icon on the task list screen; a missing
            // icon ends in throw null.
            drawable.setTint(Color.WHITE);
        } else {
            g_2.a();
            throw null;
        }
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new PreviewBackListener(this));
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).b(R.menu.app_preview_menu);
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(this);

        // The title offers the opposite of the saved setting: with zoom enabled the item reads as
        // disable, otherwise as enable.
        if (PreviewSettings.INSTANCE.isZoomEnabled()) {
            Toolbar toolbar2 = (Toolbar) findCachedViewById(ViewIds.toolbar);
            g_2.a(toolbar2, "toolbar");
            toolbar2.getMenu().findItem(R.id.menu_zoom_toggle).setTitle(R.string.menu_zoom_disable);
        } else {
            Toolbar toolbar3 = (Toolbar) findCachedViewById(ViewIds.toolbar);
            g_2.a(toolbar3, "toolbar");
            toolbar3.getMenu().findItem(R.id.menu_zoom_toggle).setTitle(R.string.menu_zoom_enable);
        }

        Intent intent = getIntent();
        // Reads the list stored by start under the same key. The list is passed to g_2.a, then to
        // b_2.a, whose result becomes wallpapers.
        ArrayList<Wallpaper> arrayList = intent.getParcelableArrayListExtra("wallpaper_list");
        g_2.a(arrayList, "arrayList");
        wallpapers = b_2.a(arrayList);
        // The enter transition stays postponed, while the runnable held in startTransitionTask is
        // posted on the pager with a 200 ms delay.
        postponeEnterTransition();
        ((ViewPager2) findCachedViewById(ViewIds.pager2)).postDelayed(startTransitionTask, 200L);
        p supportFragmentManager = getSupportFragmentManager();
        g_2.a(supportFragmentManager, "supportFragmentManager");
        List<Wallpaper> list = this.wallpapers;
        if (list != null) {
            pagerAdapter = new PreviewPagerAdapter(supportFragmentManager, list);
            ViewPager2 pager22 = (ViewPager2) findCachedViewById(ViewIds.pager2);
            g_2.a(pager22, "pager2");
            PreviewPagerAdapter adapter = pagerAdapter;
            if (adapter != null) {
                pager22.setAdapter(adapter);
                // The position falls back to 0 when the intent has no position extra. The adapter
                // is attached first, then a PreviewPageCallback built from this activity is passed
                // in, then the position is passed on with false as the second argument.
                final int intExtra = getIntent().getIntExtra("wallpaper_pos", 0);
                ((ViewPager2) findCachedViewById(ViewIds.pager2)).a(new PreviewPageCallback(this));
                ((ViewPager2) findCachedViewById(ViewIds.pager2)).a(intExtra, false);
                return;
            }
            g_2.b("pagerAdapter");
            throw null;
        }
        g_2.b("wallpapers");
        throw null;
    }

    /**
     * The PhotoView is searched for by id anywhere under the pager before the item is inspected.
     * Scale items only choose a ScaleType and break to the shared tail, while the zoom and
     * download items return early. Every path, including unknown ids, returns true.
     */
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            g_2.a("item");
            throw null;
        }
        PhotoView photoView = (PhotoView) ((ViewPager2) findCachedViewById(ViewIds.pager2)).findViewById(R.id.previewImageView);
        ImageView.ScaleType scaleType;
        switch (item.getItemId()) {
            case R.id.menu_download_task:
                // view download task
                startActivity(new Intent(this, DownloadTaskActivity.class));
                return true;
            case R.id.menu_scale_fit_center:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case R.id.menu_scale_scale_center:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case R.id.menu_scale_fit_end:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.FIT_END;
                break;
            case R.id.menu_scale_fit_start:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.FIT_START;
                break;
            case R.id.menu_scale_fit_xy:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
            case R.id.menu_scale_scale_center_crop:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case R.id.menu_scale_scale_center_inside:
                g_2.a(photoView, "mPhotoView");
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            case R.id.menu_zoom_toggle:
                g_2.a(photoView, "mPhotoView");
                // Zoomability is set to the negation of photoView.a(). a() is then read again for
                // both the saved setting and the new title, so all three agree after the call.
                photoView.setZoomable(!photoView.a());
                PreviewSettings.INSTANCE.setZoomEnabled(photoView.a());
                item.setTitle(photoView.a() ? R.string.menu_zoom_disable : R.string.menu_zoom_enable);
                return true;
            default:
                return true;
        }
        // ordinal() is the enum's declaration index, so PreviewSettings keeps an int; FIT_XY, for
        // example, is stored as 1. The setting is saved before the view is changed.
        PreviewSettings.INSTANCE.setScaleType(scaleType.ordinal());
        photoView.setScaleType(scaleType);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes through the return transition rather than closing at once.
        supportFinishAfterTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewPager2) findCachedViewById(ViewIds.pager2)).removeCallbacks(startTransitionTask);
    }

    /**
     * A cache miss calls findViewById and stores the result, null included, so a missing id is
     * searched again on each call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the given throwable is thrown as is. The
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
