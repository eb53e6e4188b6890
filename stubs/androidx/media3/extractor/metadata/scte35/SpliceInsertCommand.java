// Stand-in for media3's SpliceInsertCommand (the engine is not served by any reachable registry): a SCTE-35 splice
// insert that starts an ad break (out of network) of the given duration.
package androidx.media3.extractor.metadata.scte35;

import androidx.media3.common.Metadata;

/**
 * Unlike media3, this has a public constructor and keeps only the event id, the out-of-network
 * flag and the break duration.
 */
public final class SpliceInsertCommand implements Metadata.Entry {
    public final long spliceEventId;
    public final boolean outOfNetworkIndicator;
    public final long breakDurationUs;

    public SpliceInsertCommand(long spliceEventId, boolean outOfNetworkIndicator, long breakDurationUs) {
        this.spliceEventId = spliceEventId;
        this.outOfNetworkIndicator = outOfNetworkIndicator;
        this.breakDurationUs = breakDurationUs;
    }
}
