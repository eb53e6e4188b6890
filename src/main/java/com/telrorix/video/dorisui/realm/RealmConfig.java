/*
 * Immutable player settings built through Builder. Builder starts with false flags and a zero
 * interval and copies its current values on each build.
 */
package com.telrorix.video.dorisui.realm;

/**
 * Player settings of the app's realm.
 */
public final class RealmConfig {
    public final boolean isPipEnabled;
    public final boolean shouldSaveSubtitleSelection;
    public final long progressUpdateInterval;

    /**
     * Private, so instances come only from Builder.build.
     */
    private RealmConfig(boolean isPipEnabled, boolean shouldSaveSubtitleSelection, long progressUpdateInterval) {
        this.isPipEnabled = isPipEnabled;
        this.shouldSaveSubtitleSelection = shouldSaveSubtitleSelection;
        this.progressUpdateInterval = progressUpdateInterval;
    }

    /**
     * A builder can be reused; later setter calls don't change configs already built.
     */
    public static final class Builder {
        private boolean isPipEnabled;
        private boolean shouldSaveSubtitleSelection;
        private long progressUpdateInterval;

        public Builder setPipEnabled(boolean isPipEnabled) {
            this.isPipEnabled = isPipEnabled;
            return this;
        }

        public Builder setShouldSaveSubtitleSelection(boolean shouldSaveSubtitleSelection) {
            this.shouldSaveSubtitleSelection = shouldSaveSubtitleSelection;
            return this;
        }

        /** In milliseconds. */
        public Builder setProgressUpdateInterval(long progressUpdateInterval) {
            // Stored as given; nothing checks for zero or negative values.
            this.progressUpdateInterval = progressUpdateInterval;
            return this;
        }

        public RealmConfig build() {
            return new RealmConfig(isPipEnabled, shouldSaveSubtitleSelection, progressUpdateInterval);
        }
    }
}
