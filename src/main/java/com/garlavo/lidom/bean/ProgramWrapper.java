/*
 * Adapts an NLSProgram for display and playback. The constructor precomputes small and large image
 * URLs through ImageManager and a runtime string; other getters delegate to the program. Access
 * depends only on whether a purchase type id is set. Playback always requests a VIDEO PPT, with no
 * state check.
 */
package com.garlavo.lidom.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.engine.application.manager.AppHolder.DateHelper;
import com.garlavo.lidom.application.managers.ImageManager;
import com.garlavo.lidom.util.TimeUtils;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.request.PPTRequest;

public class ProgramWrapper implements BaseMediaWrapper {

    public static final String RELEASE_DATE_ORIGIN_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String RELEASE_DATE_DISPLAY_FORMAT = "dd MMM yyyy";

    private NLSProgram mNLSProgram;
    private String smallImageUrl;
    private String middleImageUrl;
    private String runtime;

    /**
     * Image URLs and runtime are computed only when the program and its id are non-null. Otherwise
     * they stay null, and an empty NLSProgram stands in so delegating getters do not fail.
     */
    public ProgramWrapper(NLSProgram program) {
        mNLSProgram = program;
        if (program != null && program.getId() != null) {
            smallImageUrl = ImageManager.getInstance()
                    .getSmallImageUrl(program.getImage());
            middleImageUrl = ImageManager.getInstance()
                    .getBigImageUrl(program.getImage());
            String runtimeHours = mNLSProgram.getRuntimeHours();
            // A runtimeHours value of "0:00" counts as missing, so the raw runtime is parsed and
            // reformatted through TimeUtils instead.
            if (!TextUtils.isEmpty(runtimeHours) && !"0:00".equals(runtimeHours)) {
                runtime = runtimeHours;
            } else {
                runtime = getFixedRuntime(mNLSProgram.getRuntime());
            }
        }
        if (mNLSProgram == null) {
            mNLSProgram = new NLSProgram();
        }
    }

    public String getId() {
        return mNLSProgram.getId();
    }

    public String getName() {
        return mNLSProgram.getName();
    }

    public String getSeoName(){
        return mNLSProgram.getSeoName();
    }

    public String getBeginDateTime(){
        return mNLSProgram.getBeginDateTime();
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getMiddleImageUrl() {
        return middleImageUrl;
    }

    public String getDisplayReleaseDate() {
        return DateHelper.formatDate(getReleaseDate(), RELEASE_DATE_ORIGIN_FORMAT,
                RELEASE_DATE_DISPLAY_FORMAT);
    }

    public String getReleaseDate() {
        return mNLSProgram.getReleaseDate();
    }

    public String getRuntime() {
        return runtime;
    }

    /**
     * An empty runtime gives "". Otherwise the trimmed text is parsed to a duration and formatted
     * back.
     */
    private String getFixedRuntime(String runtime) {
        if (TextUtils.isEmpty(runtime)) {
            return "";
        }
        return TimeUtils.formatDuration(TimeUtils.parseDuration(runtime.trim()));
    }

    public boolean isNoAccess() {
        return mNLSProgram.isNoAccess();
    }

    @Override
    public AccessType getAccessType() {
        // Returns FREE when there is no purchase type id and PACKAGE otherwise. Programs never
        // report LOGIN.
        return TextUtils.isEmpty(mNLSProgram.getPurchaseTypeId()) ? AccessType.FREE : AccessType.PACKAGE;
    }

    @Override
    public PPTRequest generatePPT(Context context) {
        // Unlike GameWrapper, this never returns null.
        return new PPTRequest(context.getApplicationContext(), PPTRequest.MediaType.VIDEO, mNLSProgram.getId());
    }
}
