/*
 * A placeholder overlay that switches between a loading state, a retry state and an
 * icon-with-message state by toggling the visibility of child views inflated from its own layout.
 * Any click on the content panel goes to the retry listener, and setRetryEnabled can turn those
 * clicks off. Only the XML constructor exists, so the view is created from layouts.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;

public class LoadingLayout extends FrameLayout implements View.OnClickListener {

    private View loadingTop;
    private ImageView iconView;
    private TextView messageView;
    private TextView retryMessageView;
    private View contentPanel;
    private RetryListener retryListener;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true in the constructor, so the children are already present
        // when onFinishInflate looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.comp_loading_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingTop = findViewById(R.id.loading_top);
        iconView = (ImageView) findViewById(R.id.icon);
        messageView = (TextView) findViewById(R.id.message);
        retryMessageView = (TextView) findViewById(R.id.retry_message);
        contentPanel = findViewById(R.id.content_panel);
        // The whole content panel is the retry target; disabling it through setRetryEnabled(false)
        // stops click delivery.
        contentPanel.setOnClickListener(this);
    }

    public void setRetryEnabled(boolean enabled) {
        if (enabled) {
            contentPanel.setEnabled(true);
        } else {
            contentPanel.setEnabled(false);
        }
    }

    /**
     * The retry label is fetched from the localization lookup by key each time an error is shown.
     */
    public void showError(String message) {
        showRetry(message, AppConfig.Localization.MessageLookup.getString("nl.message.retry"));
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the click is ignored.
        if (retryListener != null) {
            retryListener.onRetryClicked();
        }
    }

    public void showLoading() {
        setViewVisible(loadingTop, true);
        setViewVisible(iconView, false);
        setViewVisible(messageView, false);
        setViewVisible(retryMessageView, false);
    }

    /**
     * The message view is hidden when the message is null or empty. The retry text is always
     * shown, even when it is empty.
     */
    public void showRetry(String message, CharSequence retryMessage) {
        setViewVisible(loadingTop, false);
        setViewVisible(iconView, false);
        setViewVisible(messageView, !TextUtils.isEmpty(message));
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        setViewVisible(retryMessageView, true);
        retryMessageView.setText(retryMessage);
    }

    /**
     * Unlike showRetry, this hides the retry text when it is empty. An iconResId of -1 keeps
     * whatever image the icon already had; for example, showIconMessage(-1, "", "Retry") shows the
     * old icon, no message and "Retry".
     */
    public void showIconMessage(int iconResId, String message, CharSequence retryMessage) {
        setViewVisible(loadingTop, false);
        setViewVisible(iconView, true);
        setViewVisible(messageView, !TextUtils.isEmpty(message));
        setViewVisible(retryMessageView, !TextUtils.isEmpty(retryMessage));
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(retryMessage)) {
            retryMessageView.setText(retryMessage);
        }
        if (iconResId != -1) {
            iconView.setImageResource(iconResId);
        }
    }

    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Tolerates null views, and uses GONE so that hidden parts take no layout space.
     */
    private static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface RetryListener {

        void onRetryClicked();

    }

}
