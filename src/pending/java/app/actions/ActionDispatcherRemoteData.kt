/*
 * Turns an HTTP response for remote data into a RemoteDataResult. parseResponse takes a status
 * code, a header map and the body text. For status 200 it builds one info value from the
 * Last-Modified header through the factory held as owner. It then converts each entry of the
 * body's payloads array into a RemoteDataPayload carrying that value. The first malformed entry
 * ends the whole parse with JsonParseError, so a partial result is never returned.
 */
package app.actions

import json.JsonFields
import json.JsonItems
import json.JsonNode
import json.JsonParseError
import payloads.RemoteDataInfo
import payloads.RemoteDataPayload
import payloads.RemoteDataResult
import remotedata.RemoteDataClient
import timeutil.TimestampParser
import java.util.LinkedHashMap
import kotlin.reflect.KClass

// Left out of the build: the remote-data role of ActionDispatcher (tag 23, the payload response parser); nothing in the app reaches it.
class ActionDispatcher(@JvmField val tag: Int, @JvmField val owner: Any?, @JvmField val payload: Any?) {

    /**
     * Tag 23 keeps the info factory as owner, which parseResponse casts back.
     */
    constructor(infoFactory: (String?) -> RemoteDataInfo, client: RemoteDataClient) : this(23, infoFactory, client)

    @Throws(JsonParseError::class)
    override fun parseResponse(
        i: Int,
        linkedHashMapOf: LinkedHashMap<String?, String?>,
        t: String?
    ): Any? {
        // The cast checks only that owner is a one-argument function; its argument and result
        // types are not checked until the factory is called.
        val infoFactory = owner as (String?) -> RemoteDataInfo
        // Any status other than 200 yields null rather than a result. Last-Modified is passed to
        // the factory even when the header is absent.
        return if (i == 200) {
            // The header is looked up by exact key, so a header stored under another spelling,
            // such as last-modified, reads as null.
            val date = infoFactory(linkedHashMapOf["Last-Modified"])
            val payloadsJsonArray = JsonNode.parse(t).optMap().opt("payloads").optList()
            // The entries are mapped in array order. A throw from any entry leaves map and aborts
            // parseResponse, discarding the entries already built.
            val payloads = payloadsJsonArray.map { arrayOfJsonNode ->
                val fields = arrayOfJsonNode.requireMap()

                // A missing type fails at once with offset 0, before timestamp or data is read.
                val typeJson = fields.get("type")
                    ?: throw JsonParseError("Missing required field: 'type'", 0)
                // The class is fixed to String, so only the first branch can match.
                val typeClass: KClass<*> = String::class
                val type: String = when (typeClass) {
                    String::class -> typeJson.optString()
                    Boolean::class -> typeJson.getBoolean(false) as String
                    Long::class -> typeJson.getLong(0L) as String
                    ULong::class -> typeJson.getLong(0L).toULong() as String
                    Double::class -> typeJson.getDouble() as String
                    Float::class -> typeJson.getFloat() as String
                    Int::class -> typeJson.getInt(0) as String
                    UInt::class -> typeJson.getInt(0).toUInt() as String
                    JsonItems::class -> typeJson.optList() as String
                    JsonFields::class -> typeJson.optMap() as String
                    JsonNode::class -> typeJson as String
                    else -> throw JsonParseError("Invalid type 'String' for field 'type'", 0)
                }

                // Timestamp is required in the same way as type, and is checked only after type
                // succeeds.
                val timestampJson = fields.get("timestamp")
                    ?: throw JsonParseError("Missing required field: 'timestamp'", 0)
                val timestampClass: KClass<*> = String::class
                // The class is fixed to String here as well, so the value always comes from
                // optString.
                val timeStampString: String = when (timestampClass) {
                    String::class -> timestampJson.optString()
                    Boolean::class -> timestampJson.getBoolean(false) as String
                    Long::class -> timestampJson.getLong(0L) as String
                    ULong::class -> timestampJson.getLong(0L).toULong() as String
                    Double::class -> timestampJson.getDouble() as String
                    Float::class -> timestampJson.getFloat() as String
                    Int::class -> timestampJson.getInt(0) as String
                    UInt::class -> timestampJson.getInt(0).toUInt() as String
                    JsonItems::class -> timestampJson.optList() as String
                    JsonFields::class -> timestampJson.optMap() as String
                    JsonNode::class -> timestampJson as String
                    else -> throw JsonParseError("Invalid type 'String' for field 'timestamp'", 0)
                }
                // A parse failure is rethrown as JsonParseError carrying the offending text.
                val timestamp = try {
                    // Only Exception subclasses are wrapped; an Error from the parser passes
                    // through unchanged.
                    TimestampParser.parse(timeStampString)
                } catch (throwable: Exception) {
                    throw JsonParseError(
                        "Invalid timestamp $timeStampString",
                        throwable
                    )
                }

                // data is optional; a missing field becomes JsonFields.EMPTY in the payload.
                val dataJson = fields.get("data")
                // An absent data field gives null here, while a present one is always read through
                // the branch below.
                val data: JsonFields? = if (dataJson == null) {
                    null
                } else {
                    // The class is fixed to JsonFields, so only the optMap branch runs and the
                    // other casts are never reached.
                    val dataClass: KClass<*> = JsonFields::class
                    when (dataClass) {
                        String::class -> dataJson.optString() as JsonFields
                        Boolean::class -> dataJson.getBoolean(false) as JsonFields
                        Long::class -> dataJson.getLong(0L) as JsonFields
                        ULong::class -> dataJson.getLong(0L).toULong() as JsonFields
                        Double::class -> dataJson.getDouble() as JsonFields
                        Float::class -> dataJson.getFloat() as JsonFields
                        Int::class -> dataJson.getInt(0) as JsonFields
                        UInt::class -> dataJson.getInt(0).toUInt() as JsonFields
                        JsonItems::class -> dataJson.optList() as JsonFields
                        JsonFields::class -> dataJson.optMap() as JsonFields
                        JsonNode::class -> dataJson as JsonFields
                        else -> throw JsonParseError(
                            "Invalid type '${JsonFields::class.java.simpleName}' for field 'data'",
                            0
                        )
                    }
                }

                // Each payload gets the same info value built before the loop. toSet then drops
                // any payload equal to an earlier one, so the set can hold fewer items than the
                // array.
                RemoteDataPayload(
                    type,
                    timestamp,
                    data ?: JsonFields.EMPTY,
                    date
                )
            }
            // The same date is used for the result and for every payload in it.
            RemoteDataResult(date, payloads.toSet())
        } else {
            // For a status such as 304 or 404, the factory is not called and the body is never
            // parsed.
            null
        }
    }

}
