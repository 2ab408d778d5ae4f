// QoS mapping script: turns tracking params into the fields of a QoS hit (see track and trackMedia).
// A result with errorCode EVENTUNDEFINED is not sent.

exports.settings = {
    VOD_MILESTONES: "25,50,75,95",
    OVER_SEEK_MILESTONE: "false",
    LIVE_DURATION: "60",
    VOD_DURATION: "60",
    TIME_INTERVAL: "10"
};

// Library params (leading "_") and the hit field each one becomes.
var FIELDS = {
    _sessionID: "sessionId",
    _clientID: "clientId",
    _appId: "appId",
    _appKey: "productId",
    _networkType: "networkType",
    _os: "os",
    _deviceType: "deviceModel",
    _carrierName: "carrier",
    _appName: "appName",
    _libVersion: "libVersion",
    _trackCategory: "category",
    _trackAction: "action",
    _pageViewDuration: "viewDuration",
    _msgID: "msgId",
    _mediaType: "mediaType",
    _mediaStatus: "mediaStatus",
    _streamURL: "streamUrl",
    _position: "position",
    _duration: "duration",
    _bitrate: "bitrate",
    _screenMode: "screenMode",
    _heartbeatValue: "heartbeat",
    _pctValue: "pct",
    _bufferCount: "bufferCount",
    _bufferTime: "bufferTime"
};

function undefinedEvent(message) {
    return { errorCode: "EVENTUNDEFINED", errorMsg: message };
}

// Copies every app field as it is and every known library field under its hit name.
function convert(e, type) {
    var hit = { type: type };
    for (var key in e) {
        var value = e[key];
        if (value === null || value === undefined) {
            continue;
        }
        if (key.charAt(0) !== "_") {
            hit[key] = String(value);
        } else if (FIELDS[key]) {
            hit[FIELDS[key]] = String(value);
        }
    }
    return hit;
}

// App, page, event and video start hits.
exports.track = function (e) {
    var type = e._trackType;
    if (type !== "APP" && type !== "PAGE" && type !== "EVENT" && type !== "VIDEO") {
        return undefinedEvent("unknown track type " + type);
    }
    return convert(e, type);
};

// Media hits: the action is the player event.
exports.trackMedia = function (e) {
    if (!e._mediaAction) {
        return undefinedEvent("no media action");
    }
    var hit = convert(e, "MEDIA");
    hit.action = String(e._mediaAction);
    return hit;
};
