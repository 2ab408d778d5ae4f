package com.garlavo.services;

/**
 * Any call to the services; NLSRequest is the one kind there is.
 */
public interface ServiceRequest {
}
