/*
 * Shows a list dialog for picking items, configured entirely from its argument bundle. onAttach
 * copies the arguments into fields, onCreateView inflates the layout and binds title, message and
 * the close and search controls, and onViewCreated wires the action buttons, builds the adapter
 * and a selection tracker, loads the items and sizes the window. Clicks, text changes and
 * selection changes are forwarded to listener objects that receive this fragment. View references
 * are cleared in onDestroyView, so they are only usable between view creation and destruction.
 */
package app.hero

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.RunnableAction
import app.base.SelectionAdapterWrapper
import logging.Log2
import app.selection.ItemSelectionPredicate
import app.selection.SelectionAdapter
import app.selection.SelectionDetailsLookup
import com.vallera.branovan.android.client.whitelabel.lib.R
import picker.SelectionItem
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import kotlin.properties.Delegates

public open class SelectionDialogFragment : DialogFragment() {
    public lateinit var items: List<SelectionItem>
    public lateinit var selectedItems: List<SelectionItem>
    public var multipleSelection: Boolean = false
    public lateinit var type: DialogType
    public var title: String? = null
    public var message: String? = null
    public var label: String? = null
    public var primaryActionText: String? = null
    public var secondaryActionText: String? = null
    public lateinit var selectionMode: SelectionMode
    public var requestKey: String = ""
    public var resultKey: String = ""
    public var searchEditText: EditText? = null
    public var recyclerView: RecyclerView? = null
    public var emptyView: View? = null
    public var primaryButton: Button? = null
    public var closeButton: ImageButton? = null
    public lateinit var mAdapter: SelectionAdapter
    /**
     * Has no default; reading it before onAttach assigns it throws IllegalStateException.
     */
    public var maxItemsBeforeEditorVisible: Int by Delegates.notNull()

    /**
     * Posts the action onto the view's queue only while attached; with no view nothing is posted.
     */
    public fun postOnView() {
        if (isAdded) {
            view?.post(RunnableAction(this, 7))
        }
    }

    public final override fun onAttach(context: Context) {
        super.onAttach(context)

        val args = arguments
        // A missing type or mode name falls back to the RowDefaults value; an unknown name makes
        // valueOf throw IllegalArgumentException.
        val typeName = args?.getString("dialog_type") ?: RowDefaults.contentType.name
        type = DialogType.valueOf(typeName)

        val allItems = args?.getParcelableArrayList<SelectionItem>("list_contents")
        items = allItems ?: emptyList()

        val chosenItems =
            args?.getParcelableArrayList<SelectionItem>("list_contents_selected") ?: emptyList()
        selectedItems = chosenItems

        // The 12 only applies when there is no argument bundle at all, since Bundle.getInt returns
        // 0 for a missing key; the same holds for the false default of getBoolean below.
        maxItemsBeforeEditorVisible = args?.getInt("items_before_editor") ?: 12
        title = args?.getString("dialog_title")
        message = args?.getString("dialog_message")
        primaryActionText = args?.getString("dialog_action_primary")
        secondaryActionText = args?.getString("dialog_action_secondary")
        label = args?.getString("dialog_label")

        val modeName =
            args?.getString("dialog_selection_mode") ?: RowDefaults.action.name
        selectionMode = SelectionMode.valueOf(modeName)

        multipleSelection = args?.getBoolean("multiple_selection_mode") ?: false
        val req = args?.getString("dialog_request_key") ?: "defaultRequestKey"
        requestKey = req
        // Both keys default to the same string when absent.
        resultKey = args?.getString("dialog_result_key") ?: "defaultRequestKey"
    }

