package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.sheet.SheetInflater
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * The overlay panel the navigator adds over the current screen: a bottom sheet with a pull tab,
 * sized by the display attributes it is given.
 */
class PanelFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiConfig = AppUtils.nonNullBundle(arguments).getParcelable<DisplayAttributes>(ARG_DISPLAY_ATTRIBUTES)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val attributes = uiConfig ?: return inflater.inflate(R.layout.fragment_panel, container, false)
        return SheetInflater.inflate(inflater, container, R.layout.fragment_panel, attributes)
    }

    companion object {
        @JvmField val ARG_DISPLAY_ATTRIBUTES = PanelFragment::class.java.name + ".key.displayAttributes"
    }
}
