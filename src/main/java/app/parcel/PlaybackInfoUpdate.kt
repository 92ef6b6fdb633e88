/*
 * Bundles a new PlaybackInfo with the pending operation count and whether, and why, the position
 * jumped.
 */
package app.parcel

import app.player.PlaybackInfo

class PlaybackInfoUpdate(
    @JvmField val operationCount: Int, @JvmField val positionDiscontinuity: Boolean,
    @JvmField val discontinuityReason: Int, @JvmField val playbackInfo: PlaybackInfo,
)
