package app.parcel

import android.app.PendingIntent
import android.content.*
import android.media.MediaDescription
import android.net.Uri
import android.os.*
import android.support.v4.media.*
import android.view.AbsSavedState.EMPTY_STATE
import androidx.appcompat.widget.W_2
import androidx.appcompat.widget.l_2
import androidx.fragment.app.*
import androidx.fragment.app.b_2
import androidx.swiperefreshlayout.widget.l_2 as i8Swipe
import androidx.versionedparcelable.ParcelImpl
import app.callback.*
import app.error.ParcelException
import app.holder.*
import app.index.*
import app.media.*
import app.pending.*
import app.result.*
import app.settings.*
import app.tag.*
import com.google.android.material.datepicker.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParcelCreatorTest {
    private fun <T : Parcelable> i7back(v: T) = i7p { it.writeParcelable(v, 0) }.readParcelable<T>(null)!!

    private fun i7read(kind: Int, vararg ints: Int) = ParcelCreator(kind).createFromParcel(i7p { ints.forEach(it::writeInt) })

    private fun i7p(write: (Parcel) -> Unit) = Parcel.obtain().also { write(it); it.setDataPosition(0) }

    @Test fun kinds0and3() {
        val t = i7back(ParcelableTaggedItem().apply { id = 7; tag = ParcelableCounterState().apply { count = 3; enabled = true } })
        assertEquals(listOf(7, 3, true), (t.tag as ParcelableCounterState).run { listOf(t.id, count, enabled) })
    }

    @Test fun kinds1and2() {
        val s = i7back(ParcelableListState().apply {
            firstCount = 1; firstValues = intArrayOf(2); flagB = true; items = listOf(ParcelableFlaggedState().apply { flags = intArrayOf(7) })
        })
        val g = (s.items!![0] as ParcelableFlaggedState).flags!![0]
        assertEquals(listOf(1, 2, 0, true, 7), listOf(s.firstCount, s.firstValues!![0], s.secondCount, s.flagB, g))
        assertNull((i7read(1, 0, 0, 0, -1) as ParcelableFlaggedState).flags)
    }

    @Test fun savedStates() {
        val v = ParcelableValueHolder(EMPTY_STATE)
        val i = i7back(ParcelableIndexed(EMPTY_STATE).apply { index = 4 }).index
        assertEquals(listOf(4, null, 6), listOf(i, i7back(v).value, i7back(v.apply { value = 6 }).value))
        assertTrue(i7back(ParcelableFallback(ParcelableMediaItemState(EMPTY_STATE))).superState is ParcelableMediaItemState)
    }

    @Test fun kind6() {
        fun i7cb(c: CallbackInterface?) = i7back(ParcelableCallbackHolder().apply { callback = c }).callback
        val l = CallbackBinderHolder()
        val b = Binder()
        assertEquals(listOf(l, b, null), listOf(i7cb(l), (i7cb(CallbackProxy().apply { remote = b }) as CallbackProxy).remote, i7cb(null)))
    }

    @Test fun kinds19and20() {
        val s = IntentSender(Binder())
        val h = i7back(ParcelableIntentHolder(Intent("a"), 5))
        val r = i7back(ParcelableSenderIntent(s, Intent("f"), 1, 2))
        assertEquals(listOf("a", 5, null, s, "f", 1, 2),
            listOf(h.intent!!.action, h.flags, i7back(ParcelableIntentHolder(null, 1)).intent, r.sender, r.fillIn!!.action, r.flags, r.extraFlags))
        assertThrows(NullPointerException::class.java) { i7read(20) }
    }

    @Test fun kind24() {
        val pi = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), 0)
        fun i7f(r: Any?) = (r as ParcelablePendingResult).run { listOf(requestId, position, pendingIntent, resultKey) }
        assertEquals(listOf(1, 2, pi, "k"), i7f(i7back(ParcelablePendingResult(1, 2, pi, "k"))))
        assertEquals(listOf(3, 7, null, null), i7f(i7read(24, 32 shl 16 or 20293, 0x40002, 7, 0x40001, 1, 0x40001, 3, 0x40009, 9)))
    }

    @Test fun kind24Errors() {
        for ((m, ints) in listOf(
            "Expected object header. Got 0x12 P" to intArrayOf(0x12),
            "Size read" to intArrayOf(40 shl 16 or 20293, 0),
            "Overread" to intArrayOf(8 shl 16 or 20293, 8 shl 16 or 9, 0, 0),
            "Expected size 4 got 8" to intArrayOf(12 shl 16 or 20293, 8 shl 16 or 1, 0, 0),
        )) assertTrue(assertThrows(ParcelException::class.java) { i7read(24, *ints) }.message!!.startsWith(m))
    }

    @Test fun kind25() {
        val s = i7back(ParcelableSettings(3).apply { colorA = 1; text = "t"; visible = null; flagB = 2 })
        assertEquals(listOf(3, 1, null, "t", -2, null, 2), s.run { listOf(resource, colorA, colorB, text, numberA, visible, flagB) })
    }

    @Test fun kind27() {
        val k = "android.support.v4.media.description."
        val u = Uri.parse("m:")
        fun i7md(vararg keys: String) = i7back(ParcelableMediaDescription(null, null, null, null, null, null,
            Bundle().apply { keys.forEach { putParcelable(k + it, Uri.EMPTY) } }, u))
        val a = i7md("MEDIA_URI", "NULL_BUNDLE_FLAG")
        val b = i7md("MEDIA_URI", "NULL_BUNDLE_FLAG", "x")
        assertEquals(listOf(null, Uri.EMPTY, setOf(k + "x"), 3, u),
            listOf(a.extras, a.mediaUri, b.extras!!.keySet(), b.platformDescription!!.extras!!.size(), i7md("x").mediaUri))
    }

    @Test fun newArray() {
        for (k in -1..28) assertEquals(k, (ParcelCreator(k).newArray(2).javaClass.componentType.getField("CREATOR").get(null) as ParcelCreator).kind)
    }

    private fun i8in(w: Parcel.() -> Unit) = Parcel.obtain().apply { w(); setDataPosition(0) }

    // Writes v with its class name, reads it back through its CREATOR.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun <T> i8rt(v: Parcelable) = i8in { writeParcelable(v, 0) }.readParcelable<Parcelable>(javaClass.classLoader) as T

    private val i8uri = Uri.parse("content://m/1")

    private fun i8d(extras: Bundle?) = MediaDescriptionCompat("i", "t", null, null, null, null, extras, i8uri)

    @Test fun p4VersionedItem() {
        val p = ParcelImpl(i8in { writeBundle(Bundle().apply { putInt("v", 3) }) })
        assertEquals(3, i8rt<ParcelImpl>(p).item!!.getInt("v"))
    }

    @Test fun p7MediaItem() {
        val m = i8rt<MediaBrowserCompat.MediaItem>(MediaBrowserCompat.MediaItem(2, i8d(null)))
        assertEquals(2, m.flags)
        assertEquals("t", m.description.s.title.toString())
    }

    @Test fun p8DescriptionExtras() {
        // No uri in the extras: the platform one.
        val a = i8rt<MediaDescriptionCompat>(i8d(Bundle().apply { putInt("n", 1) }))
        assertEquals(setOf("n"), a.extras!!.keySet())
        assertEquals(i8uri, a.mediaUri)
        assertEquals("i", a.s.mediaId)
        // Uri and flag in the extras, alone or not.
        val k = "android.support.v4.media.description."
        for (n in listOf(null, setOf("n"))) {
            val e = Bundle().apply { putParcelable(k + "MEDIA_URI", i8uri); putBoolean(k + "NULL_BUNDLE_FLAG", true) }
            n?.let { e.putInt("n", 1) }
            val b = i8rt<MediaDescriptionCompat>(i8d(null).apply { s = MediaDescription.Builder().setExtras(e).build() })
            assertEquals(n, b.extras?.keySet())
            assertEquals(i8uri, b.mediaUri)
        }
    }

    @Test fun p9Metadata() {
        val m = MediaMetadataCompat(i8in { writeBundle(Bundle().apply { putString("t", "x") }) })
        assertEquals("x", i8rt<MediaMetadataCompat>(m).bundle!!.getString("t"))
    }

    @Test fun p10Rating() = assertEquals(RatingCompat(1, 0.5f), i8rt<RatingCompat>(RatingCompat(1, 0.5f)))

    @Test fun p11to18SavedStates() {
        val a = i8rt<l_2>(l_2().apply { k = 7 })
        // Superstate a, then a byte 2 (true).
        val w = i8rt<W_2>(W_2.CREATOR.createFromParcel(i8in { writeParcelable(a, 0); writeByte(2) }) as W_2)
        assertEquals(7, (w.superState as l_2).k)
        assertTrue(w.k)
        val s = i8rt<i8Swipe>(i8Swipe(i8in { writeParcelable(null, 0); writeByte(1) }))
        assertTrue(s.refreshing)
        val f = i8rt<a0_2>(a0_2().apply {
            k = arrayListOf("a"); l = arrayListOf("b"); m = arrayOf(b_2(i8in { writeString("r") })); n = 4; o = "x"
            p = arrayListOf("c"); q = arrayListOf(c_2(i8in { writeString("s") })); r = arrayListOf(V_2().apply { l = 9 })
        })
        val g = listOf(f.k!![0], f.l!![0], (f.m!![0] as b_2).name, f.n, f.o, f.p!![0], (f.q!![0] as c_2).key, (f.r!![0] as V_2).l)
        assertEquals(listOf("a", "b", "r", 4, "x", "c", "s", 9), g)
        assertEquals("C", i8rt<e0_2>(e0_2(i8in { writeString("C") })).className)
    }

    @Test fun p21to23CalendarConstraints() {
        val c = com.google.android.material.datepicker.b_2(n_2.a(2024, 1), n_2.a(2025, 2), d_2(5L), n_2.a(2024, 6), 1)
        assertEquals(c, i8rt(c))
    }
}
