package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * The search criteria the services echo with a video list.
 */
public class NLSCriteria implements Serializable {
}
