package com.garlavo.services.response;

/**
 * refresh is true when one of the games asked about has changed state.
 */
public class NLSCheckGamesResponse extends NLSSessionCheckResponse {

    private boolean refresh;

    public boolean isRefresh() {
        return refresh;
    }
}
