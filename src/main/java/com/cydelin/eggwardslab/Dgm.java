/*
 * Holds the game's shared state in static fields, together with the steps that fill it. setScreen
 * turns a screen size into layout numbers and drops the scenes, fonts and font generator.
 * queueAssets lists the sounds and musics for the AssetManager, and loadResources runs once they
 * are loaded: it files them by name, builds fonts, avatar animations, game objects, dialogs,
 * levels and maps, then enters the main menu. setScene calls leave on the current scene, then init
 * once per name and enter on the next. getLevel, getStickerAtChapter and getAnim return null when
 * nothing matches.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.cydelin.eggwardslab.android.MyGpgsClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static hub of the game: screen and board geometry, shared graphics, the game objects and
 * dialogs, the loaded data and the platform hooks. EggwardsLab sets the screen numbers and the
 * graphics in create(); loadResources() builds the rest once the assets are loaded.
 */
public class Dgm {
	// screen, in pixels of the y-down camera; scaleW maps the 768 wide design to it
	public static int w, h, hw, hh, mx, my;
	/**
	 * scaleW is w / 768, for example 1.40625 on a 1080 wide screen; delta is the frame time, set
	 * each frame in EggwardsLab.render and capped there at 0.1 s.
	 */
	public static float scaleW, delta;
	/**
	 * True when height / width is at most 1024 / 768: a 768 x 1024 screen is exactly 4/3 and
	 * counts as normal, a 1080 x 1920 screen (about 1.78) does not; it picks the bottom reserve of
	 * the play area.
	 */
	public static boolean normal;

	// board geometry; initBoard centres a board of cols x rows cells in the play area
	public static int boardSize, boardHalfSize, boardQuarterSize, boardX, boardY, boardH, moveSpeed, swapSpeed;
	/**
	 * Set in setScreen from boardSize: boardOneQuarterSize is 1.25 cells, boardOneQuarterSizePer2
	 * is half of that, corners are half a cell and borders a quarter.
	 */
	public static float boardOneQuarterSize, boardOneQuarterSizePer2, boardCornerSize, boardBorderSize;
	public static float comboMoveSpeed, tlLen, pointFontYIteration;
	/**
	 * Top and height of the play area that initBoard centres the board in.
	 */
	public static int boardAreaY, boardAreaH;

	public static SpriteBatch batch;
	public static TextureAtlas atlas;
	public static AssetManager manager;
	public static FreeTypeFontGenerator generator;
	/**
	 * Cache for genFont, keyed by "size colour scaled"; setScreen empties it, so fonts are made
	 * again at the new scale.
	 */
	public static ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();
	/**
	 * Keyed by the size as text; setScreen fills ten sizes from 16 to 64, all white and scaled by
	 * scaleW.
	 */
	public static ObjectMap<String, FontParam> fontSizes = new ObjectMap<String, FontParam>();
	public static ObjectMap<String, Color> colors = new ObjectMap<String, Color>();
	public static BitmapFont pointFont, comboFont;

	public static Scene scene;
	/**
	 * Keyed by each scene's getName; setScreen empties it, so scenes must be registered after it
	 * runs, as EggwardsLab.create does.
	 */
	public static ObjectMap<String, Scene> scenes = new ObjectMap<String, Scene>();

	public static Player player;
	public static Data data;
	public static Parameter parameter;
	public static Move move;
	public static Hand hand;
	public static Footer footer;
	public static Menu menu;
	public static PMHeader pmHeader;
	public static PMap2 map2;
	public static PMap3 map3;
	public static Season season;
	public static WebService2 webService2;
	public static Ratter ratter;
	/**
	 * The value 1 makes getLevel search the season levels; any other value searches the story
	 * levels.
	 */
	public static int gameMode;
	/**
	 * restorePressed is read and cleared by EggwardsLab.restored on the GL thread; loadResources
	 * resets seasonDataLoaded.
	 */
	public static boolean christmasTheme, restorePressed, seasonDataLoaded;

