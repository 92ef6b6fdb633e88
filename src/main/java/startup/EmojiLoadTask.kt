package startup

import android.content.Context

// Loads the emoji font for the given context.
class EmojiLoadTask(@JvmField val context: Context)
