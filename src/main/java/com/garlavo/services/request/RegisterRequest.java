/*
 * Collects account fields into the request's parameter map one setter at a time and sends them by
 * POST; the getters read back that same map, so a value set to null is both left unsent and read
 * back as null.
 */
package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSRegistrationResponse;

/**
 * Creates an account. Only the fields that were set are sent; the month of birth is 1 to 12.
 */
public class RegisterRequest extends NLSRequest<NLSRegistrationResponse> {

    public RegisterRequest() {
        super("/secure/register", NLSRegistrationResponse.class, true);
    }

    public String getUsername() {
        return getParam("username");
    }

    public void setUsername(String username) {
        setParam("username", username);
    }

    public String getPassword() {
        return getParam("password");
    }

    public void setPassword(String password) {
        setParam("password", password);
    }

    public void setFirstname(String firstname) {
        setParam("firstname", firstname);
    }

    public void setLastname(String lastname) {
        setParam("lastname", lastname);
    }

    /**
     * The int setters always add their key, since String.valueOf never gives null; a day of 0 is
     * sent as "0" rather than left out.
     */
    public void setDobdate(int dobdate) {
        setParam("dobdate", String.valueOf(dobdate));
    }

    public void setDobmonth(int dobmonth) {
        setParam("dobmonth", String.valueOf(dobmonth));
    }

    public void setDobyear(int dobyear) {
        setParam("dobyear", String.valueOf(dobyear));
    }

    public void setOptinnews(String optinnews) {
        setParam("optinnews", optinnews);
    }
}
