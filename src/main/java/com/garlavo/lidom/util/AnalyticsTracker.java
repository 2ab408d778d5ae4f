/*
 * Builds tracking records for screen visits, login, registration, video clicks and purchase steps,
 * and hands them to the shared TrackingManager. Page starts, clicks and events all pass through
 * sendTrack, which builds an EventParams with category "PAGE" or "EVENT", the event label and the
 * event-type label. trackPageStop instead builds a PageParams with the STOP label. Each screen has
 * a start/stop pair that sends START and STOP for the same page name. Link state and subscription
 * are read from ApiManager at the moment of each call.
 */
package com.garlavo.lidom.util;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.event.EventParams;
import com.garlavo.android.tracking.core.model.event.PageParams;
import com.garlavo.android.tracking.core.model.media.GameParams;
import com.garlavo.android.tracking.core.model.media.ProgramParams;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;

/**
 * Static helpers that send page and event tracking. Every event carries userId when the device is
 * linked, plus hasSubscription and isIAP, and isIAP is always "false".
 */
public class AnalyticsTracker {

    public static void startSchedulePage() {
        trackPageStart(TrackingConstants.PageName.SCHEDULE, null);
    }

    public static void stopSchedulePage() {
        trackPageStop(TrackingConstants.PageName.SCHEDULE);
    }

    /**
     * Returns without tracking for a null game. Otherwise the game details go out as a PAGE CLICK
     * on the schedule page with no event label.
     */
    public static void trackGameClick(GameWrapper game) {
        if (null == game) {
            return;
        }
        GameParams params = new GameParams();
        // A dateTime of -1 sends an empty start date instead of calling getDateTimeString().
        params.setId(game.getId())
                .setHomeTeamName(game.getHomeTeamName())
                .setAwayTeamName(game.getAwayTeamName())
                .setGameStartDate(-1 == game.getDateTime() ? "" : game.getDateTimeString())
                .setGameStatus(game.getTrackingState())
                .setTeamGame(game.isGame())
                .setName(game.getName());
        // isGame and name are also put directly under these keys, next to the values given to the
        // setters.
        params.put("isGame", String.valueOf(game.isGame()));
        params.put("name", game.getName());

        trackPageWithData(TrackingConstants.PageName.SCHEDULE, null, TrackingConstants.EventType.CLICK,
                params);
    }

    public static void startVideosPage() {
        trackPageStart(TrackingConstants.PageName.VIDEOS, null);
    }

    public static void stopVideosPage() {
        trackPageStop(TrackingConstants.PageName.VIDEOS);
    }

    public static void startSignInPage() {
        trackPageStart(TrackingConstants.PageName.SIGN_IN, null);
    }

    public static void stopSignInPage() {
        trackPageStop(TrackingConstants.PageName.SIGN_IN);
    }

    public static void trackLoginSuccess() {
        trackEvent(TrackingConstants.PageName.SIGN_IN, TrackingConstants.TrackingEvent.LOGIN_SUCCESS,
                TrackingConstants.EventType.SUCCESS);
    }

    /**
     * errorMessage is put as given, null included. trackPurchaseError does differently and skips a
     * null message.
     */
    public static void trackLoginError(String errorMessage) {
        EventParams error = new EventParams();
        error.put("errorMessage", errorMessage);
        trackEventWithData(TrackingConstants.PageName.SIGN_IN, TrackingConstants.TrackingEvent.LOGIN_ERROR, TrackingConstants.EventType.ERROR, error);
    }

    public static void startForgotPasswordPage() {
        trackPageStart(TrackingConstants.PageName.FORGOT_PASSWORD, null);
    }

    public static void stopForgotPasswordPage() {
        trackPageStop(TrackingConstants.PageName.FORGOT_PASSWORD);
    }

    public static void startRegisterPage() {
        trackPageStart(TrackingConstants.PageName.REGISTER, null);
    }

    public static void stopRegisterPage() {
        trackPageStop(TrackingConstants.PageName.REGISTER);
    }

    public static void trackRegisterSuccess() {
        // Success and failure share the REGISTER event and differ only by event type, SUCCESS or
        // ERROR.
        trackEvent(TrackingConstants.PageName.REGISTER, TrackingConstants.TrackingEvent.REGISTER, TrackingConstants.EventType.SUCCESS);
    }

