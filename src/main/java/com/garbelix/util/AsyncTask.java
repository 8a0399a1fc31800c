package com.garbelix.util;

/**
 * The SDK's background task: doInBackground off the main thread, onPostExecute on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
