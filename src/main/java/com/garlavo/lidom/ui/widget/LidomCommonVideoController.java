/*
 * Adds a close panel, a fullscreen button and an optional top toolbar to the common video
 * controller, and sends playback lifecycle and back-button events to one ControllerListener. The
 * views are looked up once inflation finishes, so the visibility setters must not be called before
 * onFinishInflate. While media is preparing, the close panel is shown and the top bar is marked
 * unsupported. Once it is prepared, the panel is hidden and the bar is supported again. Each
 * lifecycle override runs the superclass first and then notifies the listener, if one is set.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.lidom.drsports.R;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonControlBar;
import com.garlavo.media.control.impl.CommonVideoController;

public class LidomCommonVideoController extends CommonVideoController {

    private View mClosePanel;
    private View mFullscreenBtn;
    private ControllerListener mListener;
    private CommonControlBar mTopPanel;

    public LidomCommonVideoController(Context context) {
        super(context);
    }

    public LidomCommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LidomCommonVideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen here rather than in the constructors because child views exist only after
        // inflation has completed.
        init();
    }

    private void init() {
        mClosePanel = findViewById(R.id.m_close_panel);
        // Both the close button and the toolbar navigation icon report the same onBackClicked
        // event.
        findViewById(R.id.m_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClicked();
                }
            }
        });
        mFullscreenBtn = findViewById(R.id.m_full_screen);
        // The top bar is optional in the layout, so all toolbar setup is guarded by this null
        // check.
        mTopPanel = (CommonControlBar) findViewById(R.id.m_controller_top_bar);
        if (mTopPanel != null) {
            Toolbar toolbar = (Toolbar) mTopPanel.findViewById(R.id.m_controller_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back_selector);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBackClicked();
                    }
                }
            });
            // The bar starts unsupported and only becomes supported after onPrepared.
            mTopPanel.setSupported(false);
        }
    }

    /**
     * Dereferences mClosePanel, so it requires onFinishInflate to have run and the layout to
     * contain m_close_panel.
     */
    public void setCloseButtonVisible(boolean visible) {
        if (visible) {
            mClosePanel.setVisibility(VISIBLE);
        } else {
            mClosePanel.setVisibility(GONE);
        }
    }

    public void setFullScreenButtonVisible(boolean visible) {
        if (visible) {
            mFullscreenBtn.setVisibility(VISIBLE);
        } else {
            mFullscreenBtn.setVisibility(GONE);
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and null silences all callbacks.
     */
    public void setControllerListener(ControllerListener l) {
        mListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(VideoController.OnFullScreenChangedListener onFullScreenChangedListener) {
        super.setOnFullScreenChangedListener(onFullScreenChangedListener);
    }

    @Override
    protected void onPreparing(MediaRequest media) {
        super.onPreparing(media);
        // The close panel stays visible while there is no picture yet, then onPrepared hides it
        // again.
        setCloseButtonVisible(true);
        if (mTopPanel != null) {
            mTopPanel.setSupported(false);
        }
        if (mListener != null) {
            mListener.onPreparing(media);
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        setCloseButtonVisible(false);
        if (mTopPanel != null) {
            mTopPanel.setSupported(true);
        }
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    public interface ControllerListener {

        void onPrepared();

        void onPreparing(MediaRequest media);

        void onCompletion();

        void onBackClicked();

    }

}
