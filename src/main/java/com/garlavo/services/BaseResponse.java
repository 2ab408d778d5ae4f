package com.garlavo.services;

/**
 * Parent of the answers that carry data rather than a result code alone.
 */
public class BaseResponse extends NLSResponse {
}
