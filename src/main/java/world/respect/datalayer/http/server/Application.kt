/*
 * Runs a CIO server on port 8080 whose module installs JSON content negotiation and mounts the
 * statements routes, with a use case that only prints each statement it gets.
 */
package world.respect.datalayer.http.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.resources.XapiStatementsResource

class ProcessXapiStatementsUseCase {
    suspend operator fun invoke(statements: List<XapiStatement>) {
        statements.forEach { println("ProcessXapiStatementsUseCase: $it") }
    }
}

fun main() {
    embeddedServer(CIO, port = 8080, module = Application::module).start(wait = true)
}

fun Application.module() {
    // Built once per module and returned for every call, so all requests read and write the same
    // stored statements.
    val resource = XapiStatementsResource()
    install(ContentNegotiation) { json(Json) }
    routing {
        XapiStatementsResourceRoute({ resource }, Json, { ProcessXapiStatementsUseCase() })
    }
}
