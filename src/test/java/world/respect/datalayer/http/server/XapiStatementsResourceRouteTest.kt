/*
 * Runs the real module in a test application. It posts one statement with its own id, then two
 * copies without ids as an array, then gets the statements filtered by agent.
 */
package world.respect.datalayer.http.server

import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class XapiStatementsResourceRouteTest {

    @Test
    fun postsAndGetsStatements() = testApplication {
        application { module() }
        suspend fun post(body: String) = client.post("statements") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
        val id = "6690e6c9-3ef0-4ed3-8b37-7f3964730bee"
        // A given id is echoed back as the only element of the returned id array.
        assertEquals("[\"$id\"]", post("""{"id":"$id","actor":{"mbox":"mailto:ann@x.org"}}"""))
        val bob = """{"actor":{"mbox":"mailto:bob@x.org","name":"Bob"}}"""
        assertEquals(2, Json.decodeFromString<List<String>>(post("[$bob,$bob]")).size)
        val bobs = client.get("statements") { parameter("agent", """{"mbox":"mailto:bob@x.org"}""") }
        // Ann's statement has a different mbox, so only Bob's two match; his actor's name is
        // ignored because the filter has no name key.
        assertEquals(2, Json.decodeFromString<Map<String, JsonArray>>(bobs.bodyAsText())["statements"]?.size)
    }
}
