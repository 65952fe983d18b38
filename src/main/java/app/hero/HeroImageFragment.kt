/*
 * Shows the hero images held in the application data store as a grid inside a RecyclerView.
 * onCreate reads display attributes from the arguments, records the screen width and registers a
 * data-store listener, which onDestroy removes. onViewCreated binds the RecyclerView to an adapter
 * over the shared heroImages list and adds a spacing decoration. Each onResume refills that same
 * list from the store and notifies the adapter, so the adapter never needs a new list instance.
 */
package app.hero

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomGridLayoutManager
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.HeroImage
import app.actions.DataUpdateListener
import app.heroviews.HeroItemDecoration
import java.util.ArrayList

class HeroImageFragment : BaseFragment() {

    /**
     * Argument key built from the class name; onCreate reads the parcelable display attributes
     * stored under it.
     */
    val dispAttributes = HeroImageFragment::class.java.name + ".dispAttributes"
    /**
     * This one instance is handed to HeroImageAdapter, and reloadHeroImages changes its contents
     * in place, so the adapter always sees the current images without being rebuilt.
     */
    val heroImages: MutableList<HeroImage> =
        ArrayList()
    lateinit var displayableCacheObserverAdapter: DataUpdateListener
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var gridSpacingDecoration: HeroItemDecoration? = null
    @JvmField var screenWidth = 0

    @JvmField val viewListener = SdkMessageListener<VerifyConsumerMessage>(
        this, 0
    )

    /**
     * Clearing and refilling keeps the list identity the adapter holds; when no view exists yet,
     * recyclerView is null and only the list is refreshed.
     */
    fun reloadHeroImages() {
        heroImages.clear()
        heroImages.addAll(whiteLabelApplication!!.dataStore.getList("list.heroimages"))
        recyclerView?.adapter?.notifyDataSetChanged()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = AppUtils.nonNullBundle(arguments)
        uiConfig = bundle.getParcelable<DisplayAttributes>(dispAttributes)

        //get screen width
        val size = Point()
        // The default display size in pixels is read once per creation and only its width is kept.
        val window =  context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window.defaultDisplay.getSize(size)
        screenWidth = size.x


        displayableCacheObserverAdapter = DataUpdateListener(
            this, 1
        )
        // Registered on every creation and removed in onDestroy.
        whiteLabelApplication!!.dataStore.addListener(displayableCacheObserverAdapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_hero_image, container, false)
    }

    /**
     * The adapter and the view reference are dropped with the view, while heroImages and the
     * data-store listener stay until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onResume() {
        super.onResume()
        reloadHeroImages()
    }

    override fun onDestroy() {
        super.onDestroy()
        whiteLabelApplication!!.dataStore.removeListener(displayableCacheObserverAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView is looked up through the host activity rather than the fragment's own
        // view, so the host must be a WhiteLabelMainActivity.
        recyclerView = (hostActivity as WhiteLabelMainActivity).findViewById(R.id.hero_image_view)
        recyclerView!!.let {
            it.setHasFixedSize(true)
            it.layoutManager = CustomGridLayoutManager(1)
            it.adapter = HeroImageAdapter(heroImages, this)
        }
        // A decoration kept from an earlier view is removed first, so repeated onViewCreated calls
        // never leave two spacing decorations on one RecyclerView.
        gridSpacingDecoration?.let {
            recyclerView?.removeItemDecoration(it)
        }
        // A new decoration is built from the configured home-screen border only when the
        // application is available; otherwise none is added.
        whiteLabelApplication?.let {
            gridSpacingDecoration = HeroItemDecoration(
                whiteLabelApplication,
                whiteLabelApplication!!.dataStore.configuration.homeScreenBorder
            )
            recyclerView?.addItemDecoration(gridSpacingDecoration!!)
        }
    }
}
