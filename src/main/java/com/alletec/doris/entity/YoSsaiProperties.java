/*
 * An immutable value pairing a video type with a proxied-initialisation flag, with equals and
 * hashCode over both fields. Instances come from the nested Builder, which can be used once. Its
 * build step turns the NONE type into a null result, so a null value means the feature is off.
 */
package com.alletec.doris.entity;

import static androidx.media3.common.util.Assertions.checkState;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;

public class YoSsaiProperties {
    private final YoVideoType yoVideoType;
    private final boolean useProxiedInitialisation;

    /**
     * Package-private, so code outside this package obtains instances only through Builder.
     */
    YoSsaiProperties(YoVideoType yoVideoType, boolean useProxiedInitialisation) {
        this.yoVideoType = yoVideoType;
        this.useProxiedInitialisation = useProxiedInitialisation;
    }

    public YoVideoType getYoVideoType() {
        return yoVideoType;
    }

    public boolean isUseProxiedInitialisation() {
        return useProxiedInitialisation;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YoSsaiProperties)) {
            return false;
        }
        YoSsaiProperties that = (YoSsaiProperties) o;
        return Util.areEqual(yoVideoType, that.yoVideoType)
            && useProxiedInitialisation == that.useProxiedInitialisation;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike; a null type
        // contributes 0 before the flag's 1 or 0 is added.
        int result = yoVideoType != null ? yoVideoType.hashCode() : 0;
        result = 31 * result + (useProxiedInitialisation ? 1 : 0);
        return result;
    }

    public enum YoVideoType {
        NONE,
        LIVE,
        DVRLIVE,
        VOD
    }

    public static class Builder {
        private boolean buildCalled;
        /**
         * Defaults: with no setter called, build returns null because the type stays NONE, and the
         * flag starts true.
         */
        private YoVideoType yoVideoType = YoVideoType.NONE;
        private boolean useProxiedInitialisation = true;

        /**
         * Matches the name case-insensitively; unknown names resolve to {@link YoVideoType#NONE}.
         */
        public Builder setYoVideoType(String yoVideoType) {
            checkState(!buildCalled);
            // A null name also ends as NONE, since equalsIgnoreCase(null) is false; for example,
            // "dvrlive" matches DVRLIVE.
            YoVideoType videoType = YoVideoType.NONE;
            for (YoVideoType item : YoVideoType.values()) {
                if (item.name().equalsIgnoreCase(yoVideoType)) {
                    videoType = item;
                    break;
                }
            }
            this.yoVideoType = videoType;
            return this;
        }

        public Builder setUseProxiedInitialisation(boolean useProxiedInitialisation) {
            checkState(!buildCalled);
            this.useProxiedInitialisation = useProxiedInitialisation;
            return this;
        }

        /**
         * Returns null when the video type is {@link YoVideoType#NONE}.
         */
        public YoSsaiProperties build() {
            // A second build, or any setter after build, throws IllegalStateException.
            checkState(!buildCalled);
            buildCalled = true;
            // SourceBuilder.build rejects having this and IMA DAI properties both set, so a NONE
            // type leaves that check unaffected.
            return yoVideoType == YoVideoType.NONE
                ? null
                : new YoSsaiProperties(yoVideoType, useProxiedInitialisation);
        }
    }
}
