/*
 * Wraps the answer's subscription list; getSubs returns the stored list itself.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSSubscription;

import java.util.List;

public class NLSSubscriptionsResponse extends BaseResponse {

    private List<NLSSubscription> subs;

    public List<NLSSubscription> getSubs() {
        return subs;
    }
}
