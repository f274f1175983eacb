/*
 * Second HTTP layer, built on libGDX Net, covering login, coins, cloud data, version checks,
 * seasons and banners. Callers choose a client by message-type constant through
 * getWebServiceClient; senRequest or one of the sendRequest overloads stores the action,
 * optionally sets form parameters or raw content, and sends the client's own request. Each client
 * is also the listener for its own request, and only 200 replies reach its response override,
 * which writes into shared Dgm state and prefs. Season scores get a fresh SendSeasonScore per send
 * so failures can requeue them, and checkBanners starts one download per changed banner, building
 * textures on the render thread.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Each message type but SEND_SEASON_SCORE maps to one shared WebServiceClient, so its action, content
 * and request carry over from one send to the next.
 */
public class WebService2 {
    // The server's address is a setting: the system property eggwardslab.host, e.g. http://127.0.0.1:8765/
    private static final String HOST = System.getProperty("eggwardslab.host", "https://games.example/webService/");
    /**
     * Message-type codes accepted by getWebServiceClient; any other value yields null, and the
     * send methods then send nothing.
     */
    public static final int LOGIN = 0;
    public static final int UPDATE_COIN = 1;
    public static final int PURCHASE_IAP = 2;
    public static final int GET_DATA = 3;
    public static final int BACKUP_DATA = 4;
    public static final int GET_VERSION = 5;
    public static final int GET_SEASON = 6;
    public static final int GET_SEASON_DATA = 7;
    public static final int SEND_SEASON_SCORE = 8;
    public static final int GET_SEASON_LEADERBOARDS = 9;
    public static final int CHECK_BANNERS = 10;

