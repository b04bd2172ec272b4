/*
 * Responds with only the wrapped data, serialized by the given type info rather than by the
 * wrapper's type.
 */
package world.respect.lib.dataloadstate.ktorserver

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.util.reflect.TypeInfo
import world.respect.lib.dataloadstate.DataLoadState

suspend fun ApplicationCall.respondDataLoadState(dataLoadState: DataLoadState<*>, typeInfo: TypeInfo) =
    respond(dataLoadState.data, typeInfo)
