package images

import app.camera.HomeView
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication

/**
 * What a barcode view's message banner needs: the application and the screen handler (the
 * navigator) that shows or clears message text.
 */
class ImageManager(val application: WhiteLabelApplication?, val screenHandler: HomeView?)
