// Stand-in for media3's DefaultTrackSelector (the engine is not served by any reachable registry): the track
// selection parameters that the project sets.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

import androidx.annotation.Nullable;

public final class DefaultTrackSelector {
    private DefaultTrackSelector() {
    }

    public static final class Parameters {
        public final int maxVideoBitrate;
        /**
         * This stub keeps one language, while media3 keeps a list, preferredTextLanguages.
         */
        @Nullable public final String preferredTextLanguage;
        public final int ignoredTextSelectionFlags;

        private Parameters(Builder builder) {
            maxVideoBitrate = builder.maxVideoBitrate;
            preferredTextLanguage = builder.preferredTextLanguage;
            ignoredTextSelectionFlags = builder.ignoredTextSelectionFlags;
        }

        public Builder buildUpon() {
            Builder builder = new Builder();
            builder.maxVideoBitrate = maxVideoBitrate;
            builder.preferredTextLanguage = preferredTextLanguage;
            builder.ignoredTextSelectionFlags = ignoredTextSelectionFlags;
            return builder;
        }

        public static final class Builder {
            private int maxVideoBitrate = Integer.MAX_VALUE;
            @Nullable private String preferredTextLanguage;
            private int ignoredTextSelectionFlags;

            /**
             * The context is ignored in this stub, while media3 reads the device's caption
             * language and display size from it as defaults.
             */
            public Builder(Context context) {
            }

            private Builder() {
            }

            public Builder setMaxVideoBitrate(int maxVideoBitrate) {
                this.maxVideoBitrate = maxVideoBitrate;
                return this;
            }

            public Builder setPreferredTextLanguage(@Nullable String preferredTextLanguage) {
                this.preferredTextLanguage = preferredTextLanguage;
                return this;
            }

            public Builder setDisabledTextTrackSelectionFlags(int disabledTextTrackSelectionFlags) {
                this.ignoredTextSelectionFlags = disabledTextTrackSelectionFlags;
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }
}
