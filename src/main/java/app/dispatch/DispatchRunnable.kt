/*
 * Stores a target, two arguments and an integer kind, and run() casts the three values back to the
 * types that kind expects, then performs one action. Kinds 0 to 17 cover player analytics events,
 * DRM error relays, media period queue tracking, emoji font loading, fragment transition
 * completion, chaining one result future into another, media session custom commands and key
 * events, image cache writes and notifying a controller. Kinds 3 to 7 only forward their values to
 * static helpers. Any kind outside 0 to 17 takes the surface sync branch. The instance keeps no
 * state beyond its four constructor values.
 */
package app.dispatch

import analytics.AnalyticsCollector
import analytics.InputFormatEvent
import analytics.QueueTracker
import analytics.SurfaceTransactions

import android.os.Bundle
import android.util.Pair
import android.view.AttachedSurfaceControl
import android.view.KeyEvent
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.View
import android.window.SurfaceSyncGroup

import androidx.activity.ComponentActivity
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.emoji2.text.ShutdownLoadCallback
import androidx.fragment.app.AnimationInfo
import androidx.fragment.app.SpecialEffectsController
import androidx.fragment.app.SpecialEffectsInfo

import cache.CacheWriter
import cachekey.CacheKey
import callbacks.LoadCallback

import collect.ListSnapshot
import collect.ListSource

import com.brentvatne.common.api.Source
import com.brentvatne.exoplayer.PictureInPictureUtil
import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.devsupport.PausedInDebuggerOverlayDialogManager
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext

import drm.DrmEventListener
import drm.DrmEventSource

import futures.BaseResult
import futures.CallbackListener
import futures.CancelledState
import futures.DirectExecutor
import futures.ResultFuture
import futures.ResultTransform
import futures.SettableResult

import imaging.EncodedImage

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

import media.MediaFormat

import player.DecoderReuseInfo
import player.DrmErrorRelay
import player.QueueUpdater

import session.ControllerCallback
import session.ControllerInfo
import session.ControllerProxy
import session.KeyEventTask
import session.LegacyKeyTask
import session.MediaControllerFacade
import session.SessionCallback
import session.SessionCommand
import session.SessionCommandSet
import session.SessionCore
import session.SessionResult
import session.SessionStub
import session.SessionTasks

import source.CustomCommandCall
import source.PeriodId

import startup.EmojiLoadTask

import support.CommandResultCallback

import surface.SurfaceSyncHolder

import tasks.PendingTask

import util.Checks
import util.Logger

// Runs one of several deferred actions, selected by kind, on the captured arguments.
class DispatchRunnable(val target: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) : Runnable {
    // The proxy argument is not kept.
    constructor(proxy: ControllerProxy, controller: MediaControllerFacade, command: String, args: Bundle) :
        this(controller, command, args, 15)