    public static void trackRegisterError(String errorMessage) {
        EventParams error = new EventParams();
        error.put("errorMessage", errorMessage);
        trackEventWithData(TrackingConstants.PageName.REGISTER, TrackingConstants.TrackingEvent.REGISTER, TrackingConstants.EventType.ERROR, error);
    }

    public static void startPurchasePage() {
        trackPageStart(TrackingConstants.PageName.PURCHASE, null);
    }

    public static void stopPurchasePage() {
        trackPageStop(TrackingConstants.PageName.PURCHASE);
    }

    /**
     * A null program is ignored. Otherwise the click is sent as a PAGE record on the videos page
     * with no event label.
     */
    public static void trackProgramClick(ProgramWrapper program) {
        if (program != null) {
            ProgramParams params = new ProgramParams();
            params.setId(program.getId())
                    .setName(program.getName())
                    .setReleaseDate(program.getReleaseDate());
            trackPageWithData(TrackingConstants.PageName.VIDEOS, null, TrackingConstants.EventType
                    .CLICK, params);
        }
    }

    /**
     * trackingEvent may be null, and every start*Page helper passes null. sendTrack then uses ""
     * as the event label.
     */
    public static void trackPageStart(TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent trackingEvent) {
        trackPage(pageName, trackingEvent, TrackingConstants.EventType.START);
    }

    /**
     * Passes no extra params, so sendTrack skips both the merge and the second setting of action,
     * category and type.
     */
    public static void trackPage(TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent trackingEvent, TrackingConstants.EventType eventType) {
        trackPageWithData(pageName, trackingEvent, eventType, null);
    }

    public static void trackPageWithData(TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent trackingEvent, TrackingConstants.EventType eventType, TrackingParams params) {
        sendTrack("PAGE", pageName, trackingEvent, eventType, params);
    }

    /**
     * Returns "true" or "false". getDeviceLinkResponse() is called only after isDeviceLinked() returns
     * true, because && short-circuits.
     */
    public static String getSubscriptionStatus() {
        return String.valueOf(ApiManager.getInstance().isDeviceLinked() && ApiManager.getInstance().getDeviceLinkResponse().isHasSubscription());
    }

    /**
     * A null pageName sends nothing. This path builds a PageParams with a null first argument and
     * the STOP label rather than an EventParams, and adds userId, hasSubscription and isIAP
     * itself.
     */
    public static void trackPageStop(TrackingConstants.PageName pageName) {
        if (pageName != null) {
            PageParams page = new PageParams(null, TrackingConstants.EventType.STOP.getLabel());
            page.put("pageName", pageName.getLabel());
            if (ApiManager.getInstance().isDeviceLinked()) {
                // getDeviceLinkResponse() is reached only when the device is linked, the same
                // guard sendTrack uses.
                page.put("userId", ApiManager.getInstance().getDeviceLinkResponse().getTrackUsername());
            }
            page.put("hasSubscription", getSubscriptionStatus());
            page.put("isIAP", "false");
            TrackingManager.getInstance().track(page);
        }
    }

    public static void trackEvent(TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent event, TrackingConstants.EventType eventType) {
        sendTrack("EVENT", pageName, event, eventType, null);
    }

    public static void trackEventWithData(TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent event, TrackingConstants.EventType eventType, TrackingParams params) {
        sendTrack("EVENT", pageName, event, eventType, params);
    }

    /**
     * Returns without tracking when eventType is null, while pageName, event and params may each
     * be null. For example, trackEvent(SIGN_IN, LOGIN_SUCCESS, SUCCESS) builds
     * EventParams("EVENT", the LOGIN_SUCCESS label, the SUCCESS label). It then adds pageName,
     * userId if the device is linked, hasSubscription and isIAP.
     */
    private static void sendTrack(String eventCategory, TrackingConstants.PageName pageName, TrackingConstants.TrackingEvent event, TrackingConstants.EventType eventType, TrackingParams params) {
        if (eventType != null) {
            // A null event becomes an empty label. This happens for every page start and click
            // record.
            EventParams eventParams = new EventParams(eventCategory, null == event ? "" : event.getLabel(), eventType
                    .getLabel());
            if (pageName != null) {
                eventParams.put("pageName", pageName.getLabel());
            }
            if (params != null) {
                // After params is merged, the three values given to the constructor are passed
                // again through setTrackAction, setTrackCategory and setTrackType. Keep that after putAll(params).
                eventParams.putAll(params);
                eventParams.setTrackAction(eventType.getLabel());
                eventParams.setTrackCategory(null == event ? "" : event.getLabel());
                eventParams.setTrackType(eventCategory);
            }
            // These keys are put after putAll, so they are the last writes for userId,
            // hasSubscription and isIAP on every record.
            if (ApiManager.getInstance().isDeviceLinked()) {
                eventParams.put("userId", ApiManager.getInstance().getDeviceLinkResponse().getTrackUsername());
            }
            eventParams.put("hasSubscription", getSubscriptionStatus());
            eventParams.put("isIAP", "false");
            TrackingManager.getInstance().track(eventParams);
        }
    }

