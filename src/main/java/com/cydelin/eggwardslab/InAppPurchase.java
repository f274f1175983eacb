/*
 * Contract for starting a purchase, handling a bought item, and querying purchase state.
 */
package com.cydelin.eggwardslab;

public interface InAppPurchase {
	
	public void handlePurchaseItem(int which, String sku);
	public void purchase(int id);
	public boolean isPurchasing();
	
}