    /**
     * Each branch casts target, arg1 and arg2 in place, so a kind paired with values of other
     * types fails with ClassCastException at this point.
     */
    override fun run() {
        when (this.kind) {
            // Stores the format on the player's videoFormat, then sends event 1017 with a trailing
            // 0. Kind 12 sends event 1009 with a trailing 1 and does not store the format.
            0 -> {
                val owner = this.target as FormatEventForwarder
                val format = this.arg1 as MediaFormat
                val reuseInfo = this.arg2 as DecoderReuseInfo
                val listener = owner.listener
                val host = listener.player
                host.videoFormat = format
                val dispatcher = host.analyticsCollector
                // The event time is read once and used both as the send argument and inside the
                // payload, so both carry the same value.
                val event = dispatcher.currentEventTime()
                dispatcher.sendEvent(event, 1017, InputFormatEvent(event, format, reuseInfo, 0))
            }
            1 -> {
                val loadTask = this.target as EmojiLoadTask
                val loaderCallback = this.arg1 as LoadCallback
                val executor = this.arg2 as ThreadPoolExecutor
                try {
                    // A null config is turned into a thrown exception so that it reaches the same
                    // catch block as any other load failure.
                    val config = DefaultEmojiCompatConfig.create(loadTask.context)
                    if (config != null) {
                        val fontLoader = config.loader as FontRequestMetadataLoader
                        // The executor is assigned while holding the loader's lock, before load is
                        // started.
                        synchronized(fontLoader.lock) {
                            fontLoader.executor = executor
                        }
                        // The wrapper receives both the original callback and the executor, so the
                        // load result goes through it rather than straight to the callback.
                        config.loader.load(ShutdownLoadCallback(loaderCallback, executor))
                    } else {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                } catch (t: Throwable) {
                    // On any failure the callback is told and the executor is shut down. On
                    // success the executor stays running until the load reports back.
                    loaderCallback.onFailed(t)
                    executor.shutdown()
                }
            }
            2 -> {
                val owner = this.target as SpecialEffectsController
                val view = this.arg1 as View
                // The value is cast to AnimationInfo but kept as its SpecialEffectsInfo supertype,
                // which is all the completion call below needs.
                val animationInfo: SpecialEffectsInfo = this.arg2 as AnimationInfo
                // The container's view transition is ended before the special effect is marked
                // complete.
                owner.container.endViewTransition(view)
                animationInfo.completeSpecialEffect()
            }
            3 -> {
                // Kinds 3 to 7 do no work of their own: each casts its three values and passes
                // them, in order, to a static helper.
                PictureInPictureUtil.a(this.target as ComponentActivity, this.arg1 as com.brentvatne.exoplayer.c_2,
                    this.arg2 as com.brentvatne.exoplayer.d_2)
            }
            4 -> {
                ReactExoplayerView.h(this.target as ReactExoplayerView, this.arg1 as Source, this.arg2 as ReactExoplayerView)
            }
            5 -> {
                HeadlessJsTaskService.a(this.target as HeadlessJsTaskContext, this.arg1 as HeadlessJsTaskConfig,
                    this.arg2 as HeadlessJsTaskService)
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                ReactInstanceManager.f(this.target as ReactInstanceManager, this.arg1 as Array<ReactInstanceEventListener>,
                    this.arg2 as ReactApplicationContext)
            }
            7 -> {
                PausedInDebuggerOverlayDialogManager.c(this.target as PausedInDebuggerOverlayDialogManager, this.arg1 as String,
                    this.arg2 as DevSupportManager.PausedInDebuggerOverlayCommandListener)
            }
            8 -> {
                val input = this.target as ResultFuture
                val output = this.arg1 as SettableResult
                val transform = this.arg2 as ResultTransform
                // Each exception type completes output and returns at once, so the transform only
                // runs on a value that was actually obtained.
                val value = try {
                    com.facebook.imagepipeline.nativecode.b_2.i(input)
                } catch (e: CancellationException) {
                    // A cancelled input cancels output too, with false passed as the argument.
                    output.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    // The wrapped cause is forwarded when present, so output fails with the
                    // underlying exception; an ExecutionException with no cause is forwarded as it
                    // is.
                    val cause = e.cause
                    output.setException(cause ?: e)
                    return
                } catch (e: RuntimeException) {
                    output.setException(e)
                    return
                } catch (e: Error) {
                    output.setException(e)
                    return
                }
                // A throwable raised by the transform is also routed to output, so output is
                // completed on both the success and the failure path.
                try {
                    output.set(transform.apply(value))
                } catch (t: Throwable) {
                    output.setException(t)
                }
            }
            9 -> {
                val result: BaseResult = this.target as SettableResult
                val task = this.arg1 as PendingTask
                val sessionResult = this.arg2 as SessionResult
                try {
                    // A cancelled result skips the task entirely, so the task does not run and the
                    // cancellation is not overwritten. If the task throws, complete is never
                    // reached and the result fails with that throwable.
                    if (result.state !is CancelledState) {
                        task.run()
                        result.complete(sessionResult)
                    }
                } catch (t: Throwable) {
                    result.setException(t)
                }
            }
            10 -> {
                val owner = this.target as QueueUpdater
                val source = this.arg1 as ListSource
                val readingPeriod = this.arg2 as PeriodId
                val collector = owner.collector
                val queue = source.asList()
                val tracker = collector.queueTracker
                val player = collector.player
                // The snapshot is replaced on every call, even for an empty list. The playing and
                // reading periods change only when the list has items, so an empty list keeps the
                // previous values.
                tracker.mediaPeriodQueue = ListSnapshot.copyOf(queue)
                if (!queue.isEmpty()) {
                    // The first list entry becomes the playing period, while the reading period
                    // comes from the captured argument and not from the list.
                    tracker.playingMediaPeriod = queue[0] as PeriodId?
                    tracker.readingMediaPeriod = readingPeriod
                }
                // The current period is computed only while unset, and an existing value is kept.
                if (tracker.currentPlayerMediaPeriod == null) {
                    // The lookup reads the snapshot just stored, so after an empty list it
                    // searches the new empty snapshot together with the previous playing period.
                    tracker.currentPlayerMediaPeriod = QueueTracker.findCurrentPlayerMediaPeriodInQueue(
                        player, tracker.mediaPeriodQueue, tracker.playingMediaPeriod, tracker.period)
                }
                // Timelines are refreshed from the player's current timeline on every call,
                // whether or not the list was empty.
                tracker.updateMediaPeriodTimelines(player.currentTimeline())
            }
            11 -> {
                val owner = this.target as DrmErrorRelay
                // The pair's first value is unpacked as the Int index and its second as a period
                // id that may be null.
                val arg = this.arg1 as Pair<*, *>
                val exception = this.arg2 as Exception
                // The listener held two levels up is cast to AnalyticsCollector before the error
                // is forwarded to it.
                val host = owner.owner.analyticsListener as AnalyticsCollector
                host.onDrmSessionManagerError(arg.first as Int, arg.second as PeriodId?, exception)
            }
            12 -> {
                val owner = this.target as FormatEventForwarder
                val format = this.arg1 as MediaFormat
                val reuseInfo = this.arg2 as DecoderReuseInfo
                val listener = owner.listener
                val dispatcher = listener.player.analyticsCollector
                val event = dispatcher.currentEventTime()
                dispatcher.sendEvent(event, 1009, InputFormatEvent(event, format, reuseInfo, 1))
            }
            13 -> {
                val source = this.target as DrmEventSource
                val listener = this.arg1 as DrmEventListener
                val error = this.arg2 as Exception
                // Unlike kind 11, the index and period id come from fields on the source object
                // rather than from a pair.
                listener.onDrmSessionManagerError(source.windowIndex, source.periodId, error)
            }
            14 -> {
                val owner = this.target as CacheWriter
                val key = this.arg1 as CacheKey
                val image = this.arg2 as EncodedImage?
                val tracker = owner.tracker
                // The finally block reports the write to the tracker and closes the image even
                // when write throws; the tracker is read before the write starts.
                try {
                    owner.write(key, image)
                } finally {
                    tracker.onWritten(key, image!!)
                    image.close()
                }
            }
            15 -> {
                val owner = this.target as MediaControllerFacade
                val action = this.arg1 as String
                val args = this.arg2 as Bundle
                // The thread check runs before each step below that reads controller state.
                owner.verifyApplicationThread()
                val impl = owner.impl
                // The first command with code 0 whose custom action equals the action string is
                // chosen. While disconnected the search covers the empty set, so nothing is found
                // and the branch ends.
                val command = (if (!impl.isConnected()) SessionCommandSet.EMPTY else impl.sessionCommands).commands.iterate()
                    .asSequence().find {
                        val candidate = it as SessionCommand
                        candidate.commandCode == 0 && candidate.customAction == action
                    } as SessionCommand?
                if (command != null) {
                    owner.verifyApplicationThread()
                    // Membership is checked again against the set in force now, repeating the
                    // disconnected fallback to the empty set.
                    if ((if (!impl.isConnected()) SessionCommandSet.EMPTY else impl.sessionCommands).commands.contains(command)) {
                        // A new command is built from the action and args; it is this command, not
                        // the one found above, that gets sent.
                        val customCommand = SessionCommand(action, args)
                        owner.verifyApplicationThread()
                        val listenableFuture: ResultFuture = if (impl.isConnected()) {
                            val call = CustomCommandCall(impl, customCommand)
                            var stub: SessionStub? = null
                            // A command outside the allowed set is still dispatched, but with a
                            // null stub and after a warning is logged.
                            if (!impl.sessionCommands.commands.contains(customCommand)) {
                                Logger.warn("MCImplBase", "Controller isn't allowed to call custom session command:" + action)
                            } else {
                                stub = impl.sessionStub
                            }
                            impl.dispatchRemoteCall(stub, call, false)
                        } else {
                            // When disconnected, the future is built from a SessionResult with
                            // code -100 instead of from a remote call.
                            com.facebook.imagepipeline.nativecode.b_2.n(SessionResult(-100))
                        }
                        val callback = CommandResultCallback(action, 4)
                        val executor = DirectExecutor.INSTANCE
                        // The callback, tagged with the action and the value 4, is attached with
                        // DirectExecutor.INSTANCE as its executor.
                        listenableFuture.addListener(CallbackListener(listenableFuture, 0, callback), executor)
                    }
                }
            }
            16 -> {
                val owner = this.target as KeyEventTask
                val clientInfo = this.arg1 as ControllerInfo
                val keyEvent = this.arg2 as KeyEvent
                val session = owner.session
                // A media notification controller gets the key event dispatched directly with both
                // flags false. Any other controller goes through the legacy stub with code 1 and
                // its remote user info.
                if (session.isMediaNotificationController(clientInfo)) {
                    session.dispatchMediaButtonEvent(keyEvent, false, false)
                } else {
                    val legacyStub = session.legacyStub
                    val remoteUserInfo = clientInfo.remoteUserInfo
                    legacyStub.dispatchSessionTask(1, LegacyKeyTask(legacyStub, 1), remoteUserInfo, true)
                }
                // The pending task is cleared after either path, so the owner no longer holds this
                // work.
                owner.pendingTask = null
            }
            17 -> {
                val owner = this.target as SessionCore
                val callback = this.arg1 as SessionCallback
                val controllerCallback = this.arg2 as ControllerCallback
                // A released session skips the notification entirely.
                if (!owner.isReleased()) {
                    val playerWrapper = owner.playerWrapper
                    SessionTasks.notifyController(playerWrapper, controllerCallback)
                }
            }
            else -> {
                val holder = this.target as SurfaceSyncHolder
                val surfaceView = this.arg1 as SurfaceView
                val runnable = this.arg2 as com.facebook.react.views.scroll.a_2
                // When the view has no root surface control, nothing happens: no group is created
                // and the runnable does not run.
                val surfaceControl: AttachedSurfaceControl? = surfaceView.rootSurfaceControl
                if (surfaceControl != null) {
                    val syncGroup = SurfaceSyncGroup("ReactSurfaceSync")
                    // The new group is stored on the holder before the surface control is added to
                    // it.
                    holder.syncGroup = syncGroup
                    // The boolean returned by add is passed to Checks.checkState.
                    Checks.checkState(syncGroup.add(surfaceControl, com.facebook.react.c_2(3)))
                    // The runnable runs after the surface control joins the group and before a
                    // fresh transaction is applied to that control.
                    runnable.run()
                    SurfaceTransactions.apply(surfaceControl, SurfaceControl.Transaction())
                }
            }
        }
    }
}
