package app.hero;

import android.view.View;

public class BaseViewHolder extends k2.W_2
{
	/**
	 * Only forwards the item view to the base constructor.
	 */
	public BaseViewHolder( View itemView )
	{
		super( itemView );
	}
}
