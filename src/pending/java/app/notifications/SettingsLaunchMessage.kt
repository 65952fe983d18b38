/*
 * Maps one of four fixed ids to the error text for a failed settings launch, and the private
 * constructor makes the companion's instances the only ones.
 */
package app.notifications

class SettingsLaunchMessage private constructor(private val id: Int) : () -> String {

    override fun invoke(): String {
        when (id) {
            LAUNCH_NOTIFICATION_SETTINGS.id -> return "Failed to launch notification settings."
            LAUNCH_NOTIFICATION_SETTINGS_FALLBACK.id -> return "Failed to launch notification settings."
            LAUNCH_APP_DETAILS_ACTIVITY.id -> return "Unable to launch settings details activity."
        }

        // LAUNCH_SETTINGS_ACTIVITY (id 3) has no case of its own and falls through to this
        // default, as any other id would.
        return "Unable to launch settings activity."
    }

    companion object {
        val LAUNCH_NOTIFICATION_SETTINGS = SettingsLaunchMessage(0)
        val LAUNCH_NOTIFICATION_SETTINGS_FALLBACK = SettingsLaunchMessage(1)
        val LAUNCH_APP_DETAILS_ACTIVITY = SettingsLaunchMessage(2)
        val LAUNCH_SETTINGS_ACTIVITY = SettingsLaunchMessage(3)
    }
}
