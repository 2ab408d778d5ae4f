/*
 * Shows one video program row with its image, title, release date and runtime, and handles the
 * play and share buttons. Both button listeners are attached once in the constructor and read the
 * item from the latest bind when tapped. Play passes the item to the OnProgramClickListener. Share
 * builds a plain-text send intent from a localized template.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.bean.ProgramWrapper;

public class ProgramViewHolder extends BaseViewHolder<ProgramWrapper> {

    private final Context context;
    private final NLImageView imageView;
    /**
     * splitView holds the localized separator shown between date and runtime.
     */
    private final TextView titleView, dateView, splitView, runtimeView;
    private OnProgramClickListener listener;

    public ProgramViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imageView = (NLImageView) itemView.findViewById(R.id.video_image);
        titleView = (TextView) itemView.findViewById(R.id.video_title);
        dateView = (TextView) itemView.findViewById(R.id.video_date);
        runtimeView = (TextView) itemView.findViewById(R.id.video_runtime);
        splitView = (TextView) itemView.findViewById(R.id.split);
        splitView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.split"));

        View playView = itemView.findViewById(R.id.video_play);
        View shareView = itemView.findViewById(R.id.video_share);

        // Attached once per holder; rebinding only changes item, which these handlers read at tap
        // time.
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Returns early if no bind has happened yet. The template's ${title} and ${seoName} are
     * replaced with the program's name and SEO name; when the lookup returns null, the text extra
     * is null.
     */
    private void share() {
        if (item == null) {
            return;
        }

        String title = item.getName();
        String seoName = item.getSeoName();
        String text = AppConfig.Localization.MessageLookup.getMessage("nl.message.share.program");
        if (text != null) {
            text = text.replace("${title}", title);
            text = text.replace("${seoName}", seoName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        context.startActivity(shareIntent);
    }

    /**
     * Does nothing until setListener has been called.
     */
    private void play() {
        if (listener != null) {
            listener.onProgramClicked(item);
        }
    }

    @Override
    public void bind(ProgramWrapper item, int position) {
        super.bind(item, position);

        // The controller is cleared before loadImage, so the new load does not start with the
        // previous item's controller attached.
        imageView.setController(null);
        imageView.loadImage(item.getSmallImageUrl());
        titleView.setText(item.getName());
        dateView.setText(item.getDisplayReleaseDate());
        runtimeView.setText(item.getRuntime());

        // The separator shows only when both date and runtime are non-empty; for example, runtime
        // 45:00 with an empty date hides it.
        if (TextUtils.isEmpty(item.getDisplayReleaseDate()) || TextUtils.isEmpty(item.getRuntime())) {
            splitView.setVisibility(View.GONE);
        } else {
            splitView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnProgramClickListener listener) {
        this.listener = listener;
    }

    public interface OnProgramClickListener {
        void onProgramClicked(ProgramWrapper program);
    }
}