    public final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.selection_dialog, container, false)

        closeButton = view.findViewById(R.id.close)
        closeButton?.setOnClickListener(DialogButtonClickListener(this, 0))

        searchEditText = view.findViewById(R.id.search)
        searchEditText?.addTextChangedListener(TextChangeListener(this, 0))

        val titleView = view.findViewById<TextView>(R.id.title)
        titleView?.text = title

        val messageView = view.findViewById<TextView>(R.id.message)
        messageView?.text = message

        recyclerView = view.findViewById(R.id.recyclerview)
        emptyView = view.findViewById(R.id.emptyView)

        // The window background is made transparent so only the inflated layout's own drawing
        // shows.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        return view
    }

    public final override fun onDestroyView() {
        super.onDestroyView()
        // Dropping these references keeps the fragment from holding the destroyed view tree, which
        // lives shorter than the fragment.
        closeButton = null
        searchEditText = null
        recyclerView = null
        emptyView = null
        primaryButton = null
    }

    public final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        primaryButton = getView()?.findViewById(R.id.primaryActionButton)
        val primaryText = primaryActionText
        if (primaryText != null) {
            // In SELECT_ROW mode the primary button starts disabled.
            if (selectionMode == SelectionMode.SELECT_ROW) {
                primaryButton?.isEnabled = false
            }
            primaryButton?.visibility = View.VISIBLE
            primaryButton?.text = primaryText
            primaryButton?.setOnClickListener(DialogButtonClickListener(this, 1))
        } else {
            primaryButton?.visibility = View.GONE
        }

        val secondaryButton = getView()?.findViewById<Button>(R.id.secondaryActionButton)
        val secondaryText = secondaryActionText
        if (secondaryText != null) {
            secondaryButton?.visibility = View.VISIBLE
            secondaryButton?.text = secondaryText
            secondaryButton?.setOnClickListener(DialogButtonClickListener(this, 2))
        } else {
            secondaryButton?.visibility = View.GONE
        }

        val listView = recyclerView
        listView?.layoutManager = LinearLayoutManager(getContext())

        val currentType = type
        val currentMode = selectionMode
        val allowMultiple = multipleSelection
        val adapterOver = SelectionAdapter(currentType, currentMode, allowMultiple)
        mAdapter = adapterOver

        listView?.adapter = adapterOver

        val trackedView = recyclerView
        if (trackedView != null) {
            // The tracker id falls back from label to title to the literal key; with no label and
            // the title Pick, the id is Pick.
            var key: String? = label
            if (key == null) {
                key = title
            }
            if (key == null) {
                key = "selection"
            }

            // Parcelable storage keeps selected items as SelectionItem objects, and the predicate
            // is told whether more than one item may be chosen.
            val tracker = SelectionTracker.Builder(
                key,
                trackedView,
                SelectionAdapterWrapper(mAdapter),
                SelectionDetailsLookup(trackedView, 0),
                StorageStrategy.createParcelableStorage(SelectionItem::class.java)
            ).withSelectionPredicate(ItemSelectionPredicate(multipleSelection)).build()

            mAdapter.selectionTracker = tracker

            // Restore the items that were passed in as already selected
            tracker.setItemsSelected(selectedItems, true)
            // The observer is added only after the restore, so the initially selected items are
            // not reported to it as a change.
            tracker.addObserver(SelectionChangeListener(tracker, this))
        }

        // With the default threshold of 12, a 15 item single selection list shows the search
        // field, while 11 items or any multiple selection list hides it.
        val orderedList = items
        val message = "Updating items: " + orderedList
        Log2.logger.debug(message)
        // The search editor is only shown for long lists in single selection mode
        searchEditText?.visibility =
            if (items.size < maxItemsBeforeEditorVisible || multipleSelection) View.GONE else View.VISIBLE

        val localAdapter = mAdapter
        val sectionItems = localAdapter.items
        // Both the full list and the visible list are refilled from items, so the visible list
        // starts as a full copy.
        sectionItems.clear()
        sectionItems.addAll(orderedList)

        val visible = localAdapter.visibleItems
        visible.clear()
        visible.addAll(sectionItems)
        localAdapter.notifyDataSetChanged()

        val currentDialog = dialog
        val params = currentDialog?.window?.attributes
        if (params != null) {
            // Both dimensions become 90 percent of the window, truncated; a 1080 pixel wide window
            // gives a width of 972.
            params.width = (DisplayUtils.getWindowWidth(view.context) * 0.9).toInt()
        }
        if (params != null) {
            params.height = (DisplayUtils.getWindowHeight(view.context) * 0.9).toInt()
        }
        // Reassigning the attributes is what makes the window apply the changed size.
        currentDialog?.window?.attributes = params

        currentDialog?.window?.setSoftInputMode(32)
    }

    public companion object {
        @JvmStatic
        public fun hideKeyboard(view: View) {
            // Hides the soft keyboard attached to the view's window, then drops the view's focus.
            val imm = view.context.getSystemService("input_method") as InputMethodManager
            val inputView = view.windowToken
            imm.hideSoftInputFromWindow(inputView, 0)
            view.clearFocus()
        }
    }
}
