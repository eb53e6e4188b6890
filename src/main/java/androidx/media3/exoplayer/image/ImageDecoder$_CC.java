/*
 * Static helpers that take an ImageDecoder and forward untyped calls to its own
 * dequeueOutputBuffer and queueInputBuffer methods.
 */
package androidx.media3.exoplayer.image;

import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;

public final class ImageDecoder$_CC {
    public static Object $default$dequeueOutputBuffer(ImageDecoder _this) throws DecoderException {
        return _this.dequeueOutputBuffer();
    }

    /**
     * The cast throws ClassCastException unless inputBuffer is a DecoderInputBuffer.
     */
    public static void $default$queueInputBuffer(ImageDecoder _this, Object inputBuffer) throws DecoderException {
        _this.queueInputBuffer((DecoderInputBuffer) inputBuffer);
    }
}
