/*
 * Bundles many unrelated deferred actions into one Runnable: whoever builds it picks an integer
 * kind and supplies a target and an argument, and run() casts both to the types that kind expects
 * and carries out the action. The cases cover player listeners and analytics, surface replacement,
 * handler-posted state updates, network type detection and receiver registration, cancellation
 * passed from one future to another, and applying playback-info updates to the player. Nothing is
 * stored beyond the three constructor fields, so running the same instance again repeats its
 * action.
 */
package app.runnables

import android.content.Context
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_MOBILE_DUN
import android.net.ConnectivityManager.TYPE_MOBILE_HIPRI
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.ConnectivityManager.TYPE_WIMAX
import android.os.Build
import android.os.ParcelFileDescriptor
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import app.analytics.AnalyticsEvent
import app.analytics.MetricsReporter
import app.audio.AudioState
import app.base.Lock
import app.base.NetworkChangeReceiver
import app.dispatch.MediaDispatch
import app.dispatch.PlayerOwner
import app.futures.BaseFuture
import app.futures.Cancellation
import app.futures.ListenableTask
import app.futures.TaskFuture
import app.helper.MediaDescriptionHelper
import app.load.Events
import app.media.VideoSize
import app.parcel.PlaybackInfoUpdate
import app.player.ExoPlayerImpl
import app.player.ValueUpdater
import app.source.EventDispatcher
import app.source.ListenerEvent
import app.surface.VideoSurfaceHolder
import app.util.Assertions
import app.util.AudioConfigurator
import app.util.Consumer
import app.util.NetworkMonitor
import app.util.StateHolder
import app.util.StateUpdate
import app.util.TelephonyStateCallback
import com.facebook.react.animated.NativeAnimatedNodesManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.interfaces.TracingState
import com.facebook.react.devsupport.perfmonitor.PerfMonitorOverlayManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.blob.BlobCollector
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.modules.blob.BlobProvider
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.internal.bolts.Task
import com.facebook.react.runtime.internal.bolts.TaskCompletionSource
import com.facebook.react.uimanager.events.Event
import com.reactnativecommunity.webview.RNCWebView
import com.swmansion.rnscreens.gamma.tabs.TabScreen
import com.swmansion.rnscreens.gamma.tabs.image.b
import java.util.concurrent.Callable
import java.util.concurrent.Future

