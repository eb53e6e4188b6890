// Stand-in for media3's MediaItem (the engine is not served by any reachable registry): the members the project
// calls.
package androidx.media3.common;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MediaItem {

    public final String mediaId;
    @Nullable public final LocalConfiguration localConfiguration;

    private MediaItem(String mediaId, @Nullable LocalConfiguration localConfiguration) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }

    public Builder buildUpon() {
        Builder builder = new Builder().setMediaId(mediaId);
        if (localConfiguration != null) {
            builder.setUri(localConfiguration.uri)
                .setDrmConfiguration(localConfiguration.drmConfiguration)
                .setSubtitleConfigurations(localConfiguration.subtitleConfigurations)
                .setAdsConfiguration(localConfiguration.adsConfiguration);
        }
        return builder;
    }

    public static final class Builder {
        @Nullable private String mediaId;
        @Nullable private Uri uri;
        @Nullable private DrmConfiguration drmConfiguration;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();
        @Nullable private AdsConfiguration adsConfiguration;

        public Builder setMediaId(@Nullable String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(@Nullable String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setDrmConfiguration(@Nullable DrmConfiguration drmConfiguration) {
            this.drmConfiguration = drmConfiguration;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            // The caller's list is wrapped rather than copied as in media3, so later changes to
            // that list still show through.
            this.subtitleConfigurations = Collections.unmodifiableList(subtitleConfigurations);
            return this;
        }

        public Builder setAdsConfiguration(@Nullable AdsConfiguration adsConfiguration) {
            this.adsConfiguration = adsConfiguration;
            return this;
        }

        /** Without a media id, the uri's text is the media id; without a uri, there is no local configuration. */
        public MediaItem build() {
            LocalConfiguration local = uri == null ? null
                : new LocalConfiguration(uri, drmConfiguration, subtitleConfigurations, adsConfiguration);
            // Media3 itself falls back to an empty media id here, not the uri's text, so tests
            // that read the uri from mediaId rely on this stub.
            return new MediaItem(mediaId != null ? mediaId : uri != null ? uri.toString() : "", local);
        }
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        @Nullable public final DrmConfiguration drmConfiguration;
        public final List<SubtitleConfiguration> subtitleConfigurations;
        @Nullable public final AdsConfiguration adsConfiguration;

        private LocalConfiguration(Uri uri, @Nullable DrmConfiguration drmConfiguration,
                                   List<SubtitleConfiguration> subtitleConfigurations,
                                   @Nullable AdsConfiguration adsConfiguration) {
            this.uri = uri;
            this.drmConfiguration = drmConfiguration;
            this.subtitleConfigurations = subtitleConfigurations;
            this.adsConfiguration = adsConfiguration;
        }
    }

    public static final class DrmConfiguration {
        public final UUID scheme;
        @Nullable public final Uri licenseUri;
        public final Map<String, String> licenseRequestHeaders;
        public final boolean multiSession;

        private DrmConfiguration(Builder builder) {
            scheme = builder.scheme;
            licenseUri = builder.licenseUri;
            licenseRequestHeaders = builder.licenseRequestHeaders;
            multiSession = builder.multiSession;
        }

        public static final class Builder {
            private final UUID scheme;
            @Nullable private Uri licenseUri;
            private Map<String, String> licenseRequestHeaders = Collections.emptyMap();
            private boolean multiSession;

            public Builder(UUID scheme) {
                this.scheme = scheme;
            }

            public Builder setLicenseUri(@Nullable String licenseUri) {
                this.licenseUri = licenseUri == null ? null : Uri.parse(licenseUri);
                return this;
            }

            @SuppressWarnings("unchecked")
            public Builder setLicenseRequestHeaders(@Nullable Map licenseRequestHeaders) {
                // The given map is wrapped rather than copied as in media3, so later changes to it
                // still show through.
                this.licenseRequestHeaders = licenseRequestHeaders == null
                    ? Collections.emptyMap() : Collections.unmodifiableMap(licenseRequestHeaders);
                return this;
            }

            public Builder setMultiSession(boolean multiSession) {
                this.multiSession = multiSession;
                return this;
            }

            public DrmConfiguration build() {
                return new DrmConfiguration(this);
            }
        }
    }

    public static final class SubtitleConfiguration {
        public final Uri uri;
        @Nullable public final String mimeType;
        @Nullable public final String language;

        private SubtitleConfiguration(Uri uri, @Nullable String mimeType, @Nullable String language) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.language = language;
        }

        public static final class Builder {
            private final Uri uri;
            @Nullable private String mimeType;
            @Nullable private String language;

            public Builder(Uri uri) {
                this.uri = uri;
            }

            public Builder setMimeType(@Nullable String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setLanguage(@Nullable String language) {
                this.language = language;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(uri, mimeType, language);
            }
        }
    }

    public static final class AdsConfiguration {
        public final Uri adTagUri;

        private AdsConfiguration(Uri adTagUri) {
            this.adTagUri = adTagUri;
        }

        public static final class Builder {
            private final Uri adTagUri;

            public Builder(Uri adTagUri) {
                this.adTagUri = adTagUri;
            }

            public AdsConfiguration build() {
                return new AdsConfiguration(adTagUri);
            }
        }
    }
}
