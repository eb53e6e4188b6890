/*
 * Turns React Native prop maps that describe a video into the player's configuration objects.
 * parseVideoData is the main entry: it reads the "source" and "config" sub-maps, hands each part
 * to a helper parser, and passes the results into a SourceProperties.Builder. The other public
 * parsers, such as parseRealmConfig, parseOverlayConfig and parsePlaybackQuality, can also be
 * called on their own. All methods are static and keep no state between calls, so the order of
 * calls does not matter.
 */
package com.telrorix.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.endeavor.LimitedSeekRange;

import com.telrorix.shield.drm.entity.ActionToken;
import com.telrorix.util.ReadableMapUtils;
import com.telrorix.video.dorisui.overlay.config.OverlayConfig;
import com.telrorix.video.dorisui.realm.RealmConfig;
import com.alletec.doris.custom.ui.SourceProperties;
import com.alletec.doris.custom.ui.entity.annotation.Annotation;
import com.alletec.doris.custom.ui.entity.playlist.Playlist;
import com.alletec.doris.custom.ui.entity.playlist.PlaylistItem;
import com.alletec.doris.custom.ui.entity.program.ProgramInfo;
import com.alletec.doris.custom.ui.entity.watermark.Watermark;
import com.alletec.doris.datasaver.PlaybackQuality;
import com.alletec.doris.entity.TextTrack;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class RNPropsParser {

    private static final String TAG = RNPropsParser.class.getName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private RNPropsParser() {

    }

    /**
     * Returns null when the prop map is null, has no "source" map, or has a "uri" that is missing
     * or fails the scheme check. Otherwise every other field is optional and gets a fallback or
     * null. The "config" map feeds the playlist, annotations, translations, buttons and overlay.
     */
    @Nullable
    public static SourceProperties parseVideoData(@Nullable ReadableMap videoData) {
        if (videoData == null) {
            return null;
        }
        ReadableMap source = ReadableMapUtils.getMap(videoData, "source");
        ReadableMap config = ReadableMapUtils.getMap(videoData, "config");
        if (source == null) {
            return null;
        }
        String videoUrl = source.getString("uri");

        if (videoUrl == null || !startsWithValidScheme(videoUrl)) {
            return null;
        }

        String contentId = ReadableMapUtils.getString(source, "id");
        String ext = ReadableMapUtils.getString(source, "extension");

        ProgramInfo programInfo = parseNowPlaying(ReadableMapUtils.getMap(source, "nowPlaying"));
        String type = ReadableMapUtils.getString(source, "type");
        // Only the exact, case-sensitive string "LIVE" marks the stream as live; any other value
        // or a missing type is treated as on-demand.
        boolean isLive = "LIVE".equals(type);

        String thumbnailsPreview = ReadableMapUtils.getString(source, "thumbnailsPreview");
        String imageUri = ReadableMapUtils.getString(source, "imageUri");

        ReadableMap configMap = ReadableMapUtils.getMap(source, "config");

        String initialAudioTrack = ReadableMapUtils.getString(source, "selectedAudioTrack");

        List<TextTrack> subtitles = parseSubtitles(ReadableMapUtils.getArray(source, "subtitles"));

        boolean isAudioOnly = ReadableMapUtils.getBoolean(source, "isAudioOnly");

        long resumePosition = -1;
        // The value is rounded and only positive results are kept. For on-demand content it is
        // multiplied by 1000, so 12.4 becomes 12 and then 12000, while a live value stays at 12. A
        // zero or negative result falls back to -1.
        if (source.hasKey("resumePosition") && !source.isNull("resumePosition")) {
            resumePosition = Math.round(source.getDouble("resumePosition"));
            if (resumePosition > 0) {
                if (!isLive) {
                    resumePosition *= 1000;
                }
            } else {
                resumePosition = -1;
            }
        }

        boolean shouldPlayOffline = ReadableMapUtils.getBoolean(source, "shouldPlayOffline");

        String adTagUrl = ReadableMapUtils.getString(source, "adTagUrl");

        String liveAdSlateUrl = null;
        String midRollTagUrl = null;

        // The "adsv2" array wins whenever it has at least one entry, even if no usable unit is
        // found in it, because parseAdUnitsV2 then returns a pair of nulls rather than null. The
        // legacy "ads" map is read only when "adsv2" is missing or empty.
        Pair<String, String> adUnits = parseAdUnitsV2(source);

        if (adUnits == null) {
            adUnits = parseAdUnits(source);
        }

        if (adUnits != null) {
            // A found preroll replaces the plain "adTagUrl" field. A null preroll leaves that
            // field in place.
            if (adUnits.first != null) {
                adTagUrl = adUnits.first;
            }

            // The midroll tag and the slate URL are used only for live streams; for on-demand
            // content both stay null.
            if (isLive) {
                midRollTagUrl = adUnits.second;
            }
        }

        if (isLive) {
            liveAdSlateUrl = ReadableMapUtils.getString(source, "liveAdSlateUrl");
        }

        @Nullable
        HashMap<String, Object> ima = null;
        ReadableMap imaReadableMap = ReadableMapUtils.getMap(source, "ima");
        if (imaReadableMap != null) {
            ima = imaReadableMap.toHashMap();
        }

        ActionToken actionToken = null;

        // toStringMap gives null for a missing or empty map, so no token is built then. A
        // non-empty map is serialized to JSON with Gson and handed to ActionToken.fromJson.
        Map<String, String> map = toStringMap(source.getMap("drm"));
        if (map != null) {
            actionToken = ActionToken.fromJson(new Gson().toJson(map));
        }

        @Nullable
        HashMap<String, Object> beacon = null;
        HashMap<String, Object> muxData = null;

        if (configMap != null) {
            ReadableMap beaconReadableMap = ReadableMapUtils.getMap(configMap, "beacon");
            if (beaconReadableMap != null) {
                beacon = beaconReadableMap.toHashMap();
            }

            ReadableMap muxDataReadableMap = ReadableMapUtils.getMap(configMap, "muxData");

            if (muxDataReadableMap != null)
                muxData = muxDataReadableMap.toHashMap();
        }


        // The metadata map is converted to a Bundle, and the watermark is read from that Bundle.
        ReadableMap metadataMap = ReadableMapUtils.getMap(source, "metadata");
        Bundle metadataBundle = Arguments.toBundle(metadataMap);
        Watermark watermark = Watermark.fromMap(metadataBundle);

        ReadableMap limitedSeekableRangeMap = ReadableMapUtils.getMap(source, "limitedSeekableRange");

        LimitedSeekRange limitedSeekRange = generateRange(limitedSeekableRangeMap);
        // A limited seek range overrides any resume position, so the value worked out above is
        // reset to -1.
        if (limitedSeekRange != null) {
            resumePosition = -1;
        }

        Playlist playlist = parsePlaylist(ReadableMapUtils.getMap(config, "playlist"));
        List<Annotation> annotations = parseAnnotations(ReadableMapUtils.getArray(config, "annotations"));
        Map<String, String> translations = parseTranslations(ReadableMapUtils.getMap(config, "translations"));

        SourceProperties.ButtonConfig buttonConfig = parseButtonConfig(ReadableMapUtils.getMap(config, "buttons"));

        PlaybackQuality playbackQuality = parsePlaybackQuality(source);

        OverlayConfig overlayConfig = parseOverlayConfig(videoData);
        // hasClip is true only when the overlay config yields a non-null TVX config from
        // OverlayConfig.getTvxConfig.
        boolean hasClip = OverlayConfig.getTvxConfig(overlayConfig) != null;

        return new SourceProperties.Builder()
                .setUrl(videoUrl)
                .setResumePosition(resumePosition)
                .setInitialAudioTrack(initialAudioTrack)
                .setShouldPlayOffline(shouldPlayOffline)
                .setIsAudioOnly(isAudioOnly)
                .setIsLive(isLive)
                .setAdTagUrl(adTagUrl)
                .setMidRollTagUrl(midRollTagUrl)
                .setLiveAdSlateUrl(liveAdSlateUrl)
                .setIma(ima)
                .setMux(muxData)
                .setBeacon(beacon)
                .setActionToken(actionToken)
                .setLimitedSeekRange(limitedSeekRange)
                .setId(contentId)
                .setTitle(programInfo.getTitle())
                .setStartDate(programInfo.getStartDate())
                .setEndDate(programInfo.getEndDate())
                .setChannelLogoUrl(programInfo.getChannelLogoUrl())
                .setExtension(ext)
                .setPreviewUrl(thumbnailsPreview)
                .setThumbnailUrl(imageUri)
                .setWatermark(watermark)
                .setHasClip(hasClip)
                .setPlaylist(playlist)
                .setAnnotations(annotations)
                .setTranslations(translations)
                .setButtonConfig(buttonConfig)
                .setSubtitles(subtitles)
                .setPlaybackQuality(playbackQuality)
                .build();
    }


    private static void parseTheme(@Nullable ReadableMap configMap) {
    }


    /**
     * Dates are read as doubles and cast to long, which drops any fraction, so 1.9 becomes 1.
     */
    public static ProgramInfo parseNowPlaying(@Nullable ReadableMap nowPlaying) {
        if (nowPlaying == null) {
            return ProgramInfo.EMPTY;
        }
        String title = ReadableMapUtils.getString(nowPlaying, "title");
        long startDate = (long) ReadableMapUtils.getDouble(nowPlaying, "startDate");
        long endDate = (long) ReadableMapUtils.getDouble(nowPlaying, "endDate");
        String channelLogoUrl = ReadableMapUtils.getString(nowPlaying, "channelLogoUrl");
        return new ProgramInfo(title, startDate, endDate, channelLogoUrl);
    }

    /**
     * Reads the legacy "ads.adUnits" list and returns (preroll, midroll) VAST URLs taken from CSAI
     * units only. Returns null only when there is no "ads" map; a map with no matching units gives
     * a pair of nulls.
     */
    public static Pair<String, String> parseAdUnits(@Nullable ReadableMap source) {
        ReadableMap ads = ReadableMapUtils.getMap(source, "ads");
        if (ads == null) {
            return null;
        }
        ReadableArray units = ReadableMapUtils.getArray(ads, "adUnits");
        int unitCount = units == null ? 0 : units.size();
        String preroll = null;
        String midRoll = null;
        for (int i = 0; i < unitCount; ++i) {
            ReadableMap adUnit = units.getMap(i);
            String insertionType = ReadableMapUtils.getString(adUnit, "insertionType");
            if ("CSAI".equalsIgnoreCase(insertionType)) {
                String position = ReadableMapUtils.getString(adUnit, "inStreamAdPosition");
                // Each slot keeps the first non-empty URL it finds. If the first PREROLL unit has
                // an empty vastUrl, the slot stays null, so a later PREROLL unit can still fill
                // it. Matching on insertion type and position ignores case.
                if (preroll == null && "PREROLL".equalsIgnoreCase(position)) {
                    preroll = parseAdVastUrl(adUnit);
                } else if (midRoll == null && "MIDROLL".equalsIgnoreCase(position)) {
                    midRoll = parseAdVastUrl(adUnit);
                }
            }
        }
        return Pair.create(preroll, midRoll);
    }

    /**
     * Empty strings are folded into null, so the callers' null checks treat a blank URL as absent.
     */
    private static String parseAdVastUrl(ReadableMap adUnit) {
        ReadableMap params = ReadableMapUtils.getMap(adUnit, "params");
        String result = ReadableMapUtils.getString(params, "vastUrl");
        return TextUtils.isEmpty(result) ? null : result;
    }


    /**
     * This is the newer form of parseAdUnits. It reads the top-level "adsv2" array, reads
     * "adFormat" instead of "inStreamAdPosition", and takes the URL straight from each unit's
     * "adTagUrl".
     */
    public static Pair<String, String> parseAdUnitsV2(@Nullable ReadableMap source) {
        ReadableArray units = ReadableMapUtils.getArray(source, "adsv2");
        int unitCount = units == null ? 0 : units.size();
        if (unitCount == 0) {
            return null;
        }

        String preroll = null;
        String midRoll = null;
        for (int i = 0; i < unitCount; ++i) {
            ReadableMap adUnit = units.getMap(i);
            String insertionType = ReadableMapUtils.getString(adUnit, "insertionType");
            if ("CSAI".equalsIgnoreCase(insertionType)) {
                String position = ReadableMapUtils.getString(adUnit, "adFormat");
                // A VOD_VMAP unit fills the preroll slot just as PREROLL does, and whichever of
                // them comes first wins.
                if (preroll == null && ("PREROLL".equalsIgnoreCase(position) || "VOD_VMAP".equalsIgnoreCase(position))) {
                    preroll = parseAdTagUrl(adUnit);
                } else if (midRoll == null && "MIDROLL".equalsIgnoreCase(position)) {
                    midRoll = parseAdTagUrl(adUnit);
                }
            }
        }
        return Pair.create(preroll, midRoll);
    }

    private static String parseAdTagUrl(ReadableMap adUnit) {
        String result = ReadableMapUtils.getString(adUnit, "adTagUrl");
        return TextUtils.isEmpty(result) ? null : result;
    }


    /**
     * Never returns null: a null array gives an empty list. Positions are read in seconds and
     * stored as whole milliseconds, so 2.5 becomes 2500 and 2.0004 becomes 2000.
     */
    public static List<Annotation> parseAnnotations(@Nullable ReadableArray array) {
        List<Annotation> result = new ArrayList<>();
        if (array == null) {
            return result;
        }

        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            String name = ReadableMapUtils.getString(map, "name");
            String thumbnail = ReadableMapUtils.getString(map, "thumbnail");
            double position = ReadableMapUtils.getDouble(map, "position") * 1000;
            result.add(new Annotation((long) position, name, thumbnail));
        }
        return result;
    }

    /**
     * Returns null when there is no playlist config or it has no "items" array.
     */
    @Nullable
    private static Playlist parsePlaylist(@Nullable ReadableMap config) {
        if (config == null) {
            return null;
        }

        ReadableArray items = ReadableMapUtils.getArray(config, "items");
        if (items == null) {
            return null;
        }

        List<PlaylistItem> playlistItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ReadableMap item = items.getMap(i);
            // The id is read as a double, cast to long and then turned into a string, so 42.0
            // becomes "42" and 42.7 also becomes "42".
            long id = (long) ReadableMapUtils.getDouble(item, "id");
            String title = ReadableMapUtils.getString(item, "title");
            String thumbnailUrl = ReadableMapUtils.getString(item, "thumbnailUrl");
            String type = ReadableMapUtils.getString(item, "type");
            int resumePosition = ReadableMapUtils.getInt(item, "resumePosition");
            int duration = ReadableMapUtils.getInt(item, "duration");

            playlistItems.add(new PlaylistItem(String.valueOf(id), type, title, thumbnailUrl, resumePosition, duration));
        }
        // -1 is passed as the fallback value for headIndex.
        int headIndex = ReadableMapUtils.getInt(config, "headIndex", -1);
        return new Playlist(headIndex, playlistItems);
    }

    @Nullable
    private static Map<String, String> parseTranslations(@Nullable ReadableMap translations) {
        return toStringMap(translations);
    }

    /**
     * Always returns a new ButtonConfig, even when the buttons map is null, with each flag taken
     * from ReadableMapUtils.getBoolean.
     */
    private static SourceProperties.ButtonConfig parseButtonConfig(@Nullable ReadableMap buttons) {
        SourceProperties.ButtonConfig config = new SourceProperties.ButtonConfig();

        config.showBack = ReadableMapUtils.getBoolean(buttons, "back");
        config.showInfo = ReadableMapUtils.getBoolean(buttons, "info");
        config.showFullScreen = ReadableMapUtils.getBoolean(buttons, "fullscreen");
        config.showFavourite = ReadableMapUtils.getBoolean(buttons, "favourite");
        config.showSettings = ReadableMapUtils.getBoolean(buttons, "settings");
        config.showZoom = ReadableMapUtils.getBoolean(buttons, "zoom");
        config.showShare = ReadableMapUtils.getBoolean(buttons, "share");

        return config;
    }

    /**
     * Returns null for a null array, but an empty list when the array has no usable entries.
     */
    @Nullable
    private static List<TextTrack> parseSubtitles(@Nullable ReadableArray readableArray) {
        if (readableArray == null) {
            return null;
        }
        List<TextTrack> result = new ArrayList<>();

        // Tracks are keyed by language, so only the first usable track per language is kept. The
        // LinkedHashMap keeps them in the order they were first seen. For example, en.vtt, fr.vtt,
        // en2.vtt gives [en.vtt, fr.vtt].
        Map<String, TextTrack> uniqueTracks = new LinkedHashMap<>();

        for (int i = 0; i < readableArray.size(); i++) {
            ReadableMap textTrack = readableArray.getMap(i);
            String format = ReadableMapUtils.getString(textTrack, "format");
            String uri = ReadableMapUtils.getString(textTrack, "uri");

            // Entries with no uri are skipped before the language is read, so they never take a
            // language slot from a later valid track.
            if (uri == null) {
                continue;
            }

            // SCC subtitles are skipped
            if ("scc".equalsIgnoreCase(format)) {
                continue;
            }
            String language = ReadableMapUtils.getString(textTrack, "language");

            TextTrack track = uniqueTracks.get(language);

            if (track != null) {
                continue;
            }
            track = new TextTrack(Uri.parse(uri), null, language);
            uniqueTracks.put(language, track);
        }

        // The values are copied out in the map's insertion order, which keeps the order of the
        // input array.
        Set<String> keys = uniqueTracks.keySet();
        for (String key : keys) {
            result.add(uniqueTracks.get(key));
        }
        return result;
    }

    /**
     * Takes the whole prop map, not the "source" map, and returns null when "config.overlayConfig"
     * is absent. A missing "components" array gives an empty component list.
     */
    public static OverlayConfig parseOverlayConfig(@Nullable ReadableMap data) {
        if (data == null) {
            return null;
        }
        ReadableMap config = ReadableMapUtils.getMap(data, "config");
        ReadableMap overlayConfigMap = ReadableMapUtils.getMap(config, "overlayConfig");
        if (overlayConfigMap == null) {
            return null;
        }

        String type = ReadableMapUtils.getString(overlayConfigMap, "type");
        String buttonIconUrl = ReadableMapUtils.getString(overlayConfigMap, "buttonIconUrl");

        List<OverlayConfig.Component> components = new ArrayList<>();
        ReadableArray componentsArray = ReadableMapUtils.getArray(overlayConfigMap, "components");

        if (componentsArray != null) {
            for (int i = 0; i < componentsArray.size(); i++) {
                ReadableMap componentMap = componentsArray.getMap(i);
                String name = ReadableMapUtils.getString(componentMap, "name");
                String componentType = ReadableMapUtils.getString(componentMap, "type");

                ReadableMap initialPropsMap = ReadableMapUtils.getMap(componentMap, "initialProps");
                // Each component's initialProps map is converted to a Bundle before it is stored
                // on the component.
                Bundle initialProps = Arguments.toBundle(initialPropsMap);
                OverlayConfig.Component component = new OverlayConfig.Component(name, componentType, initialProps);
                components.add(component);
            }
        }
        return new OverlayConfig(type, buttonIconUrl, components);
    }

    /**
     * A null prop map gives a RealmConfig with only the builder's own defaults.
     */
    public static RealmConfig parseRealmConfig(@Nullable ReadableMap data) {
        if (data == null) {
            return new RealmConfig.Builder().build();
        }
        ReadableMap config = ReadableMapUtils.getMap(data, "config");
        ReadableMap source = ReadableMapUtils.getMap(data, "source");
        boolean isPipEnabled = ReadableMapUtils.getBoolean(config, "isPipEnabled");
        boolean shouldSaveSubtitleSelection = ReadableMapUtils.getBoolean(config, "shouldSaveSubtitleSelection");
        // The update interval is given in seconds and converted to milliseconds, so 5 becomes
        // 5000.
        long updateIntervalSeconds = ReadableMapUtils.getInt(source, "progressUpdateInterval");
        long progressUpdateInterval = TimeUnit.SECONDS.toMillis(updateIntervalSeconds);
        return new RealmConfig.Builder()
                .setPipEnabled(isPipEnabled)
                .setShouldSaveSubtitleSelection(shouldSaveSubtitleSelection)
                .setProgressUpdateInterval(progressUpdateInterval)
                .build();
    }

    /**
     * Reads "selectedPlaybackQuality" from the source map. It returns null only for a null map,
     * and HIGH when the key yields null; any other string goes to PlaybackQuality.from.
     */
    @Nullable
    public static PlaybackQuality parsePlaybackQuality(@Nullable ReadableMap data) {
        if (data == null) {
            return null;
        }

        String selectedPlaybackQuality = ReadableMapUtils.getString(data, "selectedPlaybackQuality");
        if (selectedPlaybackQuality == null) {
            return PlaybackQuality.HIGH;
        }
        return PlaybackQuality.from(selectedPlaybackQuality);
    }

    /**
     * Returns null both for a null map and for a map with no keys, never an empty map. Every value
     * is read with getString.
     */
    public static Map<String, String> toStringMap(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            map.put(key, readableMap.getString(key));
        }

        return map;
    }

    private static boolean startsWithValidScheme(String url) {
        return url.startsWith("http://") ||
                url.startsWith("https://") ||
                url.startsWith("content://") ||
                url.startsWith("file://") ||
                url.startsWith("asset://");
    }

    @Nullable
    private static LimitedSeekRange generateRange(ReadableMap limitedSeekableRange) {
        // Returns null when no range map is given. A missing "start" or "end" becomes
        // C.TIME_UNSET, other values are rounded to whole numbers, and seekToStart is true only
        // when the key is present and set to true.
        return (limitedSeekableRange != null) ? LimitedSeekRange.from(
                limitedSeekableRange.hasKey("start") ?
                        Math.round(limitedSeekableRange.getDouble("start")) : C.TIME_UNSET,
                limitedSeekableRange.hasKey("end") ?
                        Math.round(limitedSeekableRange.getDouble("end")) : C.TIME_UNSET,
                limitedSeekableRange.hasKey("seekToStart") && limitedSeekableRange.getBoolean("seekToStart")
        ) : null;
    }
}
