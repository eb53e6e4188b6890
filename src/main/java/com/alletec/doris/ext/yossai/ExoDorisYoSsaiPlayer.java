/*
 * Plays sources that carry Yospace SSAI properties by first creating a Yospace session, in the
 * mode named by the source's video type. The session's playback URL is then loaded into the base
 * ExoDoris player, while sources with no matching mode play directly. The class sets itself as the
 * base player's listener. It forwards each event to an outer output and, on position changes,
 * updates the ad observer, ad markers and YoTimeManager. YoTimeManager is shared with the adapter
 * and observer and maps seekbar and timeline positions to stream positions that include inserted
 * ads. A request counter makes session callbacks from an older load, or from after release, do
 * nothing useful. An overlay added to the ad view group handles learn-more and skip clicks and
 * hides in picture-in-picture.
 */
package com.alletec.doris.ext.yossai;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.endeavor.TimelineAdjuster;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.alletec.doris.DorisPlayerOutput;
import com.alletec.doris.ExoDoris;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.DorisAdEvent;
import com.alletec.doris.entity.DorisPlayerEvent;
import com.alletec.doris.entity.Source;
import com.alletec.doris.entity.SourceBuilder;
import com.alletec.doris.entity.YoSsaiProperties;
import com.alletec.doris.ext.yossai.internal.YoTimeManager;
import com.alletec.doris.pip.PictureInPictureController;
import com.alletec.doris.plugin.Plugin;
import com.yospace.admanagement.Advert;
import com.yospace.admanagement.EventListener;
import com.yospace.admanagement.LinearCreative;
import com.yospace.admanagement.Session;
import com.yospace.admanagement.SessionDVRLive;
import com.yospace.admanagement.SessionFactory;
import com.yospace.admanagement.SessionLive;
import com.yospace.admanagement.SessionVOD;

import java.util.List;

import okhttp3.Interceptor;

public class ExoDorisYoSsaiPlayer extends ExoDoris implements DorisPlayerOutput, PictureInPictureController.EventListener {

    private static final String TAG = ExoDorisYoSsaiPlayer.class.getSimpleName();

    /**
     * Added to the ad view group at construction. It also posts work to the UI thread.
     */
    private final YoSsaiAdOverlayView adOverlayView;
    private final YoSsaiAdLabels adLabels;
    private final YoSsaiEventObserver yoObserver;
    private final YoTimeManager yoTimeManager;
    private final PictureInPictureController pipController;

    /**
     * Stored by onLoadSource so the source can be loaded once the session answers.
     */
    private Source source;
    private boolean resetPosition;
    private Session yoSession;
    /**
     * NONE when the source has no Yo properties or its video type matches no mode. In that case
     * load plays the source directly.
     */
    private Session.PlaybackMode playbackMode;
    // Counts loads and releases, so a session that answers an older request can be told apart.
    private int sessionRequest;

    /**
     * The outer listener. setDorisListener stores DUMMY_PLAYER_OUTPUT in place of null.
     */
    private DorisPlayerOutput output;

    /**
     * Replaced on each initialiseYospace call. The old adapter is removed from the player first,
     * so only one adapter listens.
     */
    private YoSsaiPlayerAdapter yoAdapter;

    public ExoDorisYoSsaiPlayer(Context context,
                                boolean playWhenReady,
                                String userAgent,
                                int loadBufferMs,
                                long httpTimeoutMs,
                                long forwardIncrementMs,
                                long rewindIncrementMs,
                                boolean enableManifestScte35,
                                PlaybackQuality playbackQuality,
                                List<Plugin> plugins,
                                SurfaceView surfaceView,
                                DefaultTrackSelector.Parameters trackSelectorParameters,
                                RenderersFactory renderersFactory,
                                Clock clock,
                                Interceptor networkInterceptor,
                                AdViewProvider adViewProvider,
                                YoSsaiAdLabels adLabels) {
        super(context, playWhenReady, userAgent, loadBufferMs, httpTimeoutMs, forwardIncrementMs,
                rewindIncrementMs, enableManifestScte35, playbackQuality, plugins, surfaceView,
                trackSelectorParameters, renderersFactory, clock, networkInterceptor);

        // Must be assigned before addAdOverlay, which reads adLabels to build the view.
        this.adLabels = adLabels;
        this.adOverlayView = addAdOverlay(adViewProvider.getAdViewGroup());
        // Created before the observer, which takes it as an argument.
        this.yoTimeManager = new YoTimeManager(this);
        this.yoObserver = new YoSsaiEventObserver(adHandler, adOverlayView, yoTimeManager);

        this.pipController = PictureInPictureController.getInstance();
        this.pipController.addEventListener(this);

        // Calls the base setter because this class overrides setDorisListener to store the outer
        // output. As a result, base events reach onPlayerEvent here first.
        super.setDorisListener(this);
    }

