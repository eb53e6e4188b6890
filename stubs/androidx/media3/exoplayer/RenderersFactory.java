// Stand-in for media3's RenderersFactory (the engine is not served by any reachable registry): the engine stand-in
// renders nothing, so it only keeps the factory it is given.
package androidx.media3.exoplayer;

/**
 * Unlike media3, this stub declares no createRenderers method.
 */
public interface RenderersFactory {
}
