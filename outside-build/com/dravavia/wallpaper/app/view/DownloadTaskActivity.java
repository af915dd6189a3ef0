/*
 * Builds a screen that shows a vertical RecyclerView fed by a TaskListAdapter. onCreate sets up a
 * back-arrow toolbar and obtains a DownloadTaskViewModel from ViewModelFactory. It then creates
 * the adapter with a TaskItemHandler and passes the view model's getTasks() result a
 * TaskListObserver built from this activity. Views are looked up through an id-keyed cache. The
 * static getViewModel accessor returns the view model once onCreate has stored it.
 */
package com.dravavia.wallpaper.app.view;

import a.c.a.j;
import a.c.a.z;
import a.n.A;
import a.u.N;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.wallpaper.core.ViewIds;
import client.wallpaper.core.adapter.TaskListAdapter;
import client.wallpaper.core.ui.base.ViewModelFactory;
import client.wallpaper.core.ui.view.DownloadTaskBackListener;
import client.wallpaper.core.ui.view.TaskItemHandler;
import client.wallpaper.core.ui.view.TaskListObserver;
import client.wallpaper.core.ui.viewmodel.DownloadTaskViewModel;

import c.d.b.g_2;

import com.dravavia.wallpaper.R;

import java.util.HashMap;

public final class DownloadTaskActivity extends j {
    public TaskListAdapter adapter;
    public DownloadTaskViewModel viewModel;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_task);

        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.ic_arrow_back_24px);
        Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
        g_2.a(toolbar, "toolbar");
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // The icon is tinted black. The else branch runs only when the toolbar still has no
            // navigation icon after setNavigationIcon, and it ends in throw null.
            navigationIcon.setTint(Color.BLACK);
        } else {
            g_2.a();
            throw null;
        }
        ((Toolbar) findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new DownloadTaskBackListener(this));

        A viewModel = z.a(this, ViewModelFactory.INSTANCE).a(DownloadTaskViewModel.class);
        g_2.a(viewModel, "ViewModelProviders.of(th…askViewModel::class.java]");
        // The field must be set here, because the registration at the end of onCreate and
        // getViewModel both read it back.
        this.viewModel = (DownloadTaskViewModel) viewModel;

        adapter = N.a(null, new TaskItemHandler(this), 1);
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.tasksView);
        g_2.a(recyclerView, "tasksView");
        // Orientation 1 is vertical, and false means items are not laid out in reverse order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RecyclerView recyclerView1 = (RecyclerView) findCachedViewById(ViewIds.tasksView);
        g_2.a(recyclerView1, "tasksView");
        TaskListAdapter taskAdapter = this.adapter;
        if (taskAdapter == null) {
            g_2.b("adapter");
            throw null;
        }
        recyclerView1.setAdapter(taskAdapter);
        DownloadTaskViewModel viewModel1 = this.viewModel;
        if (viewModel1 != null) {
            // Runs only after the layout manager and adapter are attached. The TaskListObserver
            // receives this activity, and a missing view model ends in throw null.
            viewModel1.getTasks().a(this, new TaskListObserver(this));
        } else {
            g_2.b("viewModel");
            throw null;
        }
    }

    /**
     * Returns the view for id and calls findViewById only when the cache holds no non-null entry;
     * the int is boxed as the map key. A null result is stored too, so an id missing from the
     * layout is searched again on every call.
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
     * Returns the view model, or reaches throw null after g_2.b if called before onCreate assigned
     * it.
     */
    public static final DownloadTaskViewModel getViewModel(DownloadTaskActivity dta) {
        DownloadTaskViewModel viewModel = dta.viewModel;
        if (viewModel != null) {
            return viewModel;
        } else {
            g_2.b("viewModel");
            throw null;
        }
    }
}
