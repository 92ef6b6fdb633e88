package util

import android.os.Build

object Platform {
    @JvmField val sdkInt = Build.VERSION.SDK_INT
}
