/*
 * Keeps an in-memory map of scheduled games by id, refreshed by polling a schedule service, and
 * tells registered listeners after each refresh. Every config load restarts polling through
 * loadSchedule. Each successful response replaces the whole map and then runs notifyListeners.
 * Listener membership is guarded by the instance lock, while the map is swapped as a single
 * reference.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.util.ServiceIntervals;
import com.garlavo.services.request.ScheduleServiceRequest;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameScheduleManager extends EngineModule {
    private ScheduleRequest scheduleRequest;
    /**
     * Null until the first successful response; afterwards it is replaced as a whole, never edited
     * in place.
     */
    private Map<String, GameWrapper> gamesById;

    /**
     * Insertion-ordered, so listeners are notified in the order they were added, and a listener
     * added twice is held once.
     */
    private final Set<ScheduleListener> listeners = new LinkedHashSet<ScheduleListener>();

    public static GameScheduleManager getInstance() {
        return (GameScheduleManager) EngineModule.ModuleRegistry.get("app.manager.schedule");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig config, ConfigSource configSource, boolean isInitializing) {
                loadSchedule();
            }
        });
    }

    public GameWrapper getGame(String gameId) {
        // Returns null for an empty id, before any schedule has loaded, or when the id is not in
        // the latest schedule.
        return !TextUtils.isEmpty(gameId) && gamesById != null ? gamesById.get(gameId) : null;
    }

    private void loadSchedule() {
        // Stops the previous poller first, so repeated config loads leave a single request
        // polling.
        if (this.scheduleRequest != null) {
            this.scheduleRequest.stopPolling();
            this.scheduleRequest = null;
        }

        this.scheduleRequest = new ScheduleRequest(new ServiceCallback<NLSGameScheduleResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(NLSGameScheduleResponse response) {
                if (response != null && response.getGames() != null) {
                    List<NLSGame> games = response.getGames();
                    // The map is filled separately and assigned at the end, so getGame never sees
                    // a half-built map. With duplicate ids, the later game in the list wins.
                    HashMap<String, GameWrapper> gamesByIdTemp = new HashMap<>();
                    for (int i = 0, size = games.size(); i < size; i++) {
                        NLSGame game = games.get(i);
                        gamesByIdTemp.put(game.getId(), new GameWrapper(game));
                    }
                    gamesById = gamesByIdTemp;
                    notifyListeners();
                }
            }
        });

        this.scheduleRequest.start();
    }

    private void notifyListeners() {
        Object[] listenerArr;
        synchronized (this) {
            // Copies the listeners under the lock and calls them outside it, so a listener may add
            // or remove listeners inside onScheduleUpdated.
            listenerArr = listeners.size() > 0 ? listeners.toArray() : null;

        }

        if (listenerArr != null) {
            for (int i = 0; i < listenerArr.length; i++) {
                ((ScheduleListener) listenerArr[i]).onScheduleUpdated();
            }
        }
    }

    public void addListener(ScheduleListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(ScheduleListener listener) {
        if (listener != null) {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    private class ScheduleRequest extends RequestTask {
        ServiceCallback<NLSGameScheduleResponse> callback;

        public ScheduleRequest(ServiceCallback<NLSGameScheduleResponse> callback) {
            this.callback = callback;
        }

        public void start() {
            // Polls at the interval looked up under the scoreboard key, passing 60 as the second
            // argument.
            startPolling(ServiceIntervals.getServiceInterval("scoreboard", 60));
        }

        @Override
        public Request<?> createRequest() {
            final ScheduleServiceRequest request = new ScheduleServiceRequest();
            // The same callback implements both the response and error handlers, so it is passed
            // for both.
            return new ServiceRequest<>(request, callback, callback);
        }
    }

    public static interface ScheduleListener {
        public void onScheduleUpdated();
    }
}
