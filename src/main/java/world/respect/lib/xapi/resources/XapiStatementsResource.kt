/*
 * Keeps posted statements in a copy-on-write list that concurrent requests can add to while others
 * read. Post stores each statement with an id and returns the ids, and get returns the statements
 * whose actor matches the agent filter under a "statements" key.
 */
package world.respect.lib.xapi.resources

import io.ktor.http.Parameters
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.uuid.Uuid
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.XapiStatement

class XapiStatementsResource {

    private val statements = CopyOnWriteArrayList<XapiStatement>()

    class GetStatementParams(val agent: JsonObject?) {
        companion object {
            fun fromParams(params: Parameters, json: Json) =
                GetStatementParams(params["agent"]?.let { json.decodeFromString<JsonObject>(it) })
        }
    }

    fun get(params: GetStatementParams, loadParams: DataLoadParams): DataLoadState<JsonObject> {
        val matching = statements.filter { statement ->
            params.agent.orEmpty().all { (statement["actor"] as? JsonObject)?.get(it.key) == it.value }
        }
        return DataLoadState(JsonObject(mapOf("statements" to JsonArray(matching))))
    }

    fun post(statements: List<XapiStatement>) = DataLoadState(statements.map { statement ->
        val id = (statement["id"] as? JsonPrimitive)?.content?.let(Uuid::parse) ?: Uuid.random()
        this.statements += JsonObject(statement + ("id" to JsonPrimitive(id.toString())))
        id
    })
}
