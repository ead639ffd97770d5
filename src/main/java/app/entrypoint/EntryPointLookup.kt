/*
 * Resolves a Hilt entry point of the requested type from the application behind any context passed
 * in.
 */
package app.entrypoint

import android.content.Context

object EntryPointLookup {
  @JvmStatic
  fun <T> getEntryPoint(context: Context, entryPoint: Class<T>): T {
    val appContext = context.applicationContext
    return dagger.hilt.EntryPoints.get(dagger.hilt.android.internal.Contexts.getApplication(appContext), entryPoint)
  }
}
