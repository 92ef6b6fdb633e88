/*
 * Rebuilds objects from a Parcel for one of 29 numbered kinds plus a fallback, serving as a
 * Parcelable.Creator. The kind given to the constructor picks the produced type in both
 * createFromParcel and newArray, so one instance serves one type. Many branches read fields one by
 * one in a fixed order, which has to mirror the order the matching writer used. Other branches
 * hand the Parcel to a type's own constructor or creator. Kind 24 walks a length-bounded object of
 * id-tagged fields, and kinds 8 and 27 turn a platform MediaDescription into a compat-style
 * description.
 */
package app.parcel

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.appcompat.widget.ActionMenuPresenter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.BackStackRecordState
import androidx.fragment.app.BackStackState
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerState
import androidx.fragment.app.FragmentState
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.versionedparcelable.ParcelImpl
import app.callback.CallbackInterface
import app.callback.CallbackProxy
import app.callback.ParcelableCallbackHolder
import app.error.ParcelException
import app.holder.ParcelableValueHolder
import app.index.ParcelableIndexed
import app.media.MediaDescriptionHelper
import app.media.ParcelableFallback
import app.media.ParcelableMediaDescription
import app.media.ParcelableMediaItemState
import app.pending.ParcelablePendingResult
import app.result.ParcelableIntentHolder
import app.result.ParcelableSenderIntent
import app.settings.ParcelableSettings
import app.tag.ParcelableTaggedItem
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.Month
import java.util.ArrayList
import java.util.Locale

