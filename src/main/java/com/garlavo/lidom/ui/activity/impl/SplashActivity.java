/*
 * Runs the launch screen: it asks for location and storage permissions, then runs the launch
 * stages and waits for two marked steps before leaving. Every permission path ends in
 * startLaunchFlow, which builds a StepMarker with the steps launch_succeed and minimum_splash_time
 * and registers this activity's stage and error listeners with the shared LaunchStageManager. The
 * device link check marks launch_succeed and a delayed mark covers minimum_splash_time; once both
 * are marked, the ready listener calls finishWhenReady. finishLaunch then opens the pending intent
 * or MainActivity, and onDestroy finishes the tracker and removes both listeners from the
 * singleton manager.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.common.task.flow.StageFlow;
import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.support.StepMarker;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.StartupState;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.ui.activity.LidomBaseLaunchActivity;
import com.garlavo.lidom.util.IntentUtils;
import com.garlavo.services.response.NLSDeviceLinkResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash activity
 * 1.Ask for the location and storage permissions.
 * 2.Start app config/content stages, on finished,do Check DeviceLink
 * 3.Checking LinkDevice before going to the main activity.
 * 4.if network is offline ,show offline dialog
 */

public class SplashActivity extends LidomBaseLaunchActivity {

    /**
     * Built only in startLaunchFlow, so it is null until permissions are settled; checkDeviceLink
     * is only reached after that build, either directly or through the error listener registered
     * after it.
     */
    private StepMarker launchTracker;

    /**
     * Fires once the tracker has both steps marked, the device link outcome and the minimum splash
     * delay, whichever comes last.
     */
    private final StepMarker.OnStepsMarkedListener launchReadyListener = new StepMarker.OnStepsMarkedListener() {
        @Override
        public void onStepsMarked() {
            finishWhenReady(false);
        }
    };

    /**
     * Called by LaunchStageManager for each stage; every stage is logged as completed, and only
     * the content stage can return WAITING, through the greeting dialog, which pauses the flow
     * until the dialog completes the stage.
     */
    private final LaunchStageManager.StageListener stageListener = new LaunchStageManager.StageListener() {

        @Override
        public StageFlow.StageResult onStage(StageFlow.Stage stage, int stageNumber) {
            showStageMessage(stageNumber, true);
            if (stageNumber == LaunchStageManager.CONTENT_STAGE)
                return showGreetingDialog(stage);
            return StageFlow.StageResult.FINISHED;
        }
    };

    /**
     * Maps the manager's error codes: 0 starts the device link check, 1 shows the offline dialog,
     * 2 closes the screen, 3 shows the geo-blocked dialog, and any other code is ignored.
     */
    private final LaunchStageManager.LaunchErrorListener launchErrorListener = new LaunchStageManager.LaunchErrorListener() {
        @Override
        public void onError(int error) {
            switch (error) {
                case 0:
                    checkDeviceLink();
                    break;
                case 1:
                    showOfflineDialog();
                    break;
                case 2:
                    closeSplash();
                    break;
                case 3:
                    showGeoBlockedDialog();
                default:
                    break;
            }
        }
    };

    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * The pending intent travels as an extra, and finishLaunch reads it back and starts it instead
     * of MainActivity when it is not null.
     */
    public static Intent createIntent(Context context, Intent pendingIntent) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("com.garlavo.framework.intent.extra.PENDING_INTENT", pendingIntent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceManager.getInstance().lockOrientation(this);

        setContentView(R.layout.activity_splash);
        initViews();
        // Permission handling gates the launch: startLaunchFlow runs only after nothing is found
        // missing or the system returns a permission result.
        checkPermissions();
    }

