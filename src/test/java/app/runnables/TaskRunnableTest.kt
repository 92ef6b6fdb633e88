package app.runnables

import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.metrics.*
import android.net.*
import android.os.*
import android.telephony.TelephonyManager
import android.view.Choreographer
import android.view.Surface
import androidx.activity.*
import app.analytics.AnalyticsEvent
import app.analytics.MetricsReporter
import app.audio.AudioState
import app.base.*
import app.dispatch.*
import app.futures.ListenableTask
import app.futures.TaskFuture
import app.helper.MediaDescriptionHelper
import app.load.Events
import app.media.VideoSize
import app.parcel.PlaybackInfoUpdate
import app.player.*
import app.player.ValueUpdater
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
import org.junit.*
import org.junit.Assert.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import source.PeriodId

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val i3G = ArrayList<Any>()
    private val i3L = object : PlayerListener {
        override fun onVideoSizeChanged(videoSize: VideoSize) { i3G += videoSize }
        override fun onPositionDiscontinuity(reason: Int, positionUs: Long) { i3G += reason to positionUs }
    }
    private val i3P = ExoPlayerImpl().also { it.listeners.listeners += i3L }
    private val i3S = VideoSize(640, 360)

    @Test fun t3t4() {
        TaskRunnable(MediaDescriptionHelper(MediaDispatch(i3L)), 3, i3S).run()
        TaskRunnable(PlayerOwner(PlayerHolder(i3P)), 4, i3S).run()
        assertEquals(listOf(i3S, i3S, i3S), i3G + i3P.videoSize!!)
    }

    @Test fun t5() {
        i3P.analyticsCollector.listeners += { _, flag, e -> i3G.addAll(listOf(flag, e)) }
        TaskRunnable(PlayerOwner(PlayerHolder(i3P)), 5, "c2").run()
        assertEquals(listOf(1019, AnalyticsEvent(i3P.analyticsCollector.createEventTime(), "c2", 1)), i3G)
    }

    @Test fun t6() {
        var done = false
        val old = object : SurfaceTexture(1) { override fun release() { done = true } }
        val was = Surface(old)
        val h = VideoSurfaceHolder(old, was)
        val ps = listOf(i3P, ExoPlayerImpl())
        h.playerHolders += ps.map { PlayerHolder(it) }
        TaskRunnable(h, 6, SurfaceTexture(2)).run()
        assertTrue(h.surfaceTexture != old && done && !was.isValid)
        assertEquals(listOf(h.surface, h.surface), ps.map { it.videoOutput })
    }

    @Test fun t24() {
        val leaf = PlaceholderTimeline(listOf(), TimelinePeriod(0, 500000))
        val tl = PlaceholderTimeline(listOf(leaf))
        val h = MediaSourceHolder().also { i3P.mediaSourceHolders += it }
        i3P.pendingOperationCount = 2
        fun update(n: Int, r: Int, at: Long, ad: Int = -1, t: PlaceholderTimeline = tl) =
            TaskRunnable(i3P, 24, PlaybackInfoUpdate(n, r > 0, r, PlaybackInfo(t, PeriodId(0, ad), at, 0))).run()
        update(1, 4, 0)
        update(1, 0, 2000000)
        assertSame(leaf, h.timeline)
        update(0, 2, 700, 0)
        update(0, 3, 0, 0)
        assertEquals(listOf(4 to 2500000L, 2 to 700L), i3G)
        update(0, 0, 0, -1, PlaceholderTimeline(listOf()))
        assertEquals(-1, i3P.maskingWindowIndex)
        assertThrows(IllegalArgumentException::class.java) { update(0, 0, 0, -1, PlaceholderTimeline(listOf(leaf, leaf))) }
    }

    @Test
    fun kind23CancelsInner() {
        val seen = ArrayList<Boolean>()
        lateinit var inner: TaskFuture<Unit>
        // Cancelled while running: an interrupt would reach this thread.
        inner = TaskFuture {
            TaskRunnable(ListenableTask { 1 }.apply { run() }, 23, inner).run()
            seen += inner.isCancelled
            TaskRunnable(ListenableTask { 1 }.apply { cancel(true) }, 23, inner).run()
            seen += listOf(inner.isCancelled, Thread.interrupted())
        }
        inner.run()
        assertEquals(listOf(false, true, false), seen)
    }

    private val i6Ctx = RuntimeEnvironment.getApplication()
    private val i6Got = ArrayList<Any?>()
    private val i6Add = Consumer<Any?> { i6Got.add(it) }

    private fun <T> i6Run(target: T, kind: Int, arg: Any?) = target.also { TaskRunnable(it, kind, arg).run() }

    @Test fun callbacksGetArgument() {
        val e = Events(listOf())
        i6Run(TypefaceCallback { i6Got.add(it) }, 0, Typeface.DEFAULT)
        i6Run(i6Add, 1, 1)
        i6Run(EventDispatcher().apply { listeners += listOf(i6Add, i6Add) }, 2, e)
        assertEquals(listOf(Typeface.DEFAULT, 1, e, e), i6Got)
    }

    @Test fun futureGetsResultOrError() {
        val err = Exception()
        assertEquals(4, i6Run(SimpleSettableFuture<Any?>(), 7, Callable { 4 }).result)
        assertSame(err, i6Run(SimpleSettableFuture<Any?>(), 7, Callable { throw err }).exception)
    }

    @Test fun backInvoker() {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).get()
        assertSame(a.onBackInvokedDispatcher, OnBackPressedDispatcher().also { i6Run(a, 8, it) }.invoker)
    }

    @Test fun standInsGetWhatIsPassed() {
        val ev = Event<Any>("e")
        val ctx = ReactContext(i6Ctx)
        val ch = Choreographer.getInstance()
        val task = Task<Any>()
        val icon = ColorDrawable()
        assertEquals(listOf(ev, TracingState.ENABLED, ctx, ch, task, "hi", icon), listOf(
            i6Run(NativeAnimatedNodesManager(), 9, ev).handledEvent,
            i6Run(PerfMonitorOverlayManager(), 10, TracingState.ENABLED).shownState,
            BlobModule().also { i6Run(ctx, 11, it) }.collectorContext,
            i6Run(ReactChoreographer(), 13, ChoreographerProvider { ch }).choreographer,
            i6Run(ReactHostImpl(), 14, task).handledTask,
            RNCWebView().also { i6Run(RNCWebView.RNCWebViewBridge(it), 16, "hi") }.message,
            i6Run(TabScreen(), 17, icon).icon))
    }

    @Test fun blobWrittenAndClosed() {
        val f = File.createTempFile("i6b", null, i6Ctx.cacheDir)
        val fd = i6Run(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_WRITE_ONLY), 12, byteArrayOf(7))
        assertArrayEquals(byteArrayOf(7), f.readBytes())
        assertFalse(fd.fileDescriptor.valid())
    }

    @Test fun completionSourceGetsOutcome() {
        val err = Exception()
        fun task(c: Callable<Any?>) = TaskCompletionSource<Any?>().also { i6Run(c, 15, it) }.task
        assertEquals(listOf(7, err, true),
            listOf(task { 7 }.result, task { throw err }.error, task { throw CancellationException() }.cancelled))
    }

    @Test fun audioManagerThenReady() {
        val c = AudioConfigurator().also { i6Run(i6Ctx, 18, it) }
        assertEquals(listOf(i6Ctx.getSystemService("audio"), 0L), listOf(AudioState.audioManager, c.ready.count))
    }

    @Test fun lockReleasedAlsoOnThrow() {
        val lock = i6Run(Lock(), 19, Runnable { i6Got.add(1) })
        assertThrows(IllegalStateException::class.java) { i6Run(lock, 19, Runnable { error("x") }) }
        assertEquals(listOf(1, 2), i6Got + lock.semaphore.availablePermits())
    }

    @Test fun stateUpdatePostedWhileThreadLives() {
        val main = Looper.getMainLooper()
        i6Run(StateHolder(1, HandlerWrapper(Handler(main)), i6Add), 20, ValueUpdater { it as Int + 1 })
        shadowOf(main).idle()
        var l: Looper? = null
        Thread { Looper.prepare(); l = Looper.myLooper() }.apply { start(); join() }
        val dead = i6Run(StateHolder(1, HandlerWrapper(Handler(l!!)), i6Add), 20, ValueUpdater { 6 })
        assertEquals(listOf(2, 6, true), i6Got + dead.state + l!!.queue.isIdle)
    }

    @Test fun broadcastRunsKind22ForNetworkType() {
        val m = i6Run(NetworkMonitor { i6Got.add(it); it.run() }, 21, i6Ctx)
        fun type(net: Int, sub: Int = 0, override: Int = 0): Int {
            shadowOf(i6Ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (net < 0) null
                else ShadowNetworkInfo.newInstance(null, net, sub, true, NetworkInfo.State.CONNECTED))
            shadowOf(i6Ctx.getSystemService(TelephonyManager::class.java))
                .setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, override))
            i6Ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            return m.networkType
        }
        assertEquals(listOf(1, 2, 3, 10, 5), listOf(type(-1), type(1), type(0, 1), type(0, 13, 3), type(0, 13)))
        assertEquals(22, (i6Got[0] as TaskRunnable).kind)
    }

    @Test fun metricsReachSession() {
        // Records what the session hands to the metrics service.
        val f = MediaMetricsManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
        f.set(i6Ctx.getSystemService(MediaMetricsManager::class.java),
            Proxy.newProxyInstance(f.type.classLoader, arrayOf(f.type)) { _, _, a -> i6Got.add(a[1]) })
        val ev = listOf(TrackChangeEvent.Builder(0).build(), NetworkEvent.Builder().build(),
            PlaybackErrorEvent.Builder().setException(Exception()).build(), PlaybackMetrics.Builder().build(),
            PlaybackStateEvent.Builder().build())
        ev.forEachIndexed { i, e -> i6Run(MetricsReporter(i6Ctx), if (i < 4) 25 + i else -1, e) }
        assertEquals(ev, i6Got)
    }
}