    public YoSsaiEventObserver getYoObserver() {
        return yoObserver;
    }

    public void dispatchPlayerEvent(TimelineAdjuster timelineAdjuster) {
        // The adjuster is installed before listeners are notified, so positions they read already
        // use the new mapping.
        timelineConverter.setTimelineAdjuster(timelineAdjuster);
        final DorisPlayerEvent playerEvent = DorisPlayerEvent.of(DorisPlayerEvent.Event.TIMELINE_ADJUSTER_CHANGED);
        playerEvent.details.timelineAdjuster = timelineAdjuster;

        // On the main thread the output is called at once; from other threads the call is posted
        // through the overlay view.
        if (ExoDorisYoSsaiUtil.isInMainLooper()) {
            output.onPlayerEvent(playerEvent);
        } else {
            adOverlayView.post(() -> output.onPlayerEvent(playerEvent));
        }
    }

    @Override
    public void load(Source source, boolean resetPosition) {
        // onLoadSource bumps sessionRequest, which orphans any session still pending from an
        // earlier load.
        onLoadSource(source, resetPosition);

        // e.g. video type LIVE selects Session.PlaybackMode.LIVE, and the player only loads after
        // session creation.
        if (playbackMode != Session.PlaybackMode.NONE) {
            initialiseYospace();
        } else {
            super.load(source, resetPosition);
        }
    }

    @Override
    public void setDorisListener(DorisPlayerOutput output) {
        this.output = output == null ? DUMMY_PLAYER_OUTPUT : output;
    }

    @Override
    public void play() {
        super.play();
        // The time manager is told after the base player has resumed.
        yoTimeManager.onPlayerResumed();
    }

    @Override
    public void pause() {
        super.pause();
        yoTimeManager.onPlayerPaused();
    }

    @Override
    public void seekTo(long positionMs) {
        // Three mappings run in turn: seekbar position to Yo time, Yo time through onPlayerSeekTo,
        // then the result of that call to a stream position. The result of onPlayerSeekTo, not the
        // requested time, becomes the seek target.
        long yoPlaybackMs = yoTimeManager.scaleSeekbarToYoTimeMs(positionMs);
        long yoSeekMs = yoTimeManager.onPlayerSeekTo(C.TIME_UNSET, yoPlaybackMs);
        long playerSeekMs = yoTimeManager.getSeekPositionMs(yoSeekMs);

        getExoPlayer().seekTo(getExoPlayer().getCurrentMediaItemIndex(), playerSeekMs);

        // Reports the final target with snap false, unlike the skip button, which may report a
        // snap seek.
        yoTimeManager.onPlayerDidSeek(false, yoSeekMs);
    }

    @Override
    public void setResumePosition(long positionMs) {
        // Outside dynamic update mode the resume position goes through the same Yo mapping as
        // seekTo. Otherwise it is passed on unchanged.
        if (!yoTimeManager.isDynamicUpdate()) {
            long yoPlaybackMs = yoTimeManager.scaleTimelineToYoTimeMs(positionMs);
            long yoSeekMs = yoTimeManager.onPlayerSeekTo(-1L, yoPlaybackMs);
            positionMs = yoTimeManager.getSeekPositionMs(yoSeekMs);

            // Tells the observer whether the resume target is at the end of playback.
            yoObserver.setIsSeekToEnd(yoTimeManager.isPlaybackEndMs(yoSeekMs));
        }
        super.setResumePosition(positionMs);
    }

    @Override
    public void release() {
        yoTimeManager.release();
        pipController.removeEventListener(this);
        // Bumping the counter before teardown also stops an initialisePlayer that was posted but
        // has not yet run.
        sessionRequest++;
        releaseYospace();
        super.release();
    }

    // Implements DorisPlayerOutput

    @Override
    public void onPlayerEvent(DorisPlayerEvent event) {
        // Every event is forwarded first. The Yo bookkeeping below only runs for position changes.
        output.onPlayerEvent(event);
        if (event.event == DorisPlayerEvent.Event.POSITION_CHANGED) {
            yoObserver.onPlayheadUpdate();
            DorisAdEvent.AdMarkers adMarkers = yoTimeManager.getCurrentAdMarkers();
            // When no markers are available, the extra ad markers are left as they were.
            if (adMarkers != null) {
                adHandler.setExtraAdGroupMarkers(yoTimeManager.getSessionId(), DorisAdEvent.AdType.YO_SSAI, adMarkers.adGroupTimesMs, adMarkers.playedAdGroups);
            }
            // In dynamic update mode the position is not fed to the time manager here.
            if (!yoTimeManager.isDynamicUpdate()) {
                yoTimeManager.onPositionChanged(event.details.currentPosition);
            }
        }
    }

