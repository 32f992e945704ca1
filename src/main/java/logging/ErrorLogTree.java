/*
 * Timber tree that writes error-level and unrecognised priorities to logcat under the fixed tag
 * "error", using only the message and dropping verbose, debug, info and warn.
 */
package logging;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.util.Log;

public class ErrorLogTree extends Timber.Tree {

  @SuppressLint("LogNotTimber")
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    switch (priority) {
      case Log.VERBOSE:
      case Log.DEBUG:
      case Log.INFO:
      case Log.WARN:
        break;

      case Log.ERROR:
      default:
        // only errors and unknown priorities are written
        Log.e("error", message);
        break;
    }
  }
}
