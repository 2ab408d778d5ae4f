/*
 * Plays one media item full screen. The item arrives as a serializable extra and produces a
 * publish-point request, which PublishPointPresenter resolves into a stream path.
 * createMediaSource turns that path into a MediaRequest with tracking parameters, and openMedia
 * hands it to the video controller. Restart requests, and onSubscriptionStatus followed by
 * onLoginStateChanged, repeat the same fetch with a seek position. Completion, the back button and
 * logging out from non-free media close the screen, and destroy releases the player.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.android.tracking.core.model.media.GameParams;
import com.garlavo.android.tracking.core.model.media.ProgramParams;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.bean.BaseMediaWrapper;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.presenter.BasePresenter;
import com.garlavo.lidom.presenter.PublishPointPresenter;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.widget.LidomCommonVideoController;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.services.request.PPTRequest;
import com.garlavo.services.response.NLSPublishPointResponse;

import java.io.Serializable;

public class LidomPlayerActivity extends LidomBaseActivity {
    private LidomCommonVideoController videoController;
    private BaseMediaWrapper mediaWrapper;
    private PPTRequest publishPoint;
    /**
     * Last source built from a publish-point response; openMedia opens nothing while this is null.
     */
    private MediaRequest mediaSource;
    private BasePresenter analyticsTracker;
    /**
     * Position saved by onSubscriptionStatus and used as the seek when onLoginStateChanged
     * resumes; reset to 0 after that use.
     */
    private long pausedPosition;
    /**
     * Set by onSubscriptionStatus when the stream was playing or not yet completed;
     * onLoginStateChanged resumes only while it is true, then clears it.
     */
    private boolean resumeOnStart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        videoController = (LidomCommonVideoController) findViewById(R.id.lidom_video_controller);
        // The loader stays up until a stream opens or an error message replaces it.
        videoController.showLoading();
        videoController.setFullScreen(true);
        videoController.setFullScreenButtonVisible(false);
        videoController.setSupportedGestures(0);
        // A restart shows the loader again and resolves the current publish point once more,
        // seeking to the position the controller supplies; returning true reports the restart as
        // handled.
        videoController.setOnRequestRestartListener(new VideoController.OnRequestRestartListener() {
            @Override
            public boolean onRequestRestart(Long seek) {
                videoController.showLoading();
                fetchStream(seek, publishPoint);
                return true;
            }
        });
        videoController.setControllerListener(new LidomCommonVideoController.ControllerListener() {
            @Override
            public void onPreparing(MediaRequest source) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onCompletion() {
                if (analyticsTracker != null) {
                    analyticsTracker.destroy();
                    analyticsTracker = null;
                }
                finish();
            }

            @Override
            public void onBackClicked() {
                finish();
            }
        });
        Intent intent = getIntent();
        Serializable mediaExtra = intent.getSerializableExtra("com.garlavo.lidom.intent.extra.EXTRA_BASE_MEDIA");
        Serializable streamTypeExtra = intent.getSerializableExtra("com.garlavo.lidom.intent.extra.EXTRA_GAME_STREAM_TYPE");
        // An extra that is not a BaseMediaWrapper, including a missing one, leaves the loader
        // showing and fetches nothing.
        if (mediaExtra instanceof BaseMediaWrapper) {
            mediaWrapper = (BaseMediaWrapper) mediaExtra;
            publishPoint = mediaWrapper.generatePPT(this);
            // Only the FULL_CONTINUOUS_HIGHLIGHT stream type switches the request to
            // CONTINUOUS_HIGHLIGHT; every other type keeps the request type that generatePPT
            // produced.
            if (publishPoint != null && streamTypeExtra instanceof GameWrapper.StreamType) {
                GameWrapper.StreamType streamType = (GameWrapper.StreamType) streamTypeExtra;
                if (streamType == GameWrapper.StreamType.FULL_CONTINUOUS_HIGHLIGHT) {
                    publishPoint.setType(PPTRequest.RequestType.CONTINUOUS_HIGHLIGHT);
                }
            }
            if (publishPoint != null) {
                fetchStream(null, publishPoint);
            } else {
                videoController.releaseMedia();
                videoController.showMessage(AppConfig.Localization.MessageLookup.getMessage("nl.player.error"));
            }
        }
    }

    /**
     * The paused stream resumes only while logged in or when the media is free. Otherwise the
     * player closes. The position and flag are reset so the resume happens once.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        super.onLoginStateChanged(loggedIn);
        if (mediaWrapper != null) {
            if (loggedIn || mediaWrapper.getAccessType() == BaseMediaWrapper.AccessType.FREE) {
                if (publishPoint != null && resumeOnStart) {
                    // pausedPosition is boxed into a non-null seek, so even a saved position of 0
                    // is applied as an explicit start position.
                    fetchStream(pausedPosition, publishPoint);
                    pausedPosition = 0;
                    resumeOnStart = false;
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSubscriptionStatus(int status) {
        super.onSubscriptionStatus(status);
        // The position is captured whether or not playback is running. For example, playing at
        // 42000 pauses the stream, saves 42000 and sets resumeOnStart. A stream that is completed
        // and not playing leaves the flag as it was.
        pausedPosition = videoController.getCurrentPosition();
        if (videoController.isPlaying()) {
            videoController.pauseMedia();
            resumeOnStart = true;
        } else if (!videoController.isCompleted()) {
            resumeOnStart = true;
        }
    }

    private void fetchStream(final Long seek, final PPTRequest publishPoint) {
        // A new presenter is created for each fetch. On error the player stays open and shows the
        // localized error text.
        PublishPointPresenter pptPresenter = new PublishPointPresenter();
        pptPresenter.loadPublishPoint(publishPoint, new ServiceCallback<NLSPublishPointResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                videoController.showMessage(AppConfig.Localization.MessageLookup.getMessage("nl.player.error"));
            }

            @Override
            public void onResponse(NLSPublishPointResponse response) {
                // The field is assigned before openMedia runs, because openMedia only opens when
                // this field is non-null.
                mediaSource = createMediaSource(response.getPath(), mediaWrapper, publishPoint);
                openMedia(createMediaSource(response.getPath(), mediaWrapper, publishPoint), seek);
            }
        });
    }

    /**
     * Builds the request for a stream path and attaches analytics only for a program or game
     * wrapper. Programs get media type 1. Games get type 2 and the live flag when LIVE, 1 for
     * ARCHIVE or LIVE_DVR, and 0 otherwise. Any other wrapper gets no analytics and type 0; for
     * example, a LIVE game yields live=true, type 2 and GameParams carrying its numeric id as
     * text.
     */
    private MediaRequest createMediaSource(String path, Object mediaWrapper, PPTRequest publishPoint) {
        MediaRequest mediaSrc = new MediaRequest();
        mediaSrc.setPath(path);
        MediaParams params = null;
        int type = 0;
        if (mediaWrapper instanceof ProgramWrapper) {
            ProgramWrapper program = (ProgramWrapper) mediaWrapper;
            params = new ProgramParams()
                    .setId(program.getId())
                    .setName(program.getName())
                    .setBeginDateTime(program.getBeginDateTime())
                    .setReleaseDate(program.getReleaseDate())
                    .setStreamType(publishPoint.getStreamType());
            type = 1;
        } else if (mediaWrapper instanceof GameWrapper) {
            GameWrapper game = (GameWrapper) mediaWrapper;
            switch (game.getGameState()) {
                case LIVE:
                    mediaSrc.setLive(true);
                    type = 2;
                    break;
                case ARCHIVE:
                case LIVE_DVR:
                    type = 1;
                    break;
                default:
                    type = 0;
                    break;
            }
            params = new GameParams()
                    .setId(String.valueOf(game.getId()))
                    .setName(game.getName())
                    .setAwayTeamName(game.getAwayTeamName())
                    .setHomeTeamName(game.getHomeTeamName())
                    .setGameStartDate(game.getDate())
                    .setTeamGame(game.isGame())
                    .setStreamType(publishPoint.getStreamType());
        }
        if (params != null) {
            // userId is added only when the device is linked; hasSubscription is added to every
            // program or game.
            if (ApiManager.getInstance().isDeviceLinked()) {
                params.put("userId", ApiManager.getInstance().getDeviceLinkResponse().getTrackUsername());
            }
            params.put("hasSubscription", AnalyticsTracker.getSubscriptionStatus());
            videoController.setMediaAnalytics(TrackingManager.getInstance().createAnalytics(params));
        }
        mediaSrc.setMediaType(type);
        return mediaSrc;
    }

    private void openMedia(MediaRequest mediaSource, Long seek) {
        // A null seek keeps whatever start position the request already has.
        if (seek != null) {
            mediaSource.setStartPosition(seek);
        }
        if (this.mediaSource != null && mediaSource != null) {
            videoController.openMedia(mediaSource);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The controller's media is released on every destroy, whether or not playback started.
        videoController.releaseMedia();
        if (analyticsTracker != null) {
            analyticsTracker.destroy();
            analyticsTracker = null;
        }
    }
}