    @Override
    public void onAdEvent(DorisAdEvent event) {
        output.onAdEvent(event);
    }

    // Implements PictureInPictureController EventListener

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPicture) {
        // Entering picture-in-picture always hides the overlay. Leaving it shows the overlay only
        // if still enabled, so an overlay disabled by a skip stays hidden.
        if (inPictureInPicture) {
            adOverlayView.hide();
        } else if (adOverlayView.isOverlayEnabled()) {
            adOverlayView.show();
        }
    }

    /**
     * Adds the overlay to the ad view group with all four edges constrained to the group's id, so
     * it fills the group. It also wires the learn-more and skip buttons.
     */
    private YoSsaiAdOverlayView addAdOverlay(ViewGroup adViewGroup) {
        YoSsaiAdOverlayView view = new YoSsaiAdOverlayView(adViewGroup, adLabels);
        view.setId(R.id.doris_yossai_ad_overlay);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.startToStart = adViewGroup.getId();
        params.endToEnd = adViewGroup.getId();
        params.topToTop = adViewGroup.getId();
        params.bottomToBottom = adViewGroup.getId();
        adViewGroup.addView(view, params);

        view.setLearnMoreClickListener(v -> {
            // Any link in this chain may be null. The click does nothing unless a current advert
            // has a linear creative with a click-through URL.
            Advert advert = yoSession == null ? null : yoSession.getCurrentAdvert();
            LinearCreative creative = advert == null ? null : advert.getLinearCreative();
            String clickUrl = creative == null ? null : creative.getClickThroughUrl();
            if (clickUrl != null) {
                // The SDK is told of the click-through before AD_CLICKED is dispatched and the URL
                // is opened.
                creative.onClickThrough();
                final DorisAdEvent event = yoObserver.dispatchAdEvent(DorisAdEvent.Event.AD_CLICKED, null);
                Log.d(TAG, "Advert clicked, " + event.details.adId);
                view.openClickThroughUrl(clickUrl);
            }
        });

        view.setSkipClickListener(v -> {
            long currentPositionMs = yoTimeManager.getCurrentPositionMs();
            // Checks the fragment at the ad's end time: if it is not an ad, this skip ends the
            // whole break.
            YoTimeManager.YoTimeFragment adFragment = yoTimeManager.getCurrentFragment(currentPositionMs);
            boolean endingAdBreak = !yoTimeManager.getCurrentFragment(adFragment.endTimeMs).isAd;
            // A snap seek target is used only when the break ends. e.g. ad fragment 60000 to 75000
            // followed by content and a pending snap at 90000 seeks to 90000; with no pending snap
            // (C.TIME_UNSET) it seeks to 75000.
            long pendingSeekMs = endingAdBreak ? yoTimeManager.getPendingSnapSeekMs() : C.TIME_UNSET;
            boolean snapSeekSupported = pendingSeekMs != C.TIME_UNSET;
            long seekOffsetMs = !snapSeekSupported ? adFragment.endTimeMs : pendingSeekMs;
            // When the break ends, it is marked inactive and the overlay disabled, so leaving
            // picture-in-picture will not show it again.
            if (endingAdBreak) {
                yoObserver.inactiveCurrentBreak(yoSession);
                view.setOverlayEnabled(false);
                view.hide();
            }
            // The Yo-time offset is mapped back to a stream position before the player seeks.
            getExoPlayer().seekTo(yoTimeManager.getSeekPositionMs(seekOffsetMs));
            final DorisAdEvent event = yoObserver.dispatchAdEvent(DorisAdEvent.Event.AD_SKIPPED, null);
            Log.d(TAG, String.format("Advert skipped, %s, playhead %.3f, %s, ad [%.3f, %.3f], seekTo %.3f",
                    event.details.adId,
                    ExoDorisYoSsaiUtil.msToS(currentPositionMs),
                    yoTimeManager.getTimelineString(),
                    ExoDorisYoSsaiUtil.msToS(adFragment.startTimeMs),
                    ExoDorisYoSsaiUtil.msToS(adFragment.endTimeMs),
                    ExoDorisYoSsaiUtil.msToS(seekOffsetMs)));
            // Tells the time manager whether the target came from a snap seek.
            yoTimeManager.onPlayerDidSeek(snapSeekSupported, seekOffsetMs);
        });
        return view;
    }

    /**
     * Yo Call Flow:
     * <p>
     * (1) Collects all the information required to initialise Yospace session.
     * (2) Creates the Yospace session instance based on the Yospace session settings.
     * (3) Starts the Yospace session creation.
     * (4) Waits for the Yospace session to get initialised and then starts the video player.
     */
    private void onLoadSource(Source source, boolean resetPosition) {
        this.source = source;
        this.resetPosition = resetPosition;
        // The mode resets to NONE on every load, so a mode from the previous source cannot carry
        // over.
        this.playbackMode = Session.PlaybackMode.NONE;
        this.sessionRequest++;

        if (source.getYoSsaiProperties() == null) {
            return;
        }
        YoSsaiProperties.YoVideoType type = source.getYoSsaiProperties().getYoVideoType();
        // A missing type matches no mode name, so the mode stays NONE.
        String typeStr = type == null ? "" : type.name();
        // Enum names are matched case-insensitively, e.g. type DVRLIVE selects
        // PlaybackMode.DVRLIVE.
        for (Session.PlaybackMode mode : Session.PlaybackMode.values()) {
            if (mode.name().equalsIgnoreCase(typeStr)) {
                this.playbackMode = mode;
                break;
            }
        }
    }

    private void initialisePlayer(String url, YoSsaiPlayerAdapter adapter) {
        Log.i(TAG, "Initialise Video Player, playback url: " + url);
        getExoPlayer().addListener(adapter);
        // The source is copied with its Yo properties removed and its URL replaced, so the base
        // load sees a plain source and does not start a new session.
        super.load(new SourceBuilder(source).setYoSsaiProperties(null).setUrl(url).build(), resetPosition);
    }

    private void initialiseYospace() {
        // Proxied start applies only to non-VOD modes that have the flag set.
        boolean playbackUrlProxied =
                playbackMode != Session.PlaybackMode.VOD &&
                        source.getYoSsaiProperties() != null &&
                        source.getYoSsaiProperties().isUseProxiedInitialisation();

        // The time manager is configured for the content type and mode before any session exists.
        yoTimeManager.setup(source.getContentType(), playbackMode);
        // Any earlier session is shut down before a new one is requested.
        releaseYospace();
        if (yoAdapter != null) {
            getExoPlayer().removeListener(yoAdapter);
        }
        yoAdapter = playbackMode == Session.PlaybackMode.LIVE ?
                new YoSsaiPlayerAdapterLive(yoTimeManager) :
                new YoSsaiPlayerAdapter(true, yoTimeManager);
        getExoPlayer().addListener(yoAdapter);

        // Enable SDK debug flags
        Session.SessionProperties.setDebugFlags(11);

        Session.SessionProperties sessionPropertiesToUse = new Session.SessionProperties();
        sessionPropertiesToUse.setUserAgent(userAgent);

        // Captures the counter for this request so the callback can compare it with the current
        // value.
        final int request = sessionRequest;
        EventListener<Session> listener = e -> {
            // A session that arrives after a release or a newer load is shut down, not kept.
            if (request != sessionRequest) {
                e.getPayload().shutdown();
                return;
            }
            yoSession = e.getPayload();
            switch (yoSession.getSessionState()) {
                case INITIALISED:
                    Log.i(TAG, "Yospace analytics session initialised, " + playbackMode + ", "
                            + ExoDorisYoSsaiUtil.toString(source.getContentType()));
                    yoAdapter.setupAdapter(yoSession);
                    yoObserver.setupObserver(yoSession);
                    yoSession.addAnalyticObserver(yoObserver);
                    // In the non-proxied case the player loads only after INITIALISED. On
                    // NO_ANALYTICS or failure nothing is loaded.
                    if (!playbackUrlProxied) {
                        // Posting runs initialisePlayer on the UI thread, unless a release or a
                        // newer load came first.
                        adOverlayView.post(() -> {
                            if (request == sessionRequest) {
                                initialisePlayer(yoSession.getPlaybackUrl(), yoAdapter);
                            }
                        });
                    }
                    break;
                case NO_ANALYTICS:
                    Log.i(TAG, "No analytics session created, result code: " + yoSession.getResultCode());
                    break;
                default:
                    Log.e(TAG, "Failed to initialise analytics session, result code: " + yoSession.getResultCode());
                    break;
            }
        };
        // Proxied: SessionFactory.create returns the URL at once and the player starts straight
        // away. The session callback arrives later and only sets up the adapter and observer.
        if (playbackUrlProxied) {
            String playbackUrl = SessionFactory.create(source.getUrl(), playbackMode, sessionPropertiesToUse, listener);
            initialisePlayer(playbackUrl, yoAdapter);
        } else if (playbackMode == Session.PlaybackMode.VOD) {
            SessionVOD.create(source.getUrl(), sessionPropertiesToUse, listener);
        } else if (playbackMode == Session.PlaybackMode.DVRLIVE) {
            SessionDVRLive.create(source.getUrl(), sessionPropertiesToUse, listener);
        } else {
            SessionLive.create(source.getUrl(), sessionPropertiesToUse, listener);
        }
    }

    private void releaseYospace() {
        // The observer is detached first. If there is no session, nothing else happens.
        yoObserver.setupObserver(null);
        if (yoSession != null) {
            yoSession.shutdown();
            yoSession = null;
        }
    }
}
