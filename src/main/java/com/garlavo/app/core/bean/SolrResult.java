/*
 * Holds a Serializable response header. Two nested subclasses each add one typed response field,
 * either a program response or a category response, and are marked CommonParser.Parsable. No field
 * has a setter, so the shown code only reads them through getters.
 */
package com.garlavo.app.core.bean;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class SolrResult implements Serializable {

    private static final long serialVersionUID = 630908732036068444L;

    private SolrResponseHeader responseHeader;

    public SolrResponseHeader getResponseHeader() {
        return this.responseHeader;
    }

    /**
     * Declares its own serialVersionUID, separate from the parent's, so each subclass keeps a
     * fixed serialized form.
     */
    public static class SolrProgramResult extends SolrResult implements CommonParser.Parsable {

        private static final long serialVersionUID = -3743386089597878387L;

        private SolrResponse.SolrProgramResponse response;

        public SolrResponse.SolrProgramResponse getResponse() {
            return response;
        }

    }

    public static class SolrCategoryResult extends SolrResult implements CommonParser.Parsable {

        private static final long serialVersionUID = -2316052708751916891L;

        private SolrResponse.SolrCategoryResponse response;

        public SolrResponse.SolrCategoryResponse getResponse() {
            return response;
        }

    }

}
