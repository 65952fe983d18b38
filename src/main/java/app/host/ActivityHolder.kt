package app.host

import android.app.Activity
import android.app.Application

/**
 * Gives the application and the activity of a screen to code that acts for it, such as the steps
 * of the permission requests.
 */
interface ActivityHolder {
    val application: Application
    val activity: Activity
}
