/*
 * Builds spoken-feedback text for list items and checks whether a spoken-feedback service is on.
 * The getter asks the system AccessibilityManager for enabled services with spoken feedback.
 * applyContentDescription picks a theme format string based on whether the item has points and on
 * its kind, then writes the text to the view's contentDescription.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager

import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType
import com.vallera.branovan.android.sdk.model.Offer

class AccessibilityHelper(val context: Context) {

    /**
     * Helper method to check if spoken feedback accessibility is currently enabled on the device.
     * @return true if there are any enabled spoken feedback accessibility services
     */
    val isAccessibilityEnabled: Boolean
        get() {
            // A missing or mismatched service becomes null here, and the elvis below turns that
            // null into false.
            val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            return manager?.run {
                val services = getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                !services.isNullOrEmpty()
            } ?: false
        }

    fun applyContentDescription(itemView: View, item: Displayable, isLandscape: Boolean) {
        val accessibilityText = StringBuilder()

        // Items with points describe their name or their progress. Items without points describe
        // their name with a different format, plus one more theme string in portrait.
        if (item.hasPoints()) {
            if (item.isOffer() && !(item.item as Offer).isRewardOffer) {
                val offerFormat = AppUtils.getThemeString(context, 2131886105)
                accessibilityText.append(String.format(offerFormat, item.name))
            }

            else if(item.isLoyaltyScheme()) {
                val loyaltySchemeValue = item.item as LoyaltyScheme
                if (loyaltySchemeValue.type == LoyaltyScheme.Type.POINT)
                {
                    // A null loyaltyPoints counts as zero. A total of 1 picks the singular suffix
                    // string and any other total picks the plural one, so 5 gives "5" followed
                    // directly by the plural string, with no space.
                    val points = loyaltySchemeValue.loyaltyPoints?.pointsTotal ?: 0
                    val pointsString = AppUtils.getThemeString(context, if (points == 1)
                        2131886337
                    else
                        2131886338)
                    val pointsDescription = String.format("%s%s", points, pointsString)
                    accessibilityText.append(pointsDescription)
                }
                else {
                    // Surprise collection schemes add no text, so such an item can end with no
                    // description at all.
                    if (loyaltySchemeValue.collectionType != LoyaltySchemeCollectionType.SURPRISE)
                    {
                        val progress = LoyaltySchemeProgress.fromScheme(loyaltySchemeValue)
                        val loyaltyProgressFormat = AppUtils.getThemeString(context, 2131886109)
                        accessibilityText.append(String.format(loyaltyProgressFormat, progress.currentPoints, progress.highestTierPoints))
                    }
                }
            }

        } else if(!item.hasPoints()) {
            // && binds tighter than ||, so this holds for a non-reward offer or for any loyalty
            // scheme.
            if (item.isOffer() && !(item.item as Offer).isRewardOffer || item.isLoyaltyScheme()) {
                val isTreasureFormat = AppUtils.getThemeString(context, 2131886106)
                accessibilityText.append(String.format(isTreasureFormat, item.name))
                if (!isLandscape)
                {
                    accessibilityText.append(" ")
                    accessibilityText.append(AppUtils.getThemeString(context, 2131886249))
                }
            }
        }

        // An empty builder sets null rather than an empty string, which clears any earlier
        // description on the view.
        itemView.contentDescription = if (accessibilityText.isNotEmpty()) accessibilityText.toString() else null
    }
}