    /**
     * GET login whose reply gives a status, a prize and, for status 3, the coin held on the
     * server.
     */
    public WebServiceClient loginClient = new WebServiceClient(HOST + "db_login.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();
            JsonReader reader = new JsonReader();
            JsonValue value = reader.parse(result);
            int status = value.getInt("status");
            int prize = value.getInt("prize");
            // Defaults to true, so a device may import the server coin once; after an import it is
            // stored as false.
            boolean canSyncCoin = Dgm.data.prefs.getBoolean("can sync coin", true);
            int onlineCoin = 0;
            // The server coin is read only when status is 3; a coin that is not an integer counts
            // as 0.
            if (status == 3) {
                try {
                    onlineCoin = Integer.valueOf(value.getString("coin"));
                } catch (NumberFormatException ex) {
                    onlineCoin = 0;
                }

            }
            // Coins are imported only for a player with a non-empty id who looks new, at highest
            // level 1 with zero coins. With server coin 500 and a local player at level 1 with 0
            // coins, the coin becomes 500; a local player at level 2 keeps the local coin.
            if (Dgm.player != null && Dgm.player.id != null && !Dgm.player.id.equals("")) {
                if (onlineCoin > 0) {
                    if (Dgm.player.highestLevel == 1 && Dgm.player.coin == 0) {
                        if (canSyncCoin) {
                            Dgm.player.setCoin(onlineCoin);
                            Dgm.data.prefs.putBoolean("can sync coin", false);
                            Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
                            Dgm.data.prefs.flush();
                            Dgm.data.syncLevels();
                            Dgm.cancelProcessDialogBox.setInfoAndShow("Synchronizing Data", Dgm.cancelProcessDialogBox.synchronizingProcess);
                            Dgm.data.writeQueueSeasonScores();
                        }
                    }
                }
            }

            // A positive prize is added on each login reply, separately from the import above.
            // oldCoin is read from prefs before adding, so updateCoin receives the balance from
            // before the prize: with 100 stored and prize 50 it gets 100 and 50.
            if (prize > 0) {
                int oldCoin = Dgm.data.prefs.getInteger("coin", 0);
                Dgm.player.addCoin(prize, "");
                Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
                Dgm.data.prefs.flush();
                Dgm.data.updateCoin(oldCoin, prize, 3, "prize");
            }
        }
    };

    /**
     * The update-coin and purchase clients only send; their replies are ignored.
     */
    public WebServiceClient updateCoinClient = new WebServiceClient(HOST + "db_updateCoin.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
        }
    };

    public WebServiceClient purchaseIAPClient = new WebServiceClient(HOST + "db_purchaseIAP.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
        }
    };

    /**
     * POST, so its URL gets "?dump". One client serves two actions: the action set by the caller
     * decides whether the body goes to syncData or to backup, and any other action ignores the
     * reply.
     */
    public WebServiceClient getDataClient = new WebServiceClient(HOST + "f_getData.php", "POST") {
        @Override
        public void response(HttpResponse httpResponse) {
            final String result = httpResponse.getResultAsString();
            if (getDataClient.action == WebService2.GET_DATA) {
                Dgm.data.syncData(result);
            } else if (getDataClient.action == WebService2.BACKUP_DATA) {
                Dgm.data.backup(result);
            }
        }
    };

    /**
     * Only sends; the reply is ignored.
     */
    public WebServiceClient backupDataClient = new WebServiceClient(HOST + "f_backupData.php", "POST") {
        @Override
        public void response(HttpResponse httpResponse) {
        }
    };

    public WebServiceClient getVersionClient = new WebServiceClient(HOST + "db_getVersion.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();
            JsonReader json = new JsonReader();
            JsonValue base = json.parse(result);
            String version = base.getString("version");
            // The server version is compared with 15 as a float: "16" or "15.5" opens the update
            // dialog, "15" does not, and a non-numeric version throws NumberFormatException.
            float currentVersion = Float.parseFloat("15f");
            float newVersion = Float.parseFloat(version);
            if (newVersion > currentVersion) {
                Dgm.newVersionDialogBox.setInfoAndShow("Please update Eggward accordingly.");
            }

        }
    };

    public WebServiceClient getSeason = new WebServiceClient(HOST + "db_season.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();
            JsonReader json = new JsonReader();
            JsonValue base = json.parse(result);
            // Every field arrives as a string and is parsed as an int before anything changes, so
            // one missing or non-integer field aborts the whole reply with no state touched.
            int status = Integer.parseInt(base.getString("seasonStatus"));
            String sName = base.getString("name");
            String sDesc = base.getString("desc");
            int num = Integer.parseInt(base.getString("num"));
            int dd = Integer.parseInt(base.getString("dd"));
            int mm = Integer.parseInt(base.getString("mm"));
            int yy = Integer.parseInt(base.getString("yy"));
            int edd = Integer.parseInt(base.getString("edd"));
            int emm = Integer.parseInt(base.getString("emm"));
            int eyy = Integer.parseInt(base.getString("eyy"));
            int h = Integer.parseInt(base.getString("h"));
            int m = Integer.parseInt(base.getString("m"));
            int s = Integer.parseInt(base.getString("s"));
            // Status 0 or 1 loads the season into Dgm.season; 2 or more marks it as not
            // initialised.
            if (status < 2) {
                //set season
                Dgm.season.set(status, sName, sDesc,
                        num, dd, mm, yy, edd, emm, eyy, h, m, s);
            } else {
                Dgm.season.inited = false;
            }
            // The last seen status is kept in prefs. Season data is cleared only on a change from
            // 1 to 2; a change from 0 to 2 just records the new status.
            int lastSeasonStatus = Dgm.data.prefs.getInteger("lastSeasonDataStatus", 0);
            if (lastSeasonStatus != status) {
                if (lastSeasonStatus == 1 && status == 2) {
                    Dgm.data.clearSeasonData();
                }
                Dgm.data.prefs.putInteger("lastSeasonDataStatus", status);
                Dgm.data.prefs.flush();
            }
        }
    };

    /**
     * Saves the parsed reply and then loads it, in that order.
     */
    public WebServiceClient getSeasonData = new WebServiceClient(HOST + "f_getSeasonData.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();
            JsonReader json = new JsonReader();
            JsonValue base = json.parse(result);
            Dgm.data.saveSeasonData(base);
            Dgm.data.loadSeasonData(base);
        }
    };

    /**
     * Each season score is sent on its own client and request, so its reply or failure keeps its
     * own level and score.
     */
    public class SendSeasonScore extends WebServiceClient {
        /**
         * Each instance builds its own request, so the content that failed reads back is this
         * score's own.
         */
        public SendSeasonScore() {
            super(HOST + "db_seasonScores.php", "GET");
        }

        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();

            JsonReader json = new JsonReader();
            JsonValue base = json.parse(result);
            int status = base.getInt("status");
            int level = base.getInt("level");
            int score = base.getInt("score");
            // The server echoes level, score and fromQueue, so the reply alone decides whether to
            // queue or dequeue.
            int fromQueue = base.getInt("fromQueue");
            // A refused fresh score (fromQueue 0) is queued for retry, and an accepted queued
            // score (fromQueue 1) is removed. A refused queued score and an accepted fresh score
            // cause no change.
            if (status < 0) {
                if (fromQueue == 0) {
                    Dgm.data.queueSeasonScores(level, score);
                }
            } else {
                if (fromQueue == 1) {
                    Dgm.data.deleteFromQueueSeasonScores(level);
                }
            }
        }

        @Override
        public void handleHttpResponse(HttpResponse httpResponse) {
            // Any reply but 200, such as -1 when the server has gone, counts as a failed send.
            if (httpResponse.getStatus().getStatusCode() != 200) {
                failed(null);
                return;
            }
            response(httpResponse);
        }

        @Override
        public void failed(Throwable t) {
            super.failed(t);
            // A fresh score that did not reach the server is queued, as a refused one is.
            Map<String, String> form = new HashMap<String, String>();
            // Recovers the sent form fields from the request body:
            // "level=5&score=1200&fromQueue=0" queues level 5 with score 1200. A pair without '='
            // maps its key to an empty string.
            for (String pair : httpRequest.getContent().split("&")) {
                String[] kv = pair.split("=");
                form.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            // A score sent from the queue (fromQueue 1) is not queued again here.
            if ("0".equals(form.get("fromQueue"))) {
                Dgm.data.queueSeasonScores(Integer.parseInt(form.get("level")), Integer.parseInt(form.get("score")));
            }
        }
    }

    public WebServiceClient getSeasonLeaderboards = new WebServiceClient(HOST + "db_seasonLeaderboards.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();
            JsonReader json = new JsonReader();
            JsonValue value = json.parse(result);

            int status = value.getInt("status");
            if (status == 1) {
                JsonValue leaderboards = value.get("leaderboards");
                // The leaderboard is sized from the array length first, then filled in reply
                // order; rank is the zero-based index, so the first entry gets rank 0. A status
                // other than 1 leaves the leaderboard untouched.
                Dgm.season.initLeaderboards(leaderboards.size);
                for (int i = 0; i < leaderboards.size; i++) {
                    JsonValue leaderboard = leaderboards.get(i);
                    String displayName = leaderboard.getString("displayName");
                    int totalScore = leaderboard.getInt("totalScore");
                    int maxLevel = leaderboard.getInt("maxLevel");
                    int rank = i;
                    Dgm.season.addToLeaderboards(displayName, totalScore, maxLevel, rank);
                }
            }
        }
    };

    public WebServiceClient checkBanners = new WebServiceClient(HOST + "db_checkBanners.php", "GET") {
        @Override
        public void response(HttpResponse httpResponse) {
            String result = httpResponse.getResultAsString();

            JsonReader json = new JsonReader();
            JsonValue value = json.parse(result);

            // Four fixed slots, 0 to 3, read from bannerName0 to bannerName3 and bannerUrl0 to
            // bannerUrl3 in the reply.
            for (int i = 0; i < 4; i++) {
                final String bannerName = "bannerName" + i;
                String newBN = value.getString(bannerName).trim();
                String oldBN = Dgm.data.prefs.getString(bannerName, "");
                final String bannerUrl = "bannerUrl" + i;
                final String urlValue = value.getString(bannerUrl);
                // A name that is empty after trim leaves the slot, its prefs and its loaded banner
                // untouched.
                if (newBN.length() > 0 && !newBN.equals("")) {
                    // download the banner when it changed or is not loaded yet
                    if (!newBN.equals(oldBN) || Dgm.banners.get(bannerName) == null) {
                        // Name and URL go to prefs only when the name changed; reloading an
                        // unchanged banner that is not in memory leaves prefs as they are.
                        if (!newBN.equals(oldBN)) {
                            Dgm.data.prefs.putString(bannerName, newBN);
                            Dgm.data.prefs.putString(bannerUrl, urlValue);
                            Dgm.data.prefs.flush();
                        }
                        final int slot = i;
                        // One client per download, fetching the path built from the banners folder
                        // under HOST and the URL value taken from the reply.
                        WebServiceClient bannerClient = new WebServiceClient(HOST + "/banners/" + urlValue, "GET") {
                            @Override
                            public void response(final HttpResponse result) {
                                // The bytes are taken on the network thread, while Pixmap and
                                // Texture are built in postRunnable because libGDX creates GL
                                // objects on the render thread.
                                final byte[] raw = result.getResult();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Pixmap pixmap = new Pixmap(raw, 0, raw.length);
                                        Banner newBanner = new Banner();
                                        newBanner.texture = new Texture(pixmap);
                                        newBanner.url = urlValue;
                                        // newBanner.s is 160 × Dgm.scaleW for slots 0 and 1 and
                                        // 256 × Dgm.scaleW for slots 2 and 3.
                                        if (slot < 2) {
                                            newBanner.s = 160f * Dgm.scaleW;
                                        } else {
                                            newBanner.s = 256f * Dgm.scaleW;
                                        }

                                        // Slots 2 and 3 are placed against a 654 by 251 box, times
                                        // scaleW, with bX = Dgm.hw − bW/2 and bY = Dgm.h × 0.15.
                                        // With scaleW 1, slot 2 has x = bX + 61.3125 − 128 and y ≈
                                        // bY + 128.9, and slot 3 has x = bX + 602.90625 − 128.
                                        float bW = 654f * Dgm.scaleW;
                                        float bH = 251f * Dgm.scaleW;
                                        float bX = Dgm.hw - bW / 2f;
                                        float bY = Dgm.h * 0.15f;

                                        if (slot == 0) {
                                            newBanner.x = 0;
                                            newBanner.y = 0;
                                        } else if (slot == 1) {
                                            newBanner.x = Dgm.w - newBanner.s;
                                            newBanner.y = 0;
                                        } else if (slot == 2) {
                                            newBanner.x = bX + bW * 0.09375f - newBanner.s / 2f;
                                            newBanner.y = bY + bH * 0.51363635f;
                                        } else if (slot == 3) {
                                            newBanner.x = bX + bW * 0.921875f - newBanner.s / 2f;
                                            newBanner.y = bY + bH * 0.51363635f;
                                        }
                                        // The new banner is put in the map before the old texture
                                        // is disposed, so the map never holds a disposed texture.
                                        Banner oldBanner = Dgm.banners.get(bannerName);
                                        Dgm.banners.put(bannerName, newBanner);
                                        if (oldBanner != null) {
                                            oldBanner.texture.dispose();
                                        }
                                    }
                                });
                            }
                        };
                        // Sent directly rather than through getWebServiceClient; a failed download
                        // only runs the base failed.
                        Gdx.net.sendHttpRequest(bannerClient.httpRequest, bannerClient);
                    }
                }
            }
        }
    };

    /**
     * Pairs one request with its listener. Non-200 replies are dropped without any callback, and
     * failed only hides the cancel-process dialog.
     */
    public class WebServiceClient implements HttpResponseListener {
        public String method;
        public String url;
        public HttpRequest httpRequest;
        /**
         * Set by the send methods before each send and read back in response, as getDataClient
         * does.
         */
        public int action;

        public WebServiceClient(String url, String method) {
            this.httpRequest = new HttpRequest(method);
            this.httpRequest.setUrl(url);
            if (method == "POST") {
                this.httpRequest.setUrl(url + "?dump");
            }
        }

        public void setContent(String content) {
            this.httpRequest.setContent(content);
        }

        /**
         * Replaces any earlier content with the map encoded as a form body of key=value pairs
         * joined by '&'.
         */
        public void setParameters(Map<String, String> parameters) {
            this.httpRequest.setContent(HttpParametersUtils.convertHttpParameters(parameters));
        }

        public void handleHttpResponse(final HttpResponse httpResponse) {
            if (httpResponse.getStatus().getStatusCode() != 200) {
                return;
            }
            response(httpResponse);
        }

        public void failed(Throwable t) {
            if (Dgm.cancelProcessDialogBox.show) {
                Dgm.cancelProcessDialogBox.show = false;
            }
        }

        public void cancelled() {

        }

        public void response(HttpResponse httpResponse) {

        }
    }

    /**
     * SEND_SEASON_SCORE alone builds a new client on each call; every other known type returns the
     * same field instance, and an unknown type returns null.
     */
    public WebServiceClient getWebServiceClient(int messageType) {
        WebServiceClient client = null;
        switch (messageType) {
            case WebService2.LOGIN:
                client = loginClient;
                break;
            case WebService2.UPDATE_COIN:
                client = updateCoinClient;
                break;
            case WebService2.PURCHASE_IAP:
                client = purchaseIAPClient;
                break;
            case WebService2.GET_DATA:
                client = getDataClient;
                break;
            case WebService2.BACKUP_DATA:
                client = backupDataClient;
                break;
            case WebService2.GET_VERSION:
                client = getVersionClient;
                break;
            case WebService2.GET_SEASON:
                client = getSeason;
                break;
            case WebService2.GET_SEASON_DATA:
                client = getSeasonData;
                break;
            case WebService2.SEND_SEASON_SCORE:
                client = new SendSeasonScore();
                break;
            case WebService2.GET_SEASON_LEADERBOARDS:
                client = getSeasonLeaderboards;
                break;
            case WebService2.CHECK_BANNERS:
                client = checkBanners;
                break;
            default:
                break;
        }
        return client;
    }

    /**
     * Sends with whatever content the client still holds from an earlier send, since nothing is
     * set here.
     */
    public void senRequest(int messageType, int action) {
        WebServiceClient client = getWebServiceClient(messageType);
        if (client != null) {
            client.action = action;
            Gdx.net.sendHttpRequest(client.httpRequest, client);
        }
    }

    /**
     * A null map keeps the previous content; for SEND_SEASON_SCORE, failed later reads level,
     * score and fromQueue back from this body.
     */
    public void sendRequest(int messageType, Map<String, String> parameters, int action) {
        WebServiceClient client = getWebServiceClient(messageType);
        if (client != null) {
            client.action = action;
            if (parameters != null) {
                client.setParameters(parameters);
            }
            Gdx.net.sendHttpRequest(client.httpRequest, client);
        }
    }

    /**
     * Raw-string variant of the send above; null content likewise keeps the earlier body.
     */
    public void sendRequest(int messageType, String content, int action) {
        WebServiceClient client = getWebServiceClient(messageType);
        if (client != null) {
            client.action = action;
            if (content != null) {
                client.setContent(content);
            }
            Gdx.net.sendHttpRequest(client.httpRequest, client);
        }
    }


}
