/*
 * Loads one day's game schedule through GameScheduleLoader and passes it to a ScheduleCallback as
 * a ScheduleWrapper with a formatted title. The last loaded schedule is kept, and its previous and
 * next dates drive day-by-day navigation inside the range that GamesCalendar allows. When a
 * listener is set, the presenter also registers with GameScheduleManager, and on each update it
 * swaps in fresh copies of the games and notifies that listener. destroy unregisters from the
 * manager and cancels the loader's work.
 */
package com.garlavo.lidom.presenter;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.loader.GameScheduleLoader;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.engine.ui.callback.EventListener;
import com.garlavo.lidom.application.managers.GameScheduleManager;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.bean.ScheduleWrapper;
import com.garlavo.lidom.ui.callback.ScheduleCallback;
import com.garlavo.lidom.ui.widget.GamesCalendar;
import com.garlavo.lidom.util.TimeUtils;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.request.NLSGameScheduleRequest;
import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SchedulePresenter extends BasePresenter<ScheduleCallback> implements GameScheduleManager.ScheduleListener
{
    private ScheduleRequest request;

    /**
     * Set only in the constructor. Each listener callback checks it before use.
     */
    private ScheduleCallback callback;

    /**
     * The last schedule delivered. Navigation, getCurrentDate and onScheduleUpdated all read it.
     */
    private ScheduleWrapper schedule;

    /**
     * Receives the updated schedule from onScheduleUpdated. It is set only when setListener gets a
     * non-null value.
     */
    private EventListener<ScheduleWrapper> scheduleListener;

    /**
     * The loader for day requests. destroy calls cancelAll on it.
     */
    private final GameScheduleLoader repository;

    public SchedulePresenter(ScheduleCallback view)
    {
        this.callback = view;
        repository = new GameScheduleLoader();
    }

    public void loadSchedule(String date)
    {
        loadSchedule(date, true);
    }

    public void loadSchedule(String date, boolean showProgress)
    {
        // showProgress controls only this onLoadingChanged(true) call. The request is made either
        // way.
        if (callback != null && showProgress)
            callback.onLoadingChanged(true);
        // A null or empty date is sent to the service as the literal "today".
        if (TextUtils.isEmpty(date))
            date = "today";

        ServiceCallback<NLSGameScheduleResponse> listener = createScheduleListener();
        NLSGameScheduleRequest gameScheduleRequest = new NLSGameScheduleRequest(date, 0);
        // Each call builds a new listener, and every listener writes to the same schedule field
        // when it responds.
        repository.loadSchedule(gameScheduleRequest, listener);
    }

    public void loadPreviousDay()
    {
        loadPreviousDay(true);
    }

    public void loadPreviousDay(boolean showProgress)
    {
        // Navigation needs a schedule that has already loaded and has a previous date. Otherwise
        // the call does nothing.
        if (schedule != null && !TextUtils.isEmpty(schedule.getPreDate()))
        {
            // The date is parsed as yyyy-MM-dd in TimeUtils' time zone.
            Date previous = AppHolder.DateHelper.parse(schedule.getPreDate(), "yyyy-MM-dd", TimeUtils.getTimeZone());
            Date earliest = (new GamesCalendar()).getMinDate();

            // Both calendars are built the same way from Date's year, month and day getters, so
            // the comparison looks only at whole days and ignores the time of day.
            GregorianCalendar previousDay = new GregorianCalendar(previous.getYear(), previous.getMonth(), previous.getDate());
            GregorianCalendar earliestDay = new GregorianCalendar(earliest.getYear(), earliest.getMonth(), earliest.getDate());

            // The previous day is loaded when it falls on or after the earliest calendar day.
            if (!previousDay.before(earliestDay))
                loadSchedule(schedule.getPreDate(), showProgress);
        }
    }

    public void loadNextDay()
    {
        loadNextDay(true);
    }

    public void loadNextDay(boolean showProgress)
    {
        if (schedule != null && !TextUtils.isEmpty(schedule.getNextDate()))
        {
            Date next = AppHolder.DateHelper.parse(schedule.getNextDate(), "yyyy-MM-dd", TimeUtils.getTimeZone());
            Date latest = (new GamesCalendar()).getMaxDate();

            GregorianCalendar nextDay = new GregorianCalendar(next.getYear(), next.getMonth(), next.getDate());
            GregorianCalendar latestDay = new GregorianCalendar(latest.getYear(), latest.getMonth(), latest.getDate());
            // One day is added before the comparison. If the next date equals the latest day, the
            // shifted day falls after it and nothing loads; if the next date is the day before the
            // latest, the shifted day equals it and the load goes ahead.
            nextDay.add(Calendar.DATE, 1);

            if (!nextDay.after(latestDay))
                loadSchedule(schedule.getNextDate(), showProgress);
        }
    }

    private ServiceCallback<NLSGameScheduleResponse> createScheduleListener()
    {
        return new BaseCallback<NLSGameScheduleResponse>()
        {
            @Override
            public void onResponse(NLSGameScheduleResponse response)
            {
                if (SchedulePresenter.this.callback != null)
                {
                    if (response != null)
                    {
                        // The schedule is stored before the view is told, so navigation called
                        // from onScheduleUpdated sees the new dates.
                        ScheduleWrapper schedule = buildSchedule(response);
                        SchedulePresenter.this.schedule = schedule;
                        SchedulePresenter.this.callback.onScheduleLoaded(schedule);
                    }
                    else
                    {
                        // A null response reaches the view as onError(null).
                        SchedulePresenter.this.callback.onError(null);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error)
            {
                if (SchedulePresenter.this.callback != null)
                    SchedulePresenter.this.callback.onError(error);

            }

            @Override
            public void onError(String message)
            {
                if (SchedulePresenter.this.callback != null)
                    SchedulePresenter.this.callback.onMessage(message);
            }
        };
    }

    public String getCurrentDate()
    {
        // An empty current date is reported as null, the same as having no schedule.
        return (schedule == null || TextUtils.isEmpty(schedule.getCurrentDate()))
                ? null : schedule.getCurrentDate();
    }

    private ScheduleWrapper buildSchedule(NLSGameScheduleResponse response)
    {
        if (response == null)
            return null;
        List<NLSGame> games = response.getGames();
        List<GameWrapper> wrappers = new ArrayList<>();
        if (games != null)
        {
            // Each game from the response is wrapped in order. A null game list gives an empty
            // schedule.
            for (int index = 0; index < games.size(); index++)
            {
                wrappers.add(new GameWrapper(games.get(index)));
            }
        }

        String title = formatDayTitle(response);
        ScheduleWrapper schedule = new ScheduleWrapper(title, wrappers);
        // The service's previous, current and next dates are copied across so that navigation can
        // use them.
        schedule.setPreDate(response.getPreviousDate());
        schedule.setCurrentDate(response.getDay());
        schedule.setNextDate(response.getNextDate());

        return schedule;
    }

    private String formatDayTitle(NLSGameScheduleResponse response)
    {
        // The day is parsed as yyyy-MM-dd and shown in the form "EEE, dd MMM yyyy". A missing day
        // gives an empty title.
        return (response == null || TextUtils.isEmpty(response.getDay()))
                ? "" : TimeUtils.formatDate(AppHolder.DateHelper.parse(response.getDay(), "yyyy-MM-dd"),
                        "EEE, dd MMM yyyy");
    }

    public void setListener(EventListener<ScheduleWrapper> scheduleListener)
    {
        // A null listener is ignored, and the presenter stays unregistered from the manager.
        if (scheduleListener != null)
        {
            this.scheduleListener = scheduleListener;
            GameScheduleManager.getInstance().addListener(this);
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();

        // Removing itself from the manager stops onScheduleUpdated calls after teardown.
        GameScheduleManager.getInstance().removeListener(this);

        if (request != null)
        {
            request.stop();
            request = null;
        }
        repository.cancelAll();
    }

    @Override
    public void onScheduleUpdated()
    {
        // Nothing happens without a listener or a loaded schedule with a game list.
        if (scheduleListener == null || schedule == null || schedule.getGames() == null)
            return;
        GameScheduleManager manager = GameScheduleManager.getInstance();
        List<GameWrapper> games = schedule.getGames();
        GameWrapper game;
        for (int index = 0; index < games.size(); index++)
        {
            game = games.get(index);
            if (game.isGame())
            {
                // Only entries for which isGame() is true are looked up by id. Entries the manager
                // does not know keep their old wrapper.
                GameWrapper newGame = manager.getGame(game.getId());
                if (newGame == null)
                    continue;
                // Removing and then inserting at the same index swaps the entry in place, so the
                // list keeps its order and size.
                games.remove(index);
                games.add(index, newGame);
            }
        }
        // The schedule list is changed in place, and the listener gets that same object with null
        // as the second argument.
        scheduleListener.onEvent(schedule, null);
    }

    private class ScheduleRequest extends RequestTask
    {
        String date;
        ServiceCallback<NLSGameScheduleResponse> listener;

        @Override
        public Request<?> createRequest()
        {
            // A request for the task's date is built from its date and listener fields, with the
            // same 0 argument that loadSchedule uses.
            NLSGameScheduleRequest gameScheduleRequest = new NLSGameScheduleRequest(date, 0);
            return new ServiceRequest<>(gameScheduleRequest, listener, listener);
        }
    }
}
