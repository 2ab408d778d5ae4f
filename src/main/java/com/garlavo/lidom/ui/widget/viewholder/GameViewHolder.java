/*
 * Renders one schedule row, either a game between two teams or a named event, from a GameWrapper
 * and turns button taps into stream requests or a share sheet. bind sets the live bar from the
 * game state, fills the content through bindGame or bindEvent, then sets the buttons through
 * updateButtons and updateHighlightsButton. onClick reads the item stored by the last bind and
 * passes a stream type to the OnStreamSelectedListener when one is set. All visible labels come
 * from the localized message lookup.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.app.core.ui.widget.NLImageView;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.util.AppPreferences;
import com.garlavo.services.bean.NLSGame.GameState;

public class GameViewHolder extends BaseViewHolder<GameWrapper> {

    /**
     * Used for colors, the show-scores preference and starting the share activity.
     */
    private final Context context;

    private final View liveRedBar;

    /**
     * Event rows show this panel and game rows show gameContentPanel; each bind makes exactly one
     * of them visible.
     */
    private final View eventContentPanel;
    private final TextView eventTime;
    private final TextView eventName;

    private final View gameContentPanel;
    private final View scorePanel;
    private final TextView awayScore;
    private final TextView dash;
    private final TextView homeScore;
    private final TextView gameLiveText, gameUpcomingText, upcomingTbdText;
    private final TextView awayTeamName, homeTeamName;
    private final NLImageView awayTeamLogo, homeTeamLogo;
    /**
     * Left first is watch, replay or pending; left second is highlights; right is share.
     */
    private final View leftFirstButtonPanel, leftSecondButtonPanel, rightButtonPanel;
    private final ImageView leftFirstButtonIcon, leftSecondButtonIcon;
    private final TextView leftFirstButtonText, leftSecondButtonText;

    /**
     * Set through setListener; while it is null, watch, replay and highlight taps do nothing.
     */
    private OnStreamSelectedListener listener;

    /**
     * Every child view is looked up once per holder, so bind only sets values; the casts assume
     * the layout uses these view types.
     */
    public GameViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        liveRedBar = itemView.findViewById(R.id.live_red_bar);

        eventContentPanel = itemView.findViewById(R.id.event_content_panel);
        eventTime = (TextView) itemView.findViewById(R.id.event_time);
        eventName = (TextView) itemView.findViewById(R.id.event_name);

        gameContentPanel = itemView.findViewById(R.id.game_content_panel);
        scorePanel = itemView.findViewById(R.id.score_panel);
        awayScore = (TextView) itemView.findViewById(R.id.away_score);
        dash = (TextView) itemView.findViewById(R.id.dash);
        // Fixed localized labels are set once here because they do not depend on the bound item.
        dash.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.dash"));
        homeScore = (TextView) itemView.findViewById(R.id.home_score);
        gameLiveText = (TextView) itemView.findViewById(R.id.game_live_text);
        gameLiveText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestatus.live"));
        gameUpcomingText = (TextView) itemView.findViewById(R.id.game_upcoming_text);
        upcomingTbdText = (TextView) itemView.findViewById(R.id.upcoming_tbd_text);
        awayTeamLogo = (NLImageView) itemView.findViewById(R.id.away_team_logo);
        awayTeamName = (TextView) itemView.findViewById(R.id.away_team_name);
        homeTeamLogo = (NLImageView) itemView.findViewById(R.id.home_team_logo);
        homeTeamName = (TextView) itemView.findViewById(R.id.home_team_name);

        leftFirstButtonPanel = itemView.findViewById(R.id.left_first_button_panel);
        leftSecondButtonPanel = itemView.findViewById(R.id.left_second_button_panel);
        rightButtonPanel = itemView.findViewById(R.id.right_button_panel);
        final TextView rightButtonText = (TextView) itemView.findViewById(R.id.right_button_text);
        rightButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.share"));
        leftFirstButtonIcon = (ImageView) itemView.findViewById(R.id.left_first_button_icon);
        leftFirstButtonText = (TextView) itemView.findViewById(R.id.left_first_button_text);
        leftSecondButtonIcon = (ImageView) itemView.findViewById(R.id.left_second_button_icon);
        leftSecondButtonText = (TextView) itemView.findViewById(R.id.left_second_button_text);

    }

    /**
     * Every branch sets visibility explicitly because a recycled holder still shows the previous
     * item's state. Content is bound before updateButtons, so any button visibility that
     * updateButtons sets replaces what bindGame chose.
     */
    public void bind(GameWrapper item, int position, boolean selected) {
        super.bind(item, position);

        // The red bar appears only for LIVE; every other state, including replays, hides it with
        // GONE.
        if (item.getGameState() == GameState.LIVE) {
            liveRedBar.setVisibility(View.VISIBLE);
        } else {
            liveRedBar.setVisibility(View.GONE);
        }

        // isGame picks the team-versus-team layout; anything else is drawn as a plain event.
        if (item.isGame()) {
            bindGame(item);
        } else {
            bindEvent(item);
        }

        updateButtons(item);
    }

    private void updateButtons(GameWrapper item) {
        // The panel starts visible with listeners attached, then each state adjusts it. LIVE,
        // LIVE_DVR and ARCHIVE re-enable it, because a PENDING item bound earlier to this holder
        // may have disabled it.
        leftFirstButtonPanel.setVisibility(View.VISIBLE);
        leftFirstButtonPanel.setOnClickListener(this);
        rightButtonPanel.setOnClickListener(this);
        if (item.getGameState() == GameState.UPCOMING) {
            // INVISIBLE, unlike GONE, keeps the panel's space in the layout.
            leftFirstButtonPanel.setVisibility(View.INVISIBLE);
        } else if (item.getGameState() == GameState.LIVE) {
            leftFirstButtonPanel.setEnabled(true);
            leftFirstButtonIcon.setEnabled(true);
            leftFirstButtonIcon.setImageResource(R.drawable.icon_schedule_watch_selector);
            leftFirstButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.watch"));
            leftFirstButtonText.setTextColor(context.getResources().getColor(R.color.app_live_red));
        } else if (item.getGameState() == GameState.LIVE_DVR) {
            leftFirstButtonPanel.setEnabled(true);
            leftFirstButtonIcon.setEnabled(true);
            leftFirstButtonIcon.setImageResource(R.drawable.icon_schedule_replay_selector);
            leftFirstButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.replay"));
            leftFirstButtonText.setTextColor(context.getResources().getColor(R.color.app_common_text_color));
        } else if (item.getGameState() == GameState.ARCHIVE) {
            leftFirstButtonPanel.setEnabled(true);
            leftFirstButtonIcon.setEnabled(true);
            leftFirstButtonIcon.setImageResource(R.drawable.icon_schedule_replay_selector);
            leftFirstButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.replay"));
            leftFirstButtonText.setTextColor(context.getResources().getColor(R.color.app_common_text_color));
        } else if (item.getGameState() == GameState.PENDING) {
            leftFirstButtonIcon.setImageResource(R.drawable.icon_schedule_replay_selector);
            leftFirstButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.pending"));
            leftFirstButtonText.setTextColor(context.getResources().getColor(R.color.app_common_disabled_text_color));
            leftFirstButtonPanel.setEnabled(false);
            leftFirstButtonIcon.setEnabled(false);
        } else if (item.getGameState() == GameState.UNAVAILABLE) {
            leftFirstButtonPanel.setVisibility(View.INVISIBLE);
            leftSecondButtonPanel.setVisibility(View.INVISIBLE);
        } else {
            leftFirstButtonPanel.setVisibility(View.GONE);
        }

        // Runs last, so its VISIBLE or GONE is the value that remains for the second panel in
        // every state.
        updateHighlightsButton(item);
    }

    /**
     * The button needs both a FULL_CONTINUOUS_HIGHLIGHT program and a LIVE_DVR or ARCHIVE state.
     * For example, an ARCHIVE game without that program, or a LIVE game with it, gets GONE.
     */
    private void updateHighlightsButton(GameWrapper item) {
        if (item.getAvailablePrograms().contains(GameWrapper.StreamType.FULL_CONTINUOUS_HIGHLIGHT)
                && (item.getGameState() == GameState.LIVE_DVR
                || item.getGameState() == GameState.ARCHIVE)) {
            leftSecondButtonPanel.setVisibility(View.VISIBLE);
            leftSecondButtonPanel.setOnClickListener(this);
            leftSecondButtonPanel.setEnabled(true);
            leftSecondButtonIcon.setEnabled(true);
            leftSecondButtonIcon.setImageResource(R.drawable.icon_schedule_replay_selector);
            leftSecondButtonText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.highlights"));
            leftSecondButtonText.setTextColor(context.getResources().getColor(R.color.app_common_text_color));
        } else {
            leftSecondButtonPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // item is whatever the last bind stored, not the data at the time the listener was
        // attached.
        GameWrapper game = item;
        switch (view.getId()) {
            case R.id.left_first_button_panel:
                // Watch or Replay.
                if (game.getGameState() != GameState.UPCOMING) {
                    // LIVE and both replay states ask for the BROADCAST stream; PENDING,
                    // UNAVAILABLE and other states do nothing.
                    if (game.getGameState() == GameState.LIVE
                            || game.getGameState() == GameState.ARCHIVE
                            || game.getGameState() == GameState.LIVE_DVR) {
                        openStream(game, GameWrapper.StreamType.BROADCAST);
                    }
                }

                break;
            case R.id.left_second_button_panel:
                // Highlights.
                if (game.getGameState() == GameState.ARCHIVE
                        || game.getGameState() == GameState.LIVE_DVR) {
                    openStream(game, GameWrapper.StreamType.FULL_CONTINUOUS_HIGHLIGHT);
                }
                break;
            case R.id.right_button_panel:
                // Share.
                share(game);
                break;
            default:
                break;
        }
    }

    /**
     * Game rows are titled away@home, so away Tigres and home Leones give "Tigres@Leones"; event
     * rows use the event name. The localized template has ${title} and ${seoName} replaced. If the
     * lookup returns null, EXTRA_TEXT is null while title and subject are still set.
     */
    private void share(GameWrapper item) {
        String title;
        if (item.isGame()) {
            title = item.getAwayTeamName() + "@" + item.getHomeTeamName();
        } else {
            title = item.getName();
        }

        String text = AppConfig.Localization.MessageLookup.getMessage("nl.message.share.game");
        if (text != null) {
            text = text.replace("${title}", title);
            text = text.replace("${seoName}", item.getSeoName());
        }

        // ACTION_SEND with text/plain lets the system offer any app that accepts plain text; the
        // title is sent as both EXTRA_TITLE and EXTRA_SUBJECT.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        context.startActivity(shareIntent);
    }

    private void openStream(GameWrapper game, GameWrapper.StreamType streamType) {
        if (listener != null) {
            listener.onStreamSelected(game, streamType);
        }
    }

    /**
     * Fills team names and logos, then picks a layout by state. UPCOMING shows the start time and
     * an optional status note, LIVE shows the live label, UNAVAILABLE shows the unavailable note,
     * and any other state shows scores.
     */
    private void bindGame(GameWrapper game) {
        eventContentPanel.setVisibility(View.GONE);
        gameContentPanel.setVisibility(View.VISIBLE);

        awayTeamLogo.loadImage(game.getAwayTeamLogo());
        homeTeamLogo.loadImage(game.getHomeTeamLogo());

        awayTeamName.setText(game.getAwayTeamName());
        homeTeamName.setText(game.getHomeTeamName());

        if (game.getGameState() == GameState.UPCOMING) {
            scorePanel.setVisibility(View.GONE);
            gameLiveText.setVisibility(View.GONE);
            gameUpcomingText.setVisibility(View.VISIBLE);

            // Reformats the timestamp to a 12-hour clock; a time part of 19:30:00.000 becomes 7:30
            // PM.
            gameUpcomingText.setText(AppHolder.DateHelper.formatDate(game.getDate(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "h:mm a"
            ));

            //set TBD or IF, TBD , PPD ,CNL
            upcomingTbdText.setVisibility(TextUtils.isEmpty(game.getGameTbd()) ? View.GONE : View.VISIBLE);
            // With a status note, the first button is hidden but keeps its space; without one it
            // is shown.
            leftFirstButtonPanel.setVisibility(TextUtils.isEmpty(game.getGameTbd()) ? View.VISIBLE : View.INVISIBLE);
            // Any non-empty code outside the four listed values falls through to the unknown-state
            // message.
            if (!TextUtils.isEmpty(game.getGameTbd())) {
                upcomingTbdText.setVisibility(View.VISIBLE);
                //0=IF 1=TBD 2=PPD 3=CNL
                if (game.getGameTbd().equals("0")) {
                    upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestate.ifnfull"));
                } else if (game.getGameTbd().equals("1")) {
                    upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestate.tbdfull"));
                } else if (game.getGameTbd().equals("2")) {
                    upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestate.ppdfull"));
                } else if (game.getGameTbd().equals("3")) {
                    upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestate.cnlfull"));
                } else {
                    upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestate.unknown"));
                }
            }
        } else if (game.getGameState() == GameState.LIVE) {
            // Live games hide the score panel and show only the live label.
            scorePanel.setVisibility(View.GONE);
            gameLiveText.setVisibility(View.VISIBLE);
            gameUpcomingText.setVisibility(View.GONE);
            upcomingTbdText.setVisibility(View.GONE);
        } else if (game.getGameState() == GameState.UNAVAILABLE) {
            // UNAVAILABLE reuses the note view for the unavailable message and hides both score
            // and live text.
            gameLiveText.setVisibility(View.GONE);
            scorePanel.setVisibility(View.GONE);
            upcomingTbdText.setVisibility(View.VISIBLE);
            upcomingTbdText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.ui.gamestatus.unavailable"));
            gameUpcomingText.setVisibility(View.GONE);
            leftFirstButtonPanel.setVisibility(game.getGameState() == GameState.UNAVAILABLE ? View.INVISIBLE : View.VISIBLE);
            leftSecondButtonPanel.setVisibility(game.getGameState() == GameState.UNAVAILABLE ? View.INVISIBLE : View.VISIBLE);
        } else {
            // The remaining states, LIVE_DVR, ARCHIVE, PENDING and any others, show the score
            // panel.
            scorePanel.setVisibility(View.VISIBLE);
            gameLiveText.setVisibility(View.GONE);
            gameUpcomingText.setVisibility(View.GONE);
            upcomingTbdText.setVisibility(View.GONE);

            // When the preference hides scores, both score fields show the dash message and the
            // center dash goes INVISIBLE so the row keeps its width; a 3 to 2 result then reads as
            // dash, blank, dash.
            if (AppPreferences.isShowScores(context)) {
                awayScore.setText(game.getAwayScore());
                homeScore.setText(game.getHomeScore());
                dash.setVisibility(View.VISIBLE);
            } else {
                String dashMessage = AppConfig.Localization.MessageLookup.getMessage("nl.ui.schedule.dash");
                awayScore.setText(dashMessage);
                homeScore.setText(dashMessage);
                dash.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Event rows show only the display date and name; team and score views stay hidden inside
     * gameContentPanel.
     */
    private void bindEvent(GameWrapper event) {
        eventContentPanel.setVisibility(View.VISIBLE);
        gameContentPanel.setVisibility(View.GONE);
        eventTime.setText(event.getDisplayDate());
        eventName.setText(event.getName());
    }

    public void setListener(OnStreamSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound item and the stream type chosen by the watch, replay or highlights
     * button.
     */
    public interface OnStreamSelectedListener {
        void onStreamSelected(GameWrapper game, GameWrapper.StreamType streamType);
    }
}