	public static ExitDialogBox2 exitDialog;
	public static QuitDialogBox2 quitDialog;
	public static MissionDialogBox2 missionDialog;
	public static WinDialogBox2 winDialog;
	public static LoseDialogBox2 looseDialog;
	public static SelectCharacterDialogBox2 selectCharacterDialog;
	public static CharacterDialogBox2 characterDialog;
	public static BuyBoosterDialogBox buyBoosterDialog;
	public static GiftDialogBox giftDialog;
	public static InGameItemDialogBox ingameItemDialog;
	public static StickerDialogBox stickerDialog;
	public static NoMoreLevelDialogBox noMoreLevelDialog;
	public static WaitingRoomDialogBox waitingRoomDialog;
	public static MessageDialogBox messageDialog;
	public static MessageNotificationDialogBox messageNotificationDialog;
	public static InfoDialogBox infoDialogBox;
	public static TutorialDialogBox tutorialDialog;
	public static SettingsDialogBox settingsDialogBox;
	public static NewVersionDialogBox newVersionDialogBox;
	public static CancelProcessDialogBox cancelProcessDialogBox;
	public static Comic chapter1Comic, chapter2Comic;

	// platform hooks, set by the launchers before the game starts
	public static MyGpgsClient gsClient;
	/**
	 * A NoPlatform object until a launcher replaces it, so the field is never null before then.
	 */
	public static PlatformOS platformOS = new NoPlatform();
	public static PurchaseManager purchaseManager;
	public static URLOpener urlOpener;
	/**
	 * By default each call only goes to the app log; EggwardsLab calls onPause and onResume from
	 * its own pause and resume.
	 */
	public static Analytics analytics = new Analytics() {
		@Override
		public void sendEvent(String category, String action, String label, long value) {
			// Written as "category | action | label | value".
			Gdx.app.log("Analytics", category + " | " + action + " | " + label + " | " + value);
		}

		@Override
		public void onResume() {
			Gdx.app.log("Analytics", "resume");
		}

		@Override
		public void onPause() {
			Gdx.app.log("Analytics", "pause");
		}
	};
	/** Product ids of the coin packs, indexed by InGameItem id 0, 1, 2 (100, 300, 500 coins). */
	public static final String[] SKU = {"com.cydelin.eggwardslab.coins100", "com.cydelin.eggwardslab.coins300", "com.cydelin.eggwardslab.coins500"};
	/**
	 * Same order as SKU: EggwardsLab uses SKU_IOS[i] as the Apple identifier of offer SKU[i], and
	 * it credits pack i when a transaction carries either identifier.
	 */
	public static final String[] SKU_IOS = {"com.cydelin.eggwardslab.ios.coins100", "com.cydelin.eggwardslab.ios.coins300", "com.cydelin.eggwardslab.ios.coins500"};

	public static Array<Level> levels = new Array<Level>(), seasonLevels = new Array<Level>();
	/**
	 * Keyed by board id; loadLevels reads each id once, so levels that name the same board share
	 * one Board.
	 */
	public static IntMap<Board> boards = new IntMap<Board>(), seasonBoards = new IntMap<Board>();
	public static Array<Sticker> stickers = new Array<Sticker>();
	public static Array<Player> highscores = new Array<Player>();
	public static ObjectMap<String, Banner> banners = new ObjectMap<String, Banner>();
	public static ObjectMap<String, Music> musics = new ObjectMap<String, Music>();
	public static ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
	public static ObjectMap<String, Long> soundIds = new ObjectMap<String, Long>();
	/**
	 * Indexed [avatar][status], 6 x 6, built in loadResources and null until then.
	 */
	public static AvatarAnim[][] anims;

	public static Pool<Token> tokenPool = new Pool<Token>();
	public static Pool<Point> pointPool = new Pool<Point>();
	public static Pool<Combo> comboPool = new Pool<Combo>();
	public static Pool<PointFont> pointFontPool = new Pool<PointFont>();
	public static Pool<ComboPointFont> comboPointFontPool = new Pool<ComboPointFont>();
	public static Pool<SparkParticle> sparkParticlePool = new Pool<SparkParticle>();
	public static Pool<MoveSparkParticle> moveSparkParticlePool = new Pool<MoveSparkParticle>();
	public static Pool<TokenParticle> tokenParticlePool = new Pool<TokenParticle>();
	public static Pool<ScaleAnimation> scaleAnimationPool = new Pool<ScaleAnimation>();
	public static Pool<Ant> antPool = new Pool<Ant>();
	public static Pool<Bee> beePool = new Pool<Bee>();
	public static Pool<Spider> spiderPool = new Pool<Spider>();
	public static Pool<LevelInfo> levelInfoPool = new Pool<LevelInfo>();

