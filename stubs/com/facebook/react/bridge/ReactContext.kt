// Stand-in for React Native's ReactContext: a context wrapper.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

open class ReactContext(base: Context) : ContextWrapper(base)
