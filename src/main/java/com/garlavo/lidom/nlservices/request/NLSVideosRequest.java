/*
 * Describes a paged search at "/service/search" whose reply maps to NLSVideosResponse. Page size,
 * page number and an optional category id are fixed at construction and turned into the query
 * parameters ps, pn, cid and format by getDefaultParams.
 */
package com.garlavo.lidom.nlservices.request;

import android.text.TextUtils;

import com.garlavo.lidom.nlservices.response.NLSVideosResponse;
import com.garlavo.services.NLSRequest;

import java.util.HashMap;
import java.util.Map;

public class NLSVideosRequest extends NLSRequest<NLSVideosResponse> {

    private int pageSize;

    private int pageNum;

    private String categoryId;

    public NLSVideosRequest(int pageSize, int pageNum, String categoryId) {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.categoryId = categoryId;
    }

    @SuppressWarnings("WeakerAccess")
    public int getPageSize() {
        return pageSize;
    }

    @SuppressWarnings("WeakerAccess")
    public int getPageNum() {
        return pageNum;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Both numbers are always sent, even 0 or negative. For example, pageSize 20 and pageNum 2
        // give ps=20 and pn=2, and nothing here limits their range.
        params.put("ps", String.valueOf(pageSize));
        params.put("pn", String.valueOf(pageNum));
        // cid is left out when categoryId is null or empty, so the search then runs over no single
        // category.
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("cid", categoryId);
        }
        // format=json is added on every call, after the paging and category keys.
        params.put("format", "json");
        return params;
    }

    @Override
    public String getMethodName() {
        return "/service/search";
    }

    @Override
    public Class<NLSVideosResponse> getResponseClass() {
        return NLSVideosResponse.class;
    }
}
