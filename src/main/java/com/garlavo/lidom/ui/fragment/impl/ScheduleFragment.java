/*
 * Shows one day's games in a list and lets the user move between days with the previous and next
 * buttons, a calendar dialog or pull-to-refresh, and starts a chosen stream after an access check.
 * SchedulePresenter loads the schedule and reports through a ScheduleCallback and an event
 * listener, and both fill the shared GameAdapter. Choosing a stream, or a deep-link name passed in
 * the arguments, goes through checkAccessAndPlay, which asks a GameDetailPresenter for the game
 * and then opens the player, sign-in or a subscription screen. Those screens return under request
 * code 100, and onActivityResult retries the held game once the device is linked. The calendar
 * panel sits in the host MainActivity's app bar from onActivityCreated until onDestroyView.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.engine.ui.callback.Event;
import com.garlavo.engine.ui.callback.EventListener;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.bean.ScheduleWrapper;
import com.garlavo.lidom.presenter.GameDetailPresenter;
import com.garlavo.lidom.presenter.SchedulePresenter;
import com.garlavo.lidom.ui.activity.impl.LidomPlayerActivity;
import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.garlavo.lidom.ui.activity.impl.SignInActivity;
import com.garlavo.lidom.ui.activity.impl.SubscribeActivity;
import com.garlavo.lidom.ui.activity.impl.SubscriptionActivity;
import com.garlavo.lidom.ui.callback.GameCallback;
import com.garlavo.lidom.ui.callback.ScheduleCallback;
import com.garlavo.lidom.ui.fragment.LidomContentFragment;
import com.garlavo.lidom.ui.widget.adapter.GameAdapter;
import com.garlavo.lidom.ui.widget.viewholder.GameViewHolder;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.lidom.util.DialogUtils;
import com.garlavo.lidom.util.TimeUtils;

import java.util.Date;

public class ScheduleFragment extends LidomContentFragment
        implements ScheduleCalendarFragment.SelectionListener, GameViewHolder.OnStreamSelectedListener
{
    private SchedulePresenter presenter;
    private TextView dateText;
    private RecyclerView scheduleList;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    private GameAdapter adapter;
    private BroadcastReceiver gameAlertReceiver;
    private BroadcastReceiver scoresChangedReceiver;
    private LinearLayoutManager layoutManager;
    private View calendarPanel;
    /**
     * Only one access check is tracked at a time: a new check destroys the previous presenter
     * before replacing it, and onDestroyView destroys it together with the view.
     */
    private GameDetailPresenter accessChecker;
    /**
     * Opened at the start of each access check and dismissed by each of that check's callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Game and stream held while the sign-in or subscription screens are open; onActivityResult
     * uses them at most once and then clears both.
     */
    private GameWrapper pendingGame;
    private GameWrapper.StreamType pendingStreamType;
    /**
     * Deep-link game name taken from the arguments; a non-empty value starts an access check when
     * the activity is created, and is set to null once that check answers.
     */
    private String deepLinkSeoName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.startSchedulePage();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AnalyticsTracker.stopSchedulePage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before onActivityCreated runs, because the deep-link name decides
        // there whether an access check starts.
        readArguments();

        initPresenter();
        initViews();
        // Receivers are registered here and unregistered in onDestroyView, so they follow the
        // view's lifetime rather than the fragment's.
        registerReceivers();

        // The first load passes no date; refresh and retry later pass presenter.getCurrentDate()
        // instead.
        presenter.loadSchedule(null);
    }

    private void readArguments()
    {
        // The fragment must be created with an arguments bundle, since getArguments() is used
        // without a null check; a missing key gives an empty string, which onActivityCreated
        // treats as no deep link.
        deepLinkSeoName = getArguments().getString("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME", "");
        // Read once, so a rebuilt view does not play the link again.
        getArguments().remove("com.garlavo.intent.NL_DEEPLINK_ARGUMENTS_PROGRAM_SEONAME");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity; the panel inflated in initViews is added
        // to its app bar here and removed in onDestroyView, so rebuilt views do not leave extra
        // panels behind.
        appBar = ((MainActivity) getActivity()).getAppBarLayout();

        appBar.addView(calendarPanel);

        if (!TextUtils.isEmpty(deepLinkSeoName))
        {
            // A deep link carries no stream type, so null reaches the player's stream-type extra.
            checkAccessAndPlay(deepLinkSeoName, null);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Each receiver is set to null after unregistering, so a repeated call skips it.
        if (gameAlertReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gameAlertReceiver);
            gameAlertReceiver = null;
        }

        if (scoresChangedReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scoresChangedReceiver);
            scoresChangedReceiver = null;
        }

        appBar.removeView(calendarPanel);

        presenter.destroy();
        // The next view gets its own list, so the adapter is built again for it.
        adapter = null;
        // A pending access check ends with the view, so no answer reaches a detached fragment.
        if (accessChecker != null)
        {
            accessChecker.destroy();
            progressDialog.dismiss();
        }
    }

    private void initPresenter()
    {
        presenter = new SchedulePresenter(new ScheduleCallback()
        {
            @Override
            public void onLoadingChanged(boolean isLoading)
            {
                // Only the start of loading is shown here; each result callback below turns the
                // spinner off itself.
                if (isLoading)
                {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onScheduleLoaded(ScheduleWrapper wrapper)
            {
                refreshLayout.setRefreshing(false);

                // A null wrapper, a null game list and an empty list all end in the same no-games
                // message; only a non-empty list hides the loading layout and fills the adapter.
                if (wrapper != null)
                {
                    dateText.setText(wrapper.getCurrentDisplayDate());

                    if (wrapper.getGames() != null && wrapper.getGames().size() > 0)
                    {
                        hideLoadingLayout();

                        showGames(wrapper);
                    }
                    else
                    {
                        showError(R.drawable.icon_no_game,
                                MessageLookup.getString("nl.message.nogamesscheduled"));
                    }
                }
                else
                {
                    showError(R.drawable.icon_no_game,
                            MessageLookup.getString("nl.message.nogamesscheduled"));
                }
            }

            @Override
            public void onError(Exception e)
            {
                // A load exception shows the no-games message as well, while onMessage below shows
                // the network-error layout instead.
                refreshLayout.setRefreshing(false);

                showError(R.drawable.icon_no_game,
                        MessageLookup.getString("nl.message.nogamesscheduled"));
            }

            @Override
            public void onMessage(String message)
            {
                refreshLayout.setRefreshing(false);

                showNetworkError();
            }
        });

        // Schedule changes that the presenter sends as events go to updateGames, which refills the
        // list without hiding the loading layout or checking for an empty list.
        presenter.setListener(new EventListener<ScheduleWrapper>()
        {
            @Override
            public void onEvent(ScheduleWrapper object, Event method)
            {
                dateText.setText(object.getCurrentDisplayDate());

                updateGames(object);
            }
        });
    }

    /**
     * Creates the adapter and layout manager on first use, because onDestroyView drops the adapter
     * and a new view's list needs both attached again.
     */
    private void showGames(ScheduleWrapper wrapper)
    {
        if (adapter == null)
        {
            adapter = new GameAdapter(getActivity());
            adapter.setListener(this);
            layoutManager = new LinearLayoutManager(getActivity());
            scheduleList.setLayoutManager(layoutManager);
            scheduleList.setAdapter(adapter);
        }

        adapter.setItems(wrapper.getGames(), false, true);
    }

    /**
     * Same lazy setup as showGames, then the one-argument setItems.
     */
    private void updateGames(ScheduleWrapper wrapper)
    {
        if (adapter == null)
        {
            adapter = new GameAdapter(getActivity());
            adapter.setListener(this);
            layoutManager = new LinearLayoutManager(getActivity());
            scheduleList.setLayoutManager(layoutManager);
            scheduleList.setAdapter(adapter);
        }

        adapter.setItems(wrapper.getGames());
    }

    private void initViews()
    {
        scheduleList = findView(R.id.schedule_list);
        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh, retry and the calendar all read the current date from
                // getCurrentDate, whose result is a "yyyy-MM-dd" string.
                presenter.loadSchedule(presenter.getCurrentDate());
            }
        });

        // Inflated with the fragment root as layout parent but left unattached; onActivityCreated
        // adds it to the app bar.
        calendarPanel = LayoutInflater.from(getActivity()).inflate(R.layout.comp_schedule_calendar_panel,
                (ViewGroup) getView(), false);
        dateText = calendarPanel.findViewById(R.id.schedule_date);
        dateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });
        ImageView leftButton = calendarPanel.findViewById(R.id.pre_button);
        ImageView rightButton = calendarPanel.findViewById(R.id.next_button);
        // Day stepping is done entirely by the presenter, which reports the new day back through
        // its callback or listener.
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                presenter.loadPreviousDay();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                presenter.loadNextDay();
            }
        });
    }

    private void registerReceivers(){
        gameAlertReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A matching broadcast only makes the existing rows bind again; nothing happens
                // before the first successful load, while the adapter is still null.
                if (intent.getAction().equalsIgnoreCase("com.garlavo.lidom.intentfilter.FILTER_GAME_ALERT_ADDED"))
                {
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gameAlertReceiver,
                new IntentFilter("com.garlavo.lidom.intentfilter.FILTER_GAME_ALERT_ADDED"));

        scoresChangedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Same handling as the game-alert receiver, for the score-display broadcast.
                if (intent.getAction().equalsIgnoreCase("com.garlavo.lidom.intentfilter.FILTER_SHOW_SCORES_CHANGED"))
                {
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scoresChangedReceiver,
                new IntentFilter("com.garlavo.lidom.intentfilter.FILTER_SHOW_SCORES_CHANGED"));
    }

    private void showCalendar()
    {
        // Disabled until onCalendarDismissed, so repeated taps cannot open a second calendar
        // dialog over the first.
        dateText.setEnabled(false);
        // buildCalendarDate gives null when the current date is empty or has fewer than three
        // dash-separated parts.
        ScheduleCalendarFragment calendarFragment = ScheduleCalendarFragment.newInstance(buildCalendarDate());
        calendarFragment.setSelectionListener(this);
        calendarFragment.show(getChildFragmentManager(), ScheduleCalendarFragment.class.getSimpleName());
    }

    // Splits the current "yyyy-MM-dd" date into calendar fields; the month is zero-based.
    private ScheduleCalendarFragment.CalendarInfo buildCalendarDate()
    {
        String currentDate = presenter.getCurrentDate();
        ScheduleCalendarFragment.CalendarInfo calendarInfo = null;

        if (!TextUtils.isEmpty(currentDate))
        {
            // A month part "03" loses its zero to give 3, then 1 is subtracted to give 2; a day
            // part "07" gives 7; parts such as "12" or "25" do not start with zero and are parsed
            // directly.
            String[] parts = currentDate.split("-");

            if (parts.length > 2)
            {
                calendarInfo = new ScheduleCalendarFragment.CalendarInfo();
                calendarInfo.year = Integer.valueOf(parts[0]);
                String monthStr = parts[1];
                calendarInfo.month = (monthStr.startsWith("0") ? Integer.valueOf(monthStr.replace("0", ""))
                        : Integer.valueOf(monthStr)) - 1;
                String dayStr = parts[2];
                calendarInfo.day = dayStr.startsWith("0") ? Integer.valueOf(dayStr.replace("0", "")) : Integer
                        .valueOf(dayStr);
            }
        }

        return calendarInfo;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_schedule;
    }

    @Override
    public void onRetryClicked()
    {
        // Retry reloads the day already selected rather than the first default day.
        presenter.loadSchedule(presenter.getCurrentDate());
    }

    @Override
    public void onDateChosen(int year, int month, int day, boolean byUser)
    {
        // Only a user's pick loads a day; when byUser is false the schedule stays as it is.
        if(byUser)
        {
            // Builds the yyyy-MM-dd form, adding 1 back to the zero-based month and padding to two
            // digits: month 2 and day 7 become "-03-07", month 11 and day 15 become "-12-15".
            String date = String.valueOf(year) + "-"
                    + ((month + 1) < 10 ? "0" + (month + 1) : String.valueOf((month + 1))) + "-"
                    + (day < 10 ? "0" + day : String.valueOf(day));
            presenter.loadSchedule(date);
        }
    }

    @Override
    public void onClearRequested()
    {
        if (presenter != null)
        {
            // Formats the device's current day in the same yyyy-MM-dd form that the presenter's
            // dates use.
            String today = TimeUtils.formatDate(new Date(), "yyyy-MM-dd");
            presenter.loadSchedule(today);
        }
    }

    @Override
    public void onCalendarDismissed()
    {
        dateText.setEnabled(true);
    }

    @Override
    public void onStreamSelected(GameWrapper game, GameWrapper.StreamType streamType)
    {
        // A linked device goes straight to the access check; otherwise the choice is held until
        // sign-in returns.
        if (ApiManager.getInstance().isDeviceLinked())
        {
            checkAccessAndPlay(game.getSeoName(), streamType);
        }
        else
        {
            pendingGame = game;
            pendingStreamType = streamType;
            // Request code 100 is shared with the subscription screens, so onActivityResult
            // handles all of them the same way.
            startActivityForResult(new Intent(getActivity(), SignInActivity.class), 100);
        }
    }

    private void checkAccessAndPlay(String seoName, final GameWrapper.StreamType streamType)
    {
        progressDialog = DialogUtils.showProgressDialog(getActivity(),
                MessageLookup.getString("nl.p.message.checkingaccess"), false);

        if (accessChecker != null)
        {
            accessChecker.destroy();
            accessChecker = null;
        }

        accessChecker = new GameDetailPresenter(new GameCallback()
        {
            @Override
            public void onGameLoaded(GameWrapper wrapper)
            {
                // Each callback destroys the checker and dismisses the dialog first, so a check
                // answers only once.
                accessChecker.destroy();
                progressDialog.dismiss();

                if (wrapper.isNoAccess())
                {
                    if (ApiManager.getInstance().isDeviceLinked())
                    {
                        // Signed in without access: open the subscription flow
                        pendingGame = wrapper;
                        pendingStreamType = streamType;

                        // With a pending purchase order the user goes to SubscribeActivity opened
                        // with the IapBindFragment tag; otherwise to SubscriptionActivity.
                        if (IapManager.getInstance().hasPendingOrder())
                        {
                            Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                            intent.putExtra("FRAGMENTTAG", "IapBindFragment");
                            startActivityForResult(intent, 100);
                        }
                        else
                        {
                            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }
                    else
                    {
                        // Navigate to SignInActivity
                        pendingGame = wrapper;
                        pendingStreamType = streamType;
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }
                else
                {
                    // LidomPlayerActivity
                    if (isResumed())
                    {
                        AnalyticsTracker.trackGameClick(wrapper);

                        Intent playerIntent = new Intent(getActivity(), LidomPlayerActivity.class);
                        playerIntent.putExtra("com.garlavo.lidom.intent.extra.EXTRA_BASE_MEDIA", wrapper);
                        playerIntent.putExtra("com.garlavo.lidom.intent.extra.EXTRA_GAME_STREAM_TYPE", streamType);
                        startActivity(playerIntent);
                    }
                }

                // Set to null after every successful answer, so later failures show their alerts.
                deepLinkSeoName = null;
            }

            @Override
            public void onError(Exception e)
            {
                accessChecker.destroy();
                progressDialog.dismiss();

                // The alert appears only when deepLinkSeoName is empty. While it still holds a
                // value, the failure is silent and the value is cleared, so the next failure
                // alerts.
                if (TextUtils.isEmpty(deepLinkSeoName))
                {
                    DialogUtils.showAlertDialog(getActivity(),
                            MessageLookup.getString("nl.ui.error"),
                            MessageLookup.getString("nl.player.error"),
                            MessageLookup.getString("nl.ui.ok"));
                }
                else
                {
                    deepLinkSeoName = null;
                }
            }

            @Override
            public void onMessage(String message)
            {
                accessChecker.destroy();
                progressDialog.dismiss();

                // Same rule as onError, but with the network-error message.
                if (TextUtils.isEmpty(deepLinkSeoName))
                {
                    DialogUtils.showAlertDialog(getActivity(),
                            MessageLookup.getString("nl.ui.error"),
                            MessageLookup.getString("nl.message.networkerrormsg"),
                            MessageLookup.getString("nl.ui.ok"));
                }
                else
                {
                    deepLinkSeoName = null;
                }
            }
        });

        accessChecker.loadGame(seoName, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A retry needs request code 100, a linked device, a held game and RESULT_OK; if any of
        // these is missing, the choice is simply dropped.
        if (requestCode == 100 && ApiManager.getInstance().isDeviceLinked())
        {
            if(pendingGame != null && resultCode == Activity.RESULT_OK)
            {
                checkAccessAndPlay(pendingGame.getSeoName(), pendingStreamType);
            }
        }

        // Cleared for every result, including other request codes, so an old choice is never
        // replayed by a later result.
        pendingGame = null;
        pendingStreamType = null;
    }
}
