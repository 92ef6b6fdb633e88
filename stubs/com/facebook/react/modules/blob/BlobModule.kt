// Stand-in for React Native's blob module: a blob collector install, and a blob write to a descriptor.
package com.facebook.react.modules.blob

import android.os.ParcelFileDescriptor
import com.facebook.react.bridge.ReactContext

class BlobModule {
    @JvmField var collectorContext: ReactContext? = null
}

class BlobCollector {
    companion object {
        fun a(context: ReactContext, module: BlobModule) {
            module.collectorContext = context
        }
    }
}

class BlobProvider {
    companion object {
        fun a(fd: ParcelFileDescriptor, bytes: ByteArray) {
            ParcelFileDescriptor.AutoCloseOutputStream(fd).use { it.write(bytes) }
        }
    }
}