    private void checkPermissions() {
        // A rationale is shown if either permission needs one; the dialog is not cancellable, so
        // its OK button is the only way on, and it then requests whatever is still missing.
        boolean showFineLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean showWriteStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (showFineLocationRationale || showWriteStorageRationale) {
            // Show explanation dialog
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(AppConfig.Localization.MessageLookup.getMessage("nl.p.message.permission.explanation"))
                    .setPositiveButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestMissingPermissions(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        } else {
            // Request directly
            requestMissingPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Collects only the permissions not yet granted; with none missing the launch starts at once,
     * otherwise it continues from onRequestPermissionsResult.
     */
    private void requestMissingPermissions(final String fineLocationPermission, final String storagePermission) {
        List<String> missingPermissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, fineLocationPermission) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(fineLocationPermission);
        }

        if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(storagePermission);
        }

        if (missingPermissions.isEmpty()) {
            startLaunchFlow();
        } else {
            // The request code is not checked when the result arrives, so any permission result,
            // granted or denied, continues the launch.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The results are ignored; the launch flow continues either way.
        startLaunchFlow();
    }

    private void startLaunchFlow() {
        // Init StepMarker
        final StepMarker.Builder builder = new StepMarker.Builder()
                .setListener(launchReadyListener)
                .setStrict(true);
        // Add steps
        builder.addStep("launch_succeed");
        builder.addStep("minimum_splash_time");
        launchTracker = builder.build();
        // The minimum time is read as a localized string and converted by DateUtils.toMillis;
        // because this step marks itself after that delay, the splash stays up at least that long
        // even when the device link answers at once.
        launchTracker.markStepDelayed("minimum_splash_time", DateUtils.toMillis(AppConfig.Localization.getString("minimum_splash_time")));

        // Attach to the stage manager
        LaunchStageManager stageManager = LaunchStageManager.getInstance();
        // Listeners are registered before runStages so that the first stage callback and any error
        // already reach this activity.
        stageManager.addStageListener(stageListener);
        stageManager.addErrorListener(launchErrorListener);
        // Run the stages
        StartupState startupState = StartupState.getInstance();
        // When startup is already ready the stages are not run again: runStagesUpTo only logs
        // them, and the device link check is started here directly; otherwise runStages starts at
        // the config stage and its return value sets how far logging goes.
        if (startupState.isReady()) {
            runStagesUpTo(LaunchStageManager.STAGE_COUNT - 1);
            // To start checkDeviceLink() step.
            checkDeviceLink();
        } else {
            // The value returned by runStages is used as the last completed stage number.
            runStagesUpTo(stageManager.runStages(LaunchStageManager.CONFIG_STAGE));
        }
    }

    private void initViews() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The launch target extra is removed before the base class handles the new intent.
        intent.removeExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Manually finish the launchTracker
        if (launchTracker != null) {
            // Null when the activity is destroyed before the permissions were settled.
            launchTracker.finish();
        }
        // Release the stage listeners
        LaunchStageManager stageManager = LaunchStageManager.getInstance();
        // The manager is a singleton that outlives this activity, and the anonymous listeners hold
        // a reference to the activity, so they must be removed here.
        stageManager.removeStageListener(stageListener);
        stageManager.removeErrorListener(launchErrorListener);
    }

