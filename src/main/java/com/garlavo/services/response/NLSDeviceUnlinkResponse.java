/*
 * Unlink outcome code, with messages under nl.core.devicelinking, as for linking.
 */
package com.garlavo.services.response;

public class NLSDeviceUnlinkResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "devicelinking";
    }
}
