package app.sheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * Inflates a screen's layout inside a bottom sheet, for screens whose display attributes ask for
 * bottom-sheet behaviour.
 */
object SheetInflater {
    @JvmStatic
    fun inflate(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int, attributes: DisplayAttributes): View {
        val root = inflater.inflate(R.layout.bottom_sheet_container, container, false)
        val sheet = root.findViewById<FrameLayout>(R.id.bottom_sheet)!!
        inflater.inflate(layoutId, sheet, true)
        val behavior = BottomSheetBehavior.from(sheet)
        // The sheet opens fully; a full-screen sheet cannot be dragged down to a peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = attributes.isFullScreen
        return root
    }
}
