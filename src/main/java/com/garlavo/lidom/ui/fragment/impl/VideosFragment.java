/*
 * Shows videos 10 at a time, filtered by a category spinner placed in the host's action bar, and
 * plays a video when it is tapped or when a deep-link SEO name arrives in the arguments.
 * VideoListPresenter fetches the pages and reports through a ProgramListCallback. Its handlers use
 * loadingMore to choose between the pull-to-refresh spinner with a full-screen error and the list
 * footer. Playback goes through ProgramDetailPresenter, which checks access. A program that cannot
 * play yet waits in pendingProgram while sign-in or subscription screens run under request code
 * 200. onViewCreated reads the arguments, builds the loader and binds the views before
 * onActivityCreated sets up the filter and plays any deep link.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.app.core.listener.VolleyListener;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.application.managers.HomeManager;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.presenter.ProgramDetailPresenter;
import com.garlavo.lidom.presenter.VideoListPresenter;
import com.garlavo.lidom.ui.activity.impl.LidomPlayerActivity;
import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.garlavo.lidom.ui.activity.impl.SignInActivity;
import com.garlavo.lidom.ui.activity.impl.SubscribeActivity;
import com.garlavo.lidom.ui.activity.impl.SubscriptionActivity;
import com.garlavo.lidom.ui.callback.ProgramCallback;
import com.garlavo.lidom.ui.callback.ProgramListCallback;
import com.garlavo.lidom.ui.fragment.LidomContentFragment;
import com.garlavo.lidom.ui.widget.LoadingLayout;
import com.garlavo.lidom.ui.widget.PagingRecyclerView;
import com.garlavo.lidom.ui.widget.Callbacks;
import com.garlavo.lidom.ui.widget.adapter.CategoryAdapter;
import com.garlavo.lidom.ui.widget.adapter.VideoAdapter;
import com.garlavo.lidom.ui.widget.viewholder.ProgramViewHolder;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.lidom.util.DeviceUtils;
import com.garlavo.lidom.util.DialogUtils;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.response.NLSHomeResponse;

import java.util.List;

public class VideosFragment extends LidomContentFragment implements ProgramViewHolder.OnProgramClickListener {

    private PagingRecyclerView videoList;

    private SwipeRefreshLayout refreshLayout;

    private VideoListPresenter programLoader;

    private MainActivity mainActivity;

    private VideoAdapter videoAdapter;

    /**
     * True only while the request in flight is a next-page request, set by paging and by footer
     * retry. Loading and errors then show in the list footer. False, set by refresh, filter change
     * and full retry, routes them through the refresh spinner and full-screen error.
     */
    private boolean loadingMore;

    private LoadingLayout footerLoadingLayout;

    private Spinner filterSpinner;

    private CategoryAdapter categoryAdapter;

    /**
     * Category filter sent with every page request; empty for the spinner's first entry.
     */
    private String categoryId = "";

    /**
     * Deep-link SEO name; while it is non-empty, access-check errors are dropped without a dialog,
     * and any answer clears it.
     */
    private String programSeoName;

    /**
     * Program to play once a sign-in or subscription screen returns; every onActivityResult clears
     * it.
     */
    private ProgramWrapper pendingProgram;

    /**
     * Only one access check is kept; checkProgramAccess destroys the previous one before building
     * another.
     */
    private ProgramDetailPresenter accessChecker;

    /**
     * Dialog of the latest access check; its callbacks or onDestroyView dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with stopVideosPage in onDestroy, so tracking spans the fragment's life rather
        // than each view.
        AnalyticsTracker.startVideosPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsTracker.stopVideosPage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SEO name must be read before onActivityCreated tests it, and the loader must exist
        // before any view listener can call loadPage.
        readArguments();
        createProgramLoader();
        initViews();
    }

    private void readArguments() {
        // An empty default means no deep link, so onActivityCreated skips playback.
        programSeoName = getArguments().getString("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME", "");
        // Read once, so a rebuilt view does not play the link again.
        getArguments().remove("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            mainActivity = (MainActivity) activity;
            if (mainActivity.getSupportActionBar() != null) {
                setupActionBar();
            }
        }
        // The deep link is played here rather than earlier because the access check opens its
        // dialog on getActivity().
        if (!TextUtils.isEmpty(programSeoName)) {
            playProgramBySeoName(programSeoName);
        }
    }

    private void setupActionBar() {
        if (mainActivity == null || mainActivity.getSupportActionBar() == null) {
            return;
        }
        mainActivity.setToolbarTitleVisible(false);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        // A custom view already installed in the action bar is reused, so the filter layout is
        // inflated only when the bar has none.
        View actionView = actionBar.getCustomView();
        if (actionView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            actionView = inflater.inflate(R.layout.comp_videos_filter, null, false);
            actionBar.setCustomView(actionView);
        }
        actionBar.setDisplayShowCustomEnabled(true);
        filterSpinner = actionView.findViewById(R.id.filter);
        // With no cached categories, the home data is fetched. setupCategoryFilter runs right away
        // with the empty list and again on the response, when the existing adapter just receives
        // the categories. A failed fetch leaves the filter as it was.
        if (HomeManager.getInstance().getCategories().isEmpty()) {
            HomeManager.getInstance().fetchHome(new VolleyListener<NLSHomeResponse>() {

                @Override
                public void onResponse(NLSHomeResponse response) {
                    HomeManager.getInstance().applyHomeResponse(response);
                    setupCategoryFilter();
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
        setupCategoryFilter();
    }

    private void setupCategoryFilter() {
        // Adapter and listener are created once per fragment instance; later calls only hand the
        // adapter the current categories.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity(), HomeManager.getInstance().getCategories());
            filterSpinner.setAdapter(categoryAdapter);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first entry means "all categories"
                    if (position == 0) {
                        categoryId = "";
                    } else {
                        // Position n maps to adapter item n, and that category's id becomes the
                        // filter.
                        categoryId = ((NLSCategory) categoryAdapter.getItem(position)).getId();
                    }
                    // A filter change restarts from page 1 on the refresh-spinner path, not the
                    // footer.
                    loadingMore = false;
                    loadPage(1);
                    videoList.setLoading(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            categoryAdapter.setCategories(HomeManager.getInstance().getCategories());
        }
    }

    private void createProgramLoader() {
        programLoader = new VideoListPresenter(new ProgramListCallback() {

            @Override
            public void onLoadingChanged(boolean loading) {
                videoList.setLoading(true);
                // First-page loads show the refresh spinner; next-page loads show the footer's
                // loading state, if a footer exists.
                if (!loadingMore) {
                    refreshLayout.setRefreshing(true);
                } else {
                    if (footerLoadingLayout != null) {
                        footerLoadingLayout.showLoading();
                    }
                }
            }

            @Override
            public void onProgramsLoaded(List<ProgramWrapper> programs) {
                hideLoadingLayout();
                // Paging stays enabled only while getPageCount() is greater than getPageNumber().
                if (programLoader.getPageCount() > programLoader.getPageNumber()) {
                    // For example, page 2 of 5 keeps paging on, while page 5 of 5 turns it off, so
                    // no further paging request is made.
                    videoList.setMore(true);
                } else {
                    videoList.setMore(false);
                }
                videoList.setLoading(false);
                refreshLayout.setRefreshing(false);
                showPrograms(programs);
            }

            @Override
            public void onError(Exception error) {
                videoList.setLoading(false);
                refreshLayout.setRefreshing(false);
                // A failed first page replaces the screen with the no-videos error. A failed next
                // page keeps the loaded items and shows the error in the footer, whose retry calls
                // loadPage with getPageNumber() + 1.
                if (!loadingMore) {
                    showError(R.drawable.icon_no_videos, AppConfig.Localization.MessageLookup.getMessage("nl.message.novideos"));
                } else {
                    if (footerLoadingLayout != null) {
                        hideLoadingLayout();
                        footerLoadingLayout.showError(AppConfig.Localization.MessageLookup.getMessage("nl.message.novideos"));
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                videoList.setLoading(false);
                refreshLayout.setRefreshing(false);
                // Same split as onError, but the full screen shows the network error and the
                // footer shows the network message.
                if (!loadingMore) {
                    showNetworkError();
                } else {
                    if (footerLoadingLayout != null) {
                        hideLoadingLayout();
                        footerLoadingLayout.showError(AppConfig.Localization.MessageLookup.getMessage("nl.message.networkerrormsg"));
                    }
                }
            }
        });
    }

    private void initViews() {
        videoList = findView(R.id.video_list);
        refreshLayout = findView(R.id.swipe_refresh_layout);
        videoList.setPagingEnabled(true);
        // Paging asks for the page after the presenter's current one.
        videoList.setOnPagingRequestedListener(new Callbacks.Callback() {

            @Override
            public void onChanged() {
                loadingMore = true;
                loadPage(programLoader.getPageNumber() + 1);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh returns to page 1 and keeps the current categoryId.
                loadingMore = false;
                videoList.setLoading(true);
                loadPage(1);
            }
        });
    }

    private void showPrograms(List<ProgramWrapper> programs) {
        // Built once per view: a one-column list on phones, otherwise a two-column grid, and the
        // footer's retry is wired at the same time.
        if (videoAdapter == null) {
            videoAdapter = new VideoAdapter(getActivity());
            videoAdapter.setListener(this);
            if (DeviceUtils.isPhone(getActivity())) {
                videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                videoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            }
            videoList.setAdapter(videoAdapter);
            // Without an indicator, footerLoadingLayout stays null and paging errors are not shown.
            View indicator = videoList.getIndicator();
            if (indicator != null) {
                footerLoadingLayout = indicator.findViewById(R.id.loading_layout);
                footerLoadingLayout.setOnRetryListener(new LoadingLayout.RetryListener() {

                    @Override
                    public void onRetryClicked() {
                        loadingMore = true;
                        loadPage(programLoader.getPageNumber() + 1);
                    }
                });
            }
        }
        // The adapter receives loadingMore with each page: true for next-page results, false for
        // page-1 or reload results.
        videoAdapter.setItems(programs, loadingMore);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (programLoader != null) {
            programLoader.destroy();
        }
        // The next view gets its own list, so the adapter is built again for it.
        videoAdapter = null;
        // A pending access check ends with the view, so no answer reaches a detached fragment.
        if (accessChecker != null) {
            accessChecker.destroy();
            progressDialog.dismiss();
        }
        // The action bar belongs to the activity and outlives this view, so the title is restored
        // and the filter view that setupActionBar enabled is hidden.
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.setToolbarTitleVisible(true);
            mainActivity.getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onRetryClicked() {
        // A full retry reloads the presenter's current page on the refresh-spinner path.
        loadingMore = false;
        reloadCurrentPage();
    }

    private void reloadCurrentPage() {
        loadPage(-1);
    }

    private void loadPage(int page) {
        // A negative page reloads the presenter's current page
        if (page >= 0) {
            // Page size is fixed at 10. For example, loadPage(1) asks for page 1 of categoryId,
            // and loadPage(-1) after page 3 asks for page 3 again.
            programLoader.loadVideos(10, page, categoryId);
        } else {
            programLoader.loadVideos(10, programLoader.getPageNumber(), categoryId);
        }
    }

    @Override
    public void onProgramClicked(ProgramWrapper program) {
        // On a linked device access is checked at once. Otherwise the program waits while sign-in
        // runs, and onActivityResult plays it if the device is then linked.
        if (ApiManager.getInstance().isDeviceLinked()) {
            playProgramById(program.getId());
        } else {
            pendingProgram = program;
            Intent intent = new Intent(getActivity(), SignInActivity.class);
            startActivityForResult(intent, 200);
        }
    }

    private void playProgramById(String programId) {
        // checkProgramAccess must run first because it creates the accessChecker used next.
        checkProgramAccess();
        accessChecker.loadProgram(programId, false);
    }

    private void playProgramBySeoName(String seoName) {
        checkProgramAccess();
        accessChecker.loadProgramById(seoName);
    }

    private void checkProgramAccess() {
        progressDialog = DialogUtils.showProgressDialog(getActivity(), AppConfig.Localization.MessageLookup.getMessage("nl.p.message.checkingaccess"), false);
        if (accessChecker != null) {
            accessChecker.destroy();
            accessChecker = null;
        }
        accessChecker = new ProgramDetailPresenter(new ProgramCallback() {

            @Override
            public void onProgramLoaded(ProgramWrapper program) {
                progressDialog.dismiss();
                // Without access, a linked device is sent to SubscribeActivity on the
                // IapBindFragment tag when an in-app order is pending, else to
                // SubscriptionActivity; an unlinked device goes to sign-in. All three use request
                // code 200, so onActivityResult can resume pendingProgram.
                if (program.isNoAccess()) {
                    if (ApiManager.getInstance().isDeviceLinked()) {
                        pendingProgram = program;
                        if (IapManager.getInstance().hasPendingOrder()) {
                            Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                            intent.putExtra("FRAGMENTTAG", "IapBindFragment");
                            startActivityForResult(intent, 200);
                        } else {
                            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                            startActivityForResult(intent, 200);
                        }
                    } else {
                        pendingProgram = program;
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivityForResult(intent, 200);
                    }
                } else if (isResumed()) {
                    AnalyticsTracker.trackProgramClick(program);
                    Intent intent = new Intent(getActivity(), LidomPlayerActivity.class);
                    intent.putExtra("com.garlavo.lidom.intent.extra.EXTRA_BASE_MEDIA", program);
                    VideosFragment.this.startActivity(intent);
                }
                // With the SEO name cleared, later failed checks show their alert dialogs.
                programSeoName = null;
            }

            @Override
            public void onError(Exception error) {
                progressDialog.dismiss();
                // A failed deep-link check is silent and clears the name; a failed check after a
                // tap shows an alert.
                if (TextUtils.isEmpty(programSeoName)) {
                    DialogUtils.showAlertDialog(getActivity(), AppConfig.Localization.MessageLookup.getMessage("nl.ui.error"), AppConfig.Localization.MessageLookup.getMessage("nl.player.error"), AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"));
                } else {
                    programSeoName = null;
                }
            }

            @Override
            public void onMessage(String message) {
                progressDialog.dismiss();
                if (TextUtils.isEmpty(programSeoName)) {
                    DialogUtils.showAlertDialog(getActivity(), AppConfig.Localization.MessageLookup.getMessage("nl.ui.error"), AppConfig.Localization.MessageLookup.getMessage("nl.message.networkerrormsg"), AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"));
                } else {
                    programSeoName = null;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A replay needs request 200, a device now linked, a pending program and RESULT_OK; for
        // example, cancelling sign-in drops the program.
        if (requestCode == 200 && ApiManager.getInstance().isDeviceLinked()) {
            if (pendingProgram != null) {
                if (resultCode == Activity.RESULT_OK) {
                    playProgramById(pendingProgram.getId());
                }
            }
        }
        // The program is cleared on every result, so a stale one never plays on a later result.
        pendingProgram = null;
    }

}
