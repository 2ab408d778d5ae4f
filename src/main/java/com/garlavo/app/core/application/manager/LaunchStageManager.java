package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.app.core.R;
import com.garlavo.app.core.request.ParsedRequest;
import com.garlavo.app.core.request.ResultRequest;
import com.garlavo.app.core.request.SessionCheckRequest;
import com.garlavo.common.request.RequestManager;
import com.garlavo.common.task.flow.StageFlow;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.StartupState;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.source.ConfigSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs the launch stages: CONFIG_STAGE loads the config and checks the session's location,
 * CONTENT_STAGE loads the drawer menu. Each stage then goes to the stage listeners, which may hold
 * it (the greeting dialog). The error listeners get the outcome: 0 launched, 1 offline (a request
 * failed), 2 close (a stage set result code -2, the forced upgrade), 3 geo-blocked.
 */
public class LaunchStageManager extends EngineModule {

    public static final int CONFIG_STAGE = 1;
    public static final int CONTENT_STAGE = 2;
    public static final int STAGE_COUNT = 3;

    /**
     * Seconds a launch request may take before the launch counts as offline.
     */
    private static final int REQUEST_TIMEOUT = 30;

    private final List<StageListener> stageListeners = new CopyOnWriteArrayList<>();
    private final List<LaunchErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StageFlow flow;

    public static LaunchStageManager getInstance() {
        return (LaunchStageManager) EngineModule.ModuleRegistry.getModule("lib.manager.launch");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        SessionManager.getInstance().track(application);
    }

    /**
     * True until the stages have all finished once in this process.
     */
    public boolean isSplashRequired() {
        return !StartupState.getInstance().isReady();
    }

    /**
     * Starts the stages; returns the last one finished before a stage had to wait for the network.
     */
    public int runStages(int fromStage) {
        flow = new StageFlow(STAGE_COUNT - 1, stageRunner);
        return flow.run(fromStage);
    }

    /**
     * Drops the running stages; answers still on their way are ignored.
     */
    public void reset() {
        flow = null;
    }

    private final StageFlow.StageRunner stageRunner = new StageFlow.StageRunner() {
        @Override
        public StageFlow.StageResult onStage(StageFlow.Stage stage, int stageNumber) {
            if (stageNumber == CONFIG_STAGE) {
                loadConfig(stage);
            } else {
                loadMenu(stage);
            }
            return StageFlow.StageResult.WAITING;
        }

        @Override
        public void onFinished(int resultCode) {
            if (resultCode == -2) {
                notifyError(2);
            } else {
                StartupState.getInstance().setReady(true);
                notifyError(0);
            }
        }
    };

    private void loadConfig(final StageFlow.Stage stage) {
        final RequestFuture<ConfigSource> future = RequestFuture.newFuture();
        load(new ParsedRequest(getApplication().getString(R.string.config_url), future), future, new Loaded<ConfigSource>() {
            @Override
            public void onLoaded(ConfigSource source) {
                AppConfig.getInstance().update(source);
                checkSession(stage);
            }
        });
    }

    private void checkSession(final StageFlow.Stage stage) {
        final RequestFuture<Boolean> future = RequestFuture.newFuture();
        final SessionCheckRequest request = new SessionCheckRequest(future);
        load(request, future, new Loaded<Boolean>() {
            @Override
            public void onLoaded(Boolean failedGeo) {
                ApiManager.getInstance().setServerDate(request.getCurrentDate());
                if (failedGeo) {
                    notifyError(3);
                } else {
                    finishStage(stage, CONFIG_STAGE);
                }
            }
        });
    }

    private void loadMenu(final StageFlow.Stage stage) {
        final RequestFuture<MenuItem2> future = RequestFuture.newFuture();
        load(new ResultRequest(AppConfig.Localization.getValue("nl.service.menu"), future), future, new Loaded<MenuItem2>() {
            @Override
            public void onLoaded(MenuItem2 root) {
                MenuManager.getInstance().setMenuRoot(root);
                finishStage(stage, CONTENT_STAGE);
            }
        });
    }

    /**
     * The stage goes on unless a listener holds it; that listener completes it later.
     */
    private void finishStage(StageFlow.Stage stage, int stageNumber) {
        boolean waiting = false;
        for (StageListener listener : stageListeners) {
            waiting |= listener.onStage(stage, stageNumber) == StageFlow.StageResult.WAITING;
        }
        if (!waiting) {
            stage.complete();
        }
    }

    /**
     * Waits for the request on a worker thread and hands its result to the main thread; a failed
     * request ends the launch as offline.
     */
    private <T> void load(final Request<?> request, final RequestFuture<T> future, final Loaded<T> loaded) {
        final StageFlow current = flow;
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    RequestManager.getInstance().addRequest(request);
                    result = future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS);
                } catch (Exception e) {
                    request.cancel();
                }
                final T value = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flow != current) {
                            return;
                        }
                        if (value == null) {
                            notifyError(1);
                        } else {
                            loaded.onLoaded(value);
                        }
                    }
                });
            }
        }).start();
    }

    private void notifyError(int code) {
        for (LaunchErrorListener listener : errorListeners) {
            listener.onError(code);
        }
    }

    public void addStageListener(StageListener listener) {
        stageListeners.add(listener);
    }

    public void removeStageListener(StageListener listener) {
        stageListeners.remove(listener);
    }

    public void addErrorListener(LaunchErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(LaunchErrorListener listener) {
        errorListeners.remove(listener);
    }

    private interface Loaded<T> {
        void onLoaded(T result);
    }

    public interface StageListener {
        StageFlow.StageResult onStage(StageFlow.Stage stage, int stageNumber);
    }

    public interface LaunchErrorListener {
        void onError(int code);
    }
}
