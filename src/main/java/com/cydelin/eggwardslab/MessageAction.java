/*
 * Holds one inbox message: its action type, texts, sender, date, id and rewards, and applies those
 * rewards when the player acts on it. set fills an instance and clears its rewards, so addReward
 * must come after set. update applies the rewards, marks share or invite messages as done, then
 * removes the instance from messageDialog and frees it to the pool, so it must not be used
 * afterwards.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.ObjectMap;

public class MessageAction {

	public String text, event;
	public String text2;
	public String from, date, id;
	
	/**
	 * Reward kinds for addReward. They share numeric values with the action types below but form a
	 * separate set.
	 */
	public static final int NO_REWARD = -1;
	public static final int COIN = 0;
	public static final int LIFE = 1;
	
	public static final int FB_INVITE = 0;
	public static final int FB_SHARE = 1;
	
	public static final int DUEL_INVITATION = 2;
	public static final int DUEL_RESULT = 3;
	public static final int PLAIN_MESSAGE = 4;
	public static final int REFERRAL = 5;
	
	public int actionType;
	
	public ObjectMap<String, Integer>rewards;
	
	public String buttonText;
	
	public MessageAction() {
		event = "";
		id = "";
		from = "";
		date = "";
		rewards  = new ObjectMap<String, Integer>();
	}
	
	/**
	 * Unknown types are ignored, and a second reward of the same type replaces the first.
	 */
	public void addReward(int type, int amount) {
		switch (type) {
		case COIN:
			rewards.put("coin", amount);
			break;
		case LIFE:
			rewards.put("life", amount);
			break;
		}
	}
	
	public void set(int actionType, String text, String text2, String event, String id, String from , String date2) {
		this.actionType = actionType;
		this.event = event;
		this.id = id;
		this.from = from;
		// Share and invite messages ignore the given texts and build their own from the configured
		// reward amounts. Other types keep text and text2 and leave buttonText as it was.
		if (actionType == FB_SHARE) {
			this.text = "Sharing is lucrative. Post on Facebook and get " + Dgm.parameter.shareReward + " coins.";
			this.text2 = "Post on Facebook and get " + Dgm.parameter.shareReward + " coins";
			this.buttonText = "SHARE";
		} else
			if (actionType == FB_INVITE) {
				this.text = "Sharing is lucrative. Get friends and get " + Dgm.parameter.inviteReward + " coins.";
				this.text2 = "Get friends and get " + Dgm.parameter.inviteReward + " coins";
				this.buttonText = "ADD\nFRIENDS";
			} else {
				this.text = text;
				this.text2 = text2;
			}
		// An empty date2 uses the current date; otherwise the date is formatted from date2.
		if (date2.length() <= 0)
			this.date = Dgm.getDate();
		else this.date = Dgm.getDate(date2);
		// Rewards are cleared last, so any added before set are lost.
		this.rewards.clear();
	}
	
	public void updateRewards() {
		if (this.rewards.containsKey("coin")) {
			// last keeps the stored coin count from before the reward, and updateCoin receives it
			// together with the reward.
			int last = Dgm.data.prefs.getInteger("coin", 0);			
			int reward = this.rewards.get("coin");
			Dgm.player.addCoin(reward, "");
			Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
			SoundManager.playSound("coin", 1f);
			Dgm.data.prefs.flush();
			Dgm.data.updateCoin(last, reward, 0, "reward");
		}
		
		if (this.rewards.containsKey("life")) {
			int reward = this.rewards.get("life");
			
			// A missing life entry counts as 5, and the sum is capped at 5. For example, 3 stored
			// plus a reward of 4 gives 5.
			int sum = reward + Dgm.data.prefs.getInteger("life", 5);
			
			if (sum > 5) {
				sum = 5;
			}
			
			Dgm.player.life = sum;
			Dgm.data.prefs.putInteger("life", Dgm.player.life);
			Dgm.player.setLife(sum);
			Dgm.data.prefs.flush();
		}
	}
	
	public void update() {
		updateRewards();
		if (actionType == FB_SHARE) {
			Dgm.data.prefs.putInteger("message 1", 0);
			Dgm.data.prefs.putBoolean("message share", true);
			Dgm.data.prefs.flush();
		}
		if (actionType == FB_INVITE) {
			Dgm.data.prefs.putInteger("message 0", 0);
			Dgm.data.prefs.putBoolean("message invite", true);
			Dgm.data.prefs.flush();
		}
		// removeValue with identity false matches by equals. The instance then goes back to the
		// pool.
		Dgm.messageDialog.messages.removeValue(this, false);
		Dgm.messageDialog.messageActionPool.free(this);
	}

}
