package com.garlavo.iap.google;

/**
 * The configuration object of {@link GoogleIapManager}.
 */
public class GoogleIapConfig {

    /* The base64 encoded public key */
    private String publicKey;

    /* If Google IAP enabled. */
    private boolean enabled;

    /**
     * Main constructor.
     *
     * @param publicKey the public key for payment verification.
     */
    public GoogleIapConfig(String publicKey) {
        // A new config is enabled by default.
        this.publicKey = publicKey;
        this.enabled = true;
    }

    /**
     * @return the public key for payment verification.
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * @return <code>true</code> if the Google IAP enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Public setter for property {@link #enabled}.
     *
     * @param enabled <code>true</code> if the Google IAP enabled, <code>false</code> otherwise.
     */
    public void setEnabled(boolean enabled) {
        // GoogleIapManager reads this flag once in its constructor. Changing it later has no
        // effect on a manager that already exists.
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "GoogleIapConfigImpl{" +
                "base64EncodedPublicKey='" + publicKey + '\'' +
                ", isGoogleIapEnabled=" + enabled +
                '}';
    }
}
