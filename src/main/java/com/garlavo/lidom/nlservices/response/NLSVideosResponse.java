/*
 * Read-only response for a video listing: paging details, the criteria the listing used, and the
 * list of programs. With no setters, each getter returns null unless the field was filled from
 * outside this class.
 */
package com.garlavo.lidom.nlservices.response;

import com.garlavo.lidom.nlservices.bean.NLSPaging;
import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSCriteria;
import com.garlavo.services.bean.NLSProgram;

import java.io.Serializable;
import java.util.List;

public class NLSVideosResponse extends BaseResponse implements Serializable {
    private NLSPaging paging;
    private NLSCriteria criteria;
    private List<NLSProgram> programs;

    public NLSPaging getPaging() {
        return paging;
    }

    public NLSCriteria getCriteria() {
        return criteria;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }
}
