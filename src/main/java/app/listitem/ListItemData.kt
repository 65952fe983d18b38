/*
 * Texts, image URL and optional progress for one list item.
 */
package app.listitem

data class ListItemData(
    val imageUrl: String,
    val headline: String,
    val supportingText: String,
    val bottomLeft: String,
    val bottomRight: String,
    val progressData: ProgressData?,
)
