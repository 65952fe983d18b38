/*
 * Minimal RecyclerView view holder that only wraps the given item view.
 */
package app.hero;

import android.view.View;

public class BaseViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
	public BaseViewHolder( View itemView )
	{
		super( itemView );
	}
}
