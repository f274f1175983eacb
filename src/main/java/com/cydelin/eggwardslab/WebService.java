/*
 * Talks to a remote game API through libGDX HTTP: each field is a Client preset with a fixed path
 * and method, and anonymous subclasses override response to apply a reply to the shared state held
 * in Dgm. Calls chain into one another: a successful syncPersonal reply stores coin and highest
 * level, then starts syncAvatar and getParameter, and the syncAvatar reply marks won levels and
 * starts syncLevel, whose reply refills Dgm.tempUnsyncLevels. Each Client reuses one HttpRequest,
 * so every new send overwrites the content or URL left by the previous one. Non-200 replies are
 * routed to other, and 200 replies reach response only while the client is not cancelled.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class WebService {
	/**
	 * Base address that createRequest puts in front of every Client path; requestUrl is the one
	 * way to send elsewhere, since it sets a full URL instead.
	 */
	public static final String HOST = "https://api.example/service/api/v1/";
	public StringBuffer sb = new StringBuffer();	
	public StringBuffer sb1 = new StringBuffer();
	
	/**
	 * Built with isGet true, so this is a GET to the delete-message path; the reply body is
	 * ignored.
	 */
	public Client deleteMessage = new Client("Deleting message", 
		"player/delete-message", true) {
			@Override
			public void response(HttpResponse httpResponse) {
			}
	};
	
	/**
	 * Built with isGet false, so it is a POST and its path becomes "param/get?dump". The reply is
	 * read as a JSON array of objects, each with a numeric type and a string value.
	 */
	public Client getParameter = new Client("Synchronizing Parameter", 
		"param/get", false) {
		@Override 
		public void response(HttpResponse httpResponse) {
			String result = httpResponse.getResultAsString();
			JsonReader json = new JsonReader();
			JsonValue base = json.parse(result);
			// Each entry's type picks the Dgm.parameter field that receives its value, and unknown
			// types fall to default and are skipped. Integer.parseInt throws NumberFormatException
			// on a non-integer value, which ends the loop and leaves the later entries unapplied.
			for (int i = 0; i < base.size; i++) {
				JsonValue val = base.get(i);
				int type = val.getInt("type");
				switch(type) {
					case 0:
						Dgm.parameter.shareReward = Integer.parseInt(val.getString("value"));
						break;
					case 1:
						Dgm.parameter.inviteReward = Integer.parseInt(val.getString("value"));
						break;
					case 2:
						Dgm.parameter.duelReward = Integer.parseInt(val.getString("value"));
						break;
					case 3:
						Dgm.parameter.referralReward = Integer.parseInt(val.getString("value"));
						break;
					case 4:
						Dgm.parameter.shareElapsedTime = Integer.parseInt(val.getString("value"));
						break;
					case 5:
						Dgm.parameter.inviteElapsedTime = Integer.parseInt(val.getString("value"));
						break;
					case 6:
						// Types 6 and 12 keep the value as a string; every other known type is
						// parsed as an int.
						Dgm.parameter.lastUpdateRank = val.getString("value");
                        break;
                    case 7:
                        Dgm.parameter.giftBoxChance = Integer.parseInt(val.getString("value"));
                        break;
                    case 8:
                        Dgm.parameter.giftBoxCoinNum = Integer.parseInt(val.getString("value"));
                        break;
                    case 9:
                        Dgm.parameter.giftBoxBoosterNum = Integer.parseInt(val.getString("value"));
                        break;
                    case 10:
                        Dgm.parameter.openLevelLimit = Integer.parseInt(val.getString("value"));
                        break;
                    case 11:
                        Dgm.parameter.openChapterLimit = Integer.parseInt(val.getString("value"));
                        break;
                    case 12:
                        Dgm.parameter.version = val.getString("value");
                        // The server version is parsed as a float and compared with 15: "15.1" or
                        // "16" opens the update dialog, while "15" or "14.9" does not.
                        float currentVersion = Float.valueOf("15f");
                        float newVersion = Float.valueOf(Dgm.parameter.version);
                        if (newVersion > currentVersion) {
                            Dgm.exitDialog.showNewUpdateAvailable("Goode news!\nNew version available.");
                        }
                        break;
                    default:
						break;
				}
			}
			
		}		
	};
	/**
	 * GET request whose reply carries hid, coin and lev as strings, which are applied before the
	 * next syncs are started.
	 */
	public Client syncPersonal = new Client("Synchronizing Personal", 
		"player/sync-personal", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			String result = httpResponse.getResultAsString();
			JsonReader json = new JsonReader();
			JsonValue base = json.parse(result);
			// hidden is true only when hid is exactly "1"; any other string clears it.
			Dgm.player.hidden = base.getString("hid").equals("1") ? true : false;
			Dgm.player.setCoin(Integer.parseInt(base.getString("coin")));
			// The same server coin is both set on the player and stored in prefs under "coin", so
			// the two agree after this reply.
			Dgm.data.prefs.putInteger("coin", Integer.parseInt(base.getString("coin")));
			int highestLevel = Integer.parseInt(base.getString("lev"));
			// Highest level only ever rises here: local 12 with server 9 keeps 12, while local 5
			// with server 9 becomes 9.
			if (highestLevel > Dgm.player.highestLevel) {
				Dgm.player.highestLevel = highestLevel;
			}
			// Both follow-up syncs are sent asynchronously, so the getParameter reply and the
			// syncAvatar, then syncLevel chain may finish in any order.
			syncAvatar.request(Dgm.player.toAvatarString(), true);
			getParameter.request("", true);
        }		
	};
	/**
	 * Reads the reply body but applies nothing from it.
	 */
	public Client syncCoin = new Client("Synchronizing Data", 
		"player/sync-coin", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			httpResponse.getResultAsString();
		}		
	};
	
	public Client syncAvatar = new Client("Synchronizing Avatar", 
		"player/sync-avatar", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			int highestLevel = Dgm.player.highestLevel;
			// Loops up to the highest level stored in prefs, falling back to the player's
			// in-memory value when that key is absent.
			int current = Dgm.data.prefs.getInteger("highest level", highestLevel);
			for (int i = 1; i <= current; i++) {
				Level level = Dgm.getLevel(i);
				if (level != null) {
					// Only won levels are flagged for synchronization and the rest are cleared;
					// level numbers for which getLevel returns null are skipped.
					level.needSychronized = level.win ? true : false;
				}
			}
			String str = Dgm.player.toHighestLevelString();
			// Level sync starts only from a 200 reply to the avatar sync, so a failed avatar sync
			// leaves levels unsynced.
			syncLevel.request(str, true);
		}		
	};
	
	public Client syncLevel = new Client("Synchronizing Level", 
		"player/sync-level", true) {
		@Override 
		public void response(HttpResponse httpResponse) {
			String result = httpResponse.getResultAsString();
			JsonReader json = new JsonReader();
			JsonValue base = json.parse(result);
			// Only a result of "1" touches the list; any other result leaves tempUnsyncLevels
			// exactly as it was.
			if (base.getString("result").equals("1")) {
				JsonValue levels = base.get("levels");
				// Cleared before refilling, so repeated syncs replace the entries instead of
				// appending to them.
				Dgm.tempUnsyncLevels.clear();
				for (int i = 0; i < levels.size; i++) {
					JsonValue val = levels.get(i);
					LevelInfo ui = Dgm.levelInfoPool.obtain(LevelInfo.class);
					ui.levelId = Integer.valueOf(val.getString("level"));
					ui.score = Integer.valueOf(val.getString("score"));
					int val1 = Integer.valueOf(val.getString("win"));
					// Every field arrives as a string; win is true only when it parses to 1.
					ui.win = val1 == 1 ? true : false;
					ui.star = Integer.valueOf(val.getString("star"));
					Dgm.tempUnsyncLevels.add(ui);
				}
			}
		}		
	};

	public Client syncMessages = new Client("Synchronizing Message", 
		"player/sync-messages", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			String result = httpResponse.getResultAsString();
			JsonReader json = new JsonReader();
			// Parsed on the network thread and made final so the render-thread runnable can read
			// it.
			final JsonValue base = json.parse(result);

			// The dialog and its message list belong to the render thread, so the reply is applied there.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
                    if (base.getString("result").equals("1")) {
                        JsonValue data = base.get("data");
                        for(int i = 0; i < data.size; i++) {
                            JsonValue val = data.get(i);
                            String messageId = val.getString("id");
                            String playerId = val.getString("player_id");
                            String toPlayerId = val.getString("to_player_id");
                            int type = Integer.parseInt(val.getString("type"));
                            String message = val.getString("message");
                            String event = val.getString("event");
                            String date = val.getString("date");
                            // Only type 0 messages become dialog entries; entries of other types
                            // are read and then dropped.
                            switch (type) {
                                case 0:
                                    // the message text may carry the original text after a '-'
                                    String[] str = message.split("-");
                                    // For "hi-there" the shown text is "hi" and messOri is
                                    // "there"; with no '-' both are the whole message, and in
                                    // "a-b-c" the part "c" is dropped.
                                    String messTxt1 = str[0];
                                    String messOri = messTxt1;
                                    if (str.length > 1 ) {
                                        messOri = str[1];
                                    }
                                    // When getPlainMessage returns a match for this id and text
                                    // nothing is added; otherwise a pooled MessageAction is filled
                                    // and appended, which keeps repeated syncs from adding the
                                    // same entry twice.
                                    MessageAction ma = Dgm.messageDialog.getPlainMessage(messageId, messTxt1);
                                    if (ma == null) {
                                        ma = Dgm.messageDialog.messageActionPool.obtain(MessageAction.class);
                                        ma.set(4, messOri, messTxt1, "", messageId, playerId, date);
                                        Dgm.messageDialog.messages.add(ma);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The dialog opens only when showMessages was set; resetting it afterwards
                        // means later syncs add messages without reopening it.
                        if (Dgm.notificationCallback != null && Dgm.notificationCallback.showMessages) {
                            SoundManager.playSound("button", 1);
                            Dgm.messageDialog.show();
                            Dgm.notificationCallback.showMessages = false;
                        }
                    }
				}
			});
		}
	};
	
	public void getMessages() {
		
	};
	
	/**
	 * Sends to the back-level path as GET; the reply is ignored.
	 */
	public Client syncBackLevel = new Client("Synchronizing BackLevel", 
		"player/sync-back-level", true) {
		@Override
		public void response(HttpResponse httpResponse) {
		}
	};
	
	/**
	 * Holds a request and acts as its listener: each instance owns one HttpRequest that request
	 * and requestUrl reuse, and handleHttpResponse routes each reply to response or other.
	 */
	public class Client implements HttpResponseListener {
		/**
		 * Reset to false on every send; setting it to true before a 200 reply arrives makes
		 * handleHttpResponse drop that reply.
		 */
		public boolean cancelled;
		public String text = "Synchronizing";
		public String method = "GET";
		public HttpRequest httpRequest;
		public String url;
		
		public Client(String text) {
			httpRequest = createRequest();
		}
		
		/**
		 * isGet true gives GET; false gives POST with "?dump" added to the path, so "param/get"
		 * becomes "param/get?dump". The request is built last, once method and url are settled.
		 */
		public Client(String text, String url, boolean isGet) {
			this.text = text;
			this.url = url;
			this.method = "POST";
			if (isGet) {
				this.method = "GET";
			} else {
				this.url = this.url + "?dump";
			}
			httpRequest = createRequest();
		}
		
		private HttpRequest createRequest() {
			HttpRequest httpRequest = new HttpRequest(method);
			// Each request times out after 4000 milliseconds.
			httpRequest.setTimeOut(4000);
			httpRequest.setUrl(HOST + url);
			return httpRequest;
		}
		
		/**
		 * The full URL replaces the stored one and remains for every later request call on this
		 * client.
		 */
		public void requestUrl(String url, boolean async) {
			httpRequest.setUrl(url);
			send(httpRequest, this, async);
		}
		
		public void request(String content, boolean async) {
			// non-empty content is sent encrypted as a hex "data" parameter
			if (content != null && content.length() > 0) {
				Scrypt scrypt = new Scrypt();
				try {
					byte[] b = scrypt.encrypt(content);
					// On success the body becomes "data=" followed by hex; if encryption throws,
					// the stack trace is printed and the plain content is sent. Null or empty
					// content is set unchanged.
					content = "data=" + Scrypt.bytesToHex(b);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			httpRequest.setContent(content);
			send(httpRequest, this, async);
		}
		
		private void send(HttpRequest httpRequest, Client client, boolean async) {
			// Clearing the flag first means a cancellation left from an earlier send cannot drop
			// this reply.
			client.cancelled = false;
			Gdx.net.sendHttpRequest(httpRequest, client);
		}

		@Override
		public void handleHttpResponse(final HttpResponse httpResponse) {
			// Status is checked before cancelled, so a non-200 reply still reaches other after
			// cancellation.
			if (httpResponse.getStatus().getStatusCode() != 200) {
				other(httpResponse.getStatus().getStatusCode());
				return;
			}
			if (cancelled) {
				return;
			}
			response(httpResponse);
		}

		@Override
		public void failed(Throwable t) {
			if (t != null) {
				t.getMessage();
			}
			
		}

		@Override
		public void cancelled() {
		}
		
		public void other(int code) {
			
		}
		
		/**
		 * Base handlers do nothing; the preset fields override response, and some also override
		 * other, failed or cancelled.
		 */
		public void response(HttpResponse httpResponse) {
			
		}
	}
	
	/**
	 * A 200 reply clears Dgm.requestIds; the other and failed overrides just call the base no-ops.
	 */
	public Client acceptRequest = new Client("Accept Request", "campaign-fb/accept-request", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			Dgm.requestIds = null;
		}
		
		@Override
		public void other(int code) {
			super.other(code);
		}
		
		@Override
		public void failed(Throwable t) {
			super.failed(t);
		}
	};
	
	/**
	 * Every override calls the base no-op, so replies, failures and cancellation leave state
	 * unchanged.
	 */
	public Client inviteCampaign = new Client("Invite friends", "campaign-fb/invite", true) {
		@Override
		public void response(HttpResponse httpResponse) {
			super.response(httpResponse);
		}
		
		@Override
		public void failed(Throwable t) {
			super.failed(t);
		}
		
		@Override
		public void cancelled() {
			super.cancelled();
		}
	};
}
