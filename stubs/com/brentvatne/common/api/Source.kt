// Stand-in for react-native-video: a media source.
package com.brentvatne.common.api

import android.net.Uri

class Source(@JvmField val uri: Uri)
