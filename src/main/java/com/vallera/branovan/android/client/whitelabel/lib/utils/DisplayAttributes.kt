package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Parcel
import android.os.Parcelable
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode

/**
 * Supplies display attributes for a given resource view.
 *
 * @property isFullScreen true if view is taking full screen, false otherwise
 * @property hasToolbar true if view has toolbar, false otherwise
 * @property hasCloseButton true if close button should be visible, false otherwise
 * @property hasSites true if view has sites, false otherwise
 * @property hasMenu true if menu should be shown, false otherwise
 * @property useBottomSheetBehavior true if bottom sheet behavior should be used when showing view, false otherwise
 * @property bottomSheetRatio ratio of the space taken by bottom sheet
 * @property peakHeight peak height of the bottom sheet view
 * @property shouldShowPullTab true if bottom tab with the indicator "pull" should be shown, false otherwise
 * @property bottomSheetModal true if bottom sheet is modal, false otherwise
 * @property useBrowserTab true if a browser tab should be used, false otherwise
 * @property viewAttributes additional attributes for the view
 */
data class DisplayAttributes(
    @JvmField
    val isFullScreen: Boolean = true,
    val hasToolbar: Boolean = false,
    val hasCloseButton: Boolean = true,
    @JvmField
    val hasSites: Boolean = true,
    val hasMenu: Boolean = false,
    val useBottomSheetBehavior: Boolean = false,
    val bottomSheetRatio: Float = 0.7f,
    val peakHeight: Int? = null,
    val shouldShowPullTab: Boolean = true,
    val bottomSheetModal: Boolean = true,
    val useBrowserTab: Boolean = false,
    val viewAttributes: BranovanResourceDisplayableViewAttributes? = null
) : Parcelable {
    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        // No file descriptors or other special objects are written.
        return 0
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // The write order must match CREATOR exactly, since a Parcel has no field names. Adding or
        // reordering a field means changing both.
        with(dest) {
            // Booleans go as 1 or 0, and the reader treats only 1 as true.
            writeInt(if (isFullScreen) 1 else 0)
            writeInt(if (hasToolbar) 1 else 0)
            writeInt(if (hasCloseButton) 1 else 0)
            writeInt(if (hasSites) 1 else 0)
            writeInt(if (hasMenu) 1 else 0)
            writeInt(if (useBottomSheetBehavior) 1 else 0)
            writeFloat(bottomSheetRatio)
            // Nullable fields carry a presence marker first. A null peakHeight writes just 0,
            // while 300 writes 1 and then 300.
            if (peakHeight == null) {
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(peakHeight)
            }
            writeInt(if (shouldShowPullTab) 1 else 0)
            writeInt(if (bottomSheetModal) 1 else 0)
            writeInt(if (useBrowserTab) 1 else 0)
            if (viewAttributes == null) {
                writeInt(0)
            }else{
                writeInt(1)
                // The nested attributes are written inline after their marker and read back
                // through BranovanResourceDisplayableViewAttributes.CREATOR.
                viewAttributes.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * emptyAttributes equals the constructor defaults: full screen, close button, no toolbar or
     * menu. defaultAttributes is the opposite on these four. forHeroImage shows a toolbar only for
     * WINDOWED and a browser tab only for BROWSER_TAB, so other modes get neither.
     */
    companion object {
        /**
         * {@inheritDoc}
         */
        @JvmField
        val CREATOR = createParcel { createFromParcel ->
            DisplayAttributes(
                isFullScreen=createFromParcel.readInt()==1,
                hasToolbar=createFromParcel.readInt()==1,
                hasCloseButton=createFromParcel.readInt()==1,
                hasSites=createFromParcel.readInt()==1,
                hasMenu=createFromParcel.readInt()==1,
                useBottomSheetBehavior=createFromParcel.readInt()==1,
                bottomSheetRatio=createFromParcel.readFloat(),
                peakHeight=if(createFromParcel.readInt()==1) createFromParcel.readInt() else null,
                shouldShowPullTab=createFromParcel.readInt()==1,
                bottomSheetModal=createFromParcel.readInt()==1,
                useBrowserTab=createFromParcel.readInt()==1,
                viewAttributes=if(createFromParcel.readInt()==1) BranovanResourceDisplayableViewAttributes.CREATOR.createFromParcel(createFromParcel) else null
            )
        }

        /**
         * Default values for display attributes
         *
         * @return a [DisplayAttributes] object with default values set
         */
        @JvmStatic
        fun defaultAttributes() = DisplayAttributes(
            isFullScreen = false,
            hasToolbar = true,
            hasCloseButton = false,
            hasMenu = true
        )

        /**
         * Display attributes for hero image
         *
         * @return a [DisplayAttributes] object based on the [HeroImage] parameter
         */
        @JvmStatic
        fun forHeroImage(heroImage: HeroImage) = DisplayAttributes(
            isFullScreen = false,
            hasToolbar = heroImage.displayMode == HeroImageDisplayMode.WINDOWED,
            hasCloseButton = false,
            hasMenu = true,
            useBrowserTab = heroImage.displayMode == HeroImageDisplayMode.BROWSER_TAB
        )

        /**
         * Returns empty attributes
         */
        @JvmStatic
        fun emptyAttributes() = DisplayAttributes()
    }
}
