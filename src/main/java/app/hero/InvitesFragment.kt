/*
 * Shows the invite list screen. onCreate reads the display attributes and the menu tag from the
 * arguments, and onViewCreated builds a vertical list backed by InviteSectionAdapter, with the FAB
 * tied to its scrolling. Each onResume shows progress and starts an SDK search for invite
 * resources at the current location, with the results passed to an InviteMessageListener.
 * addInviteItem appends a trailing INVITE entry when the configuration allows more invitations.
 */
package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scroll.FabScrollBehavior
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes

open class InvitesFragment : BaseFragment() {

    @JvmField var adapter: InviteSectionAdapter? = null

    val displayAttributesKey = InvitesFragment::class.java.name + ".key.displayAttributes"
    val menuImageKey = InvitesFragment::class.java.name + ".key.menuImageKey"

    final override fun getTitle(): String?
        = getLocalizedString(R.string.invite)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are set before BaseFragment.onViewCreated, which substitutes empty attributes when
        // none were passed. BaseFragment.onResume uses a non-empty screenTag to select the
        // navigator key.
        uiConfig = AppUtils.nonNullBundle(arguments).getParcelable(displayAttributesKey)
        // get the tag of the incoming menu screen page
        screenTag = AppUtils.nonNullBundle(arguments).getString(menuImageKey)
    }


    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    final override fun onResume() {
        super.onResume()
        // The search runs on every resume, so returning to the screen reloads the invites.
        val search = Search.Builder()
            .setLocation(whiteLabelApplication!!.locationProvider.location)
            .addType(SearchResourceTypes.inviteType())
            .build()

        this.showProgress()
        whiteLabelApplication!!.sdk
            .search(InviteMessageListener(this, 0) as MessageListener<SearchResultMessage>, search)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = InviteSectionAdapter(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerList)!!
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // fab support
        FabScrollBehavior.attach(recyclerView, view.findViewById<View>(R.id.fab)!!, 0)
    }

    fun addInviteItem(holders: MutableList<InviteHolder>) {

        // The count excludes two holders. For example, with maximumInvitations 3, a size of 4
        // passes (2 < 3) but a size of 5 does not (3 < 3). An empty list gets nothing. If the key
        // is missing the limit is 0, so only a single holder passes.
        if (holders.size > 0 && holders.size - 2 < whiteLabelApplication!!.dataStore.configuration.configuration.getInt("maximumInvitations", 0)) {
            // add the invite item if the last item has an invite or is the invite count
            val lastItem = holders[holders.size - 1]
            // The entry is added after the invite-count holder or after any holder that carries an
            // invite.
            if (lastItem.invite == null && lastItem.parent == InviteItemType.INVITE_COUNT || lastItem.invite != null) {
                holders.add(InviteHolder(InviteItemType.INVITE, null))
            }
        }

    }

    /**
     * The create-invite dialog's cancel button: nothing is sent, the keyboard is put away.
     */
    fun onDialogButtonClicked() {
        hideKeyboard()
    }

}
