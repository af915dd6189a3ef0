/*
 * Shows a ViewPager with a TabLayout and a toolbar menu. onCreate obtains a WallpaperViewModel
 * from ViewModelFactory, registers this activity with the TabLayout and attaches a
 * CategoryPagerAdapter to the pager. It then passes the view model's getWallpapers() result a
 * WallpaperListObserver built from this activity. The adapter's itemListener is set last, to a
 * PagerItemListener. Static accessors return the view model and the adapter, ending in throw null
 * if onCreate has not assigned them.
 */
package com.dravavia.wallpaper.app.view;

import a.c.a.z;
import a.n.A;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import client.wallpaper.core.ViewIds;
import client.wallpaper.core.ui.base.BaseActivity;
import client.wallpaper.core.ui.base.ViewModelFactory;
import client.wallpaper.core.ui.view.PagerItemListener;
import client.wallpaper.core.ui.view.WallpaperListObserver;
import client.wallpaper.core.ui.view.pager.CategoryPagerAdapter;
import client.wallpaper.core.ui.viewmodel.WallpaperViewModel;

import c.d.b.g_2;

import com.google.android.material.tabs.TabLayout;
import com.dravavia.wallpaper.R;

import java.util.HashMap;

/**
 * Shows the wallpaper pages in a tabbed {@link ViewPager}.
 * <p>
 * The download task menu item opens {@link DownloadTaskActivity}.
 */
public final class MainActivity extends BaseActivity implements Toolbar.c_2, TabLayout.b_2<TabLayout.f_2> {

    public WallpaperViewModel viewModel;
    /**
     * Assigned in onCreate before the pager receives it. The tab callback a(...) reads its
     * recyclerView field.
     */
    public CategoryPagerAdapter viewPagerAdapter;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).b(R.menu.app_min_menu);
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(this);

        A viewModelProvider = z.a(this, ViewModelFactory.INSTANCE).a(WallpaperViewModel.class);
        g_2.a(viewModelProvider, "ViewModelProviders.of(th…perViewModel::class.java]");
        this.viewModel = (WallpaperViewModel) viewModelProvider;

        ((TabLayout) findCachedViewById(ViewIds.tabs)).a(this);
        this.viewPagerAdapter = new CategoryPagerAdapter(this, this, null, null, 12);
        ViewPager pager = (ViewPager) findCachedViewById(ViewIds.pager);
        g_2.a(pager, "pager");
        CategoryPagerAdapter adapter = this.viewPagerAdapter;

        // The nested checks follow the assignment order: adapter, then view model, then adapter
        // again. Each missing value ends in throw null after g_2.b names it.
        if (adapter != null) {
            pager.setAdapter(adapter);
            WallpaperViewModel model = this.viewModel;

            if (model != null) {
                model.getWallpapers().a(this, new WallpaperListObserver(this));

                CategoryPagerAdapter pagerAdapter = this.viewPagerAdapter;
                if (pagerAdapter != null) {
                    // itemListener is assigned as the final step of onCreate, after the adapter is
                    // attached to the pager and the wallpapers are registered.
                    pagerAdapter.itemListener = new PagerItemListener(this);

                    return;
                }

                g_2.b("viewPagerAdapter");

                throw null;
            }

            g_2.b("viewModel");

            throw null;
        }

        g_2.b("viewPagerAdapter");

        throw null;
    }

    /**
     * When the adapter holds a recyclerView, this calls i(0) on it; when that field is null it
     * does nothing. The adapter itself must be set, or throw null follows.
     */
    @Override
    public void a(TabLayout.f_2 tab) {
        CategoryPagerAdapter pagerAdapter = this.viewPagerAdapter;
        if (pagerAdapter != null) {
            RecyclerView recyclerView = pagerAdapter.recyclerView;
            if (recyclerView != null)
                recyclerView.i(0);
            return;
        }
        g_2.b("viewPagerAdapter");
        throw null;
    }

    /**
     * Left empty, like c(...) below; only a(...) reacts to tab events.
     */
    @Override
    public void b(TabLayout.f_2 tab) {

    }

    @Override
    public void c(TabLayout.f_2 tab) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            g_2.a("item");
            throw null;
        }
        // Only the download task item acts, opening DownloadTaskActivity. false is returned for
        // every item, including that one.
        switch (item.getItemId()) {
            case R.id.menu_download_task:
                startActivity(new Intent(this, DownloadTaskActivity.class));
                break;
        }
        return false;
    }

    /**
     * Caches views by boxed id. Null lookups are stored too, so an absent id triggers findViewById
     * again on each call.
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

    /**
     * Returns the view model, or fails with throw null before onCreate has set it.
     */
    public static final WallpaperViewModel getViewModel(MainActivity mainActivity) {
        WallpaperViewModel viewModel = mainActivity.viewModel;
        if (viewModel != null) {
            return viewModel;
        } else {
            g_2.b("viewModel");
            throw null;
        }
    }

    /**
     * Returns the pager adapter in the same way, so callers must run after onCreate.
     */
    public static final CategoryPagerAdapter getViewPagerAdapter(MainActivity mainActivity) {
        CategoryPagerAdapter viewPagerAdapter = mainActivity.viewPagerAdapter;
        if (viewPagerAdapter != null) {
            return viewPagerAdapter;
        } else {
            g_2.b("viewPagerAdapter");
            throw null;
        }
    }
}
