/*
 * One drill entry with nine nullable string fields, which ChillDrillsViewModel fills from JSON
 * through Gson.
 */
package mil.beltavel.mcfp.chilldrills

data class ChillDrillModel(
    var image: String?,
    var label: String?,
    var title: String?,
    var shortDescription: String?,
    var description: String?,
    var author: String?,
    var audio: String?,
    var duration: String?,
    var transcript: String?
)
