package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

abstract class HandlerFactory {

  companion object {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
      // Builds the main-thread wrapper eagerly; any failure is swallowed.
      runCatching { ChoreographerWrapper(createAsyncHandler(Looper.getMainLooper()), false) }.getOrNull()
    }

    /**
     * Creates an asynchronous [Handler] for [looper] through reflection, falling back to a plain
     * [Handler] when the hidden constructor is missing.
     */
    @JvmStatic
    fun createAsyncHandler(looper: Looper): Handler {
      // From API 28 the createAsync lookup and call are not guarded, so a reflection failure here
      // is thrown to the caller.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val createAsyncMethod =
          Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return createAsyncMethod.invoke(null, looper) as Handler
      }
      val constructor: Constructor<Handler> = try {
        Handler::class.java.getDeclaredConstructor(
          Looper::class.java,
          Handler.Callback::class.java,
          Boolean::class.java,
        )
      } catch (e: NoSuchMethodException) {
        // This fallback posts ordinary synchronous messages.
        return Handler(looper)
      }
      // Passing true as the last argument marks every message as asynchronous, so sync barriers do
      // not hold it back.
      return constructor.newInstance(looper, null, true)
    }
  }
}
