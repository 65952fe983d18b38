package app.listitem

import android.content.Context
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.factory.ObjectFactory
import app.hero.OfferClickListener2
import app.optin.ui.DeferredAction
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ComposeViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeProgress
import com.vallera.branovan.android.sdk.model.LoyaltyScheme

/**
 * One reward card of a list whose card layout puts the image on the left. The whole row, padded by
 * 8, is clickable: a click hands the holder's view to the list's OfferClickListener2.
 */
@Composable
fun DisplayableRewardCard(
    displayable: Displayable,
    theme: ListItemTheme,
    listener: OfferClickListener2,
    holder: ComposeViewHolder,
) {
    // The click action is kept between passes and made again only when a handler changes.
    val onClick = remember(listener, holder) { DeferredAction(2, listener, holder) }
    val context = LocalContext.current
    ListItemRow(
        theme,
        toListItemData(context, displayable),
        56f,
        Modifier.padding(8.dp).clickable { onClick.invoke() },
    )
}

/**
 * The card's texts: name, description, and the status and expiry texts the list cards show. A
 * loyalty scheme with points shows its progress instead of the description.
 */
fun toListItemData(context: Context, displayable: Displayable): ListItemData {
    val attributes = ObjectFactory.buildCard(context, displayable)
    val scheme = if (displayable.isLoyaltyScheme && displayable.hasPoints()) displayable.item as LoyaltyScheme? else null
    val progress = scheme?.let { LoyaltySchemeProgress.fromScheme(it) }
    return ListItemData(
        displayable.imageUrl2 ?: "",
        displayable.name ?: "",
        displayable.description2 ?: "",
        attributes?.validityTitle ?: "",
        attributes?.validityDateDisplayStr ?: "",
        progress?.let {
            ProgressData(it.currentPoints.toFloat(), it.highestTierPoints.toFloat(),
                "${it.currentPoints}/${it.highestTierPoints}")
        },
    )
}

/**
 * A row with the image, then a column holding the headline, then either the progress or the
 * supporting text, then a bottom row with two texts. imageSize is the image's side length.
 */
@Composable
fun ListItemRow(theme: ListItemTheme, data: ListItemData, imageSize: Float, modifier: Modifier) {
    val spacing = 8.dp
    Row(modifier.fillMaxWidth().height(IntrinsicSize.Min).background(theme.backgroundColor)) {
        if (data.imageUrl.isNotBlank()) {
            AndroidView(
                factory = { ImageView(it).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
                modifier = Modifier.padding(spacing).size(imageSize.dp).clip(RoundedCornerShape(spacing)),
                update = { view ->
                    AppUtils.loadImageWithContext(view.context,
                        AppUtils.userAgentGlideUrl(AppVersionUtils.getWhiteLabelApplication(view.context).getUserAgent(),
                            data.imageUrl),
                        view)
                },
            )
        }
        Column(Modifier.weight(1f).padding(spacing)) {
            Text(data.headline, Modifier.testTag("headline"), color = theme.textColor,
                fontFamily = theme.fontFamily, fontSize = 16.sp)
            Spacer(Modifier.height(spacing))
            val progressData = data.progressData
            if (progressData != null) {
                val progressTheme = theme.progressTheme
                // A zero total shows an empty bar.
                val fraction = if (progressData.total > 0f) progressData.current / progressData.total else 0f
                LinearProgressIndicator(
                    progress = { fraction.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = progressTheme.indicatorColor,
                    trackColor = progressTheme.trackColor,
                )
                Text(progressData.text, color = progressTheme.textColor,
                    fontFamily = progressTheme.fontFamily, fontSize = 12.sp)
            } else {
                Text(data.supportingText, Modifier.testTag("supportingText"), color = theme.textColor,
                    fontFamily = theme.fontFamily, fontSize = 14.sp)
            }
            // Pushes the bottom row to the bottom of the card.
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth().padding(end = spacing), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(data.bottomLeft, Modifier.testTag("bottomLeft"), color = theme.textColor, fontSize = 12.sp)
                Text(data.bottomRight, Modifier.testTag("bottomRight"), color = theme.textColor, fontSize = 12.sp)
            }
        }
    }
}
