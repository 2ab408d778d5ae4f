/*
 * Device-link outcome code, plus the linked account's names, tracking username, subscription flag
 * and VIP flag. Failure messages are looked up under nl.core.devicelinking keys.
 */
package com.garlavo.services.response;

public class NLSDeviceLinkResponse extends NLSAbsCodeResponse {

    private String token;
    private String username;
    private String firstName;
    private String trackUsername;
    /**
     * Exposed through isHasSubscription, while vip is exposed through isVIP.
     */
    private boolean hasSubscription;
    private boolean vip;

    /**
     * Identifies this device's link; the app stores it to link again on later launches.
     */
    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getTrackUsername() {
        return trackUsername;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public boolean isVIP() {
        return vip;
    }

    @Override
    protected String getMessageGroup() {
        // Device unlink and end session return the same group, so all three share one message key
        // set.
        return "devicelinking";
    }
}