	/**
	 * Sets the screen numbers for a width x height screen and the fixed board sizes. The play area
	 * lies between the score bar at the top and the booster buttons at the bottom.
	 */
	public static void setScreen(int width, int height) {
		// With the scene list and the init record dropped, each scene runs init again on its first
		// entry after a new setScreen.
		scene = null;
		scenes.clear();
		inited.clear();
		fonts.clear();
		// genFont makes a new generator on its next call.
		generator = null;
		w = width;
		h = height;
		hw = w / 2;
		hh = h / 2;
		// On a 1080 x 1920 screen scaleW is 1.40625, so boardSize is (int) 101.25 = 101,
		// boardHalfSize 50, boardQuarterSize 25 and swapSpeed 101 / 8 = 12.
		scaleW = w / 768f;
		normal = h / (float) w <= 1024 / 768f;
		boardSize = (int) (72 * scaleW);
		boardHalfSize = boardSize / 2;
		boardQuarterSize = boardSize / 4;
		boardOneQuarterSize = boardSize * 1.25f;
		boardOneQuarterSizePer2 = boardOneQuarterSize / 2;
		boardCornerSize = boardSize / 2f;
		boardBorderSize = boardSize / 4f;
		moveSpeed = 400;
		// The floor of 1 keeps the swap step above zero, since a boardSize under 8 would give 0.
		swapSpeed = Math.max(1, boardSize / 8);
		comboMoveSpeed = 900 * scaleW;
		tlLen = boardSize * 1.5f;
		pointFontYIteration = scaleW;
		boardAreaY = (int) (190 * scaleW);
		// On 1080 x 1920, which is not normal, this is 1920 - 267 - 208 - 14 = 1431 pixels below
		// boardAreaY = 267; a normal screen reserves 120 design pixels at the bottom instead of
		// 148.
		boardAreaH = h - boardAreaY - (int) ((normal ? 120 : 148) * scaleW) - (int) (10 * scaleW);
		// Each call overwrites the same ten keys, so repeated setScreen calls leave the map at the
		// same size.
		for (String size : new String[] {"16", "18", "20", "24", "26", "28", "30", "34", "40", "64"})
			fontSizes.put(size, new FontParam(Integer.parseInt(size), Color.WHITE, true));
		colors.put("dark red", new Color(0.55f, 0.07f, 0.07f, 1));
	}

	public static void initBoard(int cols, int rows) {
		boardH = rows * boardSize;
		// Integer maths: 9 columns of 101 on a 1080 wide screen give 540 - 909 / 2 = 540 - 454 =
		// 86.
		boardX = hw - cols * boardSize / 2;
		// Half the spare height goes above the board: with 9 rows, (1431 - 909) / 2 = 261, so
		// boardY is 528; a board taller than the area gets a negative offset and starts above
		// boardAreaY.
		boardY = boardAreaY + (boardAreaH - boardH) / 2;
	}

	/**
	 * Fonts are made once per size, colour and scaling and then shared; they are flipped for the
	 * y-down camera.
	 */
	public static BitmapFont genFont(FontParam p) {
		// Color.toString gives the colour's hex value, so equal colours share a key even when they
		// are different objects.
		String key = p.size + " " + p.color + " " + p.scaled;
		BitmapFont font = fonts.get(key);
		if (font == null) {
			if (generator == null) generator = new FreeTypeFontGenerator(Gdx.files.internal("data/font.ttf"));
			FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// A scaled size 16 at scaleW 0.78125 becomes 13; the floor of 1 stops a tiny scale
			// from asking for size 0.
			param.size = Math.max(1, p.scaled ? Math.round(p.size * scaleW) : p.size);
			param.color = p.color;
			param.flip = true;
			// The ellipsis and the right single quote are added to the default characters so text
			// that uses them can be drawn.
			param.characters = FreeTypeFontGenerator.DEFAULT_CHARS + "\u2026\u2019";
			font = generator.generateFont(param);
			fonts.put(key, font);
		}
		return font;
	}

	public static GlyphLayout getGlyph(BitmapFont font, String text) {
		// The layout comes from the shared pool; callers return it with freeGlyph and must not use
		// it afterwards, because the pool can hand it out again.
		GlyphLayout glyph = Pools.obtain(GlyphLayout.class);
		glyph.setText(font, text);
		return glyph;
	}

	public static void freeGlyph(GlyphLayout glyph) {
		Pools.free(glyph);
	}