    @Override
    protected void finishLaunch() {
        // Release the stages
        LaunchStageManager.getInstance().reset();
        // Go to the pending intent or the main activity
        Intent pendingIntent = getIntent().getParcelableExtra("com.garlavo.framework.intent.extra.PENDING_INTENT");
        // A pending intent passed to createIntent takes priority; otherwise MainActivity is
        // opened, and it receives this launch intent's data only when IntentUtils recognises the
        // intent.
        if (pendingIntent != null) {
            startActivity(pendingIntent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            if (IntentUtils.isNllidomIntent(getIntent())) {
                IntentUtils.copyData(getIntent(), intent);
            }
            startActivity(intent);
        }
        // Called right after startActivity, so the custom animations apply to this switch.
        overridePendingTransition(R.anim.activity_splash_enter, R.anim.activity_splash_exit);
        super.finishLaunch();
    }

    /**
     * Only a completed stage produces a message, and only the config and content stages have one.
     */
    void showStageMessage(int stage, boolean completed) {
        if (completed) {
            if (stage == LaunchStageManager.CONFIG_STAGE) {
                logMessage("Loading Configuration");
            } else if (stage == LaunchStageManager.CONTENT_STAGE) {
                logMessage("Loading Contents");
            }
        }
    }

    /**
     * If linkStoredDevice returns null, the step is marked here; otherwise one of the two
     * callbacks marks it, so the launch moves on after both errors and responses.
     */
    void checkDeviceLink() {
        final ApiManager apiManager = ApiManager.getInstance();
        if (apiManager.linkStoredDevice(new ServiceCallback<NLSDeviceLinkResponse>() {
            @Override
            public void onErrorResponse(VolleyError e) {
                launchTracker.markStep("launch_succeed");
            }

            @Override
            public void onResponse(NLSDeviceLinkResponse result) {
                launchTracker.markStep("launch_succeed");
                // Subscriptions are restored only after a successful link and only when the
                // billing client is available; the step has already been marked, so this does not
                // hold up the launch.
                if (result != null && result.isSuccess()) {
                    // link device success, try to sync device status
                    if (IapManager.getBillingClient().isAvailable()) {
                        IapManager.getInstance().restoreSubscriptions();
                    }
                }
            }
        }) == null) {
            launchTracker.markStep("launch_succeed");
        }
    }

    /**
     * One CancelClickListener serves as both the OK button and the cancel listener, so either one
     * finishes the activity.
     */
    void showOfflineDialog() {
        final CancelClickListener exit = new CancelClickListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(AppConfig.Localization.MessageLookup.getMessage("nl.ui.error"))
                .setMessage(AppConfig.Localization.MessageLookup.getMessage("nl.message.offline"))
                .setNegativeButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"), exit)
                .setOnCancelListener(exit).show();
    }

    /**
     * Not cancellable, so OK is the only way out, and it closes the dialog and finishes the
     * activity.
     */
    void showGeoBlockedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(AppConfig.Localization.MessageLookup.getMessage("nl.ui.alert"))
                .setMessage(AppConfig.Localization.MessageLookup.getMessage("nl.message.failedgeo"))
                .setCancelable(false)
                .setPositiveButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SplashActivity.this.finish();
                    }
                })
                .show();
    }

    void closeSplash() {
        finish();
    }

    private void logMessage(final String message) {
    }


    /**
     * Gates the content stage on the greeting config: with no title the stage finishes at once
     * with result -1; otherwise a dialog is shown, WAITING is returned, and a button or a cancel
     * completes the stage later.
     */
    StageFlow.StageResult showGreetingDialog(final StageFlow.Stage stage) {
        final String title = AppConfig.Localization.getField("nl.app.greeting", "title");

        if (title == null) {
            stage.setResultCode(-1);
            return StageFlow.StageResult.FINISHED;
        } else {
            final String message = AppConfig.Localization.getField("nl.app.greeting", "message");
            // forceUpgrade chooses between a plain notice that completes with -1 and an upgrade
            // prompt that completes with -2.
            final boolean forcedUpgrade = DateUtils.parseBoolean(AppConfig.Localization.getField("nl.app.greeting", "forceUpgrade"));
            final String url = AppConfig.Localization.getField("nl.app.greeting", "upgradeUrl");

            if (!forcedUpgrade) {
                final CancelClickListener finishClickListener = new CancelClickListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stage.setResultCode(-1);
                        stage.complete();
                    }
                };

                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.ok"), finishClickListener)
                        .setOnCancelListener(finishClickListener)
                        .show();

                return StageFlow.StageResult.WAITING;
            } else {
                final CancelClickListener finishClickListener = new CancelClickListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stage.setResultCode(-2);
                        stage.complete();
                    }
                };

                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.updatenow"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Update now opens upgradeUrl with ACTION_VIEW and still completes
                                // the stage with -2, the same as No thanks or cancel.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                stage.setResultCode(-2);
                                stage.complete();
                            }
                        })
                        .setNegativeButton(AppConfig.Localization.MessageLookup.getMessage("nl.ui.nothanks"), finishClickListener)
                        .setOnCancelListener(finishClickListener)
                        .show();

                return StageFlow.StageResult.WAITING;
            }
        }
    }

    /**
     * Only the last stage is passed as completed, so only it can log; for example, with
     * CONFIG_STAGE 0 and an argument of 2, stages 0 and 1 get false and stage 2 gets true.
     */
    private void runStagesUpTo(int lastCompletedStage) {
        for (int i = LaunchStageManager.CONFIG_STAGE; i <= lastCompletedStage; i++) {
            showStageMessage(i, i == lastCompletedStage);
        }
    }

    // Handles a button click the same way as a cancel.
    public abstract class CancelClickListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onCancel(dialog);
        }
    }
}
