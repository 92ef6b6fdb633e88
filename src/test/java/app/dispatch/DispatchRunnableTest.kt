package app.dispatch

import analytics.*
import analytics.SurfaceTransactions.applied
import android.content.Intent
import android.content.pm.*
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.util.Pair
import android.view.*
import android.view.KeyEvent
import android.widget.*
import androidx.activity.ComponentActivity
import androidx.fragment.app.*
import app.player.*
import cache.*
import cachekey.CacheKey
import callbacks.LoadCallback
import collect.ListSnapshot
import com.brentvatne.common.api.Source
import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.devsupport.*
import com.facebook.react.devsupport.interfaces.*
import com.facebook.react.jstasks.*
import com.facebook.react.views.scroll.a_2
import drm.DrmEventSource
import futures.ResultTransform
import futures.SettableResult
import imaging.EncodedImage
import java.util.concurrent.*
import media.MediaFormat
import org.junit.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import player.*
import session.*
import source.PeriodId
import startup.EmojiLoadTask
import surface.SurfaceSyncHolder
import tasks.PendingTask

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val i3P = ExoPlayerImpl()
    private val i3C = i3P.analyticsCollector
    private val i3G = ArrayList<Any>().also { g -> i3C.listeners += { t, f, e -> g.addAll(listOf(t, f, e)) } }
    private val i3Id = PeriodId(1)

    private fun i3Check(w: Int, id: PeriodId?, f: Int, e: Any) =
        assertEquals(listOf(EventTime(i3C.createEventTime().realtimeMs, w, id), f, e), i3G)

    private fun i3Format(kind: Int, flag: Int, last: Int) {
        val f = MediaFormat("avc")
        val r = DecoderReuseInfo("c2")
        DispatchRunnable(FormatEventForwarder(PlayerHolder(i3P)), f, r, kind).run()
        i3Check(-1, null, flag, InputFormatEvent(i3C.currentEventTime(), f, r, last))
        assertEquals(kind == 0, i3P.videoFormat == f)
    }

    @Test fun d0() = i3Format(0, 1017, 0)

    @Test fun d12() = i3Format(12, 1009, 1)

    @Test fun d10() {
        val t = i3C.queueTracker
        val p2 = PeriodId(0)
        fun update(q: List<Any>, r: PeriodId) = DispatchRunnable(QueueUpdater(i3C), ListSnapshot.copyOf(q), r, 10).run()
        update(listOf(i3Id, p2), i3Id)
        assertEquals(listOf(listOf(i3Id, p2), i3Id, i3Id, p2), listOf(t.b, t.e, t.f, t.d))
        assertSame(i3P.currentTimeline(), t.timelines[p2])
        update(listOf(), p2)
        assertEquals(listOf(listOf<Any>(), i3Id, i3Id, p2), listOf(t.b, t.e, t.f, t.d))
    }

    @Test fun d11d13() {
        val e = Exception()
        DispatchRunnable(DrmErrorRelay(MediaSourceList(i3C)), Pair(2, i3Id), e, 11).run()
        i3Check(2, i3Id, 1024, e)
        i3G.clear()
        DispatchRunnable(DrmEventSource(3, null), i3C, e, 13).run()
        i3Check(3, null, 1024, e)
    }

    private var i4Sent: SessionCommand? = null
    private val i4Answer = SettableResult()
    private val i4Args = Bundle()

    // Runs kind 15 for "ACTION" on a session offering `action`.
    private fun i4Run(stub: Boolean, action: String, looper: Looper = Looper.getMainLooper()) =
        DispatchRunnable(ControllerProxy(), MediaControllerFacade(looper, MediaControllerImpl(
            if (stub) SessionStub { i4Sent = it; i4Answer } else null,
            SessionCommandSet(ListSnapshot.copyOf(listOf(SessionCommand(action, Bundle())))))), "ACTION", i4Args).run()

    private fun i4Logs() = ShadowLog.getLogsForTag("CommandResult").map { it.msg }

    @Test
    fun kinds8And9Complete() {
        val (out, result) = List(2) { SettableResult() }
        DispatchRunnable(SettableResult().apply { set(2) }, out, ResultTransform { it as Int * 10 }, 8).run()
        var ran = 0
        val done = SessionResult(0)
        DispatchRunnable(result, PendingTask { ran++ }, done, 9).run()
        assertEquals(listOf(20, 1, done), listOf(out.get(), ran, result.get()))
    }

    @Test
    fun kind15SendsCommand() {
        i4Run(true, "ACTION")
        assertEquals(listOf("ACTION", i4Args), listOf(i4Sent!!.customAction, i4Sent!!.customExtras))
        i4Answer.set(SessionResult(0))
        assertEquals(listOf("Custom command ACTION: result 0"), i4Logs())
    }

    @Test
    fun kinds8And9And15Fail() {
        val e = IllegalStateException()
        val o = List(5) { SettableResult() }
        val id = ResultTransform { it }
        val r = SessionResult(0)
        DispatchRunnable(SettableResult().apply { setException(e) }, o[0], id, 8).run()
        DispatchRunnable(SettableResult().apply { cancel(true) }, o[1], id, 8).run()
        DispatchRunnable(SettableResult().apply { set(1) }, o[2], ResultTransform { throw e }, 8).run()
        var ran = 0
        o[3].cancel(false)
        DispatchRunnable(o[3], PendingTask { ran++ }, r, 9).run()
        DispatchRunnable(o[4], PendingTask { throw e }, r, 9).run()
        // Kind 15: disconnected, not offered, off the application thread.
        i4Run(false, "ACTION")
        i4Run(true, "OTHER")
        val t = HandlerThread("i4").apply { start() }
        assertThrows(IllegalStateException::class.java) { i4Run(true, "ACTION", t.looper) }
        t.quit()
        assertEquals(listOf(e, true, e, 0, e, null, 0),
            listOf(o[0].state, o[1].isCancelled, o[2].state, ran, o[4].state, i4Sent, i4Logs().size))
    }

    @Test
    fun kind16Key() {
        val player = PlayerWrapper(false, setOf(1))
        val info = ControllerInfo(RemoteUserInfo("n", 1, 1))
        val task = KeyEventTask(SessionCore(player, info))
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        val seen = ArrayList<Any?>()
        for (from in listOf(info, ControllerInfo(RemoteUserInfo("o", 2, 2)))) {
            task.pendingTask = Runnable {}
            DispatchRunnable(task, from, key, 16).run()
            seen.addAll(listOf(player.playWhenReady, task.pendingTask))
        }
        assertEquals(listOf(true, null, false, null), seen)
    }

    @Test
    fun kind17Notifies() {
        val session = SessionCore(PlayerWrapper(true, setOf()), null)
        val got = ArrayList<Boolean>()
        val r = DispatchRunnable(session, SessionCallback(), ControllerCallback { got += it }, 17)
        r.run()
        session.release()
        r.run()
        assertEquals(listOf(true), got)
    }

    private val i5C = RuntimeEnvironment.getApplication()

    @Test fun emojiLoad() {
        val cb = LoadCallback()
        for (k in 0..1L) {
            if (k == 1L) Shadows.shadowOf(i5C.packageManager).addResolveInfoForIntent(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "i5" } })
            val ex = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
            DispatchRunnable(EmojiLoadTask(i5C), cb, ex, 1).run()
            assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS) && ex.completedTaskCount == k)
        }
        assertEquals("EmojiCompat font provider not available on this device.", cb.failure!!.message)
        assertEquals("i5", cb.metadata)
    }

    @Test fun endsViewTransition() {
        val c = FrameLayout(i5C)
        val v = View(i5C)
        c.addView(v)
        c.startViewTransition(v)
        c.removeView(v)
        val g = g_2()
        DispatchRunnable(l_2(c), v, g, 2).run()
        assertTrue(v.parent == null && g.complete)
    }

    @Test fun detachesPip() {
        val a = ComponentActivity()
        val p = a.onPictureInPictureModeChangedListeners
        val u = a.onUserLeaveHintListeners
        val c = com.brentvatne.exoplayer.c_2()
        val d = com.brentvatne.exoplayer.d_2()
        p.add(c)
        u.add(d)
        DispatchRunnable(a, c, d, 3).run()
        assertTrue(p.isEmpty() && u.isEmpty())
    }

    @Test fun viewTakesSource() {
        val v = ReactExoplayerView()
        val s = Source(Uri.EMPTY)
        DispatchRunnable(v, s, v, 4).run()
        assertSame(s, v.source)
    }

    @Test fun startsTask() {
        val c = HeadlessJsTaskContext()
        val f = HeadlessJsTaskConfig("i5", null)
        val s = HeadlessJsTaskService()
        DispatchRunnable(c, f, s, 5).run()
        assertTrue(c.tasks == mapOf(1 to f) && s.activeTasks == setOf(1))
    }

    @Test fun tellsListeners() {
        val ls = Array(2) { ReactInstanceEventListener() }
        val c = ReactApplicationContext(i5C)
        DispatchRunnable(ReactInstanceManager(), ls, c, 6).run()
        assertTrue(ls.all { it.context === c })
    }

    @Test fun showsOverlay() {
        val m = PausedInDebuggerOverlayDialogManager()
        val l = DevSupportManager.PausedInDebuggerOverlayCommandListener {}
        DispatchRunnable(m, "i5", l, 7).run()
        assertTrue(m.message == "i5" && m.listener === l)
    }

    @Test fun writesCache() {
        val d = i5C.cacheDir
        val k = CacheKey("k")
        for (f in listOf(d, d.resolve("none"))) {
            val w = CacheWriter(f, StagingArea())
            val i = EncodedImage("i5".toByteArray())
            w.tracker.staged[k] = i
            val r = runCatching { DispatchRunnable(w, k, i, 14).run() }
            assertTrue(r.isSuccess == (f == d) && w.tracker.staged.isEmpty() && i.closed)
        }
        assertEquals("i5", d.resolve("k").readText())
    }

    @Test fun surfaceSync() {
        val a = Robolectric.setupActivity(ComponentActivity::class.java)
        val sv = SurfaceView(a)
        a.setContentView(sv)
        val h = SurfaceSyncHolder()
        val r = a_2()
        val n = applied + 1
        DispatchRunnable(h, sv, r, 18).run()
        val g = h.syncGroup
        assertTrue(g != null && r.ran && applied == n)
        r.ran = false
        DispatchRunnable(h, SurfaceView(a), r, -1).run()
        assertTrue(h.syncGroup === g && !r.ran && applied == n)
    }
}
