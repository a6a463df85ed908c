/*
 * Runs the connection screen: a logo, a news list and a bottom switch sheet holding a health gauge
 * and a toggle. createBinding checks every required view, builds the binding and creates the
 * SwitchController. onCreate builds a NewsRepository from the app database and launches a
 * NewsLoadCoroutine on the IO dispatcher. onViewCreated takes root from MainActivity, wires the
 * sheet listeners, news adapter and menu, and starts a ConnectionTask kept in loadJob, which
 * onDestroyView cancels before detaching the switch controller. The landing-page menu item shows
 * only while root is CONNECTED, and news clicks open the web screen with a url and source.
 */
package com.bravotor.android.client.ui.connection;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.bravotor.android.client.App;
import com.bravotor.android.client.R;
import com.bravotor.android.client.storage.sql.AppDatabase;
import com.bravotor.android.client.ui.MainActivity;
import com.bravotor.android.client.ui.common.NetworkHealthGaugeView;
import com.evvario.Root;
import com.evvario.go.model.EventParam;

import androidx.navigation.fragment.NavHostFragment;


import kotlinx.coroutines.Dispatchers;
import unnamed.BaseBindingFragment;
import unnamed.ConnectionBinding;
import unnamed.ConnectionClickListener;
import unnamed.ConnectionTask;
import unnamed.ConnectionViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Lazy;
import kotlin.LazyKt;
import androidx.lifecycle.ViewModelProvider;
import kotlin.LazyThreadSafetyMode;
import kotlinx.coroutines.Job;
import androidx.core.view.MenuProvider;
import androidx.navigation.NavController;
import unnamed.NewsAdapter;
import unnamed.NewsCache;
import unnamed.NewsDao;
import unnamed.NewsItem;
import unnamed.NewsItemClickHandler;
import unnamed.NewsLoadCoroutine;
import unnamed.NewsRepository;
import unnamed.Failures;
import unnamed.SpacingItemDecoration;
import unnamed.SwitchController;
import unnamed.SwitchExpandedHandler;
import unnamed.SwitchSheetBinding;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConnectionFragment extends BaseBindingFragment<ConnectionBinding> implements MenuProvider {

    /**
     * Built on first access by a ViewModelProvider scoped to this fragment; SYNCHRONIZED makes
     * concurrent first reads share one instance.
     */
    public final Lazy<ConnectionViewModel> viewModelLazy;
    /**
     * Captures newsRepository when first read and caches that value, so a read made before
     * onCreate assigns the field stays null for good.
     */
    public final Lazy<NewsRepository> newsRepositoryLazy;
    public NewsRepository newsRepository;

    public final NewsAdapter newsAdapter = new NewsAdapter();
    /**
     * Assigned in createBinding; onDestroyView fails with an uninitialized-property error if it is
     * still null.
     */
    public SwitchController switchController;
    public boolean isExpanded = false;
    /**
     * The ConnectionTask started in onViewCreated; onDestroyView cancels and clears it because the
     * lifecycle scope it runs in outlives the view.
     */
    public Job loadJob;

    /**
     * Copied from MainActivity in onViewCreated and read by onPrepareMenu.
     */
    public Root root;

    public MenuItem landingPageMenuItem;
    public float sheetOffset = 1.0f;
    /** The stored isExpanded, read when the screen is created (null until first stored). */
    public Boolean storedIsExpanded;

    public ConnectionFragment() {
        super();
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.viewModelLazy = LazyKt.lazy(mode, () -> new ViewModelProvider(this).get(ConnectionViewModel.class));
        this.newsRepositoryLazy = LazyKt.lazy(mode, () -> newsRepository);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = requireActivity().getApplication();
        AppDatabase database = ((App) application).db;
        // App.db must be set before this fragment is created; Intrinsics always throws here, so
        // the throw null after it never runs.
        if (database == null) {
            Intrinsics.throwUninitializedPropertyAccessException("db");
            throw null;
        }
        NewsDao newsDao = database.getNewsDao();
        // The repository and the load coroutine both use the fragment's lifecycle scope, so they
        // run until the fragment is destroyed, across view recreations.
        newsRepository = new NewsRepository(newsDao, LifecycleOwnerKt.getLifecycleScope(this));
        CoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new NewsLoadCoroutine(this, null, 4));
    }

    @Override
    public final void onDestroyView() {
        if (loadJob != null) {
            loadJob.cancel(null);
        }

        loadJob = null;
        SwitchController controller = this.switchController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("switch");
            throw null;
        }
        // Clears the expanded callback and unregisters the controller from the sheet behaviour, so
        // the destroyed view's sheet no longer calls into this fragment; the next createBinding
        // makes a new controller.
        controller.expandedHandler = null;
        controller.behavior.removeBottomSheetCallback(controller);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        CoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        // Runs again on every resume, then hands the queued events to ReportWorker.
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ConnectionTask(this, null, 2));
        // launch returns without waiting, so this runs on the main thread before the task above
        // has necessarily finished.
        NewsCache.flush(requireContext());
    }

    @Override
    public final void onViewCreated(final View view) {
        // The host must be MainActivity with root set; otherwise this throws before any listener
        // is wired.
        Root root = ((MainActivity) requireActivity()).root;

        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }

        this.root = root;
        ((ImageView) binding.switchSheet.dragHandle).setOnClickListener(new ConnectionClickListener(this, 0));
        ((MaterialButton) binding.switchSheet.toggle).setOnClickListener(new ConnectionClickListener(this, 1));
        // Wraps this fragment's onNewsItemClick as the adapter's item-click callback.
        NewsItemClickHandler itemClickHandler = new NewsItemClickHandler(1, this, ConnectionFragment.class,
                "onNewsItemClick", "onNewsItemClick(Lcom/bravotor/android/client/ui/connection/NewsModel;)V", 0, 0);
        newsAdapter.itemClickHandler = itemClickHandler;
        RecyclerView recyclerView = binding.newsList;
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // Bound to the view lifecycle owner, so the provider is removed when the view is destroyed
        // and added again with each new view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        // EmptyCoroutineContext keeps the lifecycle scope's main-thread dispatcher; the Job is
        // kept in loadJob so onDestroyView can cancel it.
        loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ConnectionTask(this, null, 8));
    }

    /** A news card opens its page on the web screen, reported as a news click. */
    public final void onNewsItemClick(NewsItem item) {
        // EventParam.CLICK_NEWS travels as the source argument of openWebPage.
        openWebPage(item.getUrl(), EventParam.CLICK_NEWS);
    }

    /** The switch sheet was expanded. */
    public final void onSwitchExpanded() {
        isExpanded = true;
    }

    public final void openWebPage(String url, int source) {
        NavController navController = NavHostFragment.findNavController(this);
        Bundle args = new Bundle();
        // The web destination receives keys "url" and "source".
        args.putString("url", url);
        args.putInt("source", source);
        // NavController throws IllegalArgumentException if this action is not reachable from the
        // current destination, such as when navigation has already left this screen.
        navController.navigate(R.id.action_connectionFragment_to_webFragment, args, null);
    }

    @Override
    public final ViewBinding createBinding(
            LayoutInflater inflater,
            ViewGroup container
    ) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        // missingId always holds the id about to be looked up, so when a lookup returns null the
        // error names exactly that view; a miss at a top-level view is reported by the raise at
        // the end.
        int missingId = R.id.connection_page;
        ConstraintLayout connectionPage = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.connection_page);
        if (connectionPage != null) {
            missingId = R.id.logo;
            ImageView logo = (ImageView) ViewBindings.findChildViewById(view, R.id.logo);
            if (logo != null) {
                missingId = R.id.logo_title;
                TextView logoTitle = (TextView) ViewBindings.findChildViewById(view, R.id.logo_title);
                if (logoTitle != null) {
                    missingId = R.id.news_list;
                    RecyclerView newsList = (RecyclerView) ViewBindings.findChildViewById(view, R.id.news_list);
                    if (newsList != null) {
                        missingId = R.id.static_indicator;
                        View staticIndicator = ViewBindings.findChildViewById(view, R.id.static_indicator);
                        if (staticIndicator != null) {
                            missingId = R.id.switch_bottom_sheet;
                            View switchSheetView = ViewBindings.findChildViewById(view, R.id.switch_bottom_sheet);
                            if (switchSheetView != null) {
                                // Children of the sheet are looked up inside switchSheetView, with
                                // their own missingSheetId tracker.
                                int missingSheetId = R.id.drag_handle;
                                ImageView dragHandle = (ImageView) ViewBindings.findChildViewById(switchSheetView,
                                        R.id.drag_handle);
                                if (dragHandle != null) {
                                    missingSheetId = R.id.health_check_gauge;
                                    NetworkHealthGaugeView healthCheckGauge =
                                            (NetworkHealthGaugeView) ViewBindings.findChildViewById(switchSheetView,
                                                    R.id.health_check_gauge);
                                    if (healthCheckGauge != null) {
                                        missingSheetId = R.id.health_check_title;
                                        TextView healthCheckTitle = (TextView) ViewBindings.findChildViewById(
                                                switchSheetView, R.id.health_check_title);
                                        if (healthCheckTitle != null) {
                                            missingSheetId = R.id.toggle;
                                            MaterialButton toggle = (MaterialButton) ViewBindings.findChildViewById(
                                                    switchSheetView, R.id.toggle);
                                            if (toggle != null) {
                                                SwitchSheetBinding switchSheet = new SwitchSheetBinding(
                                                        (LinearLayout) switchSheetView, dragHandle, healthCheckGauge,
                                                        healthCheckTitle, toggle);
                                                ConnectionBinding connectionBinding = new ConnectionBinding(
                                                        (CoordinatorLayout) view, connectionPage, logo, logoTitle,
                                                        newsList, staticIndicator, switchSheet);
                                                // The controller is created with each new binding,
                                                // and it is this controller that onDestroyView later
                                                // detaches; its expanded callback is
                                                // onSwitchExpanded.
                                                this.switchController = new SwitchController(switchSheet,
                                                        new SwitchExpandedHandler(0, this, ConnectionFragment.class,
                                                                "onSwitchExpanded", "onSwitchExpanded()V", 0, 0));
                                                return connectionBinding;
                                            }
                                        }
                                    }
                                }
                                // Reached when a view inside the sheet is missing; the message
                                // names the sheet child from missingSheetId, and null is returned
                                // if Failures.raise returns.
                                Failures.raise("Missing required view with ID: "
                                        .concat(switchSheetView.getResources().getResourceName(missingSheetId)));
                                return null;
                            }
                        }
                    }
                }
            }
        }
        // Reached when a top-level view is missing; missingId names the first one not found.
        Failures.raise("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning true marks the item handled; false passes other items on to the activity's
        // remaining menu handling.
        if (menuItem.getItemId() == R.id.menu_open_landing_page) {
            // Not stored in loadJob, so onDestroyView does not cancel this task; it ends with the
            // fragment's lifecycle scope.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new ConnectionTask(this, null, 1));
            return true;
        }

        return false;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_connection, menu);
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
        // The first item of R.menu.fragment_connection is shown only while root is CONNECTED. It
        // is kept in landingPageMenuItem.
        MenuItem item = menu.getItem(0);

        Root root = this.root;

        // root is set in onViewCreated before addMenuProvider runs, so it is present whenever this
        // provider prepares the menu.
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }

        // Re-evaluated each time the menu is prepared, so the item follows the status at that
        // moment rather than staying as first shown.
        item.setVisible(root.getStatus() == Root.Status.CONNECTED);
        this.landingPageMenuItem = item;
    }
}
