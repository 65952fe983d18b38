/*
 * Two entry points share one class, and the tag plus the types cast from owner and payload decide
 * what each one does. apply runs against an open SQLite database. It fills one batch up to the
 * store's loadBatchSize, starting with the requested context's priority and then taking the other
 * priorities in enum order. It then reads the event_metadata rows for the whole batch in a single
 * IN query and rebuilds each event with its metadata attached. execute deletes the events listed
 * in payload for tag 12; for any other tag it records dropped-event counts from the payload map.
 */
package app.actions

import android.database.sqlite.SQLiteDatabase
import events.DropReason
import eventstore.DbFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.PersistedEvent
import priority.EventPriority
import scheduling.EventUploader
import sync.GuardedSection
import transport.EventContext
import java.util.HashMap
import java.util.HashSet

// Left out of the build: the event-store roles of ActionDispatcher (batch loading, and tag 12 and the dropped-event count); nothing in the app reaches them.
class ActionDispatcher(@JvmField val tag: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) : DbFunction, GuardedSection {

    /**
     * The database comes in as t, and owner must be an EventStore and payload an EventContext; any
     * other type fails at the cast with ClassCastException.
     */
    override fun apply(t: Any?): Any {
        val db = t as SQLiteDatabase
        val store = owner as EventStore
        val config = store.config
        val eventLimit = config.loadBatchSize
        val eventContext = payload as EventContext
        // The first load may use the whole batch size for the requested priority, so the later
        // priorities only get what is left.
        val eventList = store.loadEvents(db, eventContext, eventLimit)

        // Read events for remaining priority levels.
        for (priority in EventPriority.values()) {
            if (priority != eventContext.priority) {
                // Example: with loadBatchSize 100 and 70 events loaded so far, the next priority
                // is asked for at most 30; once the list holds 100 the loop breaks.
                val remainingEventLimit = config.loadBatchSize - eventList.size
                if (remainingEventLimit <= 0) {
                    break
                }
                eventList.addAll(store.loadEvents(db, eventContext.withPriority(priority), remainingEventLimit))
            }
        }

        val eventMetadataMap = mutableMapOf<Long, MutableSet<MetadataEntry>>()
        // Load the metadata of the loaded events.
        StringBuilder().let { builder ->
            builder.append("event_id").append(" IN (")
            // Builds a comma-separated id list, so ids 4, 9 and 12 give the clause event_id IN
            // (4,9,12).
            for (i in eventList.indices) {
                builder.append(eventList[i].id)
                if (i < eventList.size - 1) {
                    builder.append(',')
                }
            }
            builder.append(')')
            val cursor = db.query(
                "event_metadata",
                arrayOf("event_id", "name", "value"),
                builder.toString(),
                null,
                null,
                null,
                null
            )
            try {
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    // Rows are grouped per event id, and a set is created the first time an id is
                    // seen.
                    val event = eventMetadataMap.getOrPut(eventId) { HashSet() }
                    event.add(
                        MetadataEntry(
                            cursor.getString(1),
                            cursor.getString(2)
                        )
                    )
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close()
            }
        }

        val iterator = eventList.listIterator()
        while (iterator.hasNext()) {
            val persistedEvent = iterator.next()
            // Events without any metadata rows are kept exactly as loaded.
            if (!eventMetadataMap.containsKey(persistedEvent.id)) {
                continue
            }

            val newEventBuilder = persistedEvent.event.toBuilder()
            val eventId = persistedEvent.id
            for (metadata in eventMetadataMap.getValue(eventId)) {
                newEventBuilder.addMetadata(metadata.name, metadata.value)
            }
            val record = newEventBuilder.build()
            // set replaces the current element through the iterator, so batch order is kept while
            // the rebuilt event is swapped in.
            iterator.set(PersistedEvent(eventId, persistedEvent.context, record))
        }

        return eventList
    }

    override fun execute(): Any? = when (tag) {
        12 -> {
            val eventStore = (owner as EventUploader).guard as EventStore
            val ids = payload as Iterable<*>
            // With no ids the delete statement is not compiled at all.
            if (ids.iterator().hasNext()) {
                val query = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                eventStore.getDatabase().compileStatement(query).execute()
            }
            null
        }

        else -> {
            val uploader = owner as EventUploader
            val counts = payload as HashMap<String, Int>
            // Each key is passed to recordDroppedEvents together with its count, widened to Long.
            for ((key, value) in counts) {
                (uploader.eventStore as EventStore).recordDroppedEvents(value.toLong(), DropReason.INVALID_PAYLOD, key)
            }
            null
        }
    }
}
