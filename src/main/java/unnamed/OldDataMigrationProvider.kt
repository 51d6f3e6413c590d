/*
 * Supplied by the host to move old sticker panel data over: it returns the V2 sticker panel's data
 * for the parameters the beauty SDK passes.
 */
package unnamed

interface OldDataMigrationProvider {
    suspend fun getOldPanelData(params: Map<String, String>): String?
}
