package com.garlavo.services.request;

/**
 * The session check under the name the app's own SessionCheckRequest can import.
 */
public class NLSSessionCheckRequest extends SessionCheckRequest {
}
