/*
 * Lists loyalty transactions in a RecyclerView, each row showing a formatted date, a display value
 * and a type.
 */
package app.hero

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.lib.resource.core.Transaction
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

public class TransactionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callers fill this list directly; the adapter makes no notify calls itself, so any change
     * needs one from whoever makes it.
     */
    public val transactions = ArrayList<Transaction>()
    public override fun getItemCount(): Int {
        return transactions.size
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates LoyaltyRowViewHolder.
        val vh = holder as LoyaltyRowViewHolder
        val info = transactions.get(position)

        val balanceView = vh.balanceText
        // The row's balanceText view receives the transaction date, formatted as day/month/year
        // with 24 hour time in the English locale, using a new formatter on each bind.
        if (balanceView != null) {
            val date = info.transactionDate
            val formatted = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(date)
            balanceView.text = formatted
        }

        val labelView = vh.labelText
        labelView?.text = info.displayValue

        val captionView = vh.captionText
        captionView?.text = info.type
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_loyalty_scheme_transaction_item,
            parent,
            false
        )
        return LoyaltyRowViewHolder(layout)
    }
}
