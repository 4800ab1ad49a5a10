/*
 * Root object that Gson maps the JSON onto, holding the list of drills.
 */
package mil.beltavel.mcfp.chilldrills

data class ChillDrillsModel(
    var chillDrills: List<ChillDrillModel>
)
