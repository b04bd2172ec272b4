/*
 * Statements are plain JSON objects; a transforming serializer accepts either one object or an
 * array of them as a list.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

/** Kept as sent, so every property is served back unchanged. */
typealias XapiStatement = JsonObject

typealias XapiStatementResult = JsonObject

object XapiSingleItemToListSerializer : JsonTransformingSerializer<List<XapiStatement>>(
    ListSerializer(JsonObject.serializer())
) {
    /**
     * An array passes through unchanged; anything else is wrapped as a one-element array.
     */
    override fun transformDeserialize(element: JsonElement) = element as? JsonArray ?: JsonArray(listOf(element))
}
