/*
 * Media params for an on-demand program. The type "PROGRAM" and the status "VOD" are set at
 * construction, and the setters add id, name, begin time and release date keys.
 */
package com.garlavo.android.tracking.core.model.media;

public class ProgramParams extends MediaParams {

    public ProgramParams() {
        super("PROGRAM");
        setMediaStatus("VOD");
    }

    public ProgramParams setId(String id) {
        put("id", id);
        return this;
    }

    public ProgramParams setName(String name) {
        put("name", name);
        return this;
    }

    public ProgramParams setBeginDateTime(String beginDateTime) {
        put("beginDateTime", beginDateTime);
        return this;
    }

    public ProgramParams setReleaseDate(String releaseDate) {
        put("releaseDate", releaseDate);
        return this;
    }
}
