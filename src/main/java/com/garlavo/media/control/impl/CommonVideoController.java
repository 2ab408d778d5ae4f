package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaPlugin;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.PlayerLayoutAssist;
import com.garlavo.media.core.DataType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A video player view over the platform {@link MediaPlayer}. It shows the video, a loading
 * indicator while the media prepares or buffers, and a message when playback fails; a tap on that
 * message plays the media again. A tap on the view shows or hides the {@link CommonControlBar}s
 * declared inside it, which hide by themselves while playing. The media plugin set with
 * {@link #setMediaAnalytics(MediaPlugin)} gets the player's events.
 */
public class CommonVideoController extends FrameLayout implements VideoController {

    private static final long PROGRESS_INTERVAL = 1000;

    private static final long CONTROLS_TIMEOUT = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar loadingView;
    private TextView messageView;

    private MediaPlayer player;
    private MediaRequest mediaRequest;
    private boolean prepared;
    private boolean completed;
    /** The position seen last, kept while no prepared player can tell it, in ms. */
    private long lastPosition;
    private MediaError lastError;
    private boolean fullScreen;
    private boolean controlsShown;
    private int videoWidth;
    private int videoHeight;

    private MediaPlugin mediaPlugin;
    /** The plugin that created {@link #pluginListener}; it may have been replaced since. */
    private MediaPlugin listenerPlugin;
    private MediaPlugin.Listener pluginListener;
    private OnRequestRestartListener restartListener;
    private OnFullScreenChangedListener fullScreenListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                lastPosition = player.getCurrentPosition();
                if (pluginListener != null) {
                    pluginListener.onProgress(lastPosition);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    public CommonVideoController(Context context) {
        super(context);
        init(context);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Adds the video surface, the loading indicator and the message below the children declared
     * in a layout, which are added after the constructor.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastError != null) {
                    restart();
                }
            }
        });
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepared) {
                    showControls(!controlsShown);
                }
            }
        });
    }

    /**
     * Keeps the video's aspect ratio inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
            surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Releases any media open now, then prepares and plays this one from its start position.
     */
    public void openMedia(MediaRequest request) {
        releaseMedia();
        mediaRequest = request;
        completed = false;
        lastError = null;
        lastPosition = request.getStartPosition();
        onPreparing(request);
        if (mediaPlugin != null) {
            listenerPlugin = mediaPlugin;
            pluginListener = mediaPlugin.createListener(this);
            pluginListener.onOpen();
        }
        player = new MediaPlayer();
        PlayerListener listener = new PlayerListener();
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnSeekCompleteListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setScreenOnWhilePlaying(true);
        try {
            player.setDataSource(request.getUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
        }
    }

    /**
     * Pauses playback; the media stays open.
     */
    public void pauseMedia() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTick);
            if (pluginListener != null) {
                pluginListener.onPause(false);
            }
            showControls(true);
        }
    }

    /**
     * Stops and releases the player and closes the plugin's listener. The position stays readable.
     */
    public void releaseMedia() {
        handler.removeCallbacks(progressTick);
        handler.removeCallbacks(hideControls);
        if (player != null) {
            if (prepared) {
                lastPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
        }
        prepared = false;
        if (pluginListener != null) {
            pluginListener.onClose(false);
            listenerPlugin.releaseListener(pluginListener);
            pluginListener = null;
            listenerPlugin = null;
        }
    }

    public void showLoading() {
        messageView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void showMessage(String message) {
        loadingView.setVisibility(GONE);
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    /**
     * Shows the window full screen (when the view belongs to an activity) and tells the layouts
     * holding the player and the full-screen listener.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        PlayerLayoutAssist.dispatchStateChanged(this, fullScreen);
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenChanged(fullScreen);
        }
    }

    /**
     * Sets the touch gestures (such as swiping to seek) that the player answers; 0 means none.
     * This player answers no gesture beyond a tap, which shows or hides the controls, so no flag
     * changes anything.
     */
    public void setSupportedGestures(int flags) {
    }

    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        restartListener = listener;
    }

    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        fullScreenListener = listener;
    }

    /**
     * Sets the plugin that follows the media opened from now on; it replaces any earlier one.
     */
    public void setMediaAnalytics(MediaPlugin plugin) {
        mediaPlugin = plugin;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * @return true once the current media has played to its end.
     */
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : lastPosition;
    }

    @Override
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mediaRequest;
    }

    @Override
    public boolean isLive() {
        return mediaRequest != null && mediaRequest.isLive();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public MediaError getLastError() {
        return lastError;
    }

    /**
     * The platform player does not expose the stream's variants, its bandwidth, dropped frames,
     * bytes by CDN or codecs, nor any configurable setting.
     */
    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return null;
    }

    @Override
    public int getDropFrameCount() {
        return 0;
    }

    @Override
    public int getBandwidth() {
        return 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return "";
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return Collections.emptyMap();
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return null;
    }

    /**
     * Called when a media starts preparing; shows the loading indicator and hides the controls.
     */
    protected void onPreparing(MediaRequest media) {
        showLoading();
        showControls(false);
    }

    /**
     * Called when the media is prepared and starts playing; shows the controls for a while.
     */
    protected void onPrepared() {
        loadingView.setVisibility(GONE);
        messageView.setVisibility(GONE);
        showControls(true);
    }

    /**
     * Called when the media has played to its end.
     */
    protected void onCompletion() {
    }

    /**
     * Asks the restart listener to play the media again from where it failed (a live stream from
     * now); without a listener that does it, the controller opens the same media again.
     */
    private void restart() {
        Long seek = isLive() ? null : lastPosition;
        if (restartListener == null || !restartListener.onRequestRestart(seek)) {
            if (seek != null) {
                mediaRequest.setStartPosition(seek);
            }
            openMedia(mediaRequest);
        }
    }

    /**
     * Records the error, tells the plugin that the player gives up on the media, releases the
     * player and shows the error message.
     */
    private void fail(int code, String message) {
        lastError = new MediaError(code, message);
        if (pluginListener != null) {
            pluginListener.onFailure();
        }
        releaseMedia();
        showMessage(AppConfig.Localization.MessageLookup.getMessage("nl.player.error"));
    }

    private void showControls(boolean show) {
        handler.removeCallbacks(hideControls);
        controlsShown = show;
        showBars(this, show);
        if (show && isPlaying()) {
            handler.postDelayed(hideControls, CONTROLS_TIMEOUT);
        }
    }

    private static void showBars(ViewGroup group, boolean show) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CommonControlBar) {
                ((CommonControlBar) child).setShown(show);
            } else if (child instanceof ViewGroup) {
                showBars((ViewGroup) child, show);
            }
        }
    }

    private class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            long start = mediaRequest.getStartPosition();
            if (start > 0) {
                if (pluginListener != null) {
                    pluginListener.onSeek(start);
                }
                mp.seekTo((int) start);
            }
            mp.start();
            if (pluginListener != null) {
                pluginListener.onPlay(start > 0);
            }
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
            CommonVideoController.this.onPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            completed = true;
            lastPosition = mp.getCurrentPosition();
            handler.removeCallbacks(progressTick);
            if (pluginListener != null) {
                pluginListener.onStop();
            }
            CommonVideoController.this.onCompletion();
        }

        /**
         * Handles every error, so that the player does not report a completion after it. The
         * failed player is not asked for its position: the last one seen stays.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            prepared = false;
            fail(what, "what=" + what + ", extra=" + extra);
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loadingView.setVisibility(VISIBLE);
                if (pluginListener != null) {
                    pluginListener.onBuffer(true);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                loadingView.setVisibility(GONE);
                if (pluginListener != null) {
                    pluginListener.onBufferEnd();
                }
            }
            return false;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (pluginListener != null) {
                pluginListener.onSeekEnd(mp.getCurrentPosition());
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }
}
