package com.garlavo.services;

/**
 * Any answer of the services; NLSResponse is the one kind there is.
 */
public interface ServiceResponse {
}
