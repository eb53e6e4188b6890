/*
 * Receives IMA's client-side ad callbacks, tracks with one flag whether an ad break is open, and
 * forwards each mapped event to the DorisPlayerOutput set through setAdHandler. Events that arrive
 * before a handler is set are dropped, but the break flag still changes.
 */
package com.alletec.doris.ext.imacsai;

import androidx.annotation.Nullable;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.entity.DorisAdEvent;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Turns IMA's client-side ad events and errors into {@link DorisAdEvent}s of type IMA_CSAI for the ad handler. The
 * first ad to start opens an ad break; all ads completed, or an error, closes it.
 */
public class ExoDorisImaCsaiListener implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private DorisPlayerOutput adHandler;
    private boolean inAdBreak;

    public void setAdHandler(DorisPlayerOutput adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // This is null for events without an ad, and the forwarded event then has a null ad id.
        String adId = adEvent.getAd() == null ? null : adEvent.getAd().getAdId();
        switch (adEvent.getType()) {
            case STARTED:
                // Only the first STARTED opens the break; e.g. three ads give one AD_BREAK_STARTED
                // and three AD_STARTED.
                if (!inAdBreak) {
                    inAdBreak = true;
                    send(DorisAdEvent.Event.AD_BREAK_STARTED, adId);
                }
                send(DorisAdEvent.Event.AD_STARTED, adId);
                break;
            case COMPLETED:
                send(DorisAdEvent.Event.AD_COMPLETED, adId);
                break;
            case ALL_ADS_COMPLETED:
                endAdBreak();
                break;
            default:
                // Other IMA event types, such as pauses or progress, are not forwarded.
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        send(DorisAdEvent.Event.AD_ERROR, null);
        endAdBreak();
    }

    /**
     * Forgets the ad break in progress, without reporting its end.
     */
    public void reset() {
        inAdBreak = false;
    }

    private void endAdBreak() {
        // Stops a second AD_BREAK_ENDED: an error followed by ALL_ADS_COMPLETED ends the break
        // only once.
        if (inAdBreak) {
            inAdBreak = false;
            send(DorisAdEvent.Event.AD_BREAK_ENDED, null);
        }
    }

    private void send(DorisAdEvent.Event event, @Nullable String adId) {
        if (adHandler != null) {
            adHandler.onAdEvent(DorisAdEvent.of(event, DorisAdEvent.AdType.IMA_CSAI, adId));
        }
    }
}
