/*
 * Has no fields, so Gson drops every key of its JSON object.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSSport implements Serializable {
}
