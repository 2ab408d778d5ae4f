// Google Analytics mapping script: a page start becomes a screen view, an event a GA event
// (category, action, label, value). A result with errorCode EVENTUNDEFINED is not sent.

exports.settings = {
    VOD_MILESTONES: "25,50,75,95",
    OVER_SEEK_MILESTONE: "false",
    LIVE_DURATION: "300",
    VOD_DURATION: "300",
    TIME_INTERVAL: "10"
};

function undefinedEvent(message) {
    return { errorCode: "EVENTUNDEFINED", errorMsg: message };
}

function text(value) {
    return value === null || value === undefined ? "" : String(value);
}

exports.track = function (e) {
    if (e._trackType === "PAGE") {
        if (e._trackAction === "START" && e.pageName) {
            return { screenName: String(e.pageName) };
        }
        return undefinedEvent("only a page start is a screen view");
    }
    if (e._trackType === "EVENT") {
        return {
            category: e.pageName ? String(e.pageName) : "App",
            action: text(e._trackCategory),
            label: text(e._trackAction),
            value: "0"
        };
    }
    return undefinedEvent("unknown track type " + e._trackType);
};

exports.trackMedia = function (e) {
    if (!e._mediaAction) {
        return undefinedEvent("no media action");
    }
    return {
        category: "Video",
        action: String(e._mediaAction),
        label: text(e.name || e.id),
        value: text(e._pctValue || e._heartbeatValue || 0)
    };
};
