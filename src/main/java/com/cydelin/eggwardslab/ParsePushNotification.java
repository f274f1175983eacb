/*
 * Contract for push notifications: subscribe with an index and an array of strings, register, and
 * delete.
 */
package com.cydelin.eggwardslab;

public interface ParsePushNotification {

	void subscribe(int index, String[] c);
	void register();
	void delete();
}
