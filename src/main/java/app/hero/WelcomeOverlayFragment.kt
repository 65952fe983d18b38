package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallera.branovan.android.client.whitelabel.lib.R

/**
 * The welcome screen shown as an overlay over the current content: it hosts a WelcomeFragment
 * as its child.
 */
class WelcomeOverlayFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.panel_content) == null) {
            childFragmentManager.beginTransaction().add(R.id.panel_content, WelcomeFragment()).commit()
        }
    }
}
