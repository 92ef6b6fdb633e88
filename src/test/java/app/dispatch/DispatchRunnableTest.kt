/*
 * Drives DispatchRunnable through each of its kinds. Each test builds the target and the two
 * arguments that kind expects, then checks the effect on real or Robolectric-shadowed objects.
 * Analytics events from the player's collector are recorded as flat triples of time, flag and
 * event, so one recorded event is a list of three items. Kind 15 is checked through the stub's
 * sent list and the CommandResult log. The last test covers the branch taken for any other kind.
 */
package app.dispatch

import analytics.*
import analytics.SurfaceTransactions.applied
import android.content.Intent
import android.content.pm.*
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.Uri
import android.os.*
import android.util.Pair
import android.view.*
import android.widget.*
import androidx.activity.ComponentActivity
import androidx.fragment.app.*
import app.player.*
import cache.*
import cachekey.*
import callbacks.*
import collect.*
import com.brentvatne.common.api.*
import com.brentvatne.exoplayer.*
import com.brentvatne.exoplayer.c_2
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.devsupport.*
import com.facebook.react.devsupport.interfaces.*
import com.facebook.react.jstasks.*
import com.facebook.react.views.scroll.a_2
import drm.*
import futures.*
import imaging.*
import java.util.concurrent.*
import media.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import player.*
import session.*
import source.*
import startup.*
import surface.*
import tasks.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val player = ExoPlayerImpl()
    private val collector = player.analyticsCollector
    // Each collector callback appends its three values, so comparing the whole list to three items
    // also proves exactly one event was sent.
    private val events = ArrayList<Any>().also { e -> collector.listeners += { t, f, x -> e.addAll(listOf(t, f, x)) } }
    private val period = PeriodId(1)
    private val current = PeriodId(0) // the new player's period
    private val error = IllegalStateException()

    // Builds a runnable from a target, two arguments and a kind, and runs it at once on the test
    // thread.
    private fun dispatch(target: Any?, arg1: Any?, arg2: Any?, kind: Int) =
        DispatchRunnable(target, arg1, arg2, kind).run()

    // The expected time is rebuilt from the clock after dispatch, so the check holds only if
    // nothing advances the clock in between.
    private fun assertEvent(window: Int, id: PeriodId?, flag: Int, event: Any) =
        assertEquals(listOf(EventTime(SystemClock.elapsedRealtime(), window, id), flag, event), events)

    // Forwards a format with reuse info and checks for one event with window -1 and no period,
    // wrapping the format, the reuse info and last. It returns the format for further checks.
    private fun sendFormat(kind: Int, flag: Int, last: Int): MediaFormat {
        val format = MediaFormat("avc")
        val reuse = DecoderReuseInfo("c2")
        dispatch(FormatEventForwarder(PlayerHolder(player)), format, reuse, kind)
        assertEvent(-1, null, flag, InputFormatEvent(collector.currentEventTime(), format, reuse, last))
        return format
    }

    // Kind 0 both stores the format as the player's video format and reports it with flag 1017 and
    // last 0.
    @Test fun kind0SetsVideoFormatAndSendsEvent1017() = assertSame(sendFormat(0, 1017, 0), player.videoFormat)

    // The executor is shut down either way; only a provider's load runs on it.
    @Test fun kind1LoadsEmojiFontOrFails() {
        val loaded = LoadCallback()
        // The first pass registers no font provider, so nothing is queued on the executor. The
        // second registers one with authority fonts, so exactly one load runs.
        for (tasks in 0..1L) {
            if (tasks == 1L) Shadows.shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts" } })
            val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
            dispatch(EmojiLoadTask(app), loaded, executor, 1)
            // awaitTermination returning true shows the executor was shut down in both passes.
            assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS) && executor.completedTaskCount == tasks)
        }
        // The failure was recorded on the first pass and the metadata on the second, since one
        // callback serves both.
        assertEquals("EmojiCompat font provider not available on this device.", loaded.failure!!.message)
        assertEquals("fonts", loaded.metadata)
    }

    // startViewTransition makes removeView keep the view as a disappearing child with its parent
    // still set. Only ending the transition clears the parent, and the animation info must then be
    // marked complete.
    @Test fun kind2EndsViewTransition() = with(FrameLayout(app)) {
        val view = View(app)
        addView(view)
        startViewTransition(view)
        removeView(view)
        val animation = AnimationInfo()
        dispatch(SpecialEffectsController(this), view, animation, 2)
        assertTrue(view.parent == null && animation.complete)
    }

    // Kind 3 removes both listeners from the activity's lists, leaving each empty.
    @Test fun kind3DetachesPipListeners() = with(ComponentActivity()) {
        val pip = c_2()
        val hint = d_2()
        onPictureInPictureModeChangedListeners += pip
        onUserLeaveHintListeners += hint
        dispatch(this, pip, hint, 3)
        assertTrue(onPictureInPictureModeChangedListeners.isEmpty() && onUserLeaveHintListeners.isEmpty())
    }

    @Test fun kind4SetsPlayerViewSource() {
        val view = ReactExoplayerView()
        val source = Source(Uri.EMPTY)
        dispatch(view, source, view, 4)
        assertSame(source, view.source)
    }

    @Test fun kind5StartsHeadlessTask() {
        val context = HeadlessJsTaskContext()
        val config = HeadlessJsTaskConfig("task", null)
        val service = HeadlessJsTaskService()
        dispatch(context, config, service, 5)
        assertTrue(context.tasks == mapOf(1 to config) && service.activeTasks == setOf(1))
    }

    @Test fun kind6TellsListenersContextIsReady() {
        val listeners = Array(2) { ReactInstanceEventListener() }
        val context = ReactApplicationContext(app)
        dispatch(ReactInstanceManager(), listeners, context, 6)
        assertTrue(listeners.all { it.context === context })
    }

    @Test fun kind7ShowsDebuggerOverlay() {
        val overlay = PausedInDebuggerOverlayDialogManager()
        val listener = DevSupportManager.PausedInDebuggerOverlayCommandListener {}
        dispatch(overlay, "paused", listener, 7)
        assertTrue(overlay.message == "paused" && overlay.listener === listener)
    }

    // Kind 8 copies input's outcome into a new SettableResult through transform, which by default
    // passes the value unchanged.
    private fun copy(input: ResultFuture, transform: ResultTransform = ResultTransform { it }) =
        SettableResult().also { dispatch(input, it, transform, 8) }

    // Input 2 goes through the transform and arrives as 2 * 10 = 20.
    @Test fun kind8SetsTransformedValue() =
        assertEquals(20, copy(SettableResult().apply { set(2) }, ResultTransform { it as Int * 10 }).get())

    @Test fun kind8PassesOnFailures() {
        // A stored exception comes through as is, a cancelled input becomes a CancelledState, and
        // a transform that throws leaves its exception as the state.
        assertSame(error, copy(SettableResult().apply { setException(error) }).state)
        assertTrue(copy(SettableResult().apply { cancel(true) }).state is CancelledState)
        assertSame(error, copy(SettableResult().apply { set(1) }, ResultTransform { throw error }).state)
        // Thrown by get itself, these pass unchanged.
        for (t in listOf(ExecutionException(null as Throwable?), error, Error())) {
            // Delegating everything else to a fresh SettableResult means get is the only thing
            // that differs.
            val input = object : ResultFuture by SettableResult() { override fun get() = throw t }
            assertSame(t, copy(input).state)
        }
    }

    private var ran = 0
    private val ok = SessionResult(0)

    // Kind 9 runs task and then completes result with ok. Callers can pass an already cancelled
    // result or a failing task.
    private fun runTask(result: SettableResult = SettableResult(), task: PendingTask = PendingTask { ran++ }) =
        result.also { dispatch(it, task, ok, 9) }

    @Test fun kind9RunsTaskAndCompletesResult() {
        assertSame(ok, runTask().get())
        assertEquals(1, ran)
    }

    @Test fun kind9SkipsCancelledAndSetsTaskFailure() {
        // A result cancelled before dispatch makes kind 9 skip the task entirely.
        runTask(SettableResult().apply { cancel(false) })
        assertEquals(0, ran)
        // A task that throws leaves its exception as the result's state in place of ok.
        assertSame(error, runTask(task = PendingTask { throw error }).state)
    }

    // An empty queue replaces the queue only; the current period, once found, is kept.
    @Test fun kind10UpdatesQueueTracker() {
        val t = collector.queueTracker
        // On the first pass, the queue head becomes playing, its last entry becomes reading and
        // the passed period becomes current. The second pass sends an empty queue with period, yet
        // the expected list stays the same, so only the queue changes.
        for (queue in listOf(listOf(period, current), listOf())) {
            dispatch(QueueUpdater(collector), ListSnapshot.copyOf(queue), if (queue.isEmpty()) period else current, 10)
            assertEquals(listOf(queue, period, current, current),
                listOf(t.mediaPeriodQueue, t.playingMediaPeriod, t.readingMediaPeriod, t.currentPlayerMediaPeriod))
        }
        // The timeline stored for the current period is the player's current timeline.
        assertSame(player.currentTimeline(), t.timelines[current])
    }

    @Test fun kind11SendsDrmErrorToAnalytics() {
        // The pair supplies window 2 and the period, which appear in the event time. The error is
        // the event itself.
        dispatch(DrmErrorRelay(MediaSourceList(collector)), Pair(2, period), error, 11)
        assertEvent(2, period, 1024, error)
    }

    @Test fun kind12SendsEvent1009Only() {
        // Kind 12 sends flag 1009 with last 1 but, unlike kind 0, leaves the video format unset.
        sendFormat(12, 1009, 1)
        assertNull(player.videoFormat)
    }

    @Test fun kind13TellsDrmListener() {
        // Here the window 3 and the period come from the source, and the collector is the listener
        // that receives them.
        dispatch(DrmEventSource(3, period), collector, error, 13)
        assertEvent(3, period, 1024, error)
    }

    // Also when the write fails, the image is dropped and closed.
    @Test fun kind14WritesImageToCache() {
        val key = CacheKey("k")
        // The second folder does not exist, so writing there fails and the dispatch throws.
        for (folder in listOf(app.cacheDir, app.cacheDir.resolve("none"))) {
            val image = EncodedImage("png".toByteArray())
            val writer = CacheWriter(folder, StagingArea())
            writer.tracker.staged[key] = image
            val run = runCatching { dispatch(writer, key, image, 14) }
            // Success must match whether the folder exists. In both passes the staged entry is
            // removed and the image closed.
            assertTrue(run.isSuccess == (folder == app.cacheDir) && writer.tracker.staged.isEmpty() && image.closed)
        }
        assertEquals("png", app.cacheDir.resolve("k").readText())
    }

    private val sent = ArrayList<SessionCommand>()
    // One shared future is returned for every sent command. Nothing is logged until it is set.
    private val answer = SettableResult()
    private val args = Bundle()

    // Connected while it has a stub; its session offers "ACTION" with this code.
    private fun controller(connected: Boolean = true, code: Int = 0) = MediaControllerFacade(Looper.getMainLooper(),
        MediaControllerImpl(if (connected) SessionStub { sent += it; answer } else null,
            SessionCommandSet(ListSnapshot.copyOf(listOf(SessionCommand(code, "ACTION", Bundle()))))))

    // Messages logged under the tag that CommandResultCallback writes to.
    private fun logs() = ShadowLog.getLogsForTag("CommandResult").map { it.msg }

    @Test fun kind15SendsCustomCommandAndLogsResult() {
        // The command goes once through a controller target with kind 15, and once through a
        // ControllerProxy target with the controller as an argument.
        dispatch(controller(), "ACTION", args, 15)
        DispatchRunnable(ControllerProxy(), controller(), "ACTION", args).run()
        assertTrue(sent.size == 2 && sent.all { it.customAction == "ACTION" && it.customExtras === args })
        // Completing the answer with code 0 logs one line for each of the two commands.
        answer.set(ok)
        assertEquals(List(2) { "Custom command ACTION: result 0" }, logs())
    }

    @Test fun kind15SendsOnlyOfferedCommandsOnAppThread() {
        // Three sends must not reach the stub: one with no stub connected, one with an action that
        // is not offered, and one where ACTION is offered with code 1 instead of 0.
        dispatch(controller(false), "ACTION", args, 15)
        dispatch(controller(), "OTHER", args, 15)
        dispatch(controller(code = 1), "ACTION", args, 15)
        val thread = HandlerThread("other").apply { start() }
        // The same controller sits behind a facade on another looper, so the call comes from off
        // that thread.
        val offThread = MediaControllerFacade(thread.looper, controller().impl)
        assertThrows(IllegalStateException::class.java) { dispatch(offThread, "ACTION", args, 15) }
        thread.quit()
        // None of the attempts sent a command or logged a result.
        assertTrue(sent.isEmpty() && logs().isEmpty())
    }

    // The legacy stub acts only with command 1.
    @Test fun kind16RoutesKeyBySender() {
        val notifier = ControllerInfo(RemoteUserInfo("n", 1, 1))
        val other = ControllerInfo(RemoteUserInfo("o", 2, 2))
        // The cases are the notifier with no commands, another sender with none, and another
        // sender offering command 1. Each starts with a pending task that the dispatch must clear.
        val plays = listOf(notifier to setOf(), other to setOf(), other to setOf(1)).map { (from, commands) ->
            val wrapper = PlayerWrapper(false, commands)
            val task = KeyEventTask(SessionCore(wrapper, notifier)).apply { pendingTask = Runnable {} }
            dispatch(task, from, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), 16)
            assertNull(task.pendingTask)
            // The wrapper starts with playWhenReady false, so true means the key was acted on.
            wrapper.playWhenReady
        }
        // Only the second case, another sender without command 1, leaves the player untouched.
        assertEquals(listOf(true, false, true), plays)
    }

    @Test fun kind17TellsControllerUnlessReleased() {
        val session = SessionCore(PlayerWrapper(true, setOf()), null)
        val got = ArrayList<Boolean>()
        val notify = DispatchRunnable(session, SessionCallback(), ControllerCallback { got += it }, 17)
        notify.run()
        session.release()
        notify.run()
        // Only the run before release reached the controller callback.
        assertEquals(listOf(true), got)
    }

    // A detached view has no root surface control.
    @Test fun otherKindsSyncAttachedSurface() {
        // setupActivity attaches the content view to a window, which gives it a root surface
        // control.
        val activity = Robolectric.setupActivity(ComponentActivity::class.java)
        val view = SurfaceView(activity).also(activity::setContentView)
        val holder = SurfaceSyncHolder()
        val action = a_2()
        val before = applied
        // Kind 18 has no case of its own, so it falls to the default branch.
        dispatch(holder, view, action, 18)
        val group = holder.syncGroup
        // The group is created and stored, the action runs, and exactly one transaction is
        // applied.
        assertTrue(group != null && action.ran && applied == before + 1)
        action.ran = false
        // Kind -1 with a detached view keeps the stored group, does not run the action and applies
        // no transaction.
        dispatch(holder, SurfaceView(activity), action, -1)
        assertTrue(holder.syncGroup === group && !action.ran && applied == before + 1)
    }
}
