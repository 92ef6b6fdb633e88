/*
 * Drives TaskRunnable through each kind, building the target and argument that kind expects and
 * checking what changes. Results land in the shared got list through the record consumer and the
 * player listener. That listener logs video sizes, and logs position discontinuities as
 * reason-to-position pairs. The kind 24 tests feed PlaybackInfoUpdate values into an ExoPlayerImpl
 * whose pending operation count and masking fields decide whether and how each update applies.
 */
package app.runnables

import android.content.*
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.media.metrics.*
import android.net.*
import android.os.*
import android.telephony.TelephonyManager
import android.view.*
import androidx.activity.*
import app.analytics.*
import app.audio.AudioState
import app.base.*
import app.dispatch.*
import app.futures.*
import app.helper.MediaDescriptionHelper
import app.load.Events
import app.media.VideoSize
import app.parcel.PlaybackInfoUpdate
import app.player.*
import app.source.EventDispatcher
import app.surface.VideoSurfaceHolder
import app.util.*
import com.facebook.react.animated.NativeAnimatedNodesManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.interfaces.TracingState
import com.facebook.react.devsupport.perfmonitor.PerfMonitorOverlayManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.internal.bolts.*
import com.facebook.react.uimanager.events.Event
import com.reactnativecommunity.webview.RNCWebView
import com.swmansion.rnscreens.gamma.tabs.TabScreen
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.*
import media.TimelinePeriod
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import source.PeriodId

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val got = ArrayList<Any?>()
    private val record = Consumer<Any?> { got += it }
    /**
     * Records video sizes and reason-to-position pairs in the order the player reports them.
     */
    private val listener = object : PlayerListener {
        override fun onVideoSizeChanged(videoSize: VideoSize) { got += videoSize }
        override fun onPositionDiscontinuity(reason: Int, positionUs: Long) { got += reason to positionUs }
    }
    private val player = ExoPlayerImpl().also { it.listeners.listeners += listener }
    private val size = VideoSize(640, 360)
    /**
     * The inner timeline that kind 24 should hand to the registered media source holder.
     */
    private val leaf = PlaceholderTimeline(listOf(), TimelinePeriod(0, 500_000))
    private val sourceHolder = MediaSourceHolder().also { player.mediaSourceHolders += it }

    /**
     * Runs one TaskRunnable on the calling thread and returns the target for checks.
     */
    private fun <T> run(target: T, kind: Int, argument: Any?) = target.also { TaskRunnable(it, kind, argument).run() }

    // Runs kind 24; reason 0 means no discontinuity.
    private fun update(operations: Int, reason: Int, positionUs: Long, ad: Int = -1,
        timeline: PlaceholderTimeline = PlaceholderTimeline(listOf(leaf))) =
        PlaybackInfo(timeline, PeriodId(0, ad), positionUs, 0).also {
            // The discontinuity flag is derived from reason, so reason 0 always means no
            // discontinuity.
            run(player, 24, PlaybackInfoUpdate(operations, reason > 0, reason, it))
        }

    @Test fun kind0HandsTypeface() {
        run(TypefaceCallback { got += it }, 0, Typeface.DEFAULT)
        assertEquals(listOf(Typeface.DEFAULT), got)
    }

    @Test fun kind1FeedsConsumer() {
        run(record, 1, 1)
        assertEquals(listOf(1), got)
    }

    @Test fun kind2DispatchesEvents() {
        val events = Events(listOf())
        // The same consumer is registered twice, so it receives the same events object twice.
        run(EventDispatcher().apply { listeners += listOf(record, record) }, 2, events)
        assertEquals(listOf(events, events), got)
    }

    @Test fun kind3TellsVideoSize() {
        run(MediaDescriptionHelper(MediaDispatch(listener)), 3, size)
        assertEquals(listOf(size), got)
    }

    @Test fun kind4SetsVideoSizeAndTellsListeners() {
        // Kind 4 both stores the size on the player and tells the listeners.
        run(PlayerOwner(PlayerHolder(player)), 4, size)
        assertSame(size, player.videoSize)
        assertEquals(listOf(size), got)
    }

    @Test fun kind5SendsDecoderEvent() {
        // This analytics listener records the flag and whether the event equals one built from the
        // same time, name and 1.
        player.analyticsCollector.listeners += { time, flag, event ->
            got.addAll(listOf(flag, event == AnalyticsEvent(time, "decoder", 1)))
        }
        run(PlayerOwner(PlayerHolder(player)), 5, "decoder")
        assertEquals(listOf(1019, true), got)
    }

    @Test fun kind6MovesPlayersToNewSurface() {
        var released = false
        // Overriding release records whether the old texture was released.
        val oldTexture = object : SurfaceTexture(1) { override fun release() { released = true } }
        val oldSurface = Surface(oldTexture)
        val holder = VideoSurfaceHolder(oldTexture, oldSurface)
        holder.playerHolders += listOf(PlayerHolder(player), PlayerHolder(ExoPlayerImpl()))
        val texture = SurfaceTexture(2)
        run(holder, 6, texture)
        assertSame(texture, holder.surfaceTexture)
        // Both players now output to the holder's new surface.
        assertEquals(listOf(holder.surface, holder.surface), holder.playerHolders.map { it.player.videoOutput })
        // The old texture is released and the old surface is no longer valid.
        assertTrue(released && !oldSurface.isValid)
    }

    @Test fun kind7SetsFutureToResultOrError() {
        val error = Exception()
        assertEquals(4, run(SimpleSettableFuture<Any?>(), 7, Callable { 4 }).result)
        // A throwing callable leaves its exception on the future instead of a result.
        assertSame(error, run(SimpleSettableFuture<Any?>(), 7, Callable { throw error }).exception)
    }

    @Test fun kind8HandsBackInvoker() {
        val dispatcher = OnBackPressedDispatcher()
        val activity = run(Robolectric.buildActivity(ComponentActivity::class.java).get(), 8, dispatcher)
        assertSame(activity.onBackInvokedDispatcher, dispatcher.invoker)
    }

    @Test fun kind9HandsEventToNodesManager() {
        val event = Event<Any>("e")
        assertSame(event, run(NativeAnimatedNodesManager(), 9, event).handledEvent)
    }

    @Test fun kind10ShowsTracingState() {
        assertSame(TracingState.ENABLED, run(PerfMonitorOverlayManager(), 10, TracingState.ENABLED).shownState)
    }

    @Test fun kind11InstallsBlobCollector() {
        val module = BlobModule()
        assertSame(run(ReactContext(context), 11, module), module.collectorContext)
    }

    @Test fun kind12WritesAndClosesDescriptor() {
        val file = File.createTempFile("blob", null, context.cacheDir)
        // Kind 12 writes the byte through the write-only descriptor and then closes it.
        val fd = run(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY), 12, byteArrayOf(7))
        assertArrayEquals(byteArrayOf(7), file.readBytes())
        // A closed descriptor's FileDescriptor is no longer valid.
        assertFalse(fd.fileDescriptor.valid())
    }

    @Test fun kind13TakesChoreographer() {
        val choreographer = Choreographer.getInstance()
        assertSame(choreographer, run(ReactChoreographer(), 13, ChoreographerProvider { choreographer }).choreographer)
    }

    @Test fun kind14HandsTaskToHost() {
        val task = Task<Any>()
        assertSame(task, run(ReactHostImpl(), 14, task).handledTask)
    }

    @Test fun kind15CompletesSource() {
        val error = Exception()
        // Runs kind 15 with the callable as target and a fresh completion source, and returns that
        // source's task.
        fun task(callable: Callable<Any?>) = TaskCompletionSource<Any?>().also { run(callable, 15, it) }.task
        assertEquals(7, task { 7 }.result)
        assertSame(error, task { throw error }.error)
        // A CancellationException cancels the task instead of being stored as an error.
        assertTrue(task { throw CancellationException() }.cancelled)
    }

    @Test fun kind16SendsMessageToWebView() {
        val webView = RNCWebView()
        run(RNCWebView.RNCWebViewBridge(webView), 16, "hi")
        assertEquals("hi", webView.message)
    }

    @Test fun kind17SetsTabIcon() {
        val icon = ColorDrawable()
        assertSame(icon, run(TabScreen(), 17, icon).icon)
    }

    @Test fun kind18SetsAudioManagerThenReady() {
        val configurator = AudioConfigurator().also { run(context, 18, it) }
        assertSame(context.getSystemService("audio"), AudioState.audioManager)
        // The ready latch reaching 0 shows it was counted down after the audio manager was set.
        assertEquals(0L, configurator.ready.count)
    }

    @Test fun kind19RunsCommandThenReleasesLock() {
        val lock = run(Lock(), 19, Runnable { got += 1 })
        // The second command throws, and the runnable lets the exception propagate.
        assertThrows(IllegalStateException::class.java) { run(lock, 19, Runnable { error("x") }) }
        assertEquals(listOf(1), got)
        // Both permits are back, so the lock was also released after the failed command.
        assertEquals(2, lock.semaphore.availablePermits())
    }

    @Test fun kind20SetsStateAndPostsIfThreadLives() {
        val main = Looper.getMainLooper()
        // On a live looper, kind 20 sets the state from 1 to 2 and posts it to record, which sees
        // it only after the looper idles.
        run(StateHolder(1, HandlerWrapper(Handler(main)), record), 20, ValueUpdater { it as Int + 1 })
        shadowOf(main).idle()
        assertEquals(listOf(2), got)
        var dead: Looper? = null
        // This thread prepares a looper and exits without looping, which leaves a looper whose
        // thread is dead.
        Thread { Looper.prepare(); dead = Looper.myLooper() }.apply { start(); join() }
        // The state still becomes 6, but nothing is queued for the dead thread.
        assertEquals(6, run(StateHolder(1, HandlerWrapper(Handler(dead!!)), record), 20, ValueUpdater { 6 }).state)
        assertTrue(dead!!.queue.isIdle)
    }

    @Test fun kind21ReceiverRunsKind22() {
        // Kind 21 registers a receiver on the context for connectivity broadcasts.
        val monitor = run(NetworkMonitor { got += it }, 21, context)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // The callback got exactly one runnable, of kind 22, whose receiver's owner is the
        // monitor.
        val task = got.single() as TaskRunnable
        assertEquals(listOf(22, monitor), listOf(task.kind, (task.target as NetworkChangeReceiver).owner))
    }

    @Test fun kind22MapsNetworkType() {
        // This monitor runs each task it is handed at once, so kind 22 takes effect inside type.
        val monitor = NetworkMonitor { it.run() }
        // Sets the active network (none when network is negative) and the telephony display
        // override, then returns the type that kind 22 computes.
        fun type(network: Int, subtype: Int = 0, override: Int = 0): Int {
            shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (network < 0) null
                else ShadowNetworkInfo.newInstance(null, network, subtype, true, NetworkInfo.State.CONNECTED))
            shadowOf(context.getSystemService(TelephonyManager::class.java))
                .setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, override))
            run(NetworkChangeReceiver(1, monitor), 22, context)
            return monitor.networkType
        }
        // None, wifi, 2G, then LTE via the telephony callback (override 3 is 5G non-standalone).
        assertEquals(listOf(1, 2, 3, 10, 5), listOf(type(-1), type(1), type(0, 1), type(0, 13, 3), type(0, 13)))
    }

    @Test fun kind23CancelsInnerIfOuterCancelled() {
        lateinit var inner: TaskFuture<Unit>
        // Runs inside inner, so an interrupt would show here.
        inner = TaskFuture {
            // A completed outer task leaves inner running.
            run(ListenableTask { 1 }.also { it.run() }, 23, inner)
            got += inner.isCancelled
            // A cancelled outer task cancels inner, but the thread running inner is not
            // interrupted.
            run(ListenableTask { 1 }.also { it.cancel(true) }, 23, inner)
            got.addAll(listOf(inner.isCancelled, Thread.interrupted()))
        }
        // Running inner on this thread makes its body execute inside it.
        inner.run()
        assertEquals(listOf(false, true, false), got)
    }

    @Test fun kind24AppliesUpdateWhenNonePending() {
        player.pendingOperationCount = 2
        // Two operations are pending. This update covers one, leaving one, so it is held back
        // along with its reason 4.
        update(1, 4, 0)
        // This update brings the count to zero, so it applies.
        val info = update(1, 0, 2_000_000)
        assertSame(info, player.playbackInfo)
        assertSame(leaf, sourceHolder.timeline)
        // The held reason 4 is reported once, at 2_000_000 plus the leaf period's 500_000, which
        // gives 2_500_000.
        assertEquals(listOf(4 to 2_500_000L), got)
    }

    @Test fun kind24PositionAndTimelineBranches() {
        // With ad index 0, reason 2 is reported with position 700 unchanged.
        update(0, 2, 700, 0)
        // Reason 3 with an ad adds nothing to got.
        update(0, 3, 0, 0)
        player.maskingWindowPositionMs = 9
        // An empty timeline resets the masking index to -1 and its position from 9 to 0.
        update(0, 0, 0, -1, PlaceholderTimeline(listOf()))
        assertEquals(listOf(2 to 700L), got)
        assertEquals(-1, player.maskingWindowIndex)
        assertEquals(0L, player.maskingWindowPositionMs)
        // Kind 24 rejects a timeline with two children by throwing.
        assertThrows(IllegalArgumentException::class.java) { update(0, 0, 0, -1, PlaceholderTimeline(listOf(leaf, leaf))) }
    }

    @Test fun kinds25To28AndElseReportMetrics() {
        // Records what the session reports.
        val service = MediaMetricsManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
        service.set(context.getSystemService("media_metrics"),
            Proxy.newProxyInstance(service.type.classLoader, arrayOf(service.type)) { _, _, args -> got.add(args[1]) })
        val events = listOf(TrackChangeEvent.Builder(0).build(), NetworkEvent.Builder().build(),
            PlaybackErrorEvent.Builder().setException(Exception()).build(), PlaybackMetrics.Builder().build(),
            PlaybackStateEvent.Builder().build())
        // The first four events use kinds 25 to 28, and the last uses -1 to reach the default
        // branch.
        events.forEachIndexed { i, event -> run(MetricsReporter(context), if (i < 4) 25 + i else -1, event) }
        // Each event reached the service once, in order.
        assertEquals(events, got)
    }
}
