/*
 * Handles clicks on an image context menu: it reads the hit-test image from the owning fragment,
 * then either downloads it or shares it as an image URL, depending on the menu item id.
 */
package app.hero

import android.view.MenuItem
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareType
import app.factory.ObjectFactory
import app.factory.ShareHelper
import app.result.ResultCallbackAdapter
import app.sharing.ShareRequest

public class ImageMenuClickListener(public val owner: WebPageFragment) :
    MenuItem.OnMenuItemClickListener {
    public override fun onMenuItemClick(item: MenuItem): Boolean {
        // Without a hit-test image there is nothing to act on, so the click is left unconsumed.
        val img = owner.hitTestExtra ?: return false

        if (item.itemId == 142133) {
            val helper = ObjectFactory(6)
            val context = owner.whiteLabelApplication!!
            val apiVersion = AppVersionUtils.sdkVersion
            // From API level 29 the download runs at once; below that, storage write permission is
            // requested first and the callback adapter is given the helper, image and context.
            if (apiVersion >= 29) {
                helper.downloadFile(context, img)
            } else {
                val owner = AppVersionUtils.getWhiteLabelApplication(context)
                val ref = owner.currentActivityRef
                // With no current activity or no permission checker the request is dropped, but
                // the click still counts as handled.
                val activity = ref?.get() as WhiteLabelMainActivity? ?: return true
                owner.permissionChecker ?: return true
                PermissionHelper.requestPermissions(
                    activity.activityResultRegistry,
                    ResultCallbackAdapter(helper, img, context, 3),
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            }
        } else if (item.itemId == 142134) {
            val helper = ShareHelper(8)
            val activity = owner.hostActivity as WhiteLabelMainActivity
            helper.shareWithStoragePermission(
                ShareRequest(img, ShareType.IMAGE_URL),
                activity
            )
        }

        return true
    }
}
