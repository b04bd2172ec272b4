/*
 * Minimal wrapper holding loaded data, plus an empty load-parameters type.
 */
package world.respect.lib.dataloadstate

class DataLoadState<T>(val data: T)

class DataLoadParams
