/*
 * Parses chillDrillsJson with Gson into the model when constructed, and looks drills up by exact
 * title: the first match wins, and no match returns a drill whose fields are all empty strings.
 */
package mil.beltavel.mcfp.chilldrills

import com.google.gson.Gson

import java.util.Observable

class ChillDrillsViewModel : Observable() {
    var model: ChillDrillsModel = Gson().fromJson(chillDrillsJson, ChillDrillsModel::class.java)

    fun getChillDrillByTitle(title: String): ChillDrillModel {
        for (chillDrill in model.chillDrills) {
            if (chillDrill.title == title) {
                return chillDrill
            }
        }
        return ChillDrillModel("", "", "", "", "", "", "", "", "")
    }
}
