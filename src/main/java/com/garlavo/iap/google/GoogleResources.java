/*
 * Holds Android string resource ids for the billing wrapper's messages and dialog labels, used by
 * GoogleIapManager's error dialogs.
 */
package com.garlavo.iap.google;

/**
 * This static class provides static variables for resources, like strings, integers, ...
 */
public final class GoogleResources {

    public static final class GoogleStringResources {

        public static final int nl_message_iap_google_accountnotlogin = 2131296334;

        public static final int nl_message_iap_google_inprogress = 2131296335;

        public static final int nl_message_iap_google_notsupport = 2131296336;

        /**
         * From here down, the ids repeat the values in CoreResources.CoreStringResources, so both
         * classes point to the same strings.
         */
        public static final int nl_message_iap_noavailablepayments = 2131296337;

        public static final int nl_ui_alert = 2131296338;

        public static final int nl_ui_cancel = 2131296339;

        public static final int nl_ui_error = 2131296340;

        public static final int nl_ui_ok = 2131296341;

        public static final int nl_ui_payments = 2131296342;
    }
}
