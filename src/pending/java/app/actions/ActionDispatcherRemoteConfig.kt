/*
 * Acts as a task continuation for remote-config work and picks its behaviour by tag. Tag 3 removes
 * the payload key from a request registry's pending map, and tag 17 records a fetch outcome in the
 * fetcher's metadata. Tag 18 calls fetchIfNeeded with 0L and the payload map, and any other tag
 * finishes a realtime connection attempt. setPendingTask caches a completed task holding the
 * snapshot. The realtime path checks the connection task and starts listening on HTTP 200; its
 * finally block closes the connection and chooses between retrying and reporting an error.
 */
package app.actions

import android.util.Log
import collection.KeyedMap
import errors.FetchThrottledException
import errors.RealtimeServerException
import messaging.RequestRegistry
import remoteconfig.ConfigCache
import remoteconfig.ConfigFetcher
import remoteconfig.ConfigSnapshot
import remoteconfig.FetchMetadata
import remoteconfig.RealtimeClient
import tasks.PendingResult
import tasks.PendingResultImpl
import tasks.ResultContinuation
import tasks.SuccessStep
import taskutil.PendingResults
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap

// Left out of the build: the remote-config roles of ActionDispatcher (tags 3, 17, 18, the realtime connection, the config cache); nothing in the app reaches them.
class ActionDispatcher(@JvmField val tag: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) : ResultContinuation, SuccessStep {
    private fun removeEntry(task: PendingResult): Any {
        val registry = owner as RequestRegistry
        val key = payload as String
        // The removal runs under the registry's own lock, and the incoming task is passed through
        // unchanged.
        synchronized(registry) {
            (registry.pending as KeyedMap<String, *>).remove(key)
            return task
        }
    }

    override fun setPendingTask(o: Any?): PendingResultImpl {
        val cache = owner as ConfigCache
        val snapshot = payload as ConfigSnapshot
        synchronized(cache) {
            // The cache field is written under the cache's lock, and the caller separately
            // receives a completed task for the same snapshot.
            cache.pendingTask = PendingResults.completed(snapshot)
        }
        return PendingResults.completed(snapshot)
    }

    override fun then(task: PendingResult): Any? {
        return when (tag) {
            3 -> removeEntry(task)

            17 -> recordFetchResult(task)

            18 -> (owner as ConfigFetcher).fetchIfNeeded(task, 0L, payload as HashMap<String, String>)

            else -> {
                val client = this.owner as RealtimeClient
                val connectionTask = payload as PendingResultImpl
                var connection: HttpURLConnection? = null
                var httpResponseCode: Int? = null
                try {
                    // Make sure http request succeed before try reading it.
                    if (!connectionTask.isSuccessful()) {
                        // A failed connection task becomes an IOException, so it takes the same
                        // logging and retry path as a read failure, with httpResponseCode left
                        // null.
                        throw IOException(connectionTask.getException())
                    }
                    // In-progress is set only after the task succeeded, and finally always clears
                    // it again.
                    client.setInProgress(true)
                    connection = connectionTask.getResult() as HttpURLConnection
                    httpResponseCode = connection.responseCode
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        // Connected: reset the retry budget and the backoff.
                        synchronized(client) {
                            client.retriesRemaining = 8
                        }
                        client.metadata.setRealtimeBackoff(0, FetchMetadata.NO_BACKOFF)
                        client.startListener(connection).listen()
                    }
                } catch (ignored: IOException) {
                    Log.d(
                        "FirebaseRemoteConfig",
                        "Exception connecting to real-time RC backend. Retrying the connection...",
                        ignored
                    )
                } finally {
                    RealtimeClient.closeConnection(connection)
                    client.setInProgress(false)
                    // A null code means no response was read, and it counts as retryable. Example:
                    // a failed task leaves the code null, so the backoff is updated and
                    // retryConnection runs. A 200 also ends in retryConnection once listening
                    // returns, because it never enters the error branch.
                    val retryable = httpResponseCode == null || RealtimeClient.isRetryableError(httpResponseCode)
                    if (retryable) {
                        client.updateBackoff(Date(client.clock.currentTimeMillis()))
                    }
                    // Only a code that is neither retryable nor 200 reaches this branch. A
                    // non-null code implies connection was assigned, since the code was read from
                    // it; for 403 the message comes from the connection's error stream.
                    if (!retryable && httpResponseCode != HttpURLConnection.HTTP_OK) {
                        val exceptionMessage = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            httpResponseCode
                        )
                        RealtimeServerException(
                            httpResponseCode!!,
                            /* message= */ if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                RealtimeClient.parseForbiddenError(connection!!.errorStream)
                            } else exceptionMessage,
                            0
                        )
                        client.notifyError()
                    } else {
                        client.retryConnection()
                    }
                }
                // Once finally has run, the continuation yields a completed task with a null
                // result.
                PendingResults.completed(null)
            }
        }
    }

    private fun recordFetchResult(task: PendingResult): Any {
        val fetcher = owner as ConfigFetcher
        val fetchTime = payload as Date
        // On success, status -1 and the fetch time from payload are written under the metadata
        // lock.
        if (task.isSuccessful()) { // Call is succesful
            val metadata = fetcher.metadata
            synchronized(metadata.lock) {
                metadata.prefs.edit()
                    .putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", fetchTime.time)
                    .apply()
            }
        } else {    // Call failed
            // A failed task with no exception records nothing, and throttling is recorded
            // separately from other failures.
            task.getException()?.let { exception ->
                if (exception is FetchThrottledException) {
                    fetcher.metadata.recordThrottled()
                } else {
                    fetcher.metadata.recordFailed()
                }
            }
        }
        return task
    }
}