/**
 * The unchecked casts this suppresses are the Array<Any> casts in newArray; JvmField exposes kind
 * to Java as a plain public field with no getter.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {

    /**
     * Each call returns a new object and moves the parcel position past exactly the bytes its
     * branch reads. A branch that reads too few or too many bytes leaves the position wrong for
     * whatever the caller reads next. Only kind 8 returns null explicitly.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        // Shared scratch value: kind 6 stores the callback here, kind 8 the built description, and
        // kind 27 the media URI.
        var result: Any? = null
        // Any kind outside 0..28, negative values included, reaches the else branch and yields a
        // ParcelableFallback built from the parcel.
        when (kind) {
            0 -> {
                val state = ParcelableCounterState()
                // The three ints are count, limit and an enabled flag; only exactly 1 gives true,
                // so 0 and 2 both read as false.
                state.count = parcel.readInt()
                state.limit = parcel.readInt()
                state.enabled = parcel.readInt() == 1
                return state
            }

            1 -> {
                val state = ParcelableFlaggedState()
                state.count = parcel.readInt()
                state.limit = parcel.readInt()
                state.enabled = parcel.readInt() == 1
                // A count of zero or less reads no array and leaves flags at the object's default.
                // Otherwise, e.g. a count of 3 allocates IntArray(3). The platform's readIntArray
                // reads a length of its own and throws if it differs from the array size, so the
                // writer's count and array length must agree.
                val flagCount = parcel.readInt()
                if (flagCount > 0) {
                    val values = IntArray(flagCount)
                    parcel.readIntArray(values)
                    state.flags = values
                }
                return state
            }

            2 -> {
                val state = ParcelableListState()
                state.count = parcel.readInt()
                state.limit = parcel.readInt()
                // The count is stored even when it is zero or negative, but the array is read only
                // for a positive count, so firstCount can hold a value while firstValues stays
                // unset; the second list follows the same rule.
                val firstCount = parcel.readInt()
                state.firstCount = firstCount
                if (firstCount > 0) {
                    val values = IntArray(firstCount)
                    parcel.readIntArray(values)
                    state.firstValues = values
                }
                val secondCount = parcel.readInt()
                state.secondCount = secondCount
                if (secondCount > 0) {
                    val values = IntArray(secondCount)
                    parcel.readIntArray(values)
                    state.secondValues = values
                }
                state.flagA = parcel.readInt() == 1
                state.flagB = parcel.readInt() == 1
                state.flagC = parcel.readInt() == 1
                // The list is read with the class loader of ParcelableFlaggedState's class, and it
                // must come after the three flag ints.
                state.items = parcel.readArrayList(ParcelableFlaggedState::class.java.classLoader)
                return state
            }

            3 -> {
                val item = ParcelableTaggedItem()
                item.id = parcel.readInt()
                // A null written in the tag's place yields a null tag.
                item.tag = parcel.readParcelable(ParcelableTaggedItem::class.java.classLoader)
                return item
            }

            4 -> return ParcelImpl(parcel)

            5 -> {
                // The constructor consumes its part of the parcel first, so index is the int that
                // follows it.
                val item = ParcelableIndexed(parcel)
                item.index = parcel.readInt()
                return item
            }

            6 -> {
                val holder = ParcelableCallbackHolder()
                // A null binder leaves result null, which gives a holder with a null callback.
                val binder = parcel.readStrongBinder()
                if (binder != null) {
                    // When the binder lives in this process under that descriptor, the local
                    // object is used directly. Otherwise a CallbackProxy is made with the binder
                    // as its remote.
                    val local = binder.queryLocalInterface(CallbackInterface.DESCRIPTOR)
                    result = if (local is CallbackInterface) {
                        local
                    } else {
                        val proxy = CallbackProxy()
                        proxy.remote = binder
                        proxy
                    }
                }
                // The cast is to a nullable type, so a null result passes; both branches above
                // produce a CallbackInterface.
                holder.callback = result as CallbackInterface?
                return holder
            }

            7 -> return MediaBrowserCompat.MediaItem(parcel)

            8 -> {
                // The platform creator reads the whole description. The rest of this branch reads
                // nothing more from the parcel and only rebuilds a MediaDescriptionCompat from the
                // description's getters.
                val item = MediaDescription.CREATOR.createFromParcel(parcel)
                if (item == null) {
                    result = null
                } else {
                    val mediaId = item.mediaId
                    val title = item.title
                    val subtitle = item.subtitle
                    val description = item.description
                    val iconBitmap = item.iconBitmap
                    val iconUri = item.iconUri
                    var extras = item.extras
                    if (extras != null) {
                        // Setting the class loader on the bundle lets the Uri lookup below
                        // unparcel its values.
                        extras = MediaSessionCompat.ensureClassLoader(extras)
                    }
                    val mediaUri = if (extras == null) {
                        null
                    } else {
                        extras.getParcelable<Uri>(
                            "android.support.v4.media.description.MEDIA_URI"
                        )
                    }
                    var sanitizedExtras = extras
                    if (mediaUri != null) {
                        // A bundle holding only the URI and the null-bundle flag stands for a
                        // description whose own extras were null. For example, those two entries
                        // give null extras, while a third key keeps the bundle with both helper
                        // keys removed. The !! holds because mediaUri can be non-null only when
                        // extras was non-null.
                        if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                            sanitizedExtras = null
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI")
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                    // When the bundle carries no URI, the platform description's own mediaUri is
                    // used, and that may also be null.
                    val mediaUriFallback = if (mediaUri == null) {
                        item.mediaUri
                    } else {
                        mediaUri
                    }
                    val desc = MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, sanitizedExtras, mediaUriFallback)
                    // Links the compat description to the platform object it was built from.
                    desc.platformDescription = item
                    result = desc
                }
                return result
            }

            9 -> return MediaMetadataCompat(parcel)

            10 -> {
                // The rating style int comes before the float value.
                val type = parcel.readInt()
                val value = parcel.readFloat()
                return RatingCompat(type, value)
            }

            11 -> {
                val state = ActionMenuPresenter.SavedState()
                state.openSubMenuId = parcel.readInt()
                return state
            }

            12 -> {
                val state = AppCompatSpinner.SavedState(parcel)
                // The constructor reads its own part first, then one byte follows; any nonzero
                // byte sets showDropdown.
                state.showDropdown = parcel.readByte() != 0.toByte()
                return state
            }

            // Kinds 13, 14, 17 and 18 hand the parcel to each state class's own constructor.
            13 -> return BackStackRecordState(parcel)

            14 -> return BackStackState(parcel)

            15 -> {
                val state = FragmentManager.LaunchedFragmentInfo()
                // who is read as a possibly null string before the request code.
                state.who = parcel.readString()
                state.requestCode = parcel.readInt()
                return state
            }

            16 -> {
                val state = FragmentManagerState()
                // Each of these three defaults is overwritten further down by a value from the
                // parcel.
                state.primaryNavActiveWho = null
                state.backStackStateKeys = ArrayList()
                state.backStackStates = ArrayList()
                // The eight reads run in a fixed order: active, added, back stack, back stack
                // index, primary fragment, state keys, states, then launched fragments.
                state.active = parcel.createStringArrayList()
                state.added = parcel.createStringArrayList()
                state.backStack = parcel.createTypedArray(BackStackRecordState.CREATOR)
                state.backStackIndex = parcel.readInt()
                state.primaryNavActiveWho = parcel.readString()
                state.backStackStateKeys = parcel.createStringArrayList()
                state.backStackStates = parcel.createTypedArrayList(BackStackState.CREATOR)
                state.launchedFragments = parcel.createTypedArrayList(FragmentManager.LaunchedFragmentInfo.CREATOR)
                return state
            }

            17 -> return FragmentState(parcel)

            18 -> return SwipeRefreshLayout.SavedState(parcel)

            19 -> {
                // The flags come before a presence int. A presence of 0 skips the Intent and gives
                // a holder with a null intent; any other value reads an Intent from the following
                // bytes.
                val flags = parcel.readInt()
                val hasValue = parcel.readInt()
                var intent: Intent? = null
                if (hasValue != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel)
                }
                return ParcelableIntentHolder(intent, flags)
            }

            20 -> {
                // The sender must be present, since a null here makes the !! throw a
                // NullPointerException; the fill-in Intent may be null.
                val sender = parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!
                val fillIn = parcel.readParcelable<Intent>(Intent::class.java.classLoader)
                val flags = parcel.readInt()
                val extraFlags = parcel.readInt()
                return ParcelableSenderIntent(sender, fillIn, flags, extraFlags)
            }

            21 -> {
                // The read order is start, end, openAt, validator, firstDayOfWeek. The constructor
                // takes validator before openAt.
                val start = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val end = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val openAt = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val validator = parcel.readParcelable<DateValidatorPointForward>(DateValidatorPointForward::class.java.classLoader)
                val firstDayOfWeek = parcel.readInt()
                return CalendarConstraints(start, end, validator, openAt, firstDayOfWeek)
            }

            22 -> {
                // The long is passed straight to the constructor as the point.
                val point = parcel.readLong()
                return DateValidatorPointForward(point)
            }

            // Kotlin evaluates arguments left to right, so the first int read becomes
            // Month.create's first argument and the second int its second.
            23 -> return Month.create(parcel.readInt(), parcel.readInt())

            24 -> {
                // These defaults are what the result holds for any field id that never appears
                // inside the object.
                var requestId = 0
                var position = 0
                var pendingIntent: PendingIntent? = null
                var resultKey: String? = null
                // field is the object's header word. Its low 16 bits are checked below, and the
                // value the call returns for it is used as the object's byte length, counted from
                // start.
                val field = parcel.readInt()
                val objectSize = com.facebook.imagepipeline.nativecode.b_2.s(parcel, field)
                val start = parcel.dataPosition()
                // The low 16 bits of an object header hold the marker 20293.
                if ((field and 0xffff) != 20293) {
                    throw ParcelException("Expected object header. Got 0x" + Integer.toHexString(field), parcel)
                }
                // For example, start 100 and a size of 40 give objectEnd 140, which must not
                // exceed dataSize. A negative or wrapping size makes objectEnd fall below start
                // and is rejected.
                val objectEnd = objectSize + start
                if (objectEnd < start || objectEnd > parcel.dataSize()) {
                    throw ParcelException("Size read is invalid start=$start end=$objectEnd", parcel)
                }
                // Each field begins with its own header, whose low 16 bits select the branch; for
                // example, a header of 0x00080002 selects field 2, position.
                while (parcel.dataPosition() < objectEnd) {
                    val header = parcel.readInt()
                    when (0xffff and header) {
                        1 -> {
                            com.facebook.imagepipeline.nativecode.b_2.z(parcel, header, 4)
                            requestId = parcel.readInt()
                        }

                        2 -> {
                            com.facebook.imagepipeline.nativecode.b_2.z(parcel, header, 4)
                            position = parcel.readInt()
                        }

                        3 -> {
                            val size = com.facebook.imagepipeline.nativecode.b_2.s(parcel, header)
                            val fieldStart = parcel.dataPosition()
                            // A size of 0 leaves the field null without reading. Otherwise, after
                            // the creator runs, the position is set to fieldStart + size, so the
                            // next header is read at the field's declared end however much the
                            // creator consumed.
                            pendingIntent = if (size == 0) {
                                null
                            } else {
                                PendingIntent.CREATOR.createFromParcel(parcel).also {
                                    parcel.setDataPosition(fieldStart + size)
                                }
                            }
                        }

                        4 -> {
                            val size = com.facebook.imagepipeline.nativecode.b_2.s(parcel, header)
                            val fieldStart = parcel.dataPosition()
                            // Same rule as for the PendingIntent: a zero size gives null, and
                            // after the string is read the position moves to the field's declared
                            // end.
                            resultKey = if (size == 0) {
                                null
                            } else {
                                parcel.readString().also {
                                    parcel.setDataPosition(fieldStart + size)
                                }
                            }
                        }

                        else -> {
                            // Unknown field ids are skipped by their size, so fields this reader
                            // has no branch for leave the known ones readable.
                            val skipSize = com.facebook.imagepipeline.nativecode.b_2.s(parcel, header)
                            parcel.setDataPosition(parcel.dataPosition() + skipSize)
                        }
                    }
                }
                // The loop stops once the position reaches or passes objectEnd. Only an exact
                // landing returns; a field that ran past the end throws.
                if (parcel.dataPosition() == objectEnd) {
                    return ParcelablePendingResult(requestId, position, pendingIntent, resultKey)
                }
                throw ParcelException("Overread allowed size end=$objectEnd", parcel)
            }

            25 -> {
                // Each of these six defaults is overwritten by a later read below.
                val settings = ParcelableSettings(0)
                settings.alpha = 255
                settings.numberA = -2
                settings.numberB = -2
                settings.numberC = -2
                settings.visible = true
                settings.resource = parcel.readInt()
                // A null written for a color stays null. A non-null value that is not an Integer
                // makes the cast throw ClassCastException.
                settings.colorA = parcel.readSerializable() as Int?
                settings.colorB = parcel.readSerializable() as Int?
                settings.colorC = parcel.readSerializable() as Int?
                settings.colorD = parcel.readSerializable() as Int?
                settings.colorE = parcel.readSerializable() as Int?
                settings.colorF = parcel.readSerializable() as Int?
                settings.colorG = parcel.readSerializable() as Int?
                settings.alpha = parcel.readInt()
                // After the seven colors and the alpha int come the text, three ints, two strings
                // and one more int; the order must match the writer field for field.
                settings.text = parcel.readString()
                settings.numberA = parcel.readInt()
                settings.numberB = parcel.readInt()
                settings.numberC = parcel.readInt()
                settings.textA = parcel.readString()
                settings.textB = parcel.readString()
                settings.numberD = parcel.readInt()
                // Sizes and styles follow the same nullable Serializable rule. visible, locale and
                // the two flags close the record, so a null written for visible replaces the
                // default true.
                settings.sizeA = parcel.readSerializable() as Int?
                settings.sizeB = parcel.readSerializable() as Int?
                settings.sizeC = parcel.readSerializable() as Int?
                settings.sizeD = parcel.readSerializable() as Int?
                settings.sizeE = parcel.readSerializable() as Int?
                settings.sizeF = parcel.readSerializable() as Int?
                settings.sizeG = parcel.readSerializable() as Int?
                settings.sizeH = parcel.readSerializable() as Int?
                settings.styleA = parcel.readSerializable() as Int?
                settings.styleB = parcel.readSerializable() as Int?
                settings.visible = parcel.readSerializable() as Boolean?
                settings.locale = parcel.readSerializable() as Locale?
                settings.flagA = parcel.readSerializable() as Boolean?
                settings.flagB = parcel.readSerializable() as Int?
                return settings
            }

            26 -> {
                // The holder's constructor reads first. The cast after readValue fails unless the
                // value is null or an Integer.
                val holder = ParcelableValueHolder(parcel)
                holder.value = parcel.readValue(ParcelableValueHolder::class.java.classLoader) as Int?
                return holder
            }

            27 -> {
                // Unlike kind 8, the platform creator's result is used without a null check.
                val description = MediaDescription.CREATOR.createFromParcel(parcel)
                val mediaId = description.mediaId
                val title = description.title
                val subtitle = description.subtitle
                val text = description.description
                val iconBitmap = description.iconBitmap
                val iconUri = description.iconUri
                var extras = description.extras
                if (extras != null) {
                    MediaDescriptionHelper.unparcel(extras)
                    try {
                        // Forces the bundle to unparcel so bad contents surface here.
                        extras.isEmpty()
                    } catch (ex: BadParcelableException) {
                        // On failure the error is logged and the extras are dropped, so unreadable
                        // bundle contents give null extras instead of an exception.
                        Log.e("MediaSessionCompat", "Could not unparcel the data.")
                        extras = null
                    }
                }
                if (extras != null) {
                    // Copying the bundle keeps the key removals below from changing the bundle
                    // held by the platform description stored on the item.
                    extras = Bundle(extras)
                }
                if (extras != null) {
                    val mediaUri = extras.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                    // result keeps the URI so that a missing one can fall back to the platform
                    // mediaUri below.
                    result = mediaUri
                    if (mediaUri != null) {
                        // Same rule as kind 8: just the URI and the flag mean null extras;
                        // otherwise both helper keys are removed.
                        if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                            extras = null
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI")
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                }
                // For example, extras without a URI key leave result null, so the platform
                // mediaUri is passed. A URI found in the bundle always takes precedence over it.
                result = result ?: description.mediaUri
                val item = ParcelableMediaDescription(mediaId, title, subtitle, text, iconBitmap, iconUri, extras, result as Uri?)
                item.platformDescription = description
                return item
            }

            28 -> return ParcelableMediaItemState(parcel)

            else -> return ParcelableFallback(parcel)
        }
    }

    /**
     * Returns an array of nulls whose runtime element type matches what createFromParcel gives for
     * the same kind; for example, kind 23 yields a Month array of length size. Kinds outside 0..28
     * give a ParcelableFallback array. The cast to Array<Any> is unchecked and does not copy the
     * array.
     */
    override fun newArray(size: Int): Array<Any> {
        when (kind) {
            0 -> return arrayOfNulls<ParcelableCounterState>(size) as Array<Any>
            1 -> return arrayOfNulls<ParcelableFlaggedState>(size) as Array<Any>
            2 -> return arrayOfNulls<ParcelableListState>(size) as Array<Any>
            3 -> return arrayOfNulls<ParcelableTaggedItem>(size) as Array<Any>
            4 -> return arrayOfNulls<ParcelImpl>(size) as Array<Any>
            5 -> return arrayOfNulls<ParcelableIndexed>(size) as Array<Any>
            6 -> return arrayOfNulls<ParcelableCallbackHolder>(size) as Array<Any>
            7 -> return arrayOfNulls<MediaBrowserCompat.MediaItem>(size) as Array<Any>
            8 -> return arrayOfNulls<MediaDescriptionCompat>(size) as Array<Any>
            9 -> return arrayOfNulls<MediaMetadataCompat>(size) as Array<Any>
            10 -> return arrayOfNulls<RatingCompat>(size) as Array<Any>
            11 -> return arrayOfNulls<ActionMenuPresenter.SavedState>(size) as Array<Any>
            12 -> return arrayOfNulls<AppCompatSpinner.SavedState>(size) as Array<Any>
            13 -> return arrayOfNulls<BackStackRecordState>(size) as Array<Any>
            14 -> return arrayOfNulls<BackStackState>(size) as Array<Any>
            15 -> return arrayOfNulls<FragmentManager.LaunchedFragmentInfo>(size) as Array<Any>
            16 -> return arrayOfNulls<FragmentManagerState>(size) as Array<Any>
            17 -> return arrayOfNulls<FragmentState>(size) as Array<Any>
            18 -> return arrayOfNulls<SwipeRefreshLayout.SavedState>(size) as Array<Any>
            19 -> return arrayOfNulls<ParcelableIntentHolder>(size) as Array<Any>
            20 -> return arrayOfNulls<ParcelableSenderIntent>(size) as Array<Any>
            21 -> return arrayOfNulls<CalendarConstraints>(size) as Array<Any>
            22 -> return arrayOfNulls<DateValidatorPointForward>(size) as Array<Any>
            23 -> return arrayOfNulls<Month>(size) as Array<Any>
            24 -> return arrayOfNulls<ParcelablePendingResult>(size) as Array<Any>
            25 -> return arrayOfNulls<ParcelableSettings>(size) as Array<Any>
            26 -> return arrayOfNulls<ParcelableValueHolder>(size) as Array<Any>
            27 -> return arrayOfNulls<ParcelableMediaDescription>(size) as Array<Any>
            28 -> return arrayOfNulls<ParcelableMediaItemState>(size) as Array<Any>
            else -> return arrayOfNulls<ParcelableFallback>(size) as Array<Any>
        }
    }
}
