package app.actions

import app.config.ConfigListener
import app.hero.OfferListFragment
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils

/**
 * Keeps an OfferListFragment in step with the store: the fragment registers it in onResume and
 * removes it in onPause. New search results of its list (its tag's, for a tag list) and wallet
 * changes are merged into the fragment's items, saved items left out, and shown again.
 */
class RecyclerAdapter(val fragment: OfferListFragment) : ConfigListener() {

    override fun onSearchDisplayablesUpdated(tag: String?) {
        if (!fragment.isTag || tag == fragment.tagName) {
            refresh()
        }
    }

    override fun onMyStuffUpdated() {
        refresh()
    }

    private fun refresh() {
        val application = fragment.whiteLabelApplication ?: return
        val list: List<*> = if (fragment.isTag) application.dataStore.getSearchDisplayables(fragment.tagName)
            else application.dataStore.getList<Any>("list.searchdisp.")
        fragment.setFetchedItems(AppUtils.excludeSavedDisplayables(list, application))
        fragment.replaceItems(fragment.copyItems())
    }
}
