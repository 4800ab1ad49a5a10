/*
 * Serializable holder for the update fields Gson fills from the remote settings JSON.
 */
package mil.beltavel.mcfp.chilldrills.Update

import java.util.Date

data class AppUpdateSettings(
    var version: String,
    var forceUpdate: Boolean,
    var updateMessage: String,
    var forceDate: Date,
    var database: Database
):java.io.Serializable