	/** The scene's init runs before its first enter. */
	public static void setScene(String name) {
		// The name must be registered in scenes; the old scene's leave runs before the new scene's
		// init and enter.
		Scene next = scenes.get(name);
		if (scene != null) scene.leave();
		// With identity set to false, contains compares names with equals, so each name gets one
		// init until setScreen clears the record.
		if (!inited.contains(name, false)) {
			inited.add(name);
			next.init();
		}
		scene = next;
		scene.enter();
	}

	/**
	 * Names of the scenes whose init has already run.
	 */
	private static final Array<String> inited = new Array<String>();

	/** Levels of the story in mode 0 and of the season in mode 1; null when there is none. */
	public static Level getLevel(int id) {
		// A linear search that returns the first level with a matching id.
		Array<Level> list = gameMode == 1 ? seasonLevels : levels;
		for (int i = 0; i < list.size; i++) {
			if (list.get(i).id == id) return list.get(i);
		}
		return null;
	}

	public static Sticker getStickerAtChapter(int chapter) {
		for (int i = 0; i < stickers.size; i++) {
			if (stickers.get(i).chapter == chapter) return stickers.get(i);
		}
		return null;
	}

	public static AvatarAnim getAnim(int avatarId, int status) {
		// An avatar or status out of range gives null instead of an index error; anims must
		// already have been built by loadResources.
		if (avatarId < 0 || avatarId >= anims.length || status < 0 || status >= anims[avatarId].length) return null;
		return anims[avatarId][status];
	}

	/**
	 * Only this player's own scores are known, so the strip holds one card with the best score of
	 * the level.
	 */
	public static void addPlayerScoreAndCalculateHighScore(int levelId) {
		Level level = getLevel(levelId);
		// The strip keeps one Player card: it is made on the first call and reused after that, and
		// loadResources empties the list.
		if (highscores.size == 0) highscores.add(new Player());
		Player best = highscores.get(0);
		// A level id that getLevel cannot find in the current mode shows as 0.
		best.highScore = level == null ? 0 : level.highScore;
		best.highScoreText = "" + best.highScore;
	}

	public static String getDate() {
		// Day, three-letter English month and four-digit year, whatever the device locale.
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
	}

