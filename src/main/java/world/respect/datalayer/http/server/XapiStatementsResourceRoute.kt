package world.respect.datalayer.http.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.util.reflect.typeInfo
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.lib.xapi.model.XapiSingleItemToListSerializer
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult
import world.respect.lib.xapi.resources.XapiStatementsResource

/**
 * Ktor Route function that serves xAPI statements: GET and POST on "statements"
 */
fun Route.XapiStatementsResourceRoute(
    statementResource: (call: ApplicationCall) -> XapiStatementsResource,
    json: Json,
    processStatementsUseCase: (call: ApplicationCall) -> ProcessXapiStatementsUseCase
){
    get("statements") {
        // The response depends on the caller's credentials, because the resource is built from the
        // call, so caches must not share it between users.
        call.response.header("Vary", "Authorization")
        val resource = statementResource(call)
        val params = XapiStatementsResource.GetStatementParams.fromParams(
            call.request.queryParameters,
            json = json
        )

        call.respondDataLoadState(
            resource.get(params, DataLoadParams()),
            typeInfo<XapiStatementResult>(),
        )
    }

    post("statements") {
        call.response.header("Vary", "Authorization")
        // A single statement or a list of statements is accepted; both are unwrapped to a list
        val statements: List<XapiStatement> = json.decodeFromJsonElement(
            XapiSingleItemToListSerializer,
            call.receive<JsonElement>()
        )

        val postResult = statementResource(call).post(statements)
        // The use case is obtained from the call before launching, while the request is still
        // active.
        val processStatementsUseCase = processStatementsUseCase(call)
        // The application scope is used instead of the call's scope so that processing is not
        // cancelled when the response completes.
        // Statements are processed in the background after they are stored
        call.application.launch {
            // Processing failures are only printed. The stored result and the response are
            // unaffected.
            try {
                processStatementsUseCase(statements)
            }catch(e:Exception) {
                println("XapiStatementsResourceRoute: Error processing statements: ${e.message}")
            }
        }

        // The response returns the stored statement IDs without waiting for background processing.
        call.respondDataLoadState(
            dataLoadState = postResult,
            typeInfo<List<Uuid>>(),
        )
    }
}