/** Runs one of several deferred actions, selected by [kind], on [target] with [argument]. */
class TaskRunnable(
  @JvmField val target: Any?,
  @JvmField val kind: Int,
  @JvmField val argument: Any?,
) : Runnable {

  /**
   * Every cast is unchecked against kind, so a target or argument of the wrong type fails with
   * ClassCastException when the task runs, not when it is built.
   */
  override fun run() {
    when (kind) {
      0 -> (target as TypefaceCallback).onTypefaceLoaded(argument as Typeface)
      1 -> (target as Consumer<Any?>).accept(argument)
      2 -> (target as EventDispatcher).dispatchEvent(argument as Events)
      3 -> {
        val helper = target as MediaDescriptionHelper
        val videoSize = argument as VideoSize
        (helper.mediaDispatch as MediaDispatch).listener.onVideoSizeChanged(videoSize)
      }
      4 -> {
        val owner = target as PlayerOwner
        val videoSize = argument as VideoSize
        val holder = owner.holder
        val player = holder.player
        // The size is stored on the player before listeners are notified, so a listener that reads
        // the player sees the new value.
        player.videoSize = videoSize
        player.listeners.sendEvent(25, ListenerEvent(17, videoSize))
      }
      5 -> {
        val owner = target as PlayerOwner
        val name = argument as String
        val holder = owner.holder
        val collector = holder.player.analyticsCollector
        // One event time is created and used both as the send key and inside the event payload, so
        // the two stay identical.
        val eventTime = collector.createEventTime()
        collector.sendEvent(eventTime, 1019, AnalyticsEvent(eventTime, name, 1))
      }
      6 -> {
        val holder = target as VideoSurfaceHolder
        val surfaceTexture = argument as SurfaceTexture
        val oldSurfaceTexture = holder.surfaceTexture
        val oldSurface = holder.surface
        // A new Surface is wrapped around the incoming texture on every run, even if it is the
        // texture already held.
        val surface = Surface(surfaceTexture)
        holder.surfaceTexture = surfaceTexture
        holder.surface = surface
        // Every attached player is switched to the new surface before the previous texture and
        // surface are released, so no player is left pointing at a released surface.
        for (playerHolder in holder.playerHolders) {
          playerHolder.player.setSurface(surface)
        }
        oldSurfaceTexture?.release()
        oldSurface?.release()
      }
      // Kinds 7 through 17 only cast target and argument and pass them unchanged to the named
      // static helpers.
      7 -> MessageQueueThreadImpl.a(
        target as SimpleSettableFuture<Any?>,
        argument as Callable<Any?>,
      )
      8 -> (target as ComponentActivity).addObserverForBackInvoker(
        argument as OnBackPressedDispatcher,
      )
      9 -> NativeAnimatedNodesManager.a(
        target as NativeAnimatedNodesManager,
        argument as Event<*>,
      )
      10 -> PerfMonitorOverlayManager.b(target as PerfMonitorOverlayManager, argument as TracingState)
      11 -> BlobCollector.a(target as ReactContext, argument as BlobModule)
      12 -> BlobProvider.a(target as ParcelFileDescriptor, argument as ByteArray)
      13 -> ReactChoreographer.c(target as ReactChoreographer, argument as ChoreographerProvider)
      14 -> ReactHostImpl.N(target as ReactHostImpl, argument as Task<*>)
      15 -> Task.Companion.b(target as Callable<Any?>, argument as TaskCompletionSource<Any?>)
      16 -> RNCWebView.RNCWebViewBridge.a(target as RNCWebView.RNCWebViewBridge, argument as String)
      17 -> b(target as TabScreen, argument as Drawable)
      18 -> {
        val context = target as Context
        val configurator = argument as AudioConfigurator
        // The system service lookup may yield null, which is stored as is; the configurator is
        // notified only after the assignment.
        AudioState.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        configurator.notifyReady()
      }
      19 -> {
        val lock = target as Lock
        val command = argument as Runnable
        // The finally block releases the lock even when the command throws; the exception still
        // propagates out of run().
        try {
          command.run()
        } finally {
          lock.release()
        }
      }
      20 -> {
        val holder = target as StateHolder
        // The updater is applied to the current state and the result is stored at once, so the
        // holder is updated even when posting the notification is skipped below.
        val newState = (argument as ValueUpdater).apply(holder.state)
        holder.state = newState
        val update = StateUpdate(holder, newState, 1)
        val wrapper = holder.callbackHandler
        // Skip posting once the handler thread has died.
        if (wrapper.handler.looper.thread.isAlive) {
          wrapper.post(update)
        }
      }
      21 -> {
        val monitor = target as NetworkMonitor
        val context = argument as Context
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Each run registers a fresh receiver for connectivity broadcasts; nothing in this class
        // unregisters it.
        context.registerReceiver(NetworkChangeReceiver(1, monitor), filter)
      }
      22 -> {
        val receiver = target as NetworkChangeReceiver
        val context = argument as Context
        val monitor = receiver.owner as NetworkMonitor
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        var networkType = 0
        // Stays 0 when there is no connectivity service or the network state may not be read.
        run detect@{
          // Without a connectivity service the type stays 0; a connected network is required to
          // move past 1.
          if (connectivityManager == null) return@detect
          val activeNetworkInfo = try {
            connectivityManager.activeNetworkInfo
          } catch (e: SecurityException) {
            return@detect
          }
          if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            networkType = 1
            return@detect
          }
          // The type and subtype are the platform's legacy connection constants, mapped to the
          // monitor's own codes. NR maps to 9 only on API 29+ and to 0 below that.
          // Unlisted mobile subtypes give 6.
          networkType = when (activeNetworkInfo.type) {
            // For example, a mobile network with subtype HSPA gives 4, Ethernet gives 7, and any
            // other top-level type gives 8.
            TYPE_WIFI -> 2
            TYPE_MOBILE, TYPE_MOBILE_DUN, TYPE_MOBILE_HIPRI -> when (activeNetworkInfo.subtype) {
              NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE -> 3
              NETWORK_TYPE_UMTS, NETWORK_TYPE_CDMA, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_1xRTT,
              NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_IDEN, NETWORK_TYPE_EVDO_B,
              NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP, NETWORK_TYPE_TD_SCDMA -> 4
              NETWORK_TYPE_LTE -> 5
              NETWORK_TYPE_IWLAN -> 2
              NETWORK_TYPE_NR -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0
              else -> 6
            }
            // WiMAX shares code 5 with LTE, so it also takes the telephony branch below on API
            // 31+.
            TYPE_WIMAX -> 5
            TYPE_ETHERNET -> 7
            else -> 8
          }
        }
        // On API 31+ a result of 5 is not reported here directly: a telephony callback bound to
        // the monitor is registered on the monitor's executor and then unregistered at once, and
        // updateNetworkType(5) is called only if that throws a RuntimeException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
          try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val callback = TelephonyStateCallback(monitor)
            telephonyManager.registerTelephonyCallback(monitor.executor, callback)
            telephonyManager.unregisterTelephonyCallback(callback)
          } catch (e: RuntimeException) {
            monitor.updateNetworkType(5)
          }
        } else {
          // Every other result, or any result below API 31, goes straight to the monitor.
          monitor.updateNetworkType(networkType)
        }
      }
      23 -> {
        // When the outer future has settled as cancelled, the inner future is cancelled with
        // mayInterruptIfRunning false, so a running inner task is not interrupted.
        val future: BaseFuture<*> = target as ListenableTask<*>
        val inner: Future<*> = argument as TaskFuture<*>
        if (future.value is Cancellation) {
          inner.cancel(false)
        }
      }
      24 -> {
        val player = target as ExoPlayerImpl
        val update = argument as PlaybackInfoUpdate
        // Updates are counted down and only the one that brings the pending count to zero is
        // applied. For example, with 2 pending operations, an update carrying 1 leaves 1 and
        // changes nothing else.
        player.pendingOperationCount -= update.operationCount
        // A discontinuity flag from any update is remembered across updates until one is applied,
        // and the latest reason wins.
        if (update.positionDiscontinuity) {
          player.pendingDiscontinuityReason = update.discontinuityReason
          player.hasPendingDiscontinuity = true
        }
        if (player.pendingOperationCount == 0) {
          val newPlaybackInfo = update.playbackInfo
          val newTimeline = newPlaybackInfo.timeline
          // Going from a non-empty timeline to an empty one resets the masking window index to -1
          // and its position to 0.
          if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
            player.maskingWindowIndex = -1
            player.maskingWindowPositionMs = 0L
          }
          if (!newTimeline.isEmpty()) {
            val timelines = newTimeline.timelines.toList()
            // The new timeline must split into exactly one child timeline per media source holder,
            // in the same order, or checkArgument throws.
            Assertions.checkArgument(timelines.size == player.mediaSourceHolders.size)
            for (i in timelines.indices) {
              player.mediaSourceHolders[i].timeline = timelines[i]
            }
          }
          var positionDiscontinuity = true
          var discontinuityPositionUs = -9223372036854775807L
          if (player.hasPendingDiscontinuity) {
            // No discontinuity is reported when the period is unchanged and the requested content
            // position equals the current position.
            if (newPlaybackInfo.periodId == player.playbackInfo.periodId &&
              newPlaybackInfo.requestedContentPositionUs == player.playbackInfo.positionUs
            ) {
              positionDiscontinuity = false
            }
            if (positionDiscontinuity) {
              if (!newTimeline.isEmpty() && !newPlaybackInfo.periodId.isAd()) {
                val periodId = newPlaybackInfo.periodId
                val requestedPositionUs = newPlaybackInfo.requestedContentPositionUs
                val period = player.period
                newTimeline.getPeriodByUid(periodId.periodUid, period)
                // Outside ads the reported position is converted into window time. For example, a
                // requested content position of 2,000,000 µs in a period that starts 500,000 µs
                // into its window gives 2,500,000 µs.
                discontinuityPositionUs = requestedPositionUs + period.positionInWindowUs
              } else {
                // With an empty timeline or an ad period, the requested content position is used
                // without conversion.
                discontinuityPositionUs = newPlaybackInfo.requestedContentPositionUs
              }
            }
          } else {
            discontinuityPositionUs = -9223372036854775807L
            positionDiscontinuity = false
          }
          // The pending flag is cleared before listeners are updated, but the stored reason is
          // left in place until a later discontinuity overwrites it.
          player.hasPendingDiscontinuity = false
          player.updatePlaybackInfo(
            newPlaybackInfo,
            1,
            positionDiscontinuity,
            player.pendingDiscontinuityReason,
            discontinuityPositionUs,
            -1,
            false,
          )
        }
      }
      // Kinds 25 through 28 each hand one metrics event to the reporter's session.
      25 -> (target as MetricsReporter).session.reportTrackChangeEvent(argument as TrackChangeEvent)
      26 -> (target as MetricsReporter).session.reportNetworkEvent(argument as NetworkEvent)
      27 -> (target as MetricsReporter).session.reportPlaybackErrorEvent(argument as PlaybackErrorEvent)
      // Any kind not matched above, negative values included, is treated as a playback state
      // event, so an unexpected kind fails on the casts here.
      28 -> (target as MetricsReporter).session.reportPlaybackMetrics(argument as PlaybackMetrics)
      else -> (target as MetricsReporter).session.reportPlaybackStateEvent(argument as PlaybackStateEvent)
    }
  }
}
