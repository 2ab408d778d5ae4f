package com.garlavo.iap.core;

/**
 * This static class provides static variables for resources, like strings, integers, ...
 */
public final class CoreResources {

    /**
     * These values must stay equal to the identically named constants in
     * GoogleResources.GoogleStringResources, which repeat them.
     */
    public static final class CoreStringResources {

        public static final int nl_message_iap_noavailablepayments = 2131296337;

        public static final int nl_ui_alert = 2131296338;

        public static final int nl_ui_cancel = 2131296339;

        public static final int nl_ui_error = 2131296340;

        public static final int nl_ui_ok = 2131296341;

        public static final int nl_ui_payments = 2131296342;
    }
}
