/*
 * Declares a request for the device's country and a callback receiving its code and name.
 */
package com.cydelin.eggwardslab;

public interface GLocation {
	public void getCountry();
	public void onCountryReceived(String code, String name);
}
