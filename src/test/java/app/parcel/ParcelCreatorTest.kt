/*
 * Checks ParcelCreator's reading for each kind by writing a value into a parcel, or writing a body
 * by hand, and reading it back through the CREATOR named there. Most tests compare the bytes
 * written before and after a round trip, so any field read wrongly or out of order shows as a
 * difference. Hand-written bodies reach cases a normal write cannot produce, such as negative
 * counts, marker keys, reordered fields and bad headers. The last test covers newArray for every
 * kind.
 */
package app.parcel

import android.app.PendingIntent
import android.content.*
import android.media.MediaDescription
import android.net.Uri
import android.os.*
import android.support.v4.media.*
import androidx.appcompat.widget.*
import androidx.fragment.app.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.versionedparcelable.ParcelImpl
import app.callback.*
import app.error.*
import app.holder.*
import app.index.*
import app.media.*
import app.pending.*
import app.result.*
import app.settings.*
import app.tag.*
import com.google.android.material.datepicker.*
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ParcelCreatorTest {
    private val uri = Uri.parse("m:")

    // Reads what write puts in a parcel through the CREATOR of the class named there.
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun <T> readFrom(write: Parcel.() -> Unit) =
        Parcel.obtain().apply { write(); setDataPosition(0) }.readParcelable<Parcelable>(javaClass.classLoader) as T

    // A round trip through writeParcelable, which writes the class name before the fields, so
    // readFrom finds the matching CREATOR.
    private fun <T : Parcelable> back(v: T) = readFrom<T> { writeParcelable(v, 0) }

    // Raw bytes of one writeParcelable call, used to compare round trips.
    private fun bytes(v: Parcelable) = Parcel.obtain().apply { writeParcelable(v, 0) }.marshall()

    // Read back, v writes the same bytes again: every field came back.
    private fun assertReadsBack(v: Parcelable) = assertArrayEquals(bytes(v), bytes(back(v)))

    // A body written by hand, read as a T.
    private inline fun <reified T> read(noinline body: Parcel.() -> Unit) =
        readFrom<T> { writeString(T::class.java.name); body() }

    // Writes each int in order, for bodies given as plain numbers.
    private fun Parcel.writeInts(vararg v: Int) = v.forEach(this::writeInt)

    // Reads a kind 24 body from raw ints as a ParcelablePendingResult.
    private fun readPending(vararg ints: Int) = read<ParcelablePendingResult> { writeInts(*ints) }

    // Round-trips a holder and returns the callback read back from it.
    private fun callbackBack(c: CallbackInterface?) = back(ParcelableCallbackHolder().apply { callback = c }).callback

    // A bundle with each key mapped to 1.
    private fun extras(vararg keys: String) = Bundle().apply { keys.forEach { putInt(it, 1) } }

    // The extras plus the media uri and null-bundle flag markers.
    private fun withMarkers(vararg keys: String) = extras(*keys).apply {
        // Both markers hold Uri.EMPTY, so a uri taken from a marker reads back as Uri.EMPTY.
        for (k in listOf("MEDIA_URI", "NULL_BUNDLE_FLAG")) putParcelable("android.support.v4.media.description.$k", Uri.EMPTY)
    }

    private fun description(extras: Bundle?) = MediaDescriptionCompat("i", "t", null, null, null, null, extras, uri)

    private fun mediaDescription(extras: Bundle) = ParcelableMediaDescription("i", "t", "s", "d", null, Uri.EMPTY, extras, uri)

    @Test fun kind0ReadsCounterState() = assertReadsBack(ParcelableCounterState().apply { count = 3; limit = 4; enabled = true })

    @Test fun kind1ReadsStateAndFlags() =
        assertReadsBack(ParcelableFlaggedState().apply { count = 1; limit = 2; enabled = true; flags = intArrayOf(7, 8) })

    @Test fun kind1LeavesFlagsNullForZeroOrNegativeCount() {
        assertNull(back(ParcelableFlaggedState()).flags)
        // Three leading ints, then -1 where the flag count goes. A count below 1 reads no array.
        assertNull(read<ParcelableFlaggedState> { writeInts(0, 0, 0, -1) }.flags)
    }

    @Test fun kind2ReadsCountsArraysFlagsAndNestedItems() = assertReadsBack(ParcelableListState().apply {
        count = 1; limit = 2; firstCount = 1; firstValues = intArrayOf(3); flagB = true
        items = listOf(ParcelableFlaggedState().apply { flags = intArrayOf(7) })
    })

    @Test fun kind3ReadsIdAndNestedTag() =
        assertReadsBack(ParcelableTaggedItem().apply { id = 7; tag = ParcelableCounterState().apply { count = 3 } })

    @Test fun kind4ReadsVersionedItem() {
        // Kind 4 reads the bundle as the item.
        val p = read<ParcelImpl> { writeBundle(extras("v")) }
        assertEquals(1, p.item!!.getInt("v"))
    }

    @Test fun kind5ReadsIndexAfterSuperState() = assertReadsBack(ParcelableIndexed(ParcelableCounterState()).apply { index = 4 })

    // A callback from this process comes back as the same instance, not a proxy.
    @Test fun kind6GivesBackTheLocalCallback() {
        val c = CallbackBinderHolder()
        assertSame(c, callbackBack(c))
    }

    @Test fun kind6WrapsForeignBinderAndKeepsNull() {
        val b = Binder()
        // A binder from outside comes back wrapped in a proxy around that same binder, and null
        // stays null.
        assertSame(b, (callbackBack(CallbackProxy().apply { remote = b }) as CallbackProxy).remote)
        assertNull(callbackBack(null))
    }

    @Test fun kind7ReadsFlagsAndDescription() = assertReadsBack(MediaBrowserCompat.MediaItem(2, description(null)))

    @Test fun kind8ReadsDescriptionWithPlatformUri() {
        // Both the extras and the media uri survive the round trip.
        val d = back(description(extras("n")))
        assertEquals(listOf("i", setOf("n"), uri), listOf(d.mediaId, d.extras!!.keySet(), d.mediaUri))
    }

    @Test fun kind8TakesUriFromExtrasAndDropsMarkers() {
        // Builds a description whose platform description carries e as extras and has no uri.
        fun fromPlatform(e: Bundle) = back(description(null).apply { platformDescription = MediaDescription.Builder().setExtras(e).build() })
        // With only the markers, removing them leaves nothing, so extras read back as null. With
        // key n added, only n remains. Both take Uri.EMPTY from the marker.
        val only = fromPlatform(withMarkers())
        val more = fromPlatform(withMarkers("n"))
        // The platform description has no uri of its own.
        assertEquals(listOf(null, Uri.EMPTY, setOf("n"), Uri.EMPTY, null),
            listOf(only.extras, only.mediaUri, more.extras!!.keySet(), more.mediaUri, only.platformDescription.mediaUri))
    }

    @Test fun kind9ReadsMetadata() {
        // Kind 9 reads the metadata bundle directly.
        val m = read<MediaMetadataCompat> { writeBundle(extras("t")) }
        assertEquals(1, m.bundle!!.getInt("t"))
    }

    // A rating of type 1 with value 0.5, written and read back.
    @Test fun kind10ReadsTypeThenValue() = assertReadsBack(RatingCompat(1, 0.5f))

    @Test fun kinds11To18ReadWidgetAndFragmentStates() {
        // Kind 12: a super state (kind 11), then a byte where any nonzero value reads as true.
        val menu = ActionMenuPresenter.SavedState().apply { openSubMenuId = 7 }
        // The byte is 2, not 1, yet it reads as true.
        val spinner = read<AppCompatSpinner.SavedState> { writeParcelable(menu, 0); writeByte(2) }
        val superState = spinner.superState as ActionMenuPresenter.SavedState
        assertEquals(listOf(7, true), listOf(superState.openSubMenuId, spinner.showDropdown))
        // Kind 16 reads kinds 13, 14 and 15 as parts.
        assertReadsBack(FragmentManagerState().apply {
            // Back stack entries are made by reading one-string bodies, since only the read side
            // is under check.
            active = arrayListOf("a"); added = arrayListOf("b"); backStack = arrayOf(read<BackStackRecordState> { writeString("r") })
            backStackIndex = 4; primaryNavActiveWho = "x"; backStackStateKeys = arrayListOf("c")
            backStackStates = arrayListOf(read<BackStackState> { writeString("s") })
            launchedFragments = arrayListOf(FragmentManager.LaunchedFragmentInfo().apply { who = "v"; requestCode = 9 })
        })
        // FragmentState reads its class name first.
        assertEquals("C", read<FragmentState> { writeString("C") }.className)
        // A null super state followed by byte 1 reads refreshing as true.
        assertTrue(read<SwipeRefreshLayout.SavedState> { writeParcelable(null, 0); writeByte(1) }.refreshing)
    }

    @Test fun kind19ReadsFlagsThenIntent() = assertReadsBack(ParcelableIntentHolder(Intent("a"), 5))

    // A null intent survives instead of failing the read.
    @Test fun kind19KeepsNullIntent() = assertNull(back(ParcelableIntentHolder(null, 1)).intent)

    @Test fun kind20ReadsSenderFillInAndFlags() {
        val s = IntentSender(Binder())
        val r = back(ParcelableSenderIntent(s, Intent("f"), 1, 2))
        // The sender, the fill-in intent's action and both flag ints come back in their places.
        assertEquals(listOf(s, "f", 1, 2), listOf(r.sender, r.fillIn!!.action, r.flags, r.extraFlags))
    }

    @Test fun kind20ThrowsOnNullSender() {
        // An empty body yields a null sender, which kind 20 rejects with a NullPointerException.
        assertThrows(NullPointerException::class.java) { read<ParcelableSenderIntent> {} }
    }

    // Kinds 22 and 23 read the nested validator and months.
    @Test fun kind21ReadsMonthsAndValidatorInTheirPlaces() =
        assertReadsBack(CalendarConstraints(Month.create(2024, 1), Month.create(2025, 2), DateValidatorPointForward(5L), Month.create(2024, 6), 1))

    @Test fun kind24ReadsHeadedFields() {
        // A real PendingIntent, compared by identity after the read.
        val pi = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), 0)
        val r = back(ParcelablePendingResult(1, 2, pi, "k"))
        assertEquals(listOf(1, 2, pi, "k"), listOf(r.requestId, r.position, r.pendingIntent, r.resultKey))
    }

    @Test fun kind24TakesFieldsInAnyOrder() {
        // Headers are id | size << 16: position 7, request id 1 then 3, unknown field 9, empty field 3.
        val r = readPending(36 shl 16 or 20293, 0x40002, 7, 0x40001, 1, 0x40001, 3, 0x40009, 9, 3)
        assertEquals(listOf(3, 7, null, null), listOf(r.requestId, r.position, r.pendingIntent, r.resultKey))
    }

    @Test fun kind24RejectsBadHeadersAndSizes() {
        // The cases are a first int that is not an object header, an object size of 40 with only
        // four bytes left, a field of size 8 inside an object sized 8, and field 1 claiming 8
        // bytes where 4 are expected.
        for ((message, ints) in listOf(
            "Expected object header. Got 0x12 P" to intArrayOf(0x12),
            "Size read is invalid" to intArrayOf(40 shl 16 or 20293, 0),
            "Overread allowed size" to intArrayOf(8 shl 16 or 20293, 8 shl 16 or 9, 0, 0),
            "Expected size 4 got 8" to intArrayOf(12 shl 16 or 20293, 8 shl 16 or 1, 0, 0),
        )) assertTrue(message, assertThrows(ParcelException::class.java) { readPending(*ints) }.message!!.startsWith(message))
    }

    @Test fun kind25ReadsEverySettingAndKeepsNulls() {
        // visible is left null to check that a nullable setting comes back null.
        val s = ParcelableSettings(0).apply { text = "t"; textA = "a"; textB = "b"; visible = null; locale = Locale.UK; flagA = false }
        // Each int, boxed or not, gets its own value; colorB stays null.
        ParcelableSettings::class.java.declaredFields.forEachIndexed { i, f ->
            f.isAccessible = true
            // Each index is distinct, so any int read into another field's slot changes the bytes.
            if (f.type.kotlin == Int::class && f.name != "colorB") f.set(s, i)
        }
        assertReadsBack(s)
    }

    @Test fun kind26ReadsValueAfterSuperState() = assertReadsBack(ParcelableValueHolder(ParcelableCounterState()).apply { value = 6 })

    // A null value survives being read after the super state.
    @Test fun kind26KeepsNullValue() = assertNull(back(ParcelableValueHolder(ParcelableCounterState())).value)

    @Test fun kind27ReadsDescriptionWithItsOwnUri() = assertReadsBack(mediaDescription(extras("n")))

    @Test fun kind27TakesUriFromExtrasAndKeepsPlatformExtras() {
        // With only markers, extras read back as null; with n, only n remains. Both take Uri.EMPTY
        // from the marker, while the platform description keeps all three keys.
        val only = back(mediaDescription(withMarkers()))
        val more = back(mediaDescription(withMarkers("n")))
        assertEquals(listOf(null, Uri.EMPTY, setOf("n"), Uri.EMPTY, 3),
            listOf(only.extras, only.mediaUri, more.extras!!.keySet(), more.mediaUri, more.platformDescription!!.extras!!.size()))
    }

    @Test fun kind28ReadsSuperState() = assertReadsBack(ParcelableMediaItemState(ParcelableCounterState().apply { count = 3 }))

    @Test fun unnamedKindReadsFallbackState() = assertReadsBack(ParcelableFallback(ParcelableCounterState()))

    @Test fun newArrayHoldsEachKindsClass() {
        // For kinds -1 through 28, each array's element class has a CREATOR that reports the same
        // kind it was made with.
        for (kind in -1..28) {
            val a = ParcelCreator(kind).newArray(2)
            assertEquals(2, a.size)
            assertEquals(kind, (a.javaClass.componentType.getField("CREATOR").get(null) as ParcelCreator).kind)
        }
    }
}
