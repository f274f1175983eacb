package com.cydelin.eggwardslab;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.cydelin.eggwardslab.android.MyGpgsClient;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the real EggwardsLab in libGDX's headless backend on a 768x1024 screen, with a GL20 that
 * answers every call and an input that the test sets. Frames are driven by the test.
 */
public class GameHarness {
    public static final int WIDTH = 768, HEIGHT = 1024;
    public final EggwardsLab game = new EggwardsLab();
    public final TestInput input = new TestInput();
    public HeadlessApplication app;
    /** Where the game keeps its preferences; a restart on the same preferences reuses it. */
    public String prefs = ".prefs-test/" + System.nanoTime() + "/";

    public static class TestInput extends MockInput {
        public boolean touched;
        public int x, y, key = -1;
        public InputProcessor processor;

        @Override
        public boolean justTouched() {
            return touched;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public boolean isKeyJustPressed(int k) {
            return key == k;
        }

        @Override
        public void setInputProcessor(InputProcessor p) {
            processor = p;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }
    }

    static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) return 1;
            if (type == boolean.class) return true;
            if (type == String.class) return "";
            if (type == float.class) return 0f;
            return null;
        });
    }

    /**
     * Starts the game as the desktop launcher does; the first scene is the splash. The clock reads
     * 20 o'clock local time, as the tokens that drop in play depend on the hour: a seed then deals
     * the same board whenever the tests run.
     */
    public GameHarness start() {
        int hours = Math.floorMod(20 - (int) (System.currentTimeMillis() / 3600_000L % 24) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
        Dgm.gsClient = new MyGpgsClient();
        Dgm.platformOS = new NoPlatform();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 1000;
        config.preferencesDirectory = prefs;
        app = new HeadlessApplication(new ApplicationListener() {
            @Override
            public void create() {
                Gdx.gl = Gdx.gl20 = gl();
                Gdx.graphics = new MockGraphics() {
                    @Override
                    public int getWidth() {
                        return WIDTH;
                    }

                    @Override
                    public int getHeight() {
                        return HEIGHT;
                    }

                    @Override
                    public float getDeltaTime() {
                        return 1 / 60f;
                    }
                };
                Gdx.input = input;
                game.create();
            }

            @Override
            public void resize(int width, int height) {
            }

            @Override
            public void render() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void dispose() {
            }
        }, config);
        run(() -> { });
        return this;
    }

    /** Runs code on the game's thread and waits for it; its failure fails the test. */
    public void run(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        Gdx.app.postRunnable(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                error.set(t);
            }
            done.countDown();
        });
        try {
            if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("game thread did not answer");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) throw new AssertionError(error.get());
    }

    public void frames(int n) {
        run(() -> {
            for (int i = 0; i < n; i++) game.render();
        });
    }

    /** One frame with a tap at (x, y), then one without. */
    public void tap(float x, float y) {
        run(() -> {
            input.x = (int) x;
            input.y = (int) y;
            input.touched = true;
            game.render();
            input.touched = false;
            game.render();
        });
    }

    /** Waits for the dialog to drop in, taps its button i, and waits for it to leave. */
    public void tapButton(DialogBox2 dialog, int i) {
        for (int n = 0; n < 200 && dialog.dy < dialog.limit; n++) frames(1);
        tap(dialog.bx[i] + dialog.bw / 2, dialog.by + dialog.dy + dialog.bh / 2);
        for (int n = 0; n < 200 && !dialog.gone(); n++) frames(1);
    }

    /** The first map visit's newspaper ends on a tap; its sticker puzzle then closes with Continue. */
    public void pastNewspaper() {
        frames(2);
        tap(WIDTH / 2, HEIGHT / 2);
        tapButton(Dgm.stickerDialog, 0);
    }

    /** Renders until the scene of that name is on, at most max frames. */
    public void until(String scene, int max) {
        for (int i = 0; i < max; i++) {
            if (Dgm.scene != null && Dgm.scene.getName().equals(scene)) return;
            frames(1);
        }
        throw new AssertionError("no " + scene + ", still " + Dgm.scene.getName());
    }

    /** From the splash through the loading screen to the main menu. */
    public GameHarness toMainMenu() {
        start();
        tap(0, 0);
        until("MainMenuScene", 2000);
        return this;
    }

    public void stop() {
        if (app != null) app.exit();
    }
}
