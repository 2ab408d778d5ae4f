/*
 * Shows a date-picking dialog built on the timessquare CalendarPickerView, with a custom cell that
 * shows how many games fall on each day of the displayed month. The start date comes from a
 * serialized CalendarInfo in the arguments and is clamped to the range of a GamesCalendar.
 * Decorating a cell of the current month asks a GameCalendarPresenter for that month's counts,
 * which GameCountCallback merges into gameCounts before redrawing the grid. Choosing a day or
 * pressing today reports to the SelectionListener and dismisses the dialog. onDestroy notifies any
 * set listener and releases the presenter.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.toolkit.util.DeviceUtils;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.presenter.GameCalendarPresenter;
import com.garlavo.lidom.ui.callback.CountsCallback;
import com.garlavo.lidom.ui.fragment.LidomBaseDialogFragment;
import com.garlavo.lidom.ui.widget.GamesCalendar;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Schedule calendar fragment.
 */
public class ScheduleCalendarFragment extends LidomBaseDialogFragment
        implements CalendarPickerView.OnDateSelectedListener {
    /**
     * Serves both as the custom day view and as the picker's only decorator.
     */
    private CalendarDayAdapter dayAdapter;
    private SelectionListener selectionListener;
    private CalendarPickerView calendarView;
    private TextView todayButton;
    private GamesCalendar calendarDataManager;
    /**
     * Game counts keyed by toDateKey's yyyymmdd number and shared across months; null until the
     * first load, and decorate draws no counts while it is null.
     */
    private SparseIntArray gameCounts;
    private GameCalendarPresenter gamePresenter;

    /**
     * The info is stored under the key setupCalendarView reads back; a null info skips setDate on
     * the newly created GamesCalendar.
     */
    public static ScheduleCalendarFragment newInstance(CalendarInfo calendarInfo) {
        ScheduleCalendarFragment fragment = new ScheduleCalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.garlavo.lidom.intent.extra.ARGUMENTS_CALENDAR_INFO", calendarInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_schedule_calendar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todayButton = view.findViewById(R.id.comp_calendar_drawer_today_btn);
        calendarView = view.findViewById(R.id.calendar_view);
        // The data manager must exist before setupCalendarView reads its dates.
        initCalendarData();
        setupCalendarView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!DeviceUtils.isTablet(getActivity())) {
            Window window = getDialog().getWindow();
            if (window != null) {
                FrameLayout content = window.findViewById(android.R.id.content);
                // On phones the dialog is at least 90% of the screen width, e.g. 1080 px gives 972
                // px; tablets keep the default width.
                content.setMinimumWidth((getResources().getDisplayMetrics().widthPixels * 9) / 10);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initCalendarData() {
        calendarDataManager = GamesCalendar.createNow();
        calendarDataManager.setTimeZone(TimeZone.getDefault());
    }

    private void setupCalendarView() {
        Serializable serializable = getArguments().getSerializable(
                "com.garlavo.lidom.intent.extra.ARGUMENTS_CALENDAR_INFO");
        if (serializable != null) {
            CalendarInfo info = (CalendarInfo) serializable;
            calendarDataManager.setDate(info.year, info.month, info.day);
        }
        dayAdapter = new CalendarDayAdapter();
        calendarView.setCustomDayView(dayAdapter);
        calendarView.setDecorators(Collections.<CalendarCellDecorator>singletonList(dayAdapter));
        calendarView.setOnDateSelectedListener(this);

        Date initDate = calendarDataManager.getDate();
        Date minDate = calendarDataManager.getMinDate();
        Date maxDate = calendarDataManager.getMaxDate();

        // Clamps the start date into the minDate to maxDate range that is passed to init, so the
        // selection lies within the shown months.
        if (initDate.getTime() < minDate.getTime()) {
            initDate = minDate;
        }

        if (initDate.getTime() > maxDate.getTime()) {
            initDate = maxDate;
        }

        final CalendarPickerView.FluentInitializer initializer = calendarView
                .init(minDate, maxDate, Locale.getDefault())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        final Date finalInitDate = initDate;
        // The selection is applied 10 ms later through a Handler on the creating thread's looper,
        // after init has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initializer.withSelectedDate(finalInitDate);
            }
        }, 10);

        TextView title = findView(R.id.calendar_title);
        title.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.calendar.title"));
        todayButton.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.calendar.today"));
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTodayClicked();
            }
        });
    }

    private void loadGameCounts(int year, int month) {
        String key = formatMonthKey(year, month);
        // The presenter is built the first time it is needed and reused for every later month.
        if (gamePresenter == null) {
            gamePresenter = new GameCalendarPresenter(new GameCountCallback());
        }
        gamePresenter.loadMonthCounts(key);
    }

    /**
     * Turns a 0-based month into a zero-padded 1-based one: (2024, 0) gives "2024-01", (2024, 11)
     * gives "2024-12".
     */
    private String formatMonthKey(int year, int month) {
        month++;
        return String.valueOf(year) + "-" + (month < 10 ? "0" + month : String.valueOf(month));
    }

    public void onMonthRender(int year, int month) {
        loadGameCounts(year, month);
    }

    @Override
    public void onDateSelected(Date date) {
        // The month passed on is 0-based Calendar.MONTH, and byUser is always true from here.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);
        if (selectionListener != null) {
            selectionListener.onDateChosen(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE), true);
        }

        // The dialog closes right after reporting, whether or not a listener is set.
        dismiss();
    }

    @Override
    public void onDateUnselected(Date date) {
        // Empty.
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Resets the calendar to the current day in the default time zone and closes the dialog.
     */
    public void onTodayClicked() {
        GamesCalendar gameCalendar = GamesCalendar.createNow();
        gameCalendar.setTimeZone(TimeZone.getDefault());

        // The today button sends onClearRequested, not a date.
        if (selectionListener != null) {
            selectionListener.onClearRequested();
        }
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on each destroy, whatever closed the dialog.
        if (selectionListener != null) {
            selectionListener.onCalendarDismissed();
        }

        if (gamePresenter != null) {
            gamePresenter.destroy();
        }
    }

    /**
     * Carries the start date through the arguments bundle; its fields go unchanged to
     * GamesCalendar.setDate.
     */
    public static class CalendarInfo implements Serializable {
        public int year;
        public int month;
        public int day;
    }

    /**
     * decorate and toDateKey reuse the one Calendar for each cell, always setting it from the
     * cell's date first.
     */
    private class CalendarDayAdapter implements CalendarCellDecorator, DayViewAdapter {
        private Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        @Override
        public void decorate(CalendarCellView cellView, Date date) {
            if (gameCounts != null) {
                TextView gameCountText = cellView.findViewById(R.id.games_count);
                TextView gameText = cellView.findViewById(R.id.games_text);
                // Clears the count and hides the label first, so a day with no entry, or one
                // outside the month, shows nothing.
                gameCountText.setText("");
                gameText.setVisibility(View.INVISIBLE);
                gameText.setText(AppConfig.Localization.MessageLookup.getMessage
                        ("nl.p.calendar.games"));

                int count = gameCounts.get(toDateKey(date), 0);
                // Days from neighbouring months show no count even if one is stored.
                if (count > 0 && cellView.isCurrentMonth()) {
                    gameCountText.setText(String.valueOf(count));
                    gameText.setVisibility(View.VISIBLE);
                }
            }

            // Every rendered month decorates its cells, so its counts are asked for here.
            if (cellView.isCurrentMonth()) {
                calendar.setTime(date);
                onMonthRender(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            }

            TextView dayTextView = cellView.getDayOfMonthTextView();
            // Only days of the current month show their number.
            dayTextView.setText(cellView.isCurrentMonth() ? Integer.toString(date.getDate()) : "");
        }

        @Override
        public void makeCellView(CalendarCellView parent) {
            View item = getActivity().getLayoutInflater().inflate(R.layout
                    .item_schedule_calendar_cell, parent, false);
            parent.addView(item);

            // The day number goes into the inflated layout's own text view, which decorate reads
            // back through getDayOfMonthTextView.
            parent.setDayOfMonthTextView(item.findViewById(R.id.day_of_month));
        }

        private int toDateKey(Date date) {
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            month++;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // For 5 March 2024, month 2 becomes 3, giving 2024*10000 + 3*100 + 5 = 20240305.
            return year * 10000 + month * 100 + day;
        }
    }

    /**
     * Receives a picked day from onDateSelected, a clear request from the today button, and a
     * dismissal notice from onDestroy.
     */
    public interface SelectionListener {
        void onDateChosen(int year, int month, int day, boolean byUser);

        void onClearRequested();

        void onCalendarDismissed();
    }

    private class GameCountCallback implements CountsCallback {

        @Override
        public void onCountsLoaded(SparseIntArray counts) {
            // The first result becomes the map itself; later ones are copied in, replacing counts
            // for days already held.
            if (gameCounts == null) {
                gameCounts = counts;
            } else {
                int size = counts.size();
                for (int i = 0; i < size; i++) {
                    gameCounts.put(counts.keyAt(i), counts.valueAt(i));
                }
            }
            // The grid is redrawn so decorate runs again with the new counts.
            if (dayAdapter != null && gameCounts != null) {
                BaseAdapter adapter = (BaseAdapter) calendarView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onMessage(String message) {
        }
    }
}
