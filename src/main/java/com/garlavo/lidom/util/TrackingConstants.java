/*
 * Holds three enums of fixed string labels for tracking: page names, event types and event names.
 * Each constant stores its label once in the constructor and returns it from getLabel. The
 * reported string is the label, not the constant name, and casing varies. For example, HEADLINES
 * is "headlines" in PageName but "Headlines" in TrackingEvent, so editing a label changes what is
 * reported.
 */
package com.garlavo.lidom.util;

public class TrackingConstants
{

    /**
     * Screen labels mostly in title case, with CHROMECAST and WEBVIEW in upper case.
     */
    public enum PageName
    {
        LATEST("Latest"),
        SCHEDULE("Schedule"),
        GAME_DETAIL("Game Detail"),
        SHOWS("Shows"),
        CLASSIC_GAMES("Classic Games"),
        VIDEOS("Videos"),
        WATCH_BTN_TV("Watch BTN TV"),
        HEADLINES("headlines"),
        SETTINGS("Settings"),
        SEARCH("Search"),
        TV_GUIDE("TV Guide"),
        PLUS_GUIDE("Plus Guide"),
        MVPD_SIGN_IN("MVPD Sign In"),
        MVPD_SELECTION("MVPD Selection"),
        SIGN_IN("Sign In"),
        REGISTER("Register"),
        FORGOT_PASSWORD("Forgot Password"),
        PURCHASE("Purchase"),
        VIDEO_DETAIL("Video Detail"),
        NEWS_DETAIL("News Detail"),
        CHROMECAST("CHROMECAST"),
        WEBVIEW("WEBVIEW");

        /**
         * Assigned only in the constructor, one label per constant.
         */
        private String label;

        PageName(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }

    /**
     * Every label here equals its constant name, so getLabel and name() return the same string.
     */
    public enum EventType
    {
        START("START"),
        STOP("STOP"),
        HEARTBEAT("HEARTBEAT"),
        CLICK("CLICK"),
        AD("AD"),
        REMOVE("REMOVE"),
        FIRSTLAUNCH("FIRSTLAUNCH"),
        CRASH("CRASH"),
        SUCCESS("SUCCESS"),
        ERROR("ERROR"),
        SELECTOR("SELECTOR"),
        DOWNLOAD("DOWNLOAD"),
        EXPORT("EXPORT"),
        ENABLED("ENABLED"),
        DISABLED("DISABLED");

        private String label;

        EventType(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }

    /**
     * Mixes screen-style labels with upper-case event identifiers. The LATEST_ constants carry
     * labels unlike their names, for example LATEST_SCHEDULE reports "schedule".
     */
    public enum TrackingEvent
    {
        LATEST_SCHEDULE("schedule"),
        LATEST_LATEST("Latest"),
        LATEST_TALK("Talk"),
        SCHEDULE("Schedule"),
        GAME_DETAIL("Game Detail"),
        SHOWS("Shows"),
        CLASSIC_GAMES("Classic Games"),
        VIDEOS("Videos"),
        WATCH_BTN_TV("Watch BTN TV"),
        HEADLINES("Headlines"),
        SETTINGS("Settings"),
        SEARCH("Search"),
        TV_GUIDE("TV Guide"),
        PLUS_GUIDE("Plus Guide"),
        MVPD_SIGN_IN("MVPD Sign In"),
        MVPD_SELECTION("MVPD Selection"),
        PLUS_SIGN_IN("Plus Sign In"),
        REGISTER("Register"),
        FORGOT_PASSWORD("Forgot Password"),
        PURCHASE("Purchase"),
        VIDEO_DETAIL("Video Detail"),
        NEWS_DETAIL("News Detail"),
        CHROMECAST("CHROMECAST"),
        WEBVIEW("WEBVIEW"),
        APP_START("APP_START"),
        APP_STOP("APP_STOP"),
        REGISTER_SUCCESS("REGISTER_SUCCESS"),
        REGISTER_ERROR("REGISTER_ERROR"),
        LOGIN_SUCCESS("LOGIN_SUCCESS"),
        LOGIN_ERROR("LOGIN_ERROR"),
        FEED_ERROR("FEED_ERROR"),
        APP_ERROR("APP_ERROR"),
        PURCHASE_BILLING("PURCHASE_BILLING"),
        PURCHASE_SELECTION("PURCHASE_SELECTION"),
        PURCHASE_CONFIRMATION("PURCHASE_CONFIRMATION"),
        PURCHASE_ERROR("PURCHASE_ERROR"),
        VIDEO_START("VIDEO_START"),
        AD_START("AD_START"),
        AD_STOP("AD_STOP");

        /**
         * Assigned only in the constructor; getLabel returns it unchanged.
         */
        private String label;

        TrackingEvent(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }

}
