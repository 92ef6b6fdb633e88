/*
 * Three holders: two keep a PlayerHolder and one keeps a PlayerListener.
 */
package app.dispatch

import app.player.PlayerHolder
import app.player.PlayerListener

class PlayerOwner(@JvmField val holder: PlayerHolder)

class FormatEventForwarder(@JvmField val listener: PlayerHolder)

class MediaDispatch(@JvmField val listener: PlayerListener)
