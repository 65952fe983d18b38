package app.hero;

/**
 * Holds a reference to the owning wallet list fragment.
 */
public final class OwnerHolder
{
	/**
	 * Set once at construction; the holder never changes owner.
	 */
	public final WalletListFragment owner;

	public OwnerHolder(WalletListFragment owner)
	{
		this.owner = owner;
	}
}
