/*
 * Holds read-only paging values for a result list. getPageCount returns totalPages and
 * getRecordCount returns count, so those two getter names differ from the field names.
 */
package com.garlavo.lidom.nlservices.bean;

import java.io.Serializable;

public class NLSPaging implements Serializable {

    private int totalPages;

    private int pageSize;

    private int count;

    private int pageNumber;

    @SuppressWarnings("WeakerAccess")
    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return totalPages;
    }

    @SuppressWarnings("WeakerAccess")
    public int getRecordCount() {
        return count;
    }

    @SuppressWarnings("WeakerAccess")
    public int getPageSize() {
        return pageSize;
    }

}