    /**
     * The event is sent even when receipt or bundlePurchaseModels is null. In that case params is
     * empty, so only the common keys go out. Only this purchase method adds the order id.
     */
    public static void trackPurchaseConfirmation(Receipt receipt, LidomBundlePurchaseModels bundlePurchaseModels) {
        TrackingParams params = new EventParams();
        // Both objects must be non-null for any purchase field to be added. A model with a null
        // receipt sends none of its fields.
        if (null != receipt && null != bundlePurchaseModels) {
            params.put("purchaseSku", bundlePurchaseModels.getSku());
            params.put("purchaseName", bundlePurchaseModels.getName());
            params.put("isPPVPackage", bundlePurchaseModels.isPPV());
            // Price keys are left out when getPrice() is null, so that record carries only sku,
            // name and isPPVPackage.
            if (null != bundlePurchaseModels.getPrice()) {
                params.put("purchasePrice", bundlePurchaseModels.getPrice().getAmount());
                params.put("purchaseCurrency", bundlePurchaseModels.getPrice().getCurrency());
            }
            params.put("purchaseOrderId", receipt.getOrderId());
        }
        trackEventWithData(TrackingConstants.PageName.PURCHASE,
                TrackingConstants.TrackingEvent.PURCHASE_CONFIRMATION, TrackingConstants.EventType.START, params);
    }

    /**
     * Builds the same model fields as trackPurchaseBilling but sends the PURCHASE_SELECTION event.
     * A null model sends only the common keys.
     */
    public static void trackPurchaseSelection(LidomBundlePurchaseModels bundlePurchaseModels) {
        EventParams params = new EventParams();
        if (null != bundlePurchaseModels) {
            params.put("purchaseSku", bundlePurchaseModels.getSku());
            params.put("purchaseName", bundlePurchaseModels.getName());
            params.put("isPPVPackage", bundlePurchaseModels.isPPV());
            if (null != bundlePurchaseModels.getPrice()) {
                params.put("purchasePrice", bundlePurchaseModels.getPrice().getAmount());
                params.put("purchaseCurrency", bundlePurchaseModels.getPrice().getCurrency());
            }
        }
        trackEventWithData(TrackingConstants.PageName.PURCHASE, TrackingConstants.TrackingEvent
                .PURCHASE_SELECTION, TrackingConstants.EventType.START, params);
    }

    /**
     * Identical to trackPurchaseSelection apart from the PURCHASE_BILLING event. Both use event
     * type START.
     */
    public static void trackPurchaseBilling(LidomBundlePurchaseModels bundlePurchaseModels) {
        EventParams params = new EventParams();
        if (null != bundlePurchaseModels) {
            params.put("purchaseSku", bundlePurchaseModels.getSku());
            params.put("purchaseName", bundlePurchaseModels.getName());
            params.put("isPPVPackage", bundlePurchaseModels.isPPV());
            if (null != bundlePurchaseModels.getPrice()) {
                params.put("purchasePrice", bundlePurchaseModels.getPrice().getAmount());
                params.put("purchaseCurrency", bundlePurchaseModels.getPrice().getCurrency());
            }
        }
        trackEventWithData(TrackingConstants.PageName.PURCHASE,
                TrackingConstants.TrackingEvent.PURCHASE_BILLING, TrackingConstants.EventType.START, params);
    }


    /**
     * A null message leaves params empty, but the event is still sent. Its type is START, not the
     * ERROR type the login and register error methods use.
     */
    public static void trackPurchaseError(String errorMessage) {
        EventParams params = new EventParams();
        if (null != errorMessage) {
            params.put("errorMessage", errorMessage);
        }
        trackEventWithData(TrackingConstants.PageName.PURCHASE,
                TrackingConstants.TrackingEvent.PURCHASE_ERROR, TrackingConstants.EventType.START, params);
    }


}
