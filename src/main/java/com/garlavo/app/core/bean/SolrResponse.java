/*
 * A Serializable base for search-result bodies, with empty program and category subtypes that each
 * fix their own serialVersionUID.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * Typed bodies of a search result.
 */
public class SolrResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class SolrProgramResponse extends SolrResponse {

        private static final long serialVersionUID = 1L;

    }

    public static class SolrCategoryResponse extends SolrResponse {

        private static final long serialVersionUID = 1L;

    }

}
