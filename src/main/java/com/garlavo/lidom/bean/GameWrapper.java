/*
 * Adapts an NLSGame for display, playback and tracking. The constructor resolves the team wrappers
 * and a display date once. Later getters delegate to the game or derive values from its date
 * strings. Date strings are parsed with DATE_ORIGIN_FORMAT into epoch milliseconds, either in GMT
 * or in the app time zone from TimeUtils. generatePPT and getTrackingState both branch on the game
 * state. A null game is replaced by an empty NLSGame, so delegating getters do not fail on it.
 */
package com.garlavo.lidom.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.engine.application.manager.AppHolder.DateHelper;
import com.garlavo.lidom.util.TimeUtils;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.request.PPTRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GameWrapper implements BaseMediaWrapper {

    /**
     * Codes compared against NLSGame.getFree() in getAccessType. Any other value, or null, means
     * PACKAGE access.
     */
    public static final String ACCESS_NEED_LOGIN = "1";
    public static final String ACCESS_FREE = "2";

    /**
     * DATE_ORIGIN_FORMAT parses the game's date strings. DATE_DISPLAY_FORMAT is used for UI text
     * and DATE_TRACKING_FORMAT for getDateTimeString.
     */
    public static final String DATE_ORIGIN_FORMAT            = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_DISPLAY_FORMAT           = "dd MMM yyyy";
    public static final String DATE_TRACKING_FORMAT          = "yyyyMMdd";

    /**
     * Each value is a distinct bit, so a game's available programs arrive as one combined mask.
     * For example, 6 means HOME (2) plus AWAY (4).
     */
    public enum StreamType {
        BROADCAST(1), HOME(2), AWAY(4), CONDENSED(8), CONDENSED_HOME(16), CONDENSED_AWAY(32),
        FULL_CONTINUOUS_HIGHLIGHT(64), HALFTIME_HIGHLIGHT(128), AUDIO(256), AUDIO_HOME(512), AUDIO_AWAY(1024);

        private int value;

        StreamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private NLSGame mNLSGame;
    private TeamWrapper wrappedAwayTeam;
    private TeamWrapper wrappedHomeTeam;
    private String displayDate;

    /**
     * For a null game, the team wrappers and displayDate stay null. The team getters below guard
     * against that by returning "".
     */
    public GameWrapper(NLSGame game) {
        mNLSGame = game;
        if (game != null) {
            wrappedAwayTeam = new TeamWrapper(game.getAwayTeam());
            wrappedHomeTeam = new TeamWrapper(game.getHomeTeam());
            // A live game shows only the live label, with no date.
            if (getGameState() == NLSGame.GameState.LIVE) {
                displayDate = MessageLookup.getMessage("nl.ui.gamestatus.live");
            } else {
                String date = DateHelper.formatDate(getDate(), GameWrapper.DATE_ORIGIN_FORMAT, GameWrapper.DATE_DISPLAY_FORMAT);
                // When the date cannot be formatted, the display date is empty and the status
                // suffix is dropped as well. The LIVE_DVR and ARCHIVE labels are appended after
                // two spaces.
                if (date == null) {
                    displayDate = "";
                } else if (getGameState() == NLSGame.GameState.LIVE_DVR) {
                    displayDate = date + "  " + MessageLookup.getMessage("nl.ui.gamestatus.livedvr");
                } else if (getGameState() == NLSGame.GameState.ARCHIVE) {
                    displayDate = date + "  " + MessageLookup.getMessage("nl.ui.gamestatus.final");
                } else {
                    displayDate = date;
                }
            }
        } else {
            mNLSGame = new NLSGame();
        }
    }

    // Decodes the bit mask of available programs into stream types.
    public List<StreamType> getAvailablePrograms(){
        List<StreamType> list = new ArrayList<>();
        int available = mNLSGame.getAvailablePrograms();
        // Masks of zero or below produce an empty list. Types are tested in declaration order. For
        // example, a mask of 6 yields [HOME, AWAY].
        if (available > 0){
            if ((StreamType.BROADCAST.getValue() & available) > 0){
                list.add(StreamType.BROADCAST);
            }
            if ((StreamType.HOME.getValue() & available) > 0){
                list.add(StreamType.HOME);
            }
            if ((StreamType.AWAY.getValue() & available) > 0){
                list.add(StreamType.AWAY);
            }
            if ((StreamType.CONDENSED.getValue() & available) > 0){
                list.add(StreamType.CONDENSED);
            }
            if ((StreamType.CONDENSED_HOME.getValue() & available) > 0){
                list.add(StreamType.CONDENSED_HOME);
            }
            if ((StreamType.CONDENSED_AWAY.getValue() & available) > 0){
                list.add(StreamType.CONDENSED_AWAY);
            }
            if ((StreamType.FULL_CONTINUOUS_HIGHLIGHT.getValue() & available) > 0){
                list.add(StreamType.FULL_CONTINUOUS_HIGHLIGHT);
            }
            if ((StreamType.HALFTIME_HIGHLIGHT.getValue() & available) > 0){
                list.add(StreamType.HALFTIME_HIGHLIGHT);
            }
            if ((StreamType.AUDIO.getValue() & available) > 0){
                list.add(StreamType.AUDIO);
            }
            if ((StreamType.AUDIO_HOME.getValue() & available) > 0){
                list.add(StreamType.AUDIO_HOME);
            }
            if ((StreamType.AUDIO_AWAY.getValue() & available) > 0){
                list.add(StreamType.AUDIO_AWAY);
            }
        }
        return list;
    }

    @Override
    public AccessType getAccessType() {
        // A free flag of "1" gives LOGIN, "2" gives FREE, and null or any other value gives
        // PACKAGE.
        AccessType accessType;
        if (mNLSGame.getFree() != null) {
            switch (mNLSGame.getFree()) {
                case GameWrapper.ACCESS_NEED_LOGIN:
                    accessType = AccessType.LOGIN;
                    break;
                case GameWrapper.ACCESS_FREE:
                    accessType = AccessType.FREE;
                    break;
                default:
                    accessType = AccessType.PACKAGE;
            }
        } else {
            accessType = AccessType.PACKAGE;
        }
        return accessType;
    }

    @Override
    public PPTRequest generatePPT(Context context) {
        // The request is built up front and discarded for UNAVAILABLE, UPCOMING and PENDING, so
        // callers get null for those states and must check for it.
        PPTRequest ppt = new PPTRequest(context.getApplicationContext(), PPTRequest.MediaType.GAME, getId());
        switch (getGameState()) {
            case UNAVAILABLE:
            case UPCOMING:
            case PENDING:
                ppt = null;
                break;
            case LIVE:
                ppt.setStreamType(PPTRequest.GameStreamType.BROADCAST);
                ppt.setPlayMode(PPTRequest.PlayMode.LIVE);
                break;
            case LIVE_DVR:
                ppt.setStreamType(PPTRequest.GameStreamType.BROADCAST);
                ppt.setPlayMode(PPTRequest.PlayMode.DVR_LIVE);
                // DVR playback also needs the window: start is the GMT begin in epoch
                // milliseconds, and duration is end minus begin from getDuration.
                ppt.setStartTime(String.valueOf(getGMTTime()));
                ppt.setDuration(String.valueOf(getDuration()));
                break;
            case ARCHIVE:
                ppt.setStreamType(PPTRequest.GameStreamType.BROADCAST);
                ppt.setPlayMode(PPTRequest.PlayMode.ARCHIVE);
                break;
        }
        return ppt;
    }


    /**
     * Returns 0 when the end time is missing or fails to parse. A game ending three hours after
     * its GMT start gives 10800000.
     */
    public long getDuration() {
        long gmtTime = getGMTTime();
        Date endDate = DateHelper.parseDate(getEndDateTimeGMT(), GameWrapper.DATE_ORIGIN_FORMAT, TimeZone.getTimeZone("GMT"));
        long endTime = (endDate != null) ? endDate.getTime() : 0;

        if (endTime != 0) {
            return endTime - gmtTime;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when the GMT date is missing or unparseable.
     */
    public long getGMTTime() {
        Date date = DateHelper.parseDate(getDateTimeGMT(), GameWrapper.DATE_ORIGIN_FORMAT, TimeZone.getTimeZone("GMT"));
        return (date != null) ? date.getTime() : 0;
    }

    /**
     * Parses the local date in the time zone from TimeUtils and returns -1 on failure, unlike the
     * 0 returned by the GMT-based methods.
     */
    public long getDateTime() {
        Date date = DateHelper.parseDate(getDate(), GameWrapper.DATE_ORIGIN_FORMAT, TimeUtils.getTimeZone());
        return (date != null) ? date.getTime() : -1;
    }

    /**
     * Formats the date for tracking, for example as a yyyyMMdd value, and returns "" when there is
     * no date.
     */
    public String getDateTimeString() {
        if (!TextUtils.isEmpty(getDate())) {
            return DateHelper.formatDate(getDate(), GameWrapper.DATE_ORIGIN_FORMAT,
                    GameWrapper.DATE_TRACKING_FORMAT);
        }
        return "";
    }

    public TeamWrapper getAwayTeam() {
        return wrappedAwayTeam;
    }

    public TeamWrapper getHomeTeam() {
        return wrappedHomeTeam;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    /**
     * These team getters return "" instead of null, whether the team wrapper or the value is
     * absent.
     */
    public String getAwayTeamName() {
        return wrappedAwayTeam != null && wrappedAwayTeam.getName() != null ? wrappedAwayTeam.getName() : "";
    }

    public String getHomeTeamName() {
        return wrappedHomeTeam != null && wrappedHomeTeam.getName() != null ? wrappedHomeTeam.getName() : "";
    }

    public String getAwayTeamLogo() {
        return wrappedAwayTeam != null && wrappedAwayTeam.getTeamLogo() != null ?
                wrappedAwayTeam.getTeamLogo() : "";
    }

    public String getHomeTeamLogo() {
        return wrappedHomeTeam != null && wrappedHomeTeam.getTeamLogo() != null ?
                wrappedHomeTeam.getTeamLogo() : "";
    }

    public String getAwayScore() {
        return wrappedAwayTeam != null && wrappedAwayTeam.getScore() != null ?
                wrappedAwayTeam.getScore() : "";
    }

    public String getHomeScore() {
        return wrappedHomeTeam != null && wrappedHomeTeam.getScore() != null ?
                wrappedHomeTeam.getScore() : "";
    }

    public String getId() {
        return mNLSGame.getId();
    }

    public String getDate() {
        return mNLSGame.getDate();
    }

    public String getDateTimeGMT() {
        return mNLSGame.getDateTimeGMT();
    }

    public String getLogo() {
        return mNLSGame.getLogo();
    }

    public boolean isGame() {
        return mNLSGame.isGame();
    }

    public NLSGame.GameState getGameState() {
        return mNLSGame.getGameState();
    }

    /**
     * Maps game state to tracking status. UNAVAILABLE, PENDING and any unlisted state give _FINAL,
     * while ARCHIVE gives FINAL.
     */
    public MediaParams.MediaStatus getTrackingState() {
        MediaParams.MediaStatus state;
        switch (mNLSGame.getGameState()) {
            case UNAVAILABLE:
                state = MediaParams.MediaStatus._FINAL;
                break;
            case UPCOMING:
                state = MediaParams.MediaStatus.UPCOMING;
                break;
            case PENDING:
                state = MediaParams.MediaStatus._FINAL;
                break;
            case LIVE:
                state = MediaParams.MediaStatus.LIVE;
                break;
            case LIVE_DVR:
                state = MediaParams.MediaStatus.DVR;
                break;
            case ARCHIVE:
                state = MediaParams.MediaStatus.FINAL;
                break;
            default:
                state = MediaParams.MediaStatus._FINAL;
                break;
        }
        return state;
    }

    public boolean isNoAccess() {
        return mNLSGame.isNoAccess();
    }

    public String getSeoName() {
        return mNLSGame.getSeoName();
    }

    public String getEndDateTimeGMT() {
        return mNLSGame.getEndDateTimeGMT();
    }

    public String getName() {
        return mNLSGame.getName();
    }

    public String getGameTbd(){
        return mNLSGame.getTbd();
    }
}
