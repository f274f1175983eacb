/*
 * Declares the social operations the game can request: login, logout, login state, gifting,
 * sharing, messaging, invites and sticker sharing.
 */
package com.cydelin.eggwardslab;

public interface Facebook {
	public void silentLogin();
	public void login();
	public void logout();
	public boolean isLoggedIn();
	public void gift();
	public void share();
	public void message();
	public void incoming();
	public void invite();
	public void askFriend(String id);
	public void shareSticker(Sticker sticker);
}
