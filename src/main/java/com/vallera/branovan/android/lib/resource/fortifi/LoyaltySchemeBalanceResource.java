/*
 * Holds one account's balance on a loyalty scheme: points, stamps, display value, wallet item
 * identity and state, plus the scheme itself. It is filled in one of two ways. Jackson can build
 * it through the no-argument constructor and the setters. Or the WalletResource constructor copies
 * the wallet's fields here and writes the wallet's dates and transactions onto the scheme object.
 * The getters return stored values as they are, except the stamp list, which reads as an empty
 * list when unset.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.vallera.branovan.android.lib.resource.core.Transaction;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeTypeDeserializer;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeTypeSerializer;
import com.vallera.branovan.android.lib.resource.util.WalletResource;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * See Loyalty Scheme balance for an account
 * 
 */
public class LoyaltySchemeBalanceResource implements LoyaltySchemeBalance {
    private String accountKey;
    private String accountName;
    private String consumerKey;
    private Date lastModifiedDate;
	private LoyaltySchemeResource loyaltyScheme;
	private String walletItemId;
	private String transactionId;
	private WalletItem.State walletState;
	private String passbookUrl;
    /**
     * The type is read and written through the LoyaltySchemeType serializer classes instead of
     * Jackson's default mapping for this field.
     */
    @JsonDeserialize(using=LoyaltySchemeTypeDeserializer.class)
    @JsonSerialize(using=LoyaltySchemeTypeSerializer.class)
	private LoyaltyScheme.Type type;
	private int pointsTotal;
	
	private String displayValue;
	
	/**
	 * Wildcard lists let either the interface type or its Resource subtype be stored;
	 * getStampCollection casts back to the interface type.
	 */
	private List<? extends LoyaltySchemeBalanceStampCollection> stampCollection;
	private List<? extends Transaction> transactionHistory;
	
	private String serverPayload;
	
	/**
	 * Leaves every field null or zero; Jackson databind builds instances through this constructor
	 * and then calls the setters.
	 */
	public LoyaltySchemeBalanceResource() {}
	
	/**
	 * resource.getLoyaltyScheme() must be non-null, because its type is read and its setters are
	 * called below; a null scheme throws NullPointerException. The voucher code becomes
	 * transactionId and the card points become pointsTotal.
	 */
	public LoyaltySchemeBalanceResource(WalletResource resource) {
		this.loyaltyScheme = resource.getLoyaltyScheme();
		this.walletItemId = resource.getItemId();
		this.transactionId = resource.getVoucherCode();
		this.passbookUrl = resource.getPassbookUrl();
		this.pointsTotal = resource.getCardPoints();
		
		this.stampCollection = resource.getStampCollection();
		// The type is copied from the scheme once, at construction; later setType calls on either
		// object change only that object's field.
		this.type = loyaltyScheme.getType();
		this.walletState = WalletItem.State.from(resource.getState());
		this.displayValue = resource.getDisplayValue();
		
		// Copy dates into the scheme
		if ( null != resource.getVoucherExpiry() ) {
			this.loyaltyScheme.setEnd( resource.getVoucherExpiry() );
		}
		
		// Unlike end, voucherExpiry is set every time, so a null expiry clears any value the
		// scheme already had.
		this.loyaltyScheme.setVoucherExpiry( resource.getVoucherExpiry() );
		this.loyaltyScheme.setVoucherStart( resource.getVoucherStart() );
		this.loyaltyScheme.setStatusChanged( resource.getStatusChangedDate() );
		
		// Wallet transactions are stored on the scheme, not in this object's transactionHistory,
		// which this constructor leaves null.
		this.loyaltyScheme.setTransactionHistory( resource.getTransactions() );
	}
	
	public String getAccountKey() {
		return accountKey;
	}
	public String getAccountName() {
		return accountName;
	}
	public String getConsumerKey() {
		return consumerKey;
	}
	@Override
	public String getDisplayValue() {
		return displayValue;
	}
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public LoyaltySchemeResource getLoyaltyScheme() {
		return loyaltyScheme;
	}

	@Override
	public String getPassbookUrl() {
		return passbookUrl;
	}

	@Override
	public int getPointsTotal() {
		return pointsTotal;
	}

	public String getServerPayload() {
		return serverPayload;
	}
	/**
	 * Returns an empty list in place of null, so callers can iterate without a check. Otherwise it
	 * returns the stored list itself, cast from its wildcard type, with no copy.
	 */
	@Override
	public List<LoyaltySchemeBalanceStampCollection> getStampCollection() {
		return (null == stampCollection) ? Collections.<LoyaltySchemeBalanceStampCollection>emptyList() : (List<LoyaltySchemeBalanceStampCollection>) stampCollection;
	}
	
	public List<? extends Transaction> getTransactionHistory() {
		return transactionHistory;
	}

	@Override
	public String getTransactionId() {
		return transactionId;
	}

	public LoyaltyScheme.Type getType() {
		return type;
	}

	@Override
	public String getWalletItemId() {
		return walletItemId;
	}

	@Override
	public WalletItem.State getWalletState() {
		return walletState;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}
	
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLoyaltyScheme(LoyaltySchemeResource loyaltyScheme) {
		this.loyaltyScheme = loyaltyScheme;
	}

	public void setPassbookUrl(String passbookUrl) {
		this.passbookUrl = passbookUrl;
	}

	public void setPointsTotal(int pointsTotal) {
		this.pointsTotal = pointsTotal;
	}

	public void setServerPayload(String serverPayload) {
		this.serverPayload = serverPayload;
	}

	public void setStampCollection(
			List<LoyaltySchemeBalanceStampCollectionResource> stampCollection) {
		this.stampCollection = stampCollection;
	}

	public void setTransactionHistory(List<? extends Transaction> transactionHistory) {
		this.transactionHistory = transactionHistory;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setType(LoyaltyScheme.Type type) {
		this.type = type;
	}
	public void setWalletItemId(String walletItemId) {
		this.walletItemId = walletItemId;
	}

	public void setWalletState(WalletItem.State walletState) {
		this.walletState = walletState;
	}
	
}
