/*
 * Serializable record of a database version string and two string lists.
 */
package mil.beltavel.mcfp.chilldrills.Update

import java.util.ArrayList

data class Database(
    var version:String,
    var largeFiles: ArrayList<String>,
    var smallFiles: ArrayList<String>
):java.io.Serializable
