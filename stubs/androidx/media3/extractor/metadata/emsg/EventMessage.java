// Stand-in for media3's EventMessage (the engine is not served by any reachable registry): an EMSG box's message.
package androidx.media3.extractor.metadata.emsg;

import androidx.media3.common.Metadata;

public final class EventMessage implements Metadata.Entry {
    public final byte[] messageData;

    /**
     * This stub takes only the data, while media3's constructor also takes schemeIdUri, value,
     * durationMs and id.
     */
    public EventMessage(byte[] messageData) {
        this.messageData = messageData;
    }
}
