/*
 * Fixes the schedule date to the literal "today"; type is not sent.
 */
package com.garlavo.services.request;

/**
 * Today's games.
 */
public class ScheduleServiceRequest extends NLSGameScheduleRequest {

    public ScheduleServiceRequest() {
        super("today", 0);
    }
}
