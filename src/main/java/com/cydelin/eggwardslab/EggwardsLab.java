package com.cydelin.eggwardslab;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.cydelin.eggwardslab.scene.GameScene;
import com.cydelin.eggwardslab.scene.LoadingScene;
import com.cydelin.eggwardslab.scene.MainMenuScene;
import com.cydelin.eggwardslab.scene.ProgressionMapScene;
import com.cydelin.eggwardslab.scene.ProgressionMapScene2;
import com.cydelin.eggwardslab.scene.SplashScene;

import de.golfgl.gdxgamesvcs.IGameServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The game: sets up the screen, the shared graphics and the scenes, and runs the main loop on
 * the current scene.
 */
public class EggwardsLab implements ApplicationListener {
	public OrthographicCamera camera;

	@Override
	public void create() {
		Dgm.setScreen(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera = new OrthographicCamera();
		camera.setToOrtho(true, Dgm.w, Dgm.h);
		Dgm.batch = new SpriteBatch();
		Dgm.atlas = new TextureAtlas(Gdx.files.internal("data/pack.atlas"));
		Dgm.queueAssets();
		Scene[] scenes = {new SplashScene(), new LoadingScene(), new MainMenuScene(), new ProgressionMapScene(), new ProgressionMapScene2(), new GameScene()};
		for (Scene scene : scenes) Dgm.scenes.put(scene.getName(), scene);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		if (Dgm.gsClient != null) Dgm.gsClient.setListener(new IGameServiceListener() {
			@Override
			public void gsOnSessionActive() {
				// The signed-in player's id is the one sent to the game server.
				if (Dgm.data != null) {
					Dgm.data.writePlayerId(Dgm.gsClient.getPlayerId());
					Dgm.data.safeIdentity();
					// Season scores queued while signed out or offline go out now.
					Dgm.data.writeQueueSeasonScores();
				}
			}

			@Override
			public void gsOnSessionInactive() {
			}

			@Override
			public void gsShowErrorToUser(GsErrorType et, String msg, Throwable t) {
				Gdx.app.error("EggwardsLab", msg, t);
			}
		});
		// A player signed in when the game last stopped is signed in again, without any screen.
		if (Dgm.gsClient != null) Dgm.gsClient.resumeSession();
		Dgm.setScene("SplashScene");
	}

	@Override
	public void render() {
		Dgm.delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
		Dgm.mx = Gdx.input.getX();
		Dgm.my = Gdx.input.getY();
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) back();
		Scene current = Dgm.scene;
		Dgm.scene.update();
		// A scene entered during this update is drawn from its own first update on (the maps
		// pick the avatar's frame in update), and the one it left is not drawn again.
		if (Dgm.scene != current) return;
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Dgm.batch.setProjectionMatrix(camera.combined);
		Dgm.batch.begin();
		Dgm.scene.render();
		Dgm.batch.end();
	}

	/** Back opens the quit dialog in a level and on the maps; it answers YES or NO there. */
	void back() {
		String name = Dgm.scene.getName();
		if (name.equals("GameScene") || name.equals("ProgressionMapScene") || name.equals("ProgressionMapScene2")) {
			Dgm.quitDialog.show = true;
		}
	}

	/**
	 * Offers the three coin packs; a purchase credits its coins the way the game credits coins
	 * elsewhere and tells the server.
	 */
	public void installPurchaseManager() {
		if (Dgm.purchaseManager == null) return;
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		for (int i = 0; i < Dgm.SKU.length; i++) {
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(Dgm.SKU[i])
					.putIdentifierForStore(PurchaseManagerConfig.STORE_NAME_IOS_APPLE, Dgm.SKU_IOS[i]));
		}
		Dgm.purchaseManager.install(new PurchaseObserver() {
			@Override
			public void handleInstall() {
			}

			@Override
			public void handleInstallError(Throwable e) {
				Gdx.app.error("EggwardsLab", "purchase manager", e);
			}

			@Override
			public void handleRestore(Transaction[] transactions) {
				// Coin packs are consumed, so a restore has nothing to give back.
				restored("Nothing to restore");
			}

			@Override
			public void handleRestoreError(Throwable e) {
				restored(e.getMessage());
			}

			@Override
			public void handlePurchase(Transaction transaction) {
				credit(transaction);
			}

			@Override
			public void handlePurchaseError(Throwable e) {
				info(e.getMessage());
			}

			@Override
			public void handlePurchaseCanceled() {
				info("Purchase canceled");
			}
		}, config, true);
	}

	static void info(final String text) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Dgm.infoDialogBox.setInfoAndShow(text);
			}
		});
	}

	/** Settings sets restorePressed on the GL thread, so it is read and cleared there too. */
	static void restored(final String text) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (Dgm.restorePressed) Dgm.infoDialogBox.setInfoAndShow(text);
				Dgm.restorePressed = false;
			}
		});
	}

	static void credit(final Transaction transaction) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < Dgm.SKU.length; i++) {
					if (Dgm.SKU[i].equals(transaction.getIdentifier()) || Dgm.SKU_IOS[i].equals(transaction.getIdentifier())) {
						int coin = Dgm.data.prefs.getInteger("coin", 0);
						Dgm.player.addCoin(InGameItem.QUANTITIES[i], "");
						Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
						Dgm.data.prefs.flush();
						Dgm.data.updateCoin(coin, InGameItem.QUANTITIES[i], 2, "iap " + i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("playerId", Dgm.player.id);
						map.put("item", transaction.getIdentifier());
						map.put("orderId", "" + transaction.getOrderId());
						map.put("lastCoin", "" + coin);
						map.put("addedCoin", "" + InGameItem.QUANTITIES[i]);
						Dgm.webService2.sendRequest(WebService2.PURCHASE_IAP, map, 0);
					}
				}
			}
		});
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		Dgm.analytics.onPause();
		if (Dgm.gsClient != null) Dgm.gsClient.pauseSession();
	}

	@Override
	public void resume() {
		Dgm.analytics.onResume();
		if (Dgm.gsClient != null) Dgm.gsClient.resumeSession();
	}

	@Override
	public void dispose() {
		if (Dgm.data != null) {
			SoundManager.dispose();
			Me.dispose();
		}
		Dgm.batch.dispose();
		Dgm.atlas.dispose();
	}
}
