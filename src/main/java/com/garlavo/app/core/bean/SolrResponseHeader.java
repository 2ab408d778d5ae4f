package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * Header of a search result.
 */
public class SolrResponseHeader implements Serializable {

    private static final long serialVersionUID = 1L;

}
