/*
 * Polls the game schedule service and turns the returned games into a ServiceConfig of game ids
 * grouped by state, which it registers in ServiceRegistry under this loader's tag. loadSchedule
 * configures one reusable ScheduleRequest and starts it with the configured refresh interval. The
 * same task restarts whenever ApiManager reports game items. Each response goes through
 * ScheduleResponseListener, which registers the grouped ids before passing the response to the
 * caller's callback. After cancelAll, the next loadSchedule builds a fresh ScheduleRequest.
 */
package com.garlavo.app.core.loader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.bean.V5GamesScoreboard;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ListCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.support.ServiceRegistry;
import com.garlavo.common.network.request.ObjectRequest;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.services.NLSRequest;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.config.ServiceConfig;
import com.garlavo.services.request.NLSGameScheduleRequest;
import com.garlavo.services.response.NLSGameScheduleResponse;
import com.garlavo.toolkit.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GameScheduleLoader extends CancelableBase {

    private ScheduleRequest scheduleRequest;
    private ScheduleRequest pendingRequest;
    private ScoreboardRequest scoreboardRequest;

    /**
     * Reuses an existing task, so a second call replaces the service and callback instead of
     * adding another poller. configure must come before start because createRequest reads those
     * fields.
     */
    public void loadSchedule(NLSGameScheduleRequest service, ServiceCallback<NLSGameScheduleResponse> listener) {
        if (scheduleRequest == null) scheduleRequest = new ScheduleRequest();
        scheduleRequest.configure(service, new ScheduleResponseListener(listener));
        scheduleRequest.start(getRefreshIntervalMs());
    }

    /**
     * Stopping the schedule task first detaches its ApiManager listener, so no game update can
     * restart it after the registry entry is removed.
     */
    public void cancelAll() {
        if (pendingRequest != null) {
            pendingRequest.stop();
            pendingRequest = null;
        }
        if (scheduleRequest != null) {
            scheduleRequest.stop();
            scheduleRequest = null;
        }
        if (scoreboardRequest != null) {
            scoreboardRequest.cancel();
            scoreboardRequest = null;
        }
        ServiceRegistry.getInstance().unregister(tag);
        cancelRequests();
    }

    /**
     * Subclasses can override this to change what gets registered; by default it groups the ids by
     * state.
     */
    protected ServiceConfig buildSchedule(List<NLSGame> games) {
        return groupGameIds(games);
    }

    public static ServiceConfig groupGameIds(List<NLSGame> games) {
        ServiceConfig cfg = new ServiceConfig();
        if (games != null) {
            Calendar today = Calendar.getInstance();
            today.setTime(ApiManager.getInstance().getServerDate());
            Calendar gameDate = Calendar.getInstance();
            ArrayList<String> upcomingIds = null, liveIds = null, liveDVRIds = null;
            for (NLSGame game : games) {
                NLSGame.GameState state = game.getGameState();
                // Archived, pending and unavailable games never reach any list.
                if (state == NLSGame.GameState.ARCHIVE || state == NLSGame.GameState.PENDING
                        || state == NLSGame.GameState.UNAVAILABLE) continue;
                // The game time is parsed as GMT, then compared by calendar day in the default
                // time zone, which is also the zone of the server-date calendar.
                gameDate.setTime(AppHolder.DateHelper.parseDate(game.getDateTimeGMT(),
                        "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"), Locale.US));
                // Only games dated today or yesterday relative to the server date pass. A game
                // dated tomorrow gives a day difference of -1 and is dropped.
                if (!isSameOrPreviousDay(today, gameDate)) continue;
                switch (state) {
                    case UPCOMING:
                        if (upcomingIds == null) upcomingIds = new ArrayList<String>();
                        upcomingIds.add(game.getId());
                        break;
                    case LIVE:
                        if (liveIds == null) liveIds = new ArrayList<String>();
                        liveIds.add(game.getId());
                        break;
                    case LIVE_DVR:
                        if (liveDVRIds == null) liveDVRIds = new ArrayList<String>();
                        liveDVRIds.add(game.getId());
                        break;
                }
            }
            // A list stays null when no game of that state passed, so each setter can receive
            // null. Upcoming ids go to pids, live ids to ids and live DVR ids to dids.
            cfg.setPids(upcomingIds);
            cfg.setIds(liveIds);
            cfg.setDids(liveDVRIds);
        }
        return cfg;
    }

    // true when the second date is the same day as the first one or the day before, across years too
    private static boolean isSameOrPreviousDay(Calendar c1, Calendar c2) {
        // Across a year change, a match needs the first day of the new year against the last day
        // of the previous year. getActualMaximum makes that last day 365 or 366, so a leap year
        // still matches.
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) + 1
                && c1.get(Calendar.DAY_OF_YEAR) == 1
                && c2.get(Calendar.DAY_OF_YEAR) == c2.getActualMaximum(Calendar.DAY_OF_YEAR);
        // Within one year, today on day 40 gives 1 against a game on day 39 (match), 0 against day
        // 40 (match) and -1 against day 41 (no match).
        int diffDay = c1.get(Calendar.DAY_OF_YEAR)
                - c2.get(Calendar.DAY_OF_YEAR);
        return diffDay == 0 || diffDay == 1;
    }

    private static long getRefreshIntervalMs() {
        // The setting is read as seconds and scaled to milliseconds, with Integer.MAX_VALUE passed
        // as the fallback. The 1000L keeps that product in long range instead of overflowing int.
        return 1000L * DateUtils.parseLong(AppConfig.Localization.getParameter("nl.service.interval",
                "schedule"), Integer.MAX_VALUE);
    }

    /**
     * Its constructor subscribes to ApiManager game updates, and each update restarts the request
     * with the refresh interval, so stop must be called to unsubscribe.
     */
    private static class ScheduleRequest extends RequestTask {

        private ScheduleResponseListener listener;

        private NLSRequest service;

        private ListCallback refreshListener = new ListCallback() {
            @Override
            public void onItems(List<String> items) {
                ScheduleRequest.this.start(getRefreshIntervalMs());
            }
        };

        public ScheduleRequest() {
            ApiManager.getInstance().addGameListener(refreshListener);
        }

        public void stop() {
            ApiManager.getInstance().removeGameListener(refreshListener);
            cancel();
            this.service = null;
            this.listener = null;
        }

        public void configure(NLSRequest service,
                              ScheduleResponseListener callback) {
            this.service = service;
            this.listener = callback;
        }

        @Override
        public Request<?> createRequest() {
            return new ServiceRequest<NLSGameScheduleResponse>(service,
                    listener, listener);
        }

    }

    private static class ScoreboardRequest extends RequestTask {

        private String url;
        private ServiceCallback<V5GamesScoreboard> listener;

        @Override
        public Request<?> createRequest() {
            return new ObjectRequest<V5GamesScoreboard>(url, V5GamesScoreboard.class, listener, listener);
        }

    }

    /**
     * Declared as an inner, non-static class so it can use the loader's tag and its overridable
     * buildSchedule.
     */
    private class ScheduleResponseListener implements ServiceCallback<NLSGameScheduleResponse> {

        private ServiceCallback<NLSGameScheduleResponse> delegate;

        public ScheduleResponseListener(ServiceCallback<NLSGameScheduleResponse> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (this.delegate != null) this.delegate.onErrorResponse(error);
        }

        @Override
        public void onResponse(NLSGameScheduleResponse response) {
            // Registers before the delegate runs, so a caller that reads ServiceRegistry from its
            // callback already sees the new ids.
            ServiceRegistry.getInstance().register(tag,
                    buildSchedule(response.getGames()));
            if (this.delegate != null) this.delegate.onResponse(response);
        }

    }

}
