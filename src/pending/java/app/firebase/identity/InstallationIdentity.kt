/*
 * Pairs a nullable fid with a nullable auth token, and toString prints both values.
 */
package app.firebase.identity

data class InstallationIdentity(
    val fid: String?,
    val authToken: String?
) {

    override fun toString(): String = "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
}
