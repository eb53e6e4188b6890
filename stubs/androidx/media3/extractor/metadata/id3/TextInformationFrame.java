// Stand-in for media3's TextInformationFrame (the engine is not served by any reachable registry): an ID3 text frame.
package androidx.media3.extractor.metadata.id3;

import androidx.media3.common.Metadata;

/**
 * Unlike media3's frame, this keeps no description or values list.
 */
public final class TextInformationFrame implements Metadata.Entry {
    public final String id;
    public final String value;

    public TextInformationFrame(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
