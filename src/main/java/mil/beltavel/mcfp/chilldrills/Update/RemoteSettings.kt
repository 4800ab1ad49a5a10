package mil.beltavel.mcfp.chilldrills.Update

/**
     * Simple class to simplify reading values from the data class
     *
     * @property appUpdateSettings Nested Data class with more properties
     *
     */
class RemoteSettings
    (
    var appUpdateSettings: AppUpdateSettings
):java.io.Serializable
{

}
