package app.sharing

import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareType

/**
 * What to share: text is the message or link, or, for ShareType.IMAGE_URL, the address of the
 * image to download and share.
 */
data class ShareRequest(val text: Any?, val type: ShareType)
