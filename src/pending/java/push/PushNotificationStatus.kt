/*
 * Holds four push-notification flags and gives the class value semantics. Equality compares all
 * four flags, the hash combines them, and toString prints each flag by name.
 */
package push

import java.util.Objects

class PushNotificationStatus(val isUserNotificationsEnabled: Boolean, val isPushPermissionGranted: Boolean, val isPushPrivacyFeatureEnabled: Boolean, val isPushTokenRegistered: Boolean)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
        {
            return true
        }

        // The exact runtime class must match, so an object of any other type is unequal even if it
        // has the same flags.
        if (other == null || javaClass != other.javaClass)
        {
            return false
        }

        val that = other as PushNotificationStatus

        // Flags are compared in declaration order, and the first mismatch returns false.
        if (isUserNotificationsEnabled != that.isUserNotificationsEnabled)
        {
            return false
        }

        if (isPushPermissionGranted != that.isPushPermissionGranted)
        {
            return false
        }

        if (isPushPrivacyFeatureEnabled != that.isPushPrivacyFeatureEnabled)
        {
            return false
        }

        return isPushTokenRegistered == that.isPushTokenRegistered
    }

    override fun hashCode(): Int
    {
        // Hashes the same four flags that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hash(isUserNotificationsEnabled, isPushPermissionGranted, isPushPrivacyFeatureEnabled, isPushTokenRegistered)
    }

    override fun toString(): String
    {
        return "PushNotificationStatus(isUserNotificationsEnabled=$isUserNotificationsEnabled, isPushPermissionGranted=$isPushPermissionGranted, isPushPrivacyFeatureEnabled=$isPushPrivacyFeatureEnabled, isPushTokenRegistered=$isPushTokenRegistered)"
    }
}