	/** Server dates come as "yyyy-MM-dd HH:mm:ss"; anything else is shown as it is. */
	public static String getDate(String serverDate) {
		try {
			// Reformats the date into the same day, month and year form as getDate(); text that
			// cannot be parsed comes back unchanged.
			return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverDate));
		} catch (java.text.ParseException e) {
			return serverDate;
		}
	}

	/** Queues the sounds and musics of the lists in data/sounds and data/musics. */
	public static void queueAssets() {
		// A new manager on each call; load only queues the files, which are read when the
		// manager's update or finishLoading runs.
		manager = new AssetManager();
		// Each line is trimmed, which also removes a trailing \r, and blank lines are skipped; a
		// name x becomes data/sounds/x.mp3.
		for (String name : Gdx.files.internal("data/sounds/list.txt").readString().split("\n"))
			if (name.trim().length() > 0) manager.load("data/sounds/" + name.trim() + ".mp3", Sound.class);
		for (String name : Gdx.files.internal("data/musics/list.txt").readString().split("\n"))
			if (name.trim().length() > 0) manager.load("data/musics/" + name.trim() + ".mp3", Music.class);
	}

	/**
	 * Runs once the assets are loaded: builds the game objects, dialogs and data, then opens the
	 * main menu.
	 */
	public static void loadResources() {
		// The lists are emptied first so that a second run holds no duplicates; sounds and musics
		// are simply overwritten by key.
		levels.clear();
		boards.clear();
		stickers.clear();
		seasonLevels.clear();
		seasonBoards.clear();
		banners.clear();
		highscores.clear();
		seasonDataLoaded = false;
		for (String file : manager.getAssetNames()) {
			// Strips the folder and the four-character .mp3 ending, so data/musics/x.mp3 is filed
			// as x; this works because every queued file ends in .mp3.
			String key = file.substring(file.lastIndexOf('/') + 1, file.length() - ".mp3".length());
			// Anything outside data/sounds/ is taken as music, which holds because queueAssets
			// queues only these two folders.
			if (file.startsWith("data/sounds/")) sounds.put(key, manager.get(file, Sound.class));
			else musics.put(key, manager.get(file, Music.class));
		}
		// Point and combo texts use the scaled sizes 30 and 34 from fontSizes, so setScreen must
		// have run first.
		pointFont = genFont(fontSizes.get("30"));
		comboFont = genFont(fontSizes.get("34"));
		anims = new AvatarAnim[6][6];
		for (int a = 0; a < anims.length; a++) {
			for (int s = 0; s < anims[a].length; s++) {
				anims[a][s] = new AvatarAnim(a, s);
				TextureRegion region;
				// Frames are read from f = 0 until a name is missing, so a gap ends the animation
				// there and a missing frame 0 leaves it empty.
				for (int f = 0; (region = atlas.findRegion("Anim " + a + " " + s + " " + f)) != null; f++)
					anims[a][s].regions.add(region);
			}
		}

		Me.init();
		Token.init();
		SoundManager.init();
		parameter = new Parameter();
		data = new Data();
		data.loadSoundData();
		player = new Player();
		loadLevels();
		Footer.init();
		Menu.init();
		InGameItem.init();
		move = new Move();
		hand = new Hand();
		footer = new Footer();
		menu = new Menu();
		pmHeader = new PMHeader();
		ratter = new Ratter();
		webService2 = new WebService2();
		season = new Season();

		exitDialog = new ExitDialogBox2();
		quitDialog = new QuitDialogBox2();
		missionDialog = new MissionDialogBox2();
		winDialog = new WinDialogBox2();
		looseDialog = new LoseDialogBox2();
		selectCharacterDialog = new SelectCharacterDialogBox2();
		characterDialog = new CharacterDialogBox2();
		buyBoosterDialog = new BuyBoosterDialogBox();
		giftDialog = new GiftDialogBox();
		ingameItemDialog = new InGameItemDialogBox();
		stickerDialog = new StickerDialogBox();
		noMoreLevelDialog = new NoMoreLevelDialogBox();
		waitingRoomDialog = new WaitingRoomDialogBox();
		messageDialog = new MessageDialogBox();
		messageNotificationDialog = new MessageNotificationDialogBox();
		infoDialogBox = new InfoDialogBox();
		tutorialDialog = new TutorialDialogBox();
		settingsDialogBox = new SettingsDialogBox();
		newVersionDialogBox = new NewVersionDialogBox();
		cancelProcessDialogBox = new CancelProcessDialogBox();
		chapter1Comic = new Chapter1Comic();
		chapter2Comic = new Chapter2Comic();

		map2 = new PMap2();
		// Chapters are read from data/maps/0.txt onward until a number is missing; a null chapter
		// from init is skipped, and construct runs once after all are added.
		for (int i = 0; Gdx.files.internal("data/maps/" + i + ".txt").exists(); i++) {
			PMap2.Chapter chapter = map2.init(Gdx.files.internal("data/maps/" + i + ".txt"), i);
			if (chapter != null) map2.chapters.add(chapter);
		}
		map2.construct();
		map3 = new PMap3();

		// Because the main menu is entered last, its init and enter find every object above
		// already built.
		setScene("MainMenuScene");
	}

	/**
	 * Story levels 1.. until a file is missing, the boards they name, and the chapter stickers.
	 */
	static void loadLevels() {
		// Story levels start at 1 and the first missing file ends the list; each board file is
		// read only the first time a level names its id.
		for (int id = 1; Gdx.files.internal("data/levels/" + id + ".txt").exists(); id++) {
			Level level = new Level(id);
			level.initBoardId(Gdx.files.internal("data/levels/" + id + ".txt"));
			if (!boards.containsKey(level.boardId))
				boards.put(level.boardId, new Board(Gdx.files.internal("data/boards/" + level.boardId + ".txt")));
			levels.add(level);
		}
		// A level's full init runs only after every level and its board exist, and it reads the
		// level file a second time.
		for (int i = 0; i < levels.size; i++)
			levels.get(i).init(Gdx.files.internal("data/levels/" + levels.get(i).id + ".txt"));
		// Stickers start at 0 and stop at the first missing file.
		for (int i = 0; Gdx.files.internal("data/stickers/" + i + ".txt").exists(); i++) {
			Sticker sticker = new Sticker(i);
			sticker.init(Gdx.files.internal("data/stickers/" + i + ".txt"));
			stickers.add(sticker);
		}
	}
}
