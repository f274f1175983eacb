/*
 * Builds a vertical map of chapters, each a stack of floors holding doors to levels, stairs,
 * elevators, presents and scenery, and walks an avatar around it. init parses one chapter from
 * text lines, construct lays out every object and joins their nodes into a per-chapter walk graph,
 * and checkLocked and reset settle lock state and where the avatar stands. Taps call an object's
 * doAction, which runs an A* search (NodeSearch) and writes the shared path field; update then
 * moves the avatar one node at a time and reacts to the object it arrives at. Elevators carry the
 * avatar between chapters through a state machine and a black fade that ends in changeChapter.
 * render and renderTop draw the current chapter in two layers, offset by the shared scrollY, with
 * the avatar drawn between them.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Receives gestures from its own GestureDetector: fling and pan change the scroll, tap chooses a
 * target, and the other callbacks do nothing.
 */
public class PMap3 implements GestureDetector.GestureListener {

	/**
	 * Shared counter that gives every Node a distinct, increasing id; update compares ids to avoid
	 * detaching the node the avatar has just reached.
	 */
	public static int nodeIndex;
	/**
	 * Indexed by Chapter.index when construct labels elevator signs "To <name>".
	 */
	public static final String[] CHAPTER_NAMES = { "Pantry", "Gym", "Classroom", "Factory", "Shop", "Restaurant" };
	/**
	 * Order matches the stair index read from "s-<index>" tokens in init; index 3 builds an
	 * Elevator instead, so it needs no ladder entry.
	 */
	public static final String[] LADDER_NAMES = new String[] { "Ladder Green", "Ladder Green Purple", "Ladder Yellow" };
	/**
	 * Draw scale of the avatar, shared with AvatarMap: it shrinks by 0.001 per update down to 0.9
	 * while the avatar fades out (status 2) and grows back to 1 while it fades in (status 3).
	 */
	public float aScale;
	/**
	 * Opacity of the black quad drawn over the map during an elevator chapter change; it steps by
	 * 0.01 per update, so a full fade in one direction takes 100 updates.
	 */
	public float alpha0;
	/**
	 * True while the fade is darkening; stopChapter sets it and update clears it once
	 * changeChapter has run.
	 */
	public boolean alphaUp;
	public float avatarAlpha;
	public TextureRegion avatarCurrRegion;
	/**
	 * Vertical offset added to the avatar while it rides an elevator, copied from the cabin's yy
	 * each update.
	 */
	public float avatarYY;
	public boolean bubbling;
	/**
	 * Taps are ignored until waitTimer, restarted by checkAvatarStatus, has run 500 ms.
	 */
	public boolean canTouch;
	public int chapterIndex;
	public Door currentDoor;
	public Elevator currentElevator;
	public Level currentlevel;
	public boolean delay;
	public boolean drawFade;
	/**
	 * Set by stopChapter for upward trips; while true the update fade waits for the chapter 0 or
	 * chapter 1 comic before changing chapter.
	 */
	public boolean fadeLocked;
	public boolean generatePresent;
	/**
	 * Request to walk on to the next level, handled by AvatarMap.update only when the avatar is
	 * idle and justFinishedLevel is false.
	 */
	public boolean goNextLevel;
	public boolean justFinishedLevel;
	public Elevator nextElevator;
	public boolean panning;
	/**
	 * Node list written by NodeSearch.constructPath and consumed from its head by update; null or
	 * empty means the avatar is not walking.
	 */
	public Array<Node> path;
	public boolean presentAppear;
	public boolean renderBubble;
	/**
	 * Offset added to every world y when drawing and hit testing; scroll clamps it to the range
	 * 0..chapter.maxY.
	 */
	public float scrollY;
	public Array<Chapter> seasonChapters;
	public Level selectedLevel;
	public boolean showDoorTutorial;
	public Stair startStair;
	public Sticker sticker;
	/**
	 * Fling speed in pixels per update, set by fling and decayed by 1 per update in scroll.
	 */
	public int vy;
	public float x;
	/**
	 * Present type for the next generated present: 1 forces a coin, any other value picks at
	 * random; goToLevel puts it back to -1 after use.
	 */
	public int nextPresentType = -1;
	public BitmapFont signFont = Dgm.genFont(Dgm.fontSizes.get("20"));
	public TextureRegion aplhaRegion = Dgm.atlas.findRegion("Plain");
	public TextureRegion elevatorLockOk = Dgm.atlas.findRegion("Elevator Lock Ok");
	public TextureRegion elevatorLockForbid = Dgm.atlas.findRegion("Elevator Lock Forbid");
	public TextureRegion elevatorSign = Dgm.atlas.findRegion("Elevator Sign");
	/**
	 * Four door frames of the elevator, indexed by Elevator.doorIndex from 0 (closed) to 3 (open).
	 */
	public TextureRegion[] elevatorDoors = new TextureRegion[4];
	/**
	 * Texture coordinates of frame 0 as loaded, kept so updateElevatorRegions can crop that region
	 * and later restore it.
	 */
	public float doorU, doorV, doorU2, doorV2;
	public TextureRegion elevatorWall;
	public TextureRegion elevatorGlassInner;
	public TextureRegion elevatorGlassOuter;
	public Timer presentTimer;
	public Array<PresentType> presentTypes;
	/**
	 * One fixed PresentType per type constant 0..3; genPresent refills presentTypes from it before
	 * removing types the player does not need.
	 */
	public PresentType[] presentTypess;
	public SmokeParticle smokeParticle;
	public Node tempNode;
	public Timer waitTimer;
	public Timer doorTimer;
	public Timer bubbleTimer;
	public Bubble bubble;
	public GestureDetector gestureDetector;
	public TextureRegion[] wallRegions;
	public TextureRegion doorBackgroundRegion;
	public TextureRegion doorFrameRegion;
	public TextureRegion[] doorAnimRegions;
	public TextureRegion[] ladderRegions;
	public TextureRegion starRegion, starEmptyRegion, biskuitRegion0;
	public TextureRegion fullBlackRegion;
	public TextureRegion halfBlackRegion;
	public TextureRegion presentRegion;
	public TextureRegion doorLockRegion, stairLockRegion;
	public TextureRegion lightRegion, lightRegion2;
	public Array<Chapter> chapters;
	/**
	 * Nodes of collected presents, detached from the walk graph in update once the avatar reaches
	 * some other node.
	 */
	public Array<Node> removedNodes;
	/**
	 * Height of one floor band in pixels; at scaleW 1 it is 246.
	 */
	public int wH;
	public int moveSpeed;
	/**
	 * Grows by wH for every floor parsed in init, starting from -Dgm.h set in the constructor.
	 */
	public int maxY;
	/**
	 * ds is the door size and also the column spacing, sw and sh the stair size, wsx the x of
	 * column 0, sty the stair y offset within a floor, bw, bh and bt the star bar size and
	 * overlap, starW and starH one star.
	 */
	public float ds, sw, sh, wsx, sty, bw, bh, bt, starW, starH;
	/**
	 * Offsets and rotations of the three stars relative to the star bar under each door, indexed
	 * by star position 0..2.
	 */
	public float[] sX, sY, sR;
	public BitmapFont cfont;
	public float aWidth, aHeight;
	public AvatarMap avatar;
	public float pSize;
	public float hw;
	public float hh;
	public float bow;
	public float boh;
	public float lw, lh, lx, ly, stlw, stlh, stlx, stly;
	public Hand hand;
	public float eW;
	public float eH;
	public float eeW, eeH;
	public float eeeH, eSignW, eSignH, eLockOkW, eLockOkH, eForbidS;
	public float eBottomH;
	public float eTop;
	public float eSpeed;

	/**
	 * Loads atlas regions and turns design sizes into pixels through Dgm.scaleW; the field
	 * initializers above also read Dgm.atlas and Dgm.fontSizes, so these must be ready before
	 * construction.
	 */
	public PMap3() {

		for (int i = 0; i < elevatorDoors.length; i++) {
			elevatorDoors[i] = Dgm.atlas.findRegion("Elevator " + i);

		}
		// Frame 0's original coordinates are saved before updateElevatorRegions ever crops it.
		doorU = elevatorDoors[0].getU();
		doorV = elevatorDoors[0].getV();
		doorU2 = elevatorDoors[0].getU2();
		doorV2 = elevatorDoors[0].getV2();
		elevatorWall = Dgm.atlas.findRegion("Elevator Wall");
		elevatorGlassInner = Dgm.atlas.findRegion("Elevator Glass Inner");
		elevatorGlassOuter = Dgm.atlas.findRegion("Elevator Glass Outer");

		presentTimer = new Timer();
		presentTypes = new Array<PresentType>();
		presentTypess = new PresentType[4];
		for (int i = 0; i < presentTypess.length; i++) {
			presentTypess[i] = new PresentType(i);
		}
		smokeParticle = new SmokeParticle(4);
		smokeParticle.reset();
		tempNode = new Node();
		waitTimer = new Timer();
		doorTimer = new Timer();
		bubbleTimer = new Timer();
		bubble = new Bubble();
		// The detector forwards touch gestures to the GestureListener methods of this object.
		gestureDetector = new GestureDetector(this);

		wallRegions = new TextureRegion[5];

		for (int i = 0; i < wallRegions.length; i++) {
			wallRegions[i] = Dgm.atlas.findRegion("Map bg " + i);
		}
		doorBackgroundRegion = Dgm.atlas.findRegion("Door Background");
		doorFrameRegion = Dgm.atlas.findRegion("Door Frame");

		doorAnimRegions = new TextureRegion[3];
		for (int i = 0; i < doorAnimRegions.length; i++) {
			doorAnimRegions[i] = Dgm.atlas.findRegion("Door " + i);
		}

		ladderRegions = new TextureRegion[LADDER_NAMES.length];
		for (int i = 0; i < LADDER_NAMES.length; i++) {
			ladderRegions[i] = Dgm.atlas.findRegion(LADDER_NAMES[i]);
		}

		starRegion = Dgm.atlas.findRegion("Map Star");
		starEmptyRegion = Dgm.atlas.findRegion("Map Star-Empty");
		biskuitRegion0 = Dgm.atlas.findRegion("Biskuit bar 0");

		fullBlackRegion = Dgm.atlas.findRegion("Unavailable Area Shade Ext");
		halfBlackRegion = Dgm.atlas.findRegion("Unavailable Area Shade Edge");
		presentRegion = Dgm.atlas.findRegion("Present");

		doorLockRegion = Dgm.atlas.findRegion("Door Lock");
		stairLockRegion = Dgm.atlas.findRegion("Stair Lock");

		lightRegion = Dgm.atlas.findRegion("Map Light");
		lightRegion2 = Dgm.atlas.findRegion("Map Light 2");
		chapters = new Array<Chapter>();
		removedNodes = new Array<Node>();

		// All sizes scale with Dgm.scaleW; for example at 1.0 a floor is 246 px tall and the walk
		// step moveSpeed is 6 px.
		wH = (int) (246 * Dgm.scaleW);
		moveSpeed = (int) (6 * Dgm.scaleW);
		// Starting at -Dgm.h means that after init adds wH per floor, maxY is the total floor
		// height less Dgm.h.
		maxY -= Dgm.h;

		ds = 159 * Dgm.scaleW;
		sw = 141 * Dgm.scaleW;
		sh = 247 * Dgm.scaleW;
		// Column 0 starts two column widths left of Dgm.hw; column c then sits at wsx + c * ds, as
		// init computes.
		wsx = Dgm.hw - ds * 2;

		sty = 6 * Dgm.scaleW;

		bw = 132 * Dgm.scaleW;
		bh = 62 * Dgm.scaleW;
		bt = 12 * Dgm.scaleW;

		starW = 38 * Dgm.scaleW;
		starH = 39 * Dgm.scaleW;

		sX = new float[3];
		sY = new float[sX.length];
		sR = new float[sX.length];

		sX[0] = 13 * Dgm.scaleW;
		sY[0] = 10 * Dgm.scaleW;
		sX[1] = 49 * Dgm.scaleW;
		sY[1] = 6 * Dgm.scaleW;
		sX[2] = 85 * Dgm.scaleW;
		sY[2] = 10 * Dgm.scaleW;

		// Rotations in degrees for the left, middle and right star, fanning the three stars out.
		sR[0] = -15;
		sR[1] = 0;
		sR[2] = 15;

		cfont = Dgm.genFont(Dgm.fontSizes.get("26"));

		float sc = 1.4f;
		// Avatar box is 1.4 times its design size, cut to whole pixels: at scaleW 1 it is 168 by
		// 130.
		aWidth = (int) (120 * Dgm.scaleW * sc);
		aHeight = (int) (93 * Dgm.scaleW * sc);

		avatar = new AvatarMap();

		pSize = 80 * Dgm.scaleW;
		hw = 72 * Dgm.scaleW;
		// Reward sprites keep their art aspect ratios: 84 by 68 for the heart (hw 72 gives hh
		// about 58.3) and 97 by 95 for boosters.
		hh = (hw / 84f * 68f);

		float bOw = 97, bOh = 95;
		bow = hw;
		boh = (bow / bOw * bOh);
		lw = 114 * Dgm.scaleW;
		lh = 74 * Dgm.scaleW;
		lx = 25 * Dgm.scaleW;
		ly = 40 * Dgm.scaleW;

		stlw = 132 * Dgm.scaleW;
		stlh = 81 * Dgm.scaleW;
		stlx = 10 * Dgm.scaleW;
		stly = 105 * Dgm.scaleW;

		hand = new Hand();
		hand.showAvatar = false;
		// Elevator parts are drawn at 1.5 times design size and the sign at 2.25 times.
		eW = 118 * Dgm.scaleW * 1.5f;
		eH = 148 * Dgm.scaleW * 1.5f;
		eeW = 83 * Dgm.scaleW * 1.5f;
		eeH = 143 * Dgm.scaleW * 1.5f;
		eeeH = eeH;
		eSignW = 78 * Dgm.scaleW * 1.5f * 1.5f;
		eSignH = 28 * Dgm.scaleW * 1.5f * 1.5f;
		eLockOkW = 25 * Dgm.scaleW * 1.5f;
		eLockOkH = 32 * Dgm.scaleW * 1.5f;
		eForbidS = 46 * Dgm.scaleW * 1.5f;
		eBottomH = 22 * Dgm.scaleW;
		eTop = 15 * Dgm.scaleW * 1.5f;

		// The cabin moves eeH / 80 per update, so it covers a distance of eeH in 80 updates; the
		// full trip set in activateElevator is a little longer because it adds eBottomH and 10
		// scaled pixels.
		eSpeed = (eeH) / 80;

	}

	/**
	 * Scans every chapter from last to first and reports whether the floor holding the first door
	 * found with this level number is unlocked; false when no door has that level.
	 */
	public boolean isDoorAvailable(int level) {
		Chapter chapt = null;
		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);

			for (int i = 0; i < chapt.floors.size; i++) {
				Floor floor = chapt.floors.get(i);

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					if (door.level == level) {
						return floor.locked != Floor.NOT_LOCKED ? false : true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the node of this chapter's graph that lies on exactly the same y as node and is
	 * closest by straight distance, strictly to the left or right; null when none. Linking each
	 * object node only to these two neighbours makes every floor a chain of nodes ordered by x.
	 */
	public Node getNearestNode(Node node, boolean left, Chapter chapter) {
		NodeSearch search = chapter.search;
		float nc = Float.MAX_VALUE;
		Node n2 = null;
		for (int i = 0; i < search.nodes.size; i++) {
			Node n = search.nodes.get(i);
			if (n.equals(node))
				continue;
			// Nodes are compared only on the same walkway y; a stair's node2 shares y with the
			// walkway of the floor above, which is how that floor's chain gets joined to the
			// stair.
			if (node.y != n.y)
				continue;
			if (left) {
				if (n.x >= node.x)
					continue;
				float costT = n.getCost(node);
				if (costT < nc) {
					nc = costT;
					n2 = n;

				}
			} else {
				if (n.x <= node.x)
					continue;
				float costT = n.getCost(node);
				if (costT < nc) {
					nc = costT;
					n2 = n;

				}
			}
		}
		return n2;
	}

	/**
	 * Gives a visible, unlocked floor node to move the avatar to when it has scrolled out of view.
	 * With top true it scans from the last floor toward the first, skipping floors with y +
	 * scrollY below -wH, and returns the stair's upper node or the floor's tap node; otherwise it
	 * scans from the first floor, skipping those whose walkway is below Dgm.h, and returns the
	 * stair's lower node or tap node.
	 */
	public Node getHiddenNode(boolean top) {

		if (top) {
			Chapter chapt = chapters.get(chapterIndex);
			for (int i = chapt.floors.size - 1; i >= 0; i--) {
				Floor floor = chapt.floors.get(i);
				float yy2 = floor.y + scrollY;

				if (yy2 < -wH)
					continue;
				if (floor.locked != Floor.NOT_LOCKED)
					continue;
				if (floor.stair != null) {
					return floor.stair.node2;

				} else if (floor.node != null) {
					return floor.node;
				}
			}

		} else {

			Chapter chapt = chapters.get(chapterIndex);
			// The loop stops before the last floor, so that floor is never chosen here.
			for (int i = 0; i < chapt.floors.size - 1; i++) {
				Floor floor = chapt.floors.get(i);
				float yy2 = floor.y + scrollY - wH;
				if (yy2 > Dgm.h)
					continue;
				if (floor.locked != Floor.NOT_LOCKED)
					continue;

				if (floor.stair != null) {
					return floor.stair.node;

				} else if (floor.node != null) {
					return floor.node;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the door node for a level, but only inside the current chapter's graph; null if that
	 * chapter has no such door.
	 */
	public Node getLevel(int level) {
		NodeSearch search = chapters.get(chapterIndex).search;
		for (int i = 0; i < search.nodes.size; i++) {
			Node node = search.nodes.get(i);
			MObject mo = node.mo;
			if (mo != null && mo instanceof Door && ((Door) mo).level == level) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Matches on Chapter.index rather than list position; returns null when the chapter is missing
	 * or has no floors.
	 */
	public Floor getFirstFloorAtChapter(int cIndex) {
		Chapter chapt = null;

		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);
			if (chapt.index == cIndex) {
				if (chapt.floors.size <= 0)
					return null;
				return chapt.floors.get(0);
			}
		}
		return null;
	}

	public Floor getLastFloorAtChapter(int cIndex) {
		Chapter chapt = null;

		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);
			if (chapt.index == cIndex) {
				if (chapt.floors.size <= 0)
					return null;
				return chapt.floors.get(chapt.floors.size - 1);
			}
		}
		return null;
	}

	/**
	 * Finds the chapter holding a door for this level; the result 0 is also returned when no door
	 * matches, so it cannot be told apart from chapter 0.
	 */
	public int getChapter(int level) {
		Chapter chapt = null;
		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);

			for (int i = 0; i < chapt.floors.size; i++) {
				Floor floor = chapt.floors.get(i);

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					if (door.level == level) {
						return chapt.index;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Smallest door level in the chapter, starting from Dgm.levels.size as the bound; returns 0
	 * when the chapter has no door below that bound.
	 */
	public int getFirstLevelAtChapter(int chapterI) {
		Chapter chapt = null;
		int m = Dgm.levels.size;
		Door md = null;
		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);
			if (chapt.index != chapterI)
				continue;
			for (int i = 0; i < chapt.floors.size; i++) {
				Floor floor = chapt.floors.get(i);

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);

					if (m > door.level) {
						m = door.level;
						md = door;
					}
				}
			}

		}
		if (md != null)
			return md.level;
		return 0;
	}

	/**
	 * Largest door level in the chapter, starting from 0, so a chapter without positive levels
	 * gives 0.
	 */
	public int getLastLevelAtChapter(int chapterI) {
		int m = 0;
		Door md = null;
		Chapter chapt = null;
		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);
			if (chapt.index != chapterI)
				continue;
			for (int i = 0; i < chapt.floors.size; i++) {
				Floor floor = chapt.floors.get(i);

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);

					if (m < door.level) {
						m = door.level;
						md = door;

					}
				}
			}

		}

		if (md != null)
			return md.level;
		return 0;
	}

	/**
	 * True only for the last floor of the last chapter in the list; Floor does not override
	 * equals, so this compares references.
	 */
	public boolean isLastFloor(Floor floor) {
		Chapter chapter = chapters.get(chapters.size - 1);
		Floor lastFloor = chapter.floors.get(chapter.floors.size - 1);
		if (lastFloor.equals(floor))
			return true;
		return false;
	}

	/**
	 * Compares with the first floor of the chapter at chapterIndex, not with the floor's own
	 * chapter.
	 */
	public boolean isFirstFloor(Floor floor) {
		Chapter c = chapters.get(chapterIndex);
		Floor f = c.floors.get(0);
		if (f.equals(floor))
			return true;
		return false;
	}

	/**
	 * True when level.id equals the highest door level on the last floor of the current chapter;
	 * the -1 start lets any door level win the first comparison.
	 */
	public boolean isLastLevelOnChapter(Level level) {
		Chapter chapter = chapters.get(chapterIndex);
		Floor floor = chapter.floors.get(chapter.floors.size - 1);
		int m = -1;
		Door md = null;
		for (int j = 0; j < floor.doors.size; j++) {
			Door d = floor.doors.get(j);

			if (m < d.level) {
				m = d.level;
				md = d;

			}

		}

		if (md != null && level.id == md.level)
			return true;
		return false;
	}

	/**
	 * Sends the avatar toward the elevator on the current chapter's last floor through its
	 * doAction, which plans a path; checkElevator runs on arrival.
	 */
	public void goToElevator(Level level) {
		Chapter chapt = chapters.get(chapterIndex);
		Floor lastFloor = chapt.floors.get(chapt.floors.size - 1);
		Elevator elevator = lastFloor.elevator;
		if (elevator != null)
			elevator.doAction();

	}

	/** Places all floor objects and links their nodes once the chapters are loaded. */
	public void construct() {
		for (int c = 0; c < chapters.size; c++) {
			Chapter chapt = chapters.get(c);
			// Adds 40 scaled pixels of scroll room beyond the floors.
			chapt.maxY += (int) (40 * Dgm.scaleW);
			for (int f = 0; f < chapt.floors.size; f++) {
				// Floor f's top edge: floor 0 sits one wH above Dgm.h + sy and each later floor
				// one wH higher. For example with Dgm.h 1280, wH 246 and sy 0, floor 0 has y 1034
				// and floor 1 has y 788.
				float y = Dgm.h - wH * (f + 1) + chapt.sy;
				Floor floor = chapt.floors.get(f);
				floor.chapter = chapt;
				floor.y = y;
				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					// Doors stand on the walkway line wH + y and are ds tall.
					door.y = wH + y - ds;
					// Every object node on a floor gets y = wH + y, the shared walkway that
					// getNearestNode relies on.
					door.node.setLocation((int) (door.x + door.w / 2), (int) (wH + y));
				}
				Stair stair = floor.stair;
				if (stair != null) {
					stair.floor = floor;
					stair.y = sty + y;
					stair.node.setLocation((int) (stair.x + stair.w / 2), (int) (wH + y));
					// node2 sits at y, which equals the walkway wH + (y - wH) of the floor above,
					// so the stair joins two floors with one vertical edge.
					stair.node2.setLocation((int) (stair.x + stair.w / 2), (int) y);
				}
				for (int j = 0; j < floor.presents.size; j++) {
					Present present = floor.presents.get(j);
					present.y = wH + y - present.h;
					float px = present.x + present.w / 2;
					present.node.setLocation((int) px, (int) (wH + y));
				}
				for (int j = 0; j < floor.sceneries.size; j++) {
					Scenery scenery = floor.sceneries.get(j);
					scenery.y = wH + y - scenery.h;
				}
				Elevator elevator = floor.elevator;
				if (elevator != null) {
					elevator.floor = floor;
					elevator.y = wH + y - elevator.h;
					float ex = elevator.x + elevator.w / 2;
					elevator.node.setLocation((int) ex, (int) (wH + y));
					elevator.doorX = elevator.x + elevator.w / 2 - eeW / 2;
					// Places the cabin interior near the bottom of the elevator art, 10 scaled
					// pixels below the eBottomH rim.
					elevator.doorY = elevator.y + elevator.h - eeH + eBottomH + 10 * Dgm.scaleW;
					elevator.top = y + eTop;
					elevator.signX = elevator.x + elevator.w / 2 - eSignW / 2;
				}
			}
		}
		// Linking is a second pass because getNearestNode needs every node of the chapter already
		// placed.
		for (int c = 0; c < chapters.size; c++) {
			Chapter chapt = chapters.get(c);
			for (int f = 0; f < chapt.floors.size; f++) {
				Floor floor = chapt.floors.get(f);
				Elevator elevator = floor.elevator;
				if (isLastFloor(floor) && elevator != null) {
					elevator.name = "To " + CHAPTER_NAMES[floor.chapter.index + 1];
				}
				if (elevator != null) {
					// Node.add links both ways and skips duplicates, so when two neighbours each
					// find the other the edge is stored once.
					Node left = getNearestNode(elevator.node, true, chapt);
					if (left != null)
						elevator.node.add(left);
					Node right = getNearestNode(elevator.node, false, chapt);
					if (right != null)
						elevator.node.add(right);
				}
				Stair stair = floor.stair;
				if (stair != null) {
					Node left = getNearestNode(stair.node, true, chapt);
					if (left != null)
						stair.node.add(left);
					Node right = getNearestNode(stair.node, false, chapt);
					if (right != null)
						stair.node.add(right);
					Node left2 = getNearestNode(stair.node2, true, chapt);
					if (left2 != null)
						stair.node2.add(left2);
					Node right2 = getNearestNode(stair.node2, false, chapt);
					if (right2 != null)
						stair.node2.add(right2);
				}
				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					Node left = getNearestNode(door.node, true, chapt);
					if (left != null)
						door.node.add(left);
					Node right = getNearestNode(door.node, false, chapt);
					if (right != null)
						door.node.add(right);
				}
				for (int j = 0; j < floor.presents.size; j++) {
					Present present = floor.presents.get(j);
					Node left = getNearestNode(present.node, true, chapt);
					if (left != null)
						present.node.add(left);
					Node right = getNearestNode(present.node, false, chapt);
					if (right != null)
						present.node.add(right);
				}
			}
		}
		// The start stair stands below floor 0: its lower node is one wH under floor 0's walkway
		// at Dgm.h + sy, its upper node is that walkway.
		Chapter firstChapter = getChapterAt(0);
		float y = Dgm.h + firstChapter.sy;
		startStair.node.setLocation((int) (startStair.x + startStair.w / 2), (int) (wH + y));
		startStair.node2.setLocation((int) (startStair.x + startStair.w / 2), (int) y);
		Floor firstFloor = getFirstFloorAtChapter(0);
		// The start stair's top is linked straight to the level 1 door, which
		// setAvatarFirstPosition then points at in the tutorial.
		for (int j = 0; j < firstFloor.doors.size; j++) {
			Door door = firstFloor.doors.get(j);
			if (door.level == 1) {
				startStair.node2.add(door.node);
				break;
			}
		}
		// the start stair's lower node leads only to its upper node
		for (int i = 0; i < startStair.node.neighbour.size; i++) {
			Node n = startStair.node.neighbour.get(i);
			if (!n.equals(startStair.node2)) {
				startStair.node.remove(n);
			}
		}
		// Walks chapters from last to first, looking each up by its index c: the first floor's
		// elevator of chapter c and the last floor's elevator of chapter c - 1 are named for each
		// other and paired both ways, and activateElevator later moves between these two.
		for (int c = chapters.size - 1; c >= 0; c--) {
			Floor chapterFirstFloor = getFirstFloorAtChapter(c);
			if (chapterFirstFloor.elevator != null) {
				chapterFirstFloor.elevator.name = "To " + CHAPTER_NAMES[c - 1];
			}
			if (c > 0) {
				Floor lastFloor = getLastFloorAtChapter(c - 1);
				if (lastFloor != null) {
					lastFloor.elevator.name = "To " + CHAPTER_NAMES[c];
				}
				if (chapterFirstFloor.elevator != null && lastFloor.elevator != null) {
					chapterFirstFloor.elevator.pair = lastFloor.elevator;
					lastFloor.elevator.pair = chapterFirstFloor.elevator;
				}
			}
		}
	}

	/**
	 * Decides whether a present appears beside door on floor. On a hit it reuses or creates
	 * floor.present, detaches any old node, resets its animation, picks a reward, places it next
	 * to the door, puffs smoke and relinks its node into the graph. On a miss any existing present
	 * is removed from the graph and the floor.
	 */
	public void genPresent(Door door, Floor floor, int floorIndex, boolean mirror, int type) {
		NodeSearch search = floor.chapter.search;
		door.present = null;
		int rn = 100;

		// Same top-edge formula as construct, rebuilt from floorIndex because floor.y may not be
		// current.
		float yy = Dgm.h - (floorIndex + 1) * wH + floor.chapter.sy;

		// MathUtils.random(100) returns 0..100 inclusive, so a chance of c hits in c + 1 of 101
		// cases and 100 always hits.
		int r = MathUtils.random(rn);
		if (r <= Dgm.parameter.giftBoxChance) {
			if (floor.present == null) {

				floor.present = new Present();
				floor.present.node = new Node();
				floor.present.node.mo = floor.present;
				floor.present.floor = floor;

			} else {
				// Old edges are removed first so the reused node cannot keep links to its former
				// position.
				for (int i = floor.present.node.neighbour.size - 1; i >= 0; i--) {
					Node node = floor.present.node.neighbour.get(i);
					node.remove(floor.present.node);
				}
				if (search.nodes.contains(floor.present.node, false))
					search.nodes.removeValue(floor.present.node, false);
			}
			door.present = floor.present;
			floor.present.up = floor.present.animate2 = floor.present.animate = false;
			floor.present.s = floor.present.a = 1;
			floor.present.i = 0;
			floor.present.tr = presentRegion;
			floor.present.status = 0;

			// The candidate list starts with all four types each call and drops life or a booster
			// once the player already holds 5 or more of it.
			presentTypes.clear();
			for (int i = 0; i < presentTypess.length; i++) {
				presentTypes.add(presentTypess[i]);
			}
			if (Dgm.player.life >= 5) {
				removePresentType(PresentType.LIFE);
			}
			if (Dgm.player.activeSkillLeft[0] >= 5) {
				removePresentType(PresentType.BOOSTER_0);
			}
			if (Dgm.player.activeSkillLeft[1] >= 5) {
				removePresentType(PresentType.BOOSTER_1);

			}
			PresentType pt = null;
			// Type 1 forces a coin even when other types were removed.
			if (type == 1) {
				pt = presentTypess[1];// coin
			} else
				pt = presentTypes.get(MathUtils.random(presentTypes.size - 1));

			switch (pt.type) {

			case PresentType.LIFE:
				// About one time in four, and only when life is under 4, the present gives one
				// extra life.
				if (MathUtils.random(100) < 25 && Dgm.player.life < 4)
					floor.present.num = Dgm.parameter.giftBoxLifeNum + 1;
				else
					floor.present.num = Dgm.parameter.giftBoxLifeNum;
				floor.present.index = 0;
				break;
			case PresentType.COIN:

				// With a chance of 100 or more the coin amount is giftBoxCoinHighscore; otherwise
				// about one time in four it is giftBoxCoinNum + 2.
				if (Dgm.parameter.giftBoxChance >= 100)
					floor.present.num = Dgm.parameter.giftBoxCoinHighscore;
				else {
					int rnd = MathUtils.random(100);
					if (rnd < 25) {
						floor.present.num = Dgm.parameter.giftBoxCoinNum + 2;

					} else
						floor.present.num = Dgm.parameter.giftBoxCoinNum;
				}

				floor.present.index = 1;
				break;
			case PresentType.BOOSTER_0:
				floor.present.num = Dgm.parameter.giftBoxBoosterNum;
				floor.present.index = 2;
				break;
			case PresentType.BOOSTER_1:
				floor.present.num = Dgm.parameter.giftBoxBoosterNum;
				floor.present.index = 3;
				break;
			default:
				break;
			}

			floor.present.y = wH + yy - floor.present.h;

			// The present is centred on the door and then moved half a door width to one side:
			// with door.w 159, off is -79 for mirror (doors right of Dgm.hw) and +79 otherwise.
			float x = door.x + door.w / 2 - floor.present.w / 2;
			int off = -(int) door.w / 2;
			if (!mirror)
				off *= -1;
			floor.present.x = off + x;

			for (int i = 0; i < 4; i++) {
				float range = 10 * Dgm.scaleW;
				float xx = MathUtils.random(range);
				float yy2 = MathUtils.random(range);
				smokeParticle.add(floor.present.x + floor.present.w / 2 - range + xx, wH + yy - range + yy2, 1, 10, 0,
						0.2f * Dgm.scaleW);
			}
			SoundManager.playSound("drop match", 0.8f);

			// The node lands on the walkway at yy + wH so getNearestNode can find same-y
			// neighbours.
			floor.present.node.setLocation((int) (floor.present.x + floor.present.w / 2), (int) (yy + wH));
			Node left = getNearestNode(floor.present.node, true, floor.chapter);
			if (left != null)
				floor.present.node.add(left);
			Node right = getNearestNode(floor.present.node, false, floor.chapter);
			if (right != null)
				floor.present.node.add(right);

			// The node joins the search only when it got a neighbour, so an unlinked present never
			// enters the graph.
			if ((right != null || left != null)) {
				if (!search.nodes.contains(floor.present.node, false))
					search.nodes.add(floor.present.node);

			}
		} else {

			if (floor.present != null) {

				for (int i = floor.present.node.neighbour.size - 1; i >= 0; i--) {
					Node node = floor.present.node.neighbour.get(i);
					node.remove(floor.present.node);
				}
				if (search.nodes.contains(floor.present.node, false))
					search.nodes.removeValue(floor.present.node, false);
				floor.present = null;
			}

		}
	}

	/**
	 * Recomputes lock flags for every floor in list order. A floor is unlocked when every level on
	 * the previous floor is won, levels not found by Dgm.getLevel counting as won; floors of the
	 * second chapter onward also need the previous chapter's sticker to be absent or shared. The
	 * very first floor is always unlocked. The first locked floor found is marked halfLocked,
	 * which changes its shading in renderTop.
	 */
	public void checkLocked() {

		currentlevel = null;
		bubble.clear();
		Floor halfLocked = null;
		Floor prev = null;
		Chapter prevC = null;
		for (int i = 0; i < chapters.size; i++) {
			Chapter chapter = chapters.get(i);

			for (int f = 0; f < chapter.floors.size; f++) {
				Floor floor = chapter.floors.get(f);
				floor.halfLocked = false;
				// prev carries across chapter boundaries, so a chapter's first floor depends on
				// the previous chapter's last floor.
				if (prev != null) {
					boolean win = true;
					for (int d = 0; d < prev.doors.size; d++) {
						Door door = prev.doors.get(d);
						Level l = Dgm.getLevel(door.level);
						if (l != null && !l.win) {
							win = false;
							break;
						}

					}
					if (win) {
						if (prevC != null) {
							Sticker s = Dgm.getStickerAtChapter(prevC.index);
							if (s != null) {
								if (s.shared) {
									floor.locked = Floor.NOT_LOCKED;

								} else {
									floor.locked = Floor.LOCKED;

								}
							} else {
								floor.locked = Floor.NOT_LOCKED;
							}

						} else
							floor.locked = Floor.NOT_LOCKED;

					} else
						floor.locked = Floor.LOCKED;
				} else
					floor.locked = Floor.NOT_LOCKED;
				if (halfLocked == null && floor.locked == Floor.LOCKED) {
					floor.halfLocked = true;
					halfLocked = floor;
				}
				prev = floor;
			}
			prevC = chapter;
		}
	}

	/**
	 * Restarts the 500 ms touch delay. When the avatar is inside an opened door it is placed on
	 * that door's node and starts fading back out (status 3), leaving delay and presentAppear as
	 * they are; otherwise both pause flags are cleared.
	 */
	public void checkAvatarStatus() {
		waitTimer.reset();
		canTouch = false;
		if (avatar.isInside() && currentDoor != null) {
			if (currentDoor.status == Door.OPENED) {
				Node node = currentDoor.node;
				avatar.x = node.x - avatar.w / 2;
				avatar.y = node.y - avatar.h;
				avatar.setStatus(3);

				return;
			}
		}

		delay = false;
		presentAppear = false;
	}

	/**
	 * Finds the door for level in the current chapter. On an unlocked floor the avatar walks to it
	 * and a pending present is generated there. On a locked floor it walks instead to the stair of
	 * the floor below, taken from the previous chapter's last floor when the door is on floor 0.
	 */
	private void goToLevel(Level level) {
		if (level == null)
			return;
		Chapter chapter = chapters.get(chapterIndex);
		for (int f = 0; f < chapter.floors.size; f++) {
			Floor floor = chapter.floors.get(f);
			for (int j = 0; j < floor.doors.size; j++) {
				Door d = floor.doors.get(j);
				if (d.level == level.id) {
					if (floor.locked == Floor.NOT_LOCKED) {
						d.doAction();
						boolean mirror = d.node.x > Dgm.hw;
						if (generatePresent) {
							genPresent(d, floor, f, mirror, nextPresentType);
							generatePresent = false;
							nextPresentType = -1;
							// The gift chance goes back to its default once one present has been
							// generated.
							Dgm.parameter.giftBoxChance = Dgm.parameter.defaultGiftBoxChance;
						}
						return;
					}
					// a locked floor is reached through the stair of the floor below
					Floor below;
					if (f == 0) {
						Chapter pC = chapters.get(chapter.index - 1);
						below = pC.floors.get(pC.floors.size - 1);
					} else {
						below = chapter.floors.get(f - 1);
					}
					if (below != null) {
						Stair stair = below.stair;
						if (stair != null) {
							stair.doAction();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only after the current level is won; the last level of a chapter leads to the elevator,
	 * any other to the door of the level with the next id.
	 */
	public void goToNextLevel() {

		if (!Dgm.player.level.win)
			return;
		if (isLastLevelOnChapter(Dgm.player.level)) {

			goToElevator(Dgm.player.level);
			return;
		}

		goToLevel(Dgm.getLevel((Dgm.player.level.id + 1)));

	}

	public Chapter getChapterAt(int cIndex) {
		for (int f = 0; f < chapters.size; f++) {
			Chapter chapt = chapters.get(f);
			if (chapt.index == cIndex)
				return chapt;
		}
		return null;
	}

	/**
	 * Puts the avatar at the bottom of the start stair with scroll 0 in chapter 0, and plans the
	 * climb to the top at once so update starts walking. Then the hand tutorial points at the
	 * first door linked to the stair top, which construct made the level 1 door.
	 */
	public void setAvatarFirstPosition() {
		scrollY = 0;

		chapterIndex = 0;
		avatar.node = startStair.node;
		avatar.x = startStair.node.x - aWidth / 2;
		avatar.y = startStair.node.y - aHeight;

		chapters.get(chapterIndex).search.findPath(avatar.node, startStair.node2);

		for (int i = 0; i < startStair.node2.neighbour.size; i++) {
			Node n = startStair.node2.neighbour.get(i);

			if (n.mo instanceof Door) {

				Door door = (Door) n.mo;
				int x = (int) (door.x + door.w / 2);
				int y = (int) (door.y + door.h / 2);
				hand.showTapTutorial("Tap the door, so I can move there", x, y);
				showDoorTutorial = true;
				break;

			}
		}
	}

	/**
	 * Places the avatar standing at the door of level; all chapters are scanned, so the last match
	 * wins. chapterIndex becomes the list position f.
	 */
	public void setAvatar(int level) {

		Chapter chapt = null;
		for (int f = chapters.size - 1; f >= 0; f--) {
			chapt = chapters.get(f);

			for (int i = 0; i < chapt.floors.size; i++) {
				Floor floor = chapt.floors.get(i);

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					if (door.level == level) {
						avatar.x = door.x;
						float xx = door.node.x - aWidth / 2;
						// Feet on the walkway: the floor's top Dgm.h - (level + 1) * wH + sy, plus
						// wH, less the avatar height.
						float yy = Dgm.h - (floor.level + 1) * wH + wH + chapt.sy - aHeight;
						avatar.x = xx;
						avatar.y = yy;
						avatar.node = door.node;
						chapterIndex = f;
					}
				}
			}
		}
	}

	/**
	 * Runs when the avatar reaches an elevator and decides whether the ride may start. On the last
	 * floor of the last chapter it shows the no-more-levels dialog once and stops. On the last
	 * floor of another chapter a solved, unshared sticker stops the ride with a bubble; update
	 * then opens the sticker dialog. Any unwon level on the floor also stops it unless the floor
	 * is the current chapter's first. Otherwise the elevator is stored and activated.
	 */
	public void checkElevator(Elevator nextElevator) {
		Floor floor = nextElevator.floor;
		if (floor == null)
			return;
		Level level = null;
		// Cleared first, so every early return leaves no ride pending.
		this.nextElevator = null;
		Chapter chapter = floor.chapter;
		int lastLevel = chapter.floors.get(chapter.floors.size - 1).level;
		if (floor.level == lastLevel) {
			if (chapters.size - 1 == chapter.index) {
				if (!Dgm.noMoreLevelDialog.show) {
					Dgm.noMoreLevelDialog.show = true;
					return;
				}
			} else {
				Sticker s = Dgm.getStickerAtChapter(chapter.index);
				if (s != null && s.solved() && !s.shared) {
					bubble.set("Hmm how to go up?", avatar.x + avatar.w / 2, Dgm.map3.avatar.y);
					sticker = s;
					this.nextElevator = nextElevator;
					bubbleTimer.reset();
					SoundManager.playSound("button", 1);
					return;
				}
			}
		}
		for (int j = 0; j < floor.doors.size; j++) {
			Level l = Dgm.getLevel(floor.doors.get(j).level);
			if (l != null && !l.win) {
				level = l;
				break;
			}
		}
		if (level != null && !isFirstFloor(floor)) {
			bubble.set("Where are you going? You have not completed level " + level.id, avatar.x + avatar.w / 2,
					Dgm.map3.avatar.y);
			bubbleTimer.reset();
			SoundManager.playSound("button", 1);
			return;
		}
		this.nextElevator = nextElevator;
		activateElevator();
	}

	/**
	 * Runs when the avatar reaches a stair and only gives feedback: the no-more-levels dialog, a
	 * sticker hint bubble, or a bubble naming the first unwon level on this floor. It never moves
	 * the avatar; climbing comes from the path itself.
	 */
	public void checkStair(Stair stair) {
		Floor floor = stair.floor;
		if (floor == null)
			return;
		Chapter chapter = floor.chapter;
		int lastLevel = chapter.floors.get(chapter.floors.size - 1).level;
		if (floor.level == lastLevel) {
			if (chapters.size - 1 == chapter.index) {
				if (!Dgm.noMoreLevelDialog.show)
					Dgm.noMoreLevelDialog.show = true;
			} else {
				Sticker s = Dgm.getStickerAtChapter(chapter.index);
				if (s != null && s.solved() && !s.shared) {
					bubble.set("Hmm how to unlock this thing?", avatar.x + avatar.w / 2, Dgm.map3.avatar.y);
					sticker = s;
					bubbleTimer.reset();
					SoundManager.playSound("button", 1);
				}
			}
		}
		Level level = null;
		for (int j = 0; j < floor.doors.size; j++) {
			Level l = Dgm.getLevel(floor.doors.get(j).level);
			if (l != null && !l.win) {
				level = l;
				break;
			}
		}
		if (level != null) {
			bubble.set("Where are you going? You have not completed level " + level.id, avatar.x + avatar.w / 2,
					Dgm.map3.avatar.y);
			bubbleTimer.reset();
			SoundManager.playSound("button", 1);
		}
	}

	/**
	 * One frame of map logic. It picks the avatar frame, runs the elevator fade, then gives way in
	 * order to an active bubble, a present animation, the 2 s delay after a present and a pending
	 * level dialog, each returning early. Only when none is active does it scroll, update the
	 * chapter and move the avatar along path.
	 */
	public void update() {
		renderBubble = false;
		avatarCurrRegion = null;
		if (Dgm.player.avatar != null) {
			// Status 6 has no animation of its own and reuses status 0's frames.
			int s = avatar.status == 6 ? 0 : avatar.status;
			AvatarAnim anim = Dgm.getAnim(Dgm.player.avatar.id, s);
			if (anim != null && anim.regions != null) {
				int lastIndex = anim.regions.size - 1;
				// animIndex is clamped because the current avatar's animation may have fewer
				// frames than the index left by another status.
				int aIndex = avatar.animIndex <= lastIndex ? avatar.animIndex : lastIndex;
				avatarCurrRegion = anim.regions.get(aIndex);
				if (avatarCurrRegion != null) {
					avatarYY = 0;
					if (currentElevator != null && avatar.onElevator)
						avatarYY = currentElevator.yy;
					avatarAlpha = avatar.a;
					// The avatar is fully opaque while on an elevator, whatever its own fade
					// value.
					if (avatar.onElevator)
						avatarAlpha = 1;
					renderBubble = true;
				}
			}
		}
		// The door crop is refreshed before the fade logic each update.
		updateElevatorRegions();
		if (currentElevator != null) {
			// Darkening: at full black the chapter changes, unless this is an upward ride with
			// fadeLocked. Then in chapter 0 or 1 the first update shows the comic, and the next
			// update, with the comic already showing, falls to the else branch and changes
			// chapter.
			if (alphaUp) {
				alpha0 += 0.01f;
				if (alpha0 >= 1) {
					alpha0 = 1;
					if (!fadeLocked) {
						changeChapter();
						alphaUp = false;
					} else if (currentElevator.up) {
						if (chapterIndex == 0 && !Dgm.chapter1Comic.isShowing()) {
							Dgm.chapter1Comic.show();
						} else if (chapterIndex == 1 && !Dgm.chapter2Comic.isShowing()) {
							Dgm.chapter2Comic.show();
						} else {
							changeChapter();
							alphaUp = false;
						}
					} else {
						changeChapter();
						alphaUp = false;
					}
				}
			} else {
				// Brightening: once clear after an upward ride, the new chapter's sticker dialog
				// opens the first time only, remembered under "sticker opened <chapter>" in prefs,
				// and the rest of this update is skipped.
				alpha0 -= 0.01f;
				if (alpha0 <= 0) {
					alpha0 = 0;
					drawFade = false;
					if (currentElevator.up) {
						Sticker s = Dgm.getStickerAtChapter(chapterIndex);
						if (s != null && Dgm.getLevel(s.levelIds[0]) != null
								&& !Dgm.data.prefs.getBoolean("sticker opened " + s.chapter, false)) {
							SoundManager.stopMusic();
							Dgm.stickerDialog.show(s, 0);
							Dgm.data.prefs.putBoolean("sticker opened " + s.chapter, true);
							Dgm.data.prefs.flush();
							return;
						}
					}
				}
			}
		}
		smokeParticle.update();
		if (showDoorTutorial)
			hand.update();
		if (!canTouch && waitTimer.elapsed(500))
			canTouch = true;
		// While a bubble is up everything else waits; when its time runs out a pending sticker
		// dialog opens and the bubble and flags are cleared.
		if (bubble.texts.size > 0) {
			if (bubbleTimer.elapsed(bubble.elapsed)) {
				if (sticker != null && !Dgm.stickerDialog.show)
					Dgm.stickerDialog.show(sticker, 3);
				sticker = null;
				bubble.clear();
				justFinishedLevel = false;
			}
			return;
		}
		// Presents are updated before the pause checks so their animation runs during
		// presentAppear and delay.
		Chapter chapter = chapters.get(chapterIndex);
		if (chapter != null)
			chapter.updatePresent();
		// presentAppear is cleared by Present.update when the present reaches status 4.
		if (presentAppear)
			return;
		if (delay) {
			if (presentTimer.elapsed(2000))
				delay = false;
			return;
		}
		// Set by Door.opened for levels with an entry message; after a quarter of the bubble time
		// the mission dialog opens, or the waiting room when the player has no lives.
		if (currentlevel != null) {
			if (bubbleTimer.elapsed(bubble.elapsed / 4)) {
				if (Dgm.player.life > 0) {
					if (!Dgm.missionDialog.show)
						Dgm.missionDialog.show(currentlevel.id);
				} else if (!Dgm.waitingRoomDialog.show) {
					Dgm.missionDialog.level = currentlevel.id;
					Dgm.waitingRoomDialog.show(Dgm.missionDialog);
				}
				currentlevel = null;
				bubble.clear();
			}
			return;
		}
		scroll();
		if (chapter != null)
			chapter.update();
		avatar.update();
		// Each update moveTo steps toward path's head; when it arrives the node is popped and
		// becomes avatar.node. On the final node the avatar goes idle and reacts to the object
		// there: a door opens, a stair or elevator is checked, a present starts opening and pauses
		// the map.
		if (path != null && path.size > 0) {
			Node node = path.get(0);
			if (avatar.moveTo(node)) {
				path.removeIndex(0);
				avatar.node = node;
				if (path.size <= 0) {
					avatar.setStatus(1);
					MObject mo = avatar.node.mo;
					if (mo != null) {
						if (mo instanceof Door) {
							Door door = (Door) mo;
							currentDoor = door;
							// The open sound plays only when the door is not already opening or
							// open.
							if (door.status != Door.OPENED && door.status != Door.OPEN)
								SoundManager.playSound("door open", 1);
							door.status = Door.OPEN;
							if (showDoorTutorial) {
								hand.reset();
								showDoorTutorial = false;
							}
						}
						if (mo instanceof Stair)
							checkStair((Stair) mo);
						if (mo instanceof Present) {
							((Present) mo).status = 1;
							delay = true;
							presentAppear = true;
							SoundManager.playSound("drop match", 1);
						}
						if (mo instanceof Elevator)
							checkElevator((Elevator) mo);
					}
				}
				// Collected present nodes are unlinked and dropped from the search, but not while
				// the avatar stands on one of them.
				for (int i = 0; i < removedNodes.size; i++) {
					Node removed = removedNodes.get(i);
					if (removed.id != node.id) {
						for (int j = removed.neighbour.size - 1; j >= 0; j--) {
							removed.neighbour.get(j).remove(removed);
						}
						NodeSearch search = chapters.get(chapterIndex).search;
						if (search.nodes.contains(removed, false))
							search.nodes.removeValue(removed, false);
					}
				}
			} else if (currentDoor != null && currentDoor.status == Door.OPENED) {
				// The avatar is still walking away from a door that stood open, so that door
				// starts closing.
				currentDoor.status = Door.CLOSE;
				SoundManager.playSound("door close", 1);
			}
		}
	}

	/**
	 * Draws a black half-alpha copy 4 scaled pixels to the left as a shadow, then the avatar; both
	 * use the negative y scale that every draw here uses.
	 */
	private void renderAvatar() {
		float aY = avatar.y;
		// Moves the sprite by (1 - aScale) * aHeight: at aScale 0.9 and aHeight 130 that is 13 px.
		float yy = aHeight - aScale * aHeight + (aY + scrollY + avatarYY);

		Dgm.batch.setColor(0, 0, 0, avatarAlpha / 2);
		Dgm.batch.draw(avatarCurrRegion, avatar.x - 4 * Dgm.scaleW, yy, aWidth / 2, aHeight / 2, aWidth, aHeight,
				aScale, -aScale, 0);
		Dgm.batch.setColor(1, 1, 1, avatarAlpha);
		Dgm.batch.draw(avatarCurrRegion, avatar.x, yy, aWidth / 2, aHeight / 2, aWidth, aHeight, aScale, -aScale, 0);
		Dgm.batch.setColor(1, 1, 1, 1);
	}

	/**
	 * Draws the chapter, then the avatar, smoke, tutorial hand and top layer, and last the black
	 * fade quad so it covers everything.
	 */
	public void render() {
		Chapter chapter = chapters.get(chapterIndex);
		if (chapter != null)
			chapter.render();
		// When the current elevator is in a showAvatar state, Chapter.render has already drawn the
		// avatar inside the cabin, and during moving states the avatar is hidden.
		if (currentElevator == null
				|| currentElevator != null && !currentElevator.showAvatar() && !currentElevator.moving())
			renderAvatar();
		smokeParticle.render(scrollY);
		if (showDoorTutorial)
			hand.render();
		if (chapter != null)
			chapter.renderTop();
		if (currentElevator != null && drawFade) {
			Dgm.batch.setColor(0, 0, 0, alpha0);
			Dgm.batch.draw(aplhaRegion, 0, 0, Dgm.w, Dgm.h);
			Dgm.batch.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Draws the bubble only when update found an avatar frame this update.
	 */
	public void renderBubble() {
		if (renderBubble) {
			Dgm.batch.setColor(1, 1, 1, 1);
			bubble.render(scrollY);
		}
	}

	/**
	 * Builds a chapter from its floor lines. A line starting with "w" is one
	 * floor; its following tokens describe doors, stairs, presents and sceneries
	 * column by column. A malformed number skips the whole floor.
	 */
	public Chapter init(JsonValue value) {
		// Lines that do not start with "w" are skipped; returns null when no floor line parses.
		String[] lines = value.asStringArray();
		Chapter chapter = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (!line.startsWith("w"))
				continue;
			String[] tokens = line.split(" ");
			// The first token has the form "w-<n>"; n indexes wallRegions.
			String wallText = tokens[0].substring("w-".length());
			try {
				if (chapter == null) {
					chapter = new Chapter(0);
					// The chapter's scroll limit starts at -Dgm.h and grows by wH per floor, like
					// the outer maxY.
					chapter.maxY = -Dgm.h;
				}
				int wall = Integer.parseInt(wallText.trim());
				Floor floor = new Floor();
				floor.wall = wall;
				// A floor's level is its position within the chapter, counted before it is added.
				floor.level = chapter.floors.size;
				maxY += wH;
				chapter.maxY += wH;
				NodeSearch search = chapter.search;
				for (int t = 1; t < tokens.length; t++) {
					// Tokens are "d-<index>-<level>", "s-<index>", "p-<index>-<num>", "c-<index>"
					// and "e"; a token's position gives its column, whose x is wsx + column * ds.
					String[] parts = tokens[t].trim().split("-");
					int column = t - 1;
					if (parts[0].startsWith("d")) {
						int level = Integer.parseInt(parts[2].trim());
						// A door level of 0 or less leaves that column without a door.
						if (level > 0) {
							Door door = new Door();
							door.index = Integer.parseInt(parts[1].trim());
							door.level = level;
							door.x = wsx + column * ds;
							door.text = "" + door.level;
							floor.doors.add(door);
							door.node = new Node();
							door.node.mo = door;
							search.nodes.add(door.node);
							// The level 1 door on floor 0 also creates the start stair, with its
							// lower node linked to its upper one.
							if (floor.level == 0 && door.level == 1) {
								startStair = new Stair();
								startStair.index = -1;
								// Ladders are centred in their column with a 4 scaled pixel nudge
								// to the right.
								startStair.x = wsx + ds / 2 - sw / 2 + 4 * Dgm.scaleW;
								startStair.node = new Node();
								startStair.node.mo = startStair;
								startStair.node2 = new Node();
								startStair.node2.mo = startStair;
								startStair.node.add(startStair.node2);
								search.nodes.add(startStair.node);
								search.nodes.add(startStair.node2);
							}
						}
					}
					if (parts[0].startsWith("s")) {
						int stairIndex = Integer.parseInt(parts[1].trim());
						// stair type 3 is an elevator
						if (stairIndex == 3) {
							// An elevator's node joins the search now; construct places and links
							// it later.
							Elevator elevator = new Elevator();
							elevator.x = wsx + column * ds + ds / 2 - elevator.w / 2;
							floor.elevator = elevator;
							elevator.node = new Node();
							elevator.node.mo = elevator;
							search.nodes.add(elevator.node);
						} else {
							Stair stair = new Stair();
							stair.index = stairIndex;
							stair.x = wsx + column * ds + ds / 2 - sw / 2 + 4 * Dgm.scaleW;
							floor.stair = stair;
							stair.node = new Node();
							stair.node.mo = stair;
							stair.node2 = new Node();
							stair.node2.mo = stair;
							stair.node.add(stair.node2);
							search.nodes.add(stair.node);
							search.nodes.add(stair.node2);
						}
					}
					if (parts[0].startsWith("p")) {
						Preferences prefs = Dgm.data.prefs;
						// The key "<chapter> <floor> <column>" is set by Present.update when this
						// present is collected, so a collected present is not rebuilt.
						if (!prefs.getBoolean(chapter.index + " " + floor.level + " " + column, false)) {
							Present present = new Present();
							present.index = Integer.parseInt(parts[1].trim());
							present.num = Integer.parseInt(parts[2].trim());
							present.x = wsx + column * ds + ds / 2 - pSize / 2;
							floor.presents.add(present);
							present.node = new Node();
							present.node.mo = present;
							present.floor = floor;
						}
					}
					if (parts[0].startsWith("c")) {
						int sceneryIndex = Integer.parseInt(parts[1].trim());
						float sx = wsx + column * ds;
						Scenery scenery = new Scenery();
						scenery.x = sx;
						// With the Christmas theme, scenery art ignores the index: floor 0 always
						// uses scenery 0 and other floors a random one of 1..8 inclusive.
						if (Dgm.christmasTheme) {
							if (floor.level == 0) {
								scenery.tr = Dgm.atlas.findRegion("Christmas scenery 0");
							} else {
								int random = MathUtils.random(1, 8);
								scenery.tr = Dgm.atlas.findRegion("Christmas scenery " + random);
							}
						} else {
							scenery.tr = Dgm.atlas.findRegion("Scenery " + sceneryIndex);
						}
						scenery.w = ds;
						// Height keeps the region's aspect ratio at width ds.
						scenery.h = ds / scenery.tr.getRegionWidth() * scenery.tr.getRegionHeight();
						floor.sceneries.add(scenery);
					}
					// "e" tokens add scenery only with the Christmas theme; on floor 0 the scenery
					// 0 region is added at most once per floor, compared by region reference.
					if (parts[0].startsWith("e") && Dgm.christmasTheme) {
						float sx = wsx + column * ds;
						if (floor.level == 0) {
							TextureAtlas.AtlasRegion region = Dgm.atlas.findRegion("Christmas scenery 0");
							boolean found = false;
							for (int k = 0; k < floor.sceneries.size; k++) {
								if (floor.sceneries.get(k).tr.equals(region)) {
									found = true;
									break;
								}
							}
							if (!found) {
								Scenery scenery = new Scenery();
								scenery.x = sx;
								scenery.tr = region;
								scenery.w = ds;
								scenery.h = ds / scenery.tr.getRegionWidth() * scenery.tr.getRegionHeight();
								floor.sceneries.add(scenery);
							}
							continue;
						}
						int random = MathUtils.random(1, 8);
						Scenery scenery = new Scenery();
						scenery.x = sx;
						scenery.tr = Dgm.atlas.findRegion("Christmas scenery " + random);
						scenery.w = ds;
						scenery.h = ds / scenery.tr.getRegionWidth() * scenery.tr.getRegionHeight();
						floor.sceneries.add(scenery);
					}
				}
				// A NumberFormatException anywhere in the line skips this add, though the maxY
				// growth above has already happened.
				chapter.floors.add(floor);
			} catch (NumberFormatException e) {
			}
		}
		return chapter;
	}

	/**
	 * Applies fling or follow scrolling, then clamps scrollY to 0..maxY of the current chapter.
	 */
	private void scroll() {
		// The fling speed drops by 1 before it is applied: vy 20 stops after 20 updates, having
		// moved 19 + 18 + ... + 0 = 190 px.
		if (vy != 0) {
			if (vy > 0) {
				vy--;
				if (vy < 0)
					vy = 0;
			} else if (vy < 0) {
				vy++;
				if (vy > 0)
					vy = 0;
			}
			scrollY += vy;
		} else if (!panning && avatar != null && path != null && path.size > 0) {
			// Without fling or pan, the view follows a walking avatar by moveSpeed per update,
			// compared with Dgm.hh, only in the direction the avatar is climbing (status 0) or
			// descending (status 6).
			if (avatar.y + avatar.h + scrollY < Dgm.hh && avatar.status == 0)
				scrollY += moveSpeed;
			else if (avatar.y + avatar.h + scrollY > Dgm.hh && avatar.status == 6)
				scrollY -= moveSpeed;
		}
		float max = 0;
		if (scrollY < 0)
			scrollY = 0;
		Chapter chapter = chapters.get(chapterIndex);
		if (chapter != null)
			max = chapter.maxY;
		if (scrollY > max)
			scrollY = max;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Flings count only with the menu and every dialog closed and no level dialog pending;
		// velocityY / 50 gives pixels per update, e.g. 1000 gives 20.
		if (!Menu.toggled && Dgm.exitDialog.gone() && Dgm.quitDialog.gone() && Dgm.missionDialog.gone()
				&& Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone()
				&& Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone()
				&& Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone()
				&& Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()
				&& currentlevel == null) {
			// The speed is stored as a whole number, so any flick under 50 has no effect.
			vy = (int) (velocityY / 50f);
		}
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Same gate as fling; panning moves scrollY directly by deltaY.
		if (!Menu.toggled && Dgm.exitDialog.gone() && Dgm.quitDialog.gone() && Dgm.missionDialog.gone()
				&& Dgm.selectCharacterDialog.gone() && Dgm.characterDialog.gone() && Dgm.buyBoosterDialog.gone()
				&& Dgm.giftDialog.gone() && Dgm.ingameItemDialog.gone() && Dgm.stickerDialog.gone()
				&& Dgm.noMoreLevelDialog.gone() && Dgm.waitingRoomDialog.gone() && Dgm.messageDialog.gone()
				&& Dgm.messageNotificationDialog.gone() && Dgm.infoDialogBox.gone() && Dgm.tutorialDialog.gone()
				&& currentlevel == null) {

			// Stops any fling so the drag has full control.
			vy = 0;
			scrollY += (int) deltaY;
			panning = true;
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		// Clears the fling and the panning flag so follow scrolling resumes.
		vy = 0;
		panning = false;
		return false;
	}

	/**
	 * Picks what a tap means. Taps on the menu button or its column of buttons are left alone;
	 * other taps are ignored while a dialog, comic, fade, door animation, elevator ride or level
	 * prompt is active. Otherwise the avatar is first moved back into view if needed, then hit
	 * testing runs on Dgm.mx and Dgm.my rather than x and y, and the first door, stair, elevator
	 * or floor band hit gets doAction.
	 */
	@Override
	public boolean tap(float x, float y, int count, int button) {
		// A tap always stops a fling, even when it is ignored.
		vy = 0;
		if (!canTouch)
			return false;
		boolean menuT = x > Dgm.menu.px && x < Dgm.menu.px + Dgm.menu.aW && y > Dgm.menu.py
				&& y < Dgm.menu.py + Dgm.menu.aH;

		boolean mXY = x > Dgm.menu.mx && x < Dgm.menu.mx + Dgm.menu.mw && y > Dgm.menu.my
				&& y < Dgm.menu.my + Dgm.menu.mh;

		// Each of the menu buttons stacked above the menu, bSize apart with gap, also counts as a
		// menu tap.
		for (int i = 0; i < Menu.menuFullNames.length; i++) {

			float xx = Dgm.menu.mx + Dgm.menu.mw / 2f - Dgm.menu.bSize / 2f;
			float yy = Dgm.menu.my - (Dgm.menu.gap + Dgm.menu.bSize) * (i + 1);
			if (x > xx && x < xx + Dgm.menu.bSize && y > yy && y < yy + Dgm.menu.bSize) {
				mXY = true;
				break;
			}

		}

		if ((!menuT && !mXY)) {
			if (Menu.toggled || !Dgm.exitDialog.gone() || !Dgm.quitDialog.gone() || !Dgm.missionDialog.gone()
					|| !Dgm.selectCharacterDialog.gone() || !Dgm.characterDialog.gone()
					|| !Dgm.buyBoosterDialog.gone() || !Dgm.giftDialog.gone() || !Dgm.ingameItemDialog.gone()
					|| !Dgm.stickerDialog.gone() || !Dgm.noMoreLevelDialog.gone() || !Dgm.waitingRoomDialog.gone()
					|| !Dgm.messageDialog.gone() || !Dgm.messageNotificationDialog.gone()
					|| !Dgm.tutorialDialog.gone() || !Dgm.infoDialogBox.gone() || currentlevel != null) {

				return false;
			}
			if (!Dgm.chapter1Comic.isFinished() || !Dgm.chapter2Comic.isFinished()) {

				return false;
			}
			// Statuses 2 and 3 are fade-out and fade-in at a door or elevator; no new target then.
			if (avatar.status == 2 || avatar.status == 3) {
				return false;
			}
			if (currentDoor != null) {
				if (currentDoor.status == Door.OPEN || currentDoor.status == Door.CLOSE)
					return false;
			}

			if (avatar.onElevator) {
				return false;
			}
			if (bubble.texts.size > 0)
				bubble.clear();

			if (currentElevator != null) {
				if (currentElevator.moving()) {
					return false;
				}
			}
			// path is dropped here; an object's doAction plans a new one.
			Node node = null;
			path = null;
			// When the avatar is wholly above or below Dgm.h after scrolling, it jumps to a
			// visible unlocked floor node so the new path starts in view.
			if (avatar.y + scrollY < -avatar.h) {

				node = getHiddenNode(true);
			} else if (avatar.y + scrollY > Dgm.h) {
				node = getHiddenNode(false);
			}

			if (node != null) {
				avatar.x = node.x - avatar.w / 2;
				avatar.y = node.y - avatar.h;
				avatar.node = node;

			}

			Chapter chapt = chapters.get(chapterIndex);
			for (int f = 0; f < chapt.floors.size; f++) {
				Floor floor = chapt.floors.get(f);

				for (int j = 0; j < floor.doors.size; j++) {

					Door d = floor.doors.get(j);
					// Objects are hit in world coordinates plus scrollY; on a locked floor the tap
					// is used up without action.
					if (Dgm.mx > d.x && Dgm.mx < d.x + d.w && Dgm.my > d.y + scrollY && Dgm.my < d.y + d.h + scrollY) {
						if (floor.locked == Floor.NOT_LOCKED) {
							d.doAction();
						}
						return false;
					}

				}
				Stair stair = floor.stair;
				if (stair != null && Dgm.mx > stair.x && Dgm.mx < stair.x + stair.w && Dgm.my > stair.y + scrollY
						&& Dgm.my < stair.y + stair.h + scrollY) {
					if (floor.locked == Floor.NOT_LOCKED)
						stair.doAction();
					return false;
				} else {
					Elevator e = floor.elevator;
					if (e != null && Dgm.mx > e.x && Dgm.mx < e.x + e.w && Dgm.my > e.y + scrollY
							&& Dgm.my < e.y + e.h + scrollY) {
						if (floor.locked == Floor.NOT_LOCKED)
							e.doAction();
						return false;
					}
				}
			}

			// No object was hit, so a tap on an unlocked floor band walks the avatar to the tapped
			// x on that floor.
			for (int f = 0; f < chapt.floors.size; f++) {
				Floor floor = chapt.floors.get(f);
				if (Dgm.mx > floor.x && Dgm.mx < floor.x + floor.w && Dgm.my > floor.y + scrollY
						&& Dgm.my < floor.y + floor.h + scrollY && floor.locked == Floor.NOT_LOCKED) {

					// The floor's single tap node is reused: its old edges and search entry go
					// before it is moved.
					if (floor.node == null) {
						floor.node = new Node();
					} else {
						for (int i = floor.node.neighbour.size - 1; i >= 0; i--) {
							Node node2 = floor.node.neighbour.get(i);
							node2.remove(floor.node);
						}
						if (chapt.search.nodes.contains(floor.node, false))
							chapt.search.nodes.removeValue(floor.node, false);
					}
					// floor.y + floor.h is the walkway, so the node gets same-y neighbours.
					floor.node.setLocation(Dgm.mx, (int) (floor.y + floor.h));
					Node left = getNearestNode(floor.node, true, floor.chapter);
					if (left != null) {
						floor.node.add(left);
					}

					Node right = getNearestNode(floor.node, false, floor.chapter);
					if (right != null) {
						floor.node.add(right);
					}
					// Only a linked node joins the search and starts a walk; with no neighbour the
					// tap does nothing.
					if (right != null || left != null) {
						if (!chapt.search.nodes.contains(floor.node, false)) {
							chapt.search.nodes.add(floor.node);
						}
						floor.node.mo = floor;

						floor.doAction();

					}

					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Starts the level: at once when asked or when the avatar is already inside; otherwise the
	 * avatar fades out (status 2) and AvatarMap.inside later calls savePlayer with the stored
	 * level.
	 */
	public void enterGame(boolean immediately, Level selectedLevel) {
		if (immediately) {
			savePlayer(selectedLevel);
			return;
		}
		if (avatar.isInside()) {
			savePlayer(selectedLevel);
			return;
		}
		avatar.setStatus(2);
		this.selectedLevel = selectedLevel;
	}

	/**
	 * Costs one life, marks a new game, saves progress and switches to the game scene.
	 */
	public void savePlayer(Level level) {
		SoundManager.playSound("character begin game " + Dgm.player.avatar.id, 1);
		Dgm.player.level = level;
		Dgm.player.newGame = true;
		Dgm.player.addLife(-1);
		Dgm.data.safePlayerOnMissionStart();
		Dgm.setScene("GameScene");
		switch (level.gameType) {
		default:
			return;
		}
	}

	public void closeDoor() {
		if (currentDoor == null)
			return;
		SoundManager.playSound("door close", 1);
		currentDoor.status = Door.CLOSE;
	}

	/**
	 * Removes only the first entry of that type from presentTypes; nothing happens when none is
	 * left.
	 */
	public void removePresentType(int type) {
		PresentType found = null;
		for (int i = 0; i < presentTypes.size; i++) {
			PresentType pt = presentTypes.get(i);
			if (pt.type == type) {
				found = pt;
				break;
			}
		}
		if (found != null)
			presentTypes.removeValue(found, false);
	}

	/**
	 * Restores the map after returning to it. Order matters: the avatar is placed first,
	 * checkLocked then clears currentlevel and sets lock flags, and checkAvatarStatus uses
	 * currentDoor before resetElevators clears any ride.
	 */
	public void reset() {
		alpha0 = 0;
		showDoorTutorial = false;
		// A player on level 1 with no score yet who is not inside a door gets the start stair and
		// tutorial.
		if (Dgm.player.level.id == 1 && Dgm.player.level.highScore <= 0 && !avatar.isInside()) {
			setAvatarFirstPosition();
		} else {
			setAvatar(Dgm.player.level.id);
			// Centres the view on the avatar's door node, one door size above Dgm.hh.
			scrollY = Dgm.hh - Dgm.map3.avatar.node.y - ds;
		}
		checkLocked();
		checkAvatarStatus();
		if (Dgm.player.level.firstWin) {
			Dgm.player.level.firstWin = false;
		} else if (Dgm.map3.justFinishedLevel) {
			Dgm.map3.justFinishedLevel = false;
		}
		resetElevators();
	}

	/**
	 * Starts a ride from the elevator stored by checkElevator. The direction comes from comparing
	 * y with the paired elevator; the current cabin opens and is given a target dyy one cabin plus
	 * rim away, while the pair is pushed one cabin height the other way with target 0 so it slides
	 * in later.
	 */
	public void activateElevator() {
		if (nextElevator == null)
			return;
		currentElevator = nextElevator;
		Elevator pair = currentElevator.pair;
		currentElevator.up = currentElevator.y < pair.y;
		pair.up = currentElevator.up;
		currentElevator.status = Elevator.OPEN;
		pair.status = Elevator.IDLE;
		avatar.onElevator = true;
		if (currentElevator.up) {
			// At scaleW 1 and yy 0 the target is 0 - 214.5 - 22 - 10 = -246.5.
			currentElevator.dyy = currentElevator.yy - eeH - eBottomH - 10 * Dgm.scaleW;
			pair.yy += eeH;
			pair.dyy = 0;
		} else {
			currentElevator.dyy = currentElevator.yy + eeH + eBottomH + 10 * Dgm.scaleW;
			pair.yy -= eeH;
			pair.dyy = 0;
		}
		SoundManager.playSound("lift bell", 1);
		SoundManager.playSound("lift open", 1);
	}

	public void changeChapter() {
		currentElevator.changeChapter();
	}

	public boolean onElevator() {
		return avatar != null && avatar.onElevator;
	}

	/**
	 * While the current elevator is not on its chapter's first floor, frame 0 of the door is
	 * cropped by the share of the cabin hidden past yy, and its drawn height eeeH shrinks the same
	 * way.
	 */
	private void updateElevatorRegions() {
		if (currentElevator == null)
			return;
		if (isFirstFloor(currentElevator.floor)) {
			elevatorDoors[0].setRegion(doorU, doorV, doorU2, doorV2);
			eeeH = eeH;
			return;
		}
		// crop the door so that it stays hidden while the cabin moves away
		float hidden = -currentElevator.yy;
		// For example yy -107.25 with eeH 214.5 gives ratio 0.5: the top half of the texture is
		// cut off and eeeH is 107.25.
		float ratio = hidden / eeH;
		eeeH = eeH - hidden;
		elevatorDoors[0].setRegion(doorU, doorV + (doorV2 - doorV) * ratio, doorU2, doorV2);
	}

	/**
	 * Clears any ride: every elevator goes closed and empty at offset 0, and the avatar is off the
	 * elevator.
	 */
	private void resetElevators() {
		currentElevator = null;
		for (int i = 0; i < chapters.size; i++) {
			Chapter chapter = chapters.get(i);
			for (int f = 0; f < chapter.floors.size; f++) {
				Floor floor = chapter.floors.get(f);
				if (floor.elevator != null)
					floor.elevator.reset();
			}
		}
		avatar.onElevator = false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {

	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	/**
	 * Reward kinds; type values match the indexes used by presentTypess and Present.index.
	 */
	public class PresentType {
		public static final int RANDOM = -1;
		public static final int LIFE = 0;
		public static final int COIN = 1;
		public static final int BOOSTER_0 = 2;
		public static final int BOOSTER_1 = 3;
		public int type;

		public PresentType(int t) {
			this.type = t;
		}
	}

	/**
	 * A* search over one chapter's nodes; each chapter has its own instance, filled by init,
	 * construct and the tap and present code.
	 */
	public class NodeSearch {

		public Array<Node> nodes = new Array<Node>();

		/**
		 * Fills the outer path from goal back through pathParent links, leaving out the start. If
		 * the avatar is partway along an edge heading away from the first step, its last node is
		 * put back in front so it returns along that edge instead of cutting across: for example
		 * while walking right (status 4) toward a first node on its left or on another floor.
		 */
		private final Array<Node> constructPath(Node goal) {
			if (path == null)
				path = new Array<Node>();
			path.clear();

			Node node = goal;
			while (node.pathParent != null) {
				path.insert(0, node);
				node = node.pathParent;
			}
			if (avatar.node != null) {
				if (path.size > 0) {
					Node n = path.get(0);
					if (avatar.status == 6 && n.y <= avatar.node.y)
						path.insert(0, avatar.node);
					else if (avatar.status == 0 && n.y >= avatar.node.y)
						path.insert(0, avatar.node);
					else if (avatar.status == 5 && (n.x > avatar.node.x || n.y != avatar.node.y))
						path.insert(0, avatar.node);
					else if (avatar.status == 4 && (n.x < avatar.node.x || n.y != avatar.node.y))
						path.insert(0, avatar.node);

				}

			}

			return path;
		}

		/**
		 * Returns the shared path or null when end cannot be reached, in which case path is left
		 * as it was. When start is end the search stops at once and the path is empty, which is
		 * why doAction callers add the node themselves.
		 */
		public final Array findPath(Node start, Node end) {

			PriorityList open = new PriorityList();
			Array closed = new Array();

			// Costs live on the nodes, so each search overwrites those of the last; a node not yet
			// seen gets fresh values before use.
			start.costFromStart = 0;
			start.estimatedCostToGoal = start.getEstimatedCost(end);
			start.pathParent = null;

			open.add(start);
			while (open.size > 0) {
				// The head of the open list is taken as the next node.
				Node node = (Node) open.removeIndex(0);
				if (node == end) {

					return constructPath(end);
				}

				Array<Node> neighbors = node.getNeighbors();
				for (Node neighbor : neighbors) {
					boolean isOpen = open.contains(neighbor, false);
					boolean isClosed = closed.contains(neighbor, false);
					// Edge cost is the straight distance between the two nodes.
					float costFromStart = node.costFromStart + node.getCost(neighbor);

					// Check if the neighbor has not been inspected yet, or
					// can be reached faster from this node
					if ((!isOpen && !isClosed) || costFromStart < neighbor.costFromStart) {
						neighbor.pathParent = node;
						neighbor.costFromStart = costFromStart;
						neighbor.estimatedCostToGoal = neighbor.getEstimatedCost(end);

						if (isClosed) {
							closed.removeValue(neighbor, false);
						}
						if (!isOpen) {
							open.add(neighbor);
						}
					}
				}
				// Expanded nodes go to closed; a cheaper route found later moves a node back to
				// open.
				closed.add(node);
			}

			return null;
		}

		/**
		 * Sorting for the open list comes from Node.compareTo, which orders by total cost.
		 */
		private class PriorityList<Node> extends Array<Node> {
			public void add(Comparable<Node> comparable) {
				int size = this.size;
				for (int i = 0; i < size; i++)
					if (comparable.compareTo(get(i)) <= 0) {
						this.set(i, (Node) comparable);
						return;
					}
				add(comparable);
			}
		}

	}

	/**
	 * Graph vertex placed at an object's foot point; mo points back to the object so update can
	 * react on arrival.
	 */
	public class Node {
		public float costFromStart;

		public float estimatedCostToGoal;

		public MObject mo;

		public Node pathParent;

		/** Node x y position */
		public int x, y;

		/**
		 * Taken from the shared counter at creation and never changed.
		 */
		public int id = nodeIndex++;

		public Array<Node> neighbour;

		public Vector2 v;

		public Node() {
			neighbour = new Array<Node>();
			v = new Vector2();
		}

		public Node(int x, int y) {
			this();
			setLocation(x, y);
		}

		/**
		 * Gets the total cost
		 */
		public final float getCost() {
			return costFromStart + estimatedCostToGoal;
		}

		/**
		 * Sign of the cost difference: -1 when this node's total cost is lower, 1 when higher, 0
		 * when equal.
		 */
		public final int compareTo(Object other) {
			float o = ((Node) other).getCost();
			float me = getCost();
			float result = me - o;
			result = sign(result);
			return (int) result;
		}

		/**
		 * Gets the cost between this node and the specified adjacent node
		 * 
		 * @param node
		 *            The node to which the cost is described
		 * @return The cost to move to the specified adjacent node
		 */

		public final float getCost(Node node) {
			// Neighbour cost equals the estimate, i.e. Euclidean distance: nodes at (0, 0) and (3,
			// 4) cost 5.
			return getEstimatedCost(node);
		}

		/**
		 * Gets the estimated cost between this node and the specified node.
		 * 
		 * @param node
		 *            The node to which the cost is described
		 * @return The estimated cost to move to the specified node
		 */

		public final float getEstimatedCost(Node node) {
			// Reuses this node's own vector so no object is made per call.
			v.set(x, y);
			v.sub(node.x, node.y);
			return v.len();
		}

		/**
		 * Gets the adjacent nodes to this node
		 */

		public final Array<Node> getNeighbors() {
			return neighbour;
		}

		/**
		 * Links both ways and ignores self links and duplicates, so the graph stays undirected.
		 */
		public final Node add(Node neighbor) {
			if (neighbor == this)
				return this;
			if (!neighbour.contains(neighbor, false))
				neighbour.add(neighbor);
			if (!neighbor.getNeighbors().contains(this, false))
				neighbor.getNeighbors().add(this);
			return this;
		}

		/** Removes a neighbor Node */
		public final void remove(Node neighbor) {
			// Unlinks both ways; removing a node that is not a neighbour has no effect.
			if (neighbor == this)
				return;
			neighbour.removeValue(neighbor, false);
			neighbor.getNeighbors().removeValue(this, false);
		}

		public final void setLocation(int x, int y) {
			this.x = x;
			this.y = y;

		}

		public final int sign(float f) {
			int result;
			if (f > 0) {
				result = 1;
			} else if (f < 0) {
				result = -1;
			} else {
				result = 0;
			}
			return result;
		}
	}

	public class Scenery extends MObject {
		public TextureRegion tr;

		public Scenery() {
			super();
		}
	}

	/**
	 * The walking figure; x, y is the top-left of its box, so its feet are at (x + w / 2, y + h),
	 * the point matched against nodes.
	 */
	public class AvatarMap extends MObject {

		/**
		 * Frame index into the animation of the current status, counting down for status 6.
		 */
		public int animIndex;
		public boolean delay;
		public boolean firstPos;
		public int footIndex;
		public boolean left;
		public boolean onElevator;
		public Timer timer;
		public Timer idleTimer;
		/**
		 * Own opacity, used by the fades at doors.
		 */
		public float a;
		public long elapsed;
		public boolean inside;
		public int status;
		public boolean animateIdle;
		public long idleElapsed;

		public AvatarMap() {
			super();
			w = aWidth;
			h = aHeight;
			timer = new Timer();
			idleTimer = new Timer();
			a = 1;
			elapsed = 50;
			inside = false;
			status = 1;
			animateIdle = false;
			idleElapsed = MathUtils.random(3000, 5000);
			// Also puts the outer draw scale back to 1.
			aScale = 1;
		}

		public boolean isInside() {
			return inside;
		}

		/**
		 * Same-status calls return early, which lets moveTo call this every update without
		 * restarting the walk animation.
		 */
		public void setStatus(int s) {
			if (status == s)
				return;
			timer.reset();

			animateIdle = false;
			idleTimer.reset();
			idleElapsed = MathUtils.random(3000, 5000);

			animIndex = 0;
			status = s;
			timer.reset();
			footIndex = 0;
			left = false;
			switch (s) {
			default:
				return;
			}
		}

		public void update() {
			// Frame interval: 50 ms by default, 100 ms during door fades, and when idle 300 ms for
			// avatars with id 4 or more, 100 ms for others.
			long elapsed2 = this.elapsed;
			if (status == 1)
				elapsed2 = Dgm.player.avatar.id >= 4 ? 300 : 100;
			if (status == 2 || status == 3)
				elapsed2 = 100;
			if (timer.elapsed(elapsed2)) {

				// Idle plays its animation once after a random 3 to 5 s wait, then waits again.
				if (status == 1) {
					if (!animateIdle) {
						if (idleTimer.elapsed(idleElapsed))
							animateIdle = true;
					} else {
						if (Dgm.player != null && Dgm.player.avatar != null) {
							AvatarAnim anim = Dgm.getAnim(Dgm.player.avatar.id, status);
							if (anim != null) {
								animIndex++;
								if (animIndex > anim.regions.size - 1) {
									animIndex = 0;
									animateIdle = false;
									idleTimer.reset();
									idleElapsed = MathUtils.random(3000, 5000);
								}
							}
						}
					}
				} else {
					// status 6 plays the animation of status 0 backwards
					int s = status;
					// Status 6 plays the status 0 frames backwards.
					if (s == 6)
						s = 0;
					AvatarAnim anim = Dgm.getAnim(Dgm.player.avatar.id, s);

					if (status == 6) {
						animIndex--;
						if (animIndex < 0)
							animIndex = anim.regions.size - 1;
					} else {
						animIndex++;
						if (animIndex > anim.regions.size - 1)
							animIndex = 0;
					}
				}
				// Every fifth frame tick while walking or fading, the foot flips and a left or
				// right step sound plays.
				if (status == 2 || status == 3 || status == 5 || status == 4 || status == 6 || status == 0) {

					footIndex++;
					if (footIndex > 4) {

						footIndex = 0;
						left = !left;
						if (left)
							SoundManager.playSound("left leg", 1);
						else
							SoundManager.playSound("right leg", 1);
					}
				}

			}

			switch (status) {

			// An idle avatar carries out a queued request to walk to the next level.
			case 1:
				if (!justFinishedLevel && PMap3.this.goNextLevel) {
					goToNextLevel();
					PMap3.this.goNextLevel = false;
				}

				break;
			// Fade out at a door: at 0.02 per update it vanishes in 50 updates, then inside runs
			// once.
			case 2:
				a -= 0.02f;
				aScale -= 0.001f;
				if (aScale <= 0.9f)
					aScale = 0.9f;
				if (a <= 0) {
					a = 0;
					if (!inside) {
						inside();
						inside = true;
					}

				}

				break;
			// Fade in back onto the map, then outside runs and the avatar goes idle.
			case 3:
				if (inside)
					inside = false;
				a += 0.02f;
				aScale += 0.001f;
				if (aScale >= 1)
					aScale = 1;
				if (a >= 1) {
					a = 1;
					outside();
					setStatus(1);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Walks to the door whose box contains the avatar's centre; with none, opens the character
		 * selection dialog.
		 */
		@Override
		public void doAction() {
			if (Dgm.missionDialog.show || Dgm.buyBoosterDialog.show)
				return;

			Chapter chapt = chapters.get(chapterIndex);
			MObject mo = null;
			for (int f = 0; f < chapt.floors.size; f++) {
				Floor floor = chapt.floors.get(f);
				for (int j = 0; j < floor.doors.size; j++) {
					Door d = floor.doors.get(j);
					if (x + w / 2 > d.x && x + w / 2 < d.x + d.w && y + h / 2 + scrollY > d.y + scrollY
							&& y + h / 2 + scrollY < d.y + d.h + scrollY) {
						mo = d;
						break;
					}
				}

				if (mo != null) {
					break;
				}

			}
			if (mo != null) {

				chapt.search.findPath(avatar.node, ((Door) mo).node);
				// Already on that node: the node is added so update treats it as an arrival.
				if (avatar.node.equals(((Door) mo).node)) {
					path.add(((Door) mo).node);

				}
			} else {
				if (!Dgm.selectCharacterDialog.show)
					Dgm.selectCharacterDialog.show = true;
			}
		}

		/**
		 * Steps at most moveSpeed toward node along one axis and reports arrival. It moves
		 * vertically when its centre x matches the node, horizontally when its feet match the
		 * node's y, and not at all otherwise; graph edges always share one of the two, since
		 * getNearestNode links same-y nodes and stair node pairs share x. With moveSpeed 6 and 10
		 * px to go, it steps 6, then the clamp lands it exactly.
		 */
		public boolean moveTo(Node node) {

			if (node.x == x + w / 2) { // vertical
				if (node.y > y + h) {
					setStatus(6);
					// Feet below the node means y grows toward it; the clamp stops overshoot.
					y += moveSpeed;
					if (y + h > node.y) {
						y = node.y - h;
					}
				} else if (node.y < y + h) {
					setStatus(0);
					y -= moveSpeed;
					if (y + h < node.y) {
						y = node.y - h;
					}
				}
			} else if (node.y == y + h) { // horizontal

				// Status 4 for rightward steps and 5 for leftward ones; constructPath reads these.
				if (node.x > x + w / 2) {
					setStatus(4);
					x += moveSpeed;

					if (x + w / 2 > node.x) {
						x = node.x - w / 2;
					}
				} else if (node.x < x + w / 2) {
					setStatus(5);
					x -= moveSpeed;
					if (x + w / 2 < node.x) {
						x = node.x - w / 2;
					}
				}
			}

			return x + w / 2 == node.x && y + h == node.y;
		}

		/**
		 * Reached alpha 0: in an elevator the cabin closes with the avatar inside, otherwise the
		 * chosen level starts.
		 */
		public void inside() {
			if (onElevator) {
				SoundManager.playSound("lift close", 1);
				currentElevator.status = Elevator.CLOSED_FILLED;
				setStatus(1);
				return;
			}
			savePlayer(selectedLevel);
		}

		/**
		 * Reached full opacity: leaving an elevator closes it empty and ends the ride; leaving an
		 * open door closes it and, after a finished level, shows the level's exit message.
		 */
		public void outside() {
			if (onElevator) {
				SoundManager.playSound("lift close", 1);
				currentElevator.status = Elevator.CLOSED_EMPTY;
				onElevator = false;
				currentElevator = null;
				return;
			}

			if (currentDoor == null)
				return;
			if (currentDoor.status == Door.OPENED) {
				SoundManager.playSound("door close", 1);
				currentDoor.status = Door.CLOSE;

				if (justFinishedLevel) {
					String message = Dgm.player.level.outMessage;
					if (message != null) {
						bubble.set(message, avatar.x + avatar.w / 2, Dgm.map3.avatar.y);
						bubbleTimer.reset();
						SoundManager.playSound("button", 1);
					} else
						justFinishedLevel = false;
				}
			}
		}
	}

	/**
	 * Gift box on a floor; the avatar walks to its node, and update then plays the opening and
	 * hands out the reward.
	 */
	public class Present extends MObject {

		public boolean animate, animate2;
		public Floor floor;
		public float i;
		public int index;
		public int num;
		public int status;
		public boolean up;
		public float a;
		public float s;
		public TextureRegion tr;

		public Present() {
			super();
			// Fixed sizes in pixels, not scaled by Dgm.scaleW.
			w = 47.600002f;
			h = 52.8f;
			a = 1;
			s = 1;
			tr = presentRegion;
		}

		@Override
		public void doAction() {
			floor.chapter.search.findPath(avatar.node, node);
		}

		/**
		 * Status 1 opens the box, 2 bounces the reward and grants it, 3 waits 2 s, 4 removes the
		 * present; 0 does nothing.
		 */
		public void update() {
			switch (status) {
			case 1:

				// The box fades and grows by 0.2 per update, so after 5 updates it swaps to the
				// reward art.
				a -= 0.2f;
				s += 0.2f;
				if (a <= 0) {
					a = 1;
					s = 1;

					// index 0 is a heart, 1 a coin, and 2 or 3 a booster region from
					// Footer.boosterRegions.
					if (index == 0) {
						tr = Dgm.atlas.findRegion("Heart");
						w = hw;
						h = hh;
					} else if (index == 1) {
						tr = Dgm.atlas.findRegion("Coin");
						w = hw;
						h = hw;

					} else {
						tr = Footer.boosterRegions[index - 2];
						w = bow;
						h = boh;
					}
					up = false;
					for (int k = 0; k < 4; k++) {

						float range = 10 * Dgm.scaleW;
						float xx = MathUtils.random(range);
						float yy = MathUtils.random(range);
						smokeParticle.add(x + w / 2 - range + xx, y - range + yy + h, 1, 10, 0, 0.2f * Dgm.scaleW);
					}
					SoundManager.playSound("drop match", 1);
					status = 2;
				}

				break;
			case 2:

				// Rise speed i grows by 1 per update up to 4 scaled pixels, until the reward is
				// more than half a present size up; then it falls back at that speed.
				if (!up) {

					i += 1;

					if (i > 4)
						i = 4;
					jy -= i * Dgm.scaleW;
					if (jy < -pSize / 2)
						up = true;
				} else {
					jy += i * Dgm.scaleW;

					if (jy >= 0) {
						jy = 0;

						// Landing grants the reward and saves it to prefs.
						if (index == 0) {
							SoundManager.playSound("drop match", 1.2f);
							Dgm.player.addLife(num);
							Dgm.data.prefs.putInteger("life", Dgm.player.life);
						} else if (index == 1) {
							SoundManager.playSound("coin", 1);
							int oldCoin = Dgm.data.prefs.getInteger("coin", 0);
							Dgm.player.addCoin(num, "");
							Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
							Dgm.data.updateCoin(oldCoin, num, 0,
									"progression map reward level " + Dgm.player.level.id);

						} else {
							SoundManager.playSound("drop match", 1.2f);
							Dgm.player.activeSkillLeft[index - 2] += num;
							Dgm.data.prefs.putInteger("active skill left " + (index - 2),
									Dgm.player.activeSkillLeft[index - 2]);
							Dgm.footer.activeSkills[index - 2].setCount(Dgm.player.activeSkillLeft[index - 2]);
						}
						// Only presents placed from the map are remembered; the column is
						// recovered from x, since init set x = wsx + column * ds + ds / 2 - pSize
						// / 2, so (x + pSize / 2 - ds / 2 - wsx) / ds gives column back, e.g. 2.
						if (floor.presents.contains(this, false))
							Dgm.data.prefs.putBoolean(floor.chapter.index + " " + floor.level + " "
									+ MathUtils.round((x + pSize / 2 - ds / 2 - wsx) / ds), true);
						Dgm.data.prefs.flush();

						// Restarts the shared timer for the 2 s wait.
						presentTimer.reset();
						status = 3;
					}
				}

				break;
			case 3:

				if (presentTimer.elapsed(2000)) {
					status = 4;
				}

				break;
			// Removal: the node is queued in removedNodes and the map is unpaused.
			case 4:
				if (floor.presents.contains(this, false))
					floor.presents.removeValue(this, false);
				if (this.equals(floor.present))
					floor.present = null;
				removedNodes.add(node);
				status = 0;
				presentAppear = false;
				presentTimer.reset();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cabin that carries the avatar to its paired elevator. Its states run OPEN, avatar fades out,
	 * CLOSED_FILLED, MOVE, then stopChapter sets IDLE and fades; changeChapter moves the avatar to
	 * the pair, which runs MOVE2, OPEN2, avatar fades in, then CLOSED_EMPTY.
	 */
	public class Elevator extends MObject {

		public static final int CHANGE_CHAPTER = 4;
		public static final int CLOSED_EMPTY = 0;
		public static final int CLOSED_FILLED = 2;
		public static final int IDLE = 7;
		public static final int MOVE = 3;
		public static final int MOVE2 = 6;
		public static final int OPEN = 1;
		public static final int OPEN2 = 5;
		/**
		 * Door frame 0 (closed) to 3 (open), stepped every 200 ms.
		 */
		public int doorIndex;
		/**
		 * doorX and doorY place the cabin interior, yy is the cabin's current offset and dyy its
		 * target.
		 */
		public float doorX, doorY, dyy;
		public Floor floor;
		public int index;
		public String name;
		public Elevator pair;
		public float signX;
		public int status;
		public float top;
		public boolean up;
		public float yy;
		public Timer timer;

		public Elevator() {
			super();
			timer = new Timer();
			w = eW;
			h = eH;
		}

		/**
		 * Walks to the elevator node; already standing there, the node is added so arrival runs
		 * checkElevator.
		 */
		@Override
		public void doAction() {
			if (Dgm.selectCharacterDialog.show)
				return;
			floor.chapter.search.findPath(avatar.node, node);
			if (avatar.node.equals(node)) {
				path.add(node);
			}
		}

		public void update() {
			switch (status) {

			// Doors close with the avatar inside; when shut the cabin starts moving.
			case CLOSED_FILLED:
				if (timer.elapsed(200)) {
					doorIndex--;
					if (doorIndex <= 0) {
						doorIndex = 0;
						status = MOVE;

						SoundManager.playSound("lift in", 1);
						SoundManager.playMusic(SoundManager.nomorelives);
					}
				}
				break;
			case OPEN:
				if (timer.elapsed(200)) {
					doorIndex++;
					if (doorIndex >= 3) {
						doorIndex = 3;
						// Fully open: the avatar is set straight to status 2 to fade into the
						// cabin.
						avatar.status = 2;

					}
				}
				break;
			// Arrival side: fully open doors make the avatar fade out of the cabin, and the map
			// music returns.
			case OPEN2:
				if (timer.elapsed(200)) {
					doorIndex++;
					if (doorIndex >= 3) {
						doorIndex = 3;
						avatar.status = 3;
						SoundManager.playMusic(SoundManager.map);

					}
				}
				break;
			case CLOSED_EMPTY:
				if (doorIndex > 0 && timer.elapsed(200)) {
					doorIndex--;
					if (doorIndex <= 0)
						doorIndex = 0;
				}

				break;
			case CHANGE_CHAPTER:

				break;
			// The pair cabin slides to its target, then opens.
			case MOVE2:
				if (up) {
					yy -= eSpeed;
					if (yy <= dyy) {
						yy = dyy;
						SoundManager.playSound("lift bell", 1);
						SoundManager.playSound("lift open", 1);
						status = OPEN2;
					}
				} else {

					yy += eSpeed;
					if (yy >= dyy) {
						yy = dyy;
						SoundManager.playSound("lift bell", 1);
						SoundManager.playSound("lift open", 1);
						status = OPEN2;
					}
				}
				break;
			// The leaving cabin slides to its target, then the chapter fade starts.
			case MOVE:

				if (up) {
					yy -= eSpeed;
					if (yy <= dyy) {
						yy = dyy;

						stopChapter();

					}
				} else {

					yy += eSpeed;
					if (yy >= dyy) {
						yy = dyy;
						stopChapter();

					}
				}

				break;
			case IDLE:
				break;
			default:
				break;
			}
		}

		/**
		 * Starts darkening. fadeLocked stays true for upward rides unless the next chapter has a
		 * sticker whose first level exists and which prefs mark as opened; with it true, update
		 * shows the comic first.
		 */
		public void stopChapter() {

			alphaUp = true;
			drawFade = true;
			fadeLocked = up;
			status = IDLE;
			if (fadeLocked) {
				Sticker sticker = Dgm.getStickerAtChapter(chapterIndex + 1);
				if (sticker != null) {
					Level l = Dgm.getLevel(sticker.levelIds[0]);

					if (l != null) {
						String key = "sticker opened " + sticker.chapter;
						boolean done = Dgm.data.prefs.getBoolean(key, false);
						if (done)
							fadeLocked = false;
					}

				}
			}
		}

		/**
		 * Moves the avatar to the paired node, centres the view on it, and makes the pair the
		 * current, arriving cabin in its chapter.
		 */
		public void changeChapter() {
			status = CLOSED_EMPTY;
			avatar.x = pair.node.x - aWidth / 2;
			avatar.y = pair.node.y - aHeight;
			avatar.node = pair.node;
			scrollY = Dgm.hh - Dgm.map3.avatar.node.y - ds;
			pair.status = MOVE2;

			currentElevator = pair;
			chapterIndex = pair.floor.chapter.index;
			SoundManager.playSound("lift out", 1);
		}

		/**
		 * States where Chapter.render draws the avatar inside this cabin.
		 */
		public boolean showAvatar() {
			if (status == CLOSED_EMPTY)
				return true;
			if (status == CLOSED_FILLED)
				return true;
			if (status == OPEN2)
				return true;
			return false;
		}

		/**
		 * States where PMap3.render does not draw the avatar and taps are ignored.
		 */
		public boolean moving() {
			if (status == MOVE)
				return true;
			if (status == MOVE2)
				return true;
			if (status == IDLE)
				return true;
			if (status == CHANGE_CHAPTER)
				return true;
			return false;
		}

		/**
		 * States where the cabin's back wall is drawn.
		 */
		public boolean showBack() {
			if (status == CLOSED_FILLED)
				return true;
			if (status == CLOSED_EMPTY)
				return true;
			if (status == OPEN)
				return true;
			if (status == OPEN2)
				return true;

			return false;
		}

		public void reset() {
			doorIndex = 0;
			status = CLOSED_EMPTY;
			yy = 0;
		}

	}

	/**
	 * Ladder between two floors: node is at the foot on its own floor and node2 at the top, on the
	 * walkway of the floor above.
	 */
	public class Stair extends MObject {
		public Floor floor;
		public int index;
		public Node node2;

		public Stair() {
			super();
			w = sw;
			h = sh;
		}

		/**
		 * Walks to the ladder's foot.
		 */
		@Override
		public void doAction() {
			if (Dgm.selectCharacterDialog.show)
				return;
			floor.chapter.search.findPath(avatar.node, node);

		}

	}

	/**
	 * Door to a level; its status runs OPEN, frames up, OPENED and back through CLOSE to CLOSED.
	 */
	public class Door extends MObject {
		public static final int CLOSE = 3;
		public static final int CLOSED = 0;
		public static final int OPEN = 1;
		public static final int OPENED = 2;
		public static final int OPEN_PRESENT = 4;
		public int animIndex;
		public int index;
		public int level;
		public Present present;
		public int status;
		public String text;

		public Door() {
			super();
			w = h = ds;
		}

		/**
		 * Plans a path to the door; standing on it already, the node is added so arrival runs.
		 */
		@Override
		public void doAction() {

			if (Dgm.selectCharacterDialog.show)
				return;
			Chapter chapt = chapters.get(chapterIndex);
			chapt.search.findPath(avatar.node, node);
			if (avatar.node.equals(node)) {
				path.add(node);
			}
		}

		public void update() {
			switch (status) {

			case OPEN:

				// A present waiting at this door is handed over first: it starts opening, a bubble
				// shows, and the door waits in OPEN_PRESENT.
				if (present != null) {
					doorTimer.reset();
					present.status = 1;
					status = OPEN_PRESENT;

					bubble.set("Wow a present!", avatar.x + avatar.w / 2, Dgm.map3.avatar.y);
					bubbleTimer.reset();
					SoundManager.playSound("button", 1);

					present = null;
					break;
				}

				// One frame every 100 ms; at frame 3, past the last of the three door regions,
				// render draws no door leaf, and opened runs.
				if (doorTimer.elapsed(100)) {
					animIndex++;
					if (animIndex > 3) {
						animIndex = 3;

						opened();
						status = OPENED;
					}
				}
				break;
			case CLOSE:
				if (doorTimer.elapsed(100)) {
					animIndex--;
					if (animIndex <= 0) {

						animIndex = 0;
						status = CLOSED;
					}
				}
				break;
			// After 3 s the door goes back to opening.
			case OPEN_PRESENT:
				if (doorTimer.elapsed(3000))
					status = OPEN;
				break;

			default:
				break;
			}
		}

		/**
		 * With an entry message, the bubble shows only while the level has no score, and
		 * currentlevel makes update open the mission dialog later; without one the mission dialog
		 * opens at once, or the waiting room when the player has no lives.
		 */
		public void opened() {
			String message = null;
			Level l = Dgm.getLevel(level);
			if (l != null)
				message = l.inMessage;

			if (message != null) {
				if (l.highScore <= 0) {
					bubble.set(message, avatar.x + avatar.w / 2, Dgm.map3.avatar.y);
					bubbleTimer.reset();
					SoundManager.playSound("button", 1);

				}
				currentlevel = l;

			} else {
				if (Dgm.player.life > 0) {

					if (!Dgm.missionDialog.show)
						Dgm.missionDialog.show(level);
				} else {
					if (!Dgm.waitingRoomDialog.show) {

						Dgm.missionDialog.level = level;
						Dgm.waitingRoomDialog.show(Dgm.missionDialog);
					}
				}
			}
		}
	}

	/**
	 * One horizontal band of a chapter; its node is made on tap so the avatar can walk to a spot
	 * on the floor.
	 */
	public class Floor extends MObject {
		public static final int LOCKED = 1;
		public static final int NOT_LOCKED = 0;
		public Chapter chapter;
		public Elevator elevator;
		/**
		 * True only for the first locked floor found by checkLocked.
		 */
		public boolean halfLocked;
		/**
		 * Position within the chapter, counted from 0.
		 */
		public int level;
		public int locked;
		public Present present;
		public Stair stair;
		public int wall;
		public Array<Door> doors;
		public Array<Present> presents;
		public Array<Scenery> sceneries;

		public Floor() {
			super();
			doors = new Array<PMap3.Door>();
			presents = new Array<Present>();
			sceneries = new Array<Scenery>();
			w = Dgm.w;
			h = wH;
		}

		@Override
		public void doAction() {
			// On a locked floor only the chapter's first floor reacts: the avatar walks to the
			// stair foot on the previous chapter's last floor, adding that node when already
			// there.
			if (locked == LOCKED) {
				// the first floor of a chapter is reached from the stair of the previous chapter
				boolean firstFloor = level == chapter.floors.get(0).level;
				if (!firstFloor)
					return;
				Chapter chap = chapters.get(chapter.index - 1);
				Floor lastFloor = chap.floors.get(chap.floors.size - 1);
				Stair stair = lastFloor.stair;
				chapter.search.findPath(avatar.node, stair.node);
				if (avatar.node.equals(stair.node)) {
					path.add(stair.node);
				}
			} else {
				// Unlocked floors walk to the node tap placed.
				chapter.search.findPath(avatar.node, node);
			}
		}
	}

	/**
	 * Base for map objects: box position and size, a bounce offset jy, the graph node and an
	 * action that does nothing by default.
	 */
	public class MObject {

		public float h;
		public float jy;
		public Node node;
		public float w;
		public float x;
		public float y;

		public void doAction() {

		}

	}

	/**
	 * One chapter of floors with its own walk graph; sy shifts all floors vertically and maxY caps
	 * scrollY.
	 */
	public class Chapter {
		public boolean locked;
		public float maxY;
		public int sy;
		public int index;
		public Array<Floor> floors;
		public NodeSearch search;

		public Chapter(int index) {
			super();
			this.index = index;
			floors = new Array<Floor>();
			search = new NodeSearch();
		}

		/**
		 * Recomputes floor positions from their index each update and moves presents onto the
		 * walkway before updating them.
		 */
		public void updatePresent() {
			for (int i = floors.size - 1; i >= 0; i--) {
				float y = Dgm.h - wH * (i + 1) + sy;
				Floor floor = floors.get(i);
				floor.x = 0;
				floor.y = y;
				if (floor.present != null) {
					floor.present.y = wH + y - floor.present.h;
					floor.present.update();
				}

				for (int j = 0; j < floor.presents.size; j++) {
					Present p = floor.presents.get(j);
					p.y = wH + y - p.h;
					p.update();
				}

			}
		}

		/**
		 * Repositions floors, doors and stairs each update and advances door and elevator states.
		 */
		public void update() {

			for (int i = floors.size - 1; i >= 0; i--) {
				float y = Dgm.h - wH * (i + 1) + sy;
				Floor floor = floors.get(i);
				floor.x = 0;
				floor.y = y;

				for (int j = 0; j < floor.doors.size; j++) {
					Door door = floor.doors.get(j);
					door.y = wH + y - ds;
					door.update();
				}
				Stair stair = floor.stair;
				if (stair != null) {
					stair.y = y + sty;
				}
				if (floor.elevator != null) {
					floor.elevator.update();
				}

			}
		}

		/**
		 * Draws floors from last to first, culling those outside -wH..Dgm.h after scroll. Each
		 * draws wall, scenery, doors with number and stars, elevator parts and the ladder; then
		 * the band under floor 0 is drawn, with the start ladder in chapter 0.
		 */
		public void render() {
			for (int i = floors.size - 1; i >= 0; i--) {
				Floor floor = floors.get(i);
				if (floor.y + scrollY < -wH || floor.y + scrollY > Dgm.h)
					continue;
				int v = floor.wall;
				TextureRegion wall = wallRegions[v];
				Dgm.batch.draw(wall, 0, floor.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);

				for (int j = 0; j < floor.sceneries.size; j++) {
					Scenery s = floor.sceneries.get(j);
					Dgm.batch.setColor(1, 1, 1, 1);
					Dgm.batch.draw(s.tr, s.x, s.y + scrollY, s.w / 2, s.h / 2, s.w, s.h, 1, -1, 0);

				}

				for (int j = 0; j < floor.doors.size; j++) {
					Door d = floor.doors.get(j);
					Level l = Dgm.getLevel(d.level);
					TextureRegion doorB = doorBackgroundRegion;
					// The door background is drawn in black; the leaf is greyed to 0.6 when the
					// level is missing or not won.
					Dgm.batch.setColor(0, 0, 0, 1);
					Dgm.batch.draw(doorB, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);

					if (l != null && l.win)
						Dgm.batch.setColor(1, 1, 1, 1);
					else
						Dgm.batch.setColor(0.6f, 0.6f, 0.6f, 1);
					if (d.animIndex < doorAnimRegions.length) {
						TextureRegion doorA = doorAnimRegions[d.animIndex];

						if (doorA != null) {
							Dgm.batch.draw(doorA, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);
						}
					}

					Dgm.batch.setColor(1, 1, 1, 1);
					Dgm.batch.draw(doorFrameRegion, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);

					if (floor.locked == Floor.LOCKED) {
						float xx = lx + d.x;
						float yy = ly + d.y;
						Dgm.batch.draw(doorLockRegion, xx, yy + scrollY, lw / 2, lh / 2, lw, lh, 1, -1, 0);
					}

					// The number shows only on a closed door.
					if (d.status == Door.CLOSED) {

						GlyphLayout gl = Dgm.getGlyph(cfont, d.text);
						float x = d.x + ds / 2 - gl.width / 2;
						float y = d.y + 50 * Dgm.scaleW;
						cfont.setColor(Color.DARK_GRAY);
						cfont.draw(Dgm.batch, d.text, x, y + scrollY);
						cfont.setColor(Color.WHITE);
						Dgm.freeGlyph(gl);
					}
					float xx = d.x + ds / 2 - bw / 2;
					float yy = d.y - bh + bt;
					TextureRegion biskuitRegion0 = PMap3.this.biskuitRegion0;

					Dgm.batch.draw(biskuitRegion0, xx, yy + scrollY, bw / 2, bh / 2, bw, bh, 1, -1, 0);

					if (l != null) {
						if (l.win) {
							// Won levels show l.stars filled stars from the left and the rest
							// empty: with 2 stars positions 0 and 1 are filled and 2 is empty.
							for (int k = 0; k < l.stars; k++) {

								Dgm.batch.draw(starRegion, xx + sX[k], sY[k] + yy + scrollY, starW / 2, starH / 2,
										starW, starH, 1, -1, sR[k]);
							}
							int r = 3 - l.stars;
							int from = 3 - r;
							for (int k = from; k < 3; k++)
								Dgm.batch.draw(starEmptyRegion, xx + sX[k], sY[k] + yy + scrollY, starW / 2, starH / 2,
										starW, starH, 1, -1, sR[k]);
						} else {
							for (int k = 0; k < 3; k++)
								Dgm.batch.draw(starEmptyRegion, xx + sX[k], sY[k] + yy + scrollY, starW / 2, starH / 2,
										starW, starH, 1, -1, sR[k]);
						}
					}

				}

				Elevator e = floor.elevator;
				if (e != null) {

					TextureRegion r = elevatorGlassInner;
					Dgm.batch.draw(r, e.x, e.y + scrollY, e.w / 2, e.h / 2, e.w, e.h, 1, -1, 0);
					r = elevatorGlassOuter;
					Dgm.batch.draw(r, e.x, e.y + scrollY, e.w / 2, e.h / 2, e.w, e.h, 1, -1, 0);
					// Back wall, then the avatar when it is inside this cabin, then the doors on
					// top.
					if (e.showBack()) {
						r = elevatorWall;
						Dgm.batch.draw(r, e.doorX, e.doorY + scrollY + e.yy, eeW / 2, eeH / 2, eeW, eeH, 1, -1, 0);
					}

					if (e == currentElevator && e.showAvatar()) {
						renderAvatar();
					}

					// On the current chapter's first floor the doors move with the cabin;
					// elsewhere they stay fixed and updateElevatorRegions crops them.
					float yyy = e.doorY + scrollY;
					if (isFirstFloor(e.floor))
						yyy += e.yy;

					r = elevatorDoors[e.doorIndex];
					Dgm.batch.draw(r, e.doorX, yyy, eeW / 2, eeeH / 2, eeW, eeeH, 1, -1, 0);

					// The lock icon shows only with closed doors and the avatar elsewhere. The
					// current chapter's first floor always shows the ok icon; others are forbidden
					// when this floor or the next is locked, the next being the following
					// chapter's first floor for the last floor, or on the map's final floor.
					if (e.doorIndex == 0) {
						float xx = e.x + e.w / 2;
						float yy = e.doorY + eeH / 2;
						if (avatar.node != e.node) {
							if (isFirstFloor(floor)) {
								Dgm.batch.draw(elevatorLockOk, xx - eLockOkW / 2, yy - eLockOkH / 4 + scrollY,
										eLockOkW / 2, eLockOkH / 2, eLockOkW, eLockOkH, 1, 1, 0);
							} else {
								boolean locked = false;
								if (floor.locked == Floor.LOCKED)
									locked = true;

								if (i == floors.size - 1) {
									Floor nextFloor = PMap3.this.getFirstFloorAtChapter(index + 1);
									if (nextFloor != null && nextFloor.locked == Floor.LOCKED) {
										locked = true;
									}
								} else {
									Floor nextFloor = floors.get(i + 1);
									if (nextFloor != null && nextFloor.locked == Floor.LOCKED) {
										locked = true;
									}
								}

								if (!locked && !PMap3.this.isLastFloor(floor))

									Dgm.batch.draw(elevatorLockOk, xx - eLockOkW / 2, yy - eLockOkH / 4 + scrollY,
											eLockOkW / 2, eLockOkH / 2, eLockOkW, eLockOkH, 1, -1, 0);

								else
									Dgm.batch.draw(elevatorLockForbid, xx - eForbidS / 2, yy - eForbidS / 4 + scrollY,
											eForbidS / 2, eForbidS / 2, eForbidS, eForbidS, 1, -1, 0);
							}
						}
					}

				}
				if (Dgm.christmasTheme) {
					TextureRegion t = Dgm.atlas.findRegion("Map Christmas leaf");
					Dgm.batch.draw(t, 0, floor.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
				}
				// A stair gets a lock when this floor or the one above is locked, or on the final
				// floor of the map.
				Stair stair = floor.stair;
				if (stair != null) {
					TextureRegion ladder = PMap3.this.ladderRegions[stair.index];

					Dgm.batch.draw(ladder, stair.x, stair.y + scrollY, sw / 2, sh / 2, sw, sh, 1, -1, 0);
					boolean locked = false;
					if (floor.locked == Floor.LOCKED)
						locked = true;
					if (i == floors.size - 1) {
						Floor nextFloor = PMap3.this.getFirstFloorAtChapter(index + 1);
						if (nextFloor != null && nextFloor.locked == Floor.LOCKED) {
							locked = true;
						}
					} else {
						Floor nextFloor = floors.get(i + 1);
						if (nextFloor != null && nextFloor.locked == Floor.LOCKED) {
							locked = true;
						}
					}

					if (locked || isLastFloor(floor)) {
						float xx = stlx + stair.x;
						float yy = stly + stair.y;
						Dgm.batch.draw(stairLockRegion, xx, yy + scrollY, stlw / 2, stlh / 2, stlw, stlh, 1, -1, 0);
					}

				}
			}

			// The band directly below floor 0, drawn with floor 0's wall and culled the same way.
			float y = Dgm.h - wH * 0 + sy;
			y += scrollY;

			if (y < -wH || y > Dgm.h)
				return;

			Floor floor = floors.get(0);
			int v = floor.wall;
			TextureRegion wall = wallRegions[v];
			Dgm.batch.draw(wall, 0, y, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);

			if (index == 0) {
				int st = floor.stair.index;
				float x = wsx + ds * 0 + ds / 2 - sw / 2 + 4 * Dgm.scaleW;
				TextureRegion ladder = PMap3.this.ladderRegions[st];
				Dgm.batch.draw(ladder, x, y, sw / 2, sh / 2, sw, sh, 1, -1, 0);

			}
		}

		/**
		 * Top layer: elevator signs for every floor without culling, then presents of visible
		 * floors with map presents 0.2 larger, then light overlays for walls 3 and 4, and shading
		 * over locked floors.
		 */
		public void renderTop() {
			for (int i = floors.size - 1; i >= 0; i--) {
				Floor floor = floors.get(i);
				Elevator e = floor.elevator;
				if (e != null) {
					Dgm.batch.draw(elevatorSign, e.signX, e.top + scrollY, eSignW / 2, eSignH / 2, eSignW, eSignH, 1,
							-1, 0);
					if (e.name != null) {
						signFont.setColor(1, 1, 1, 1);
						GlyphLayout gl = Dgm.getGlyph(signFont, e.name);
						float w = gl.width;
						float h = gl.height;
						Dgm.freeGlyph(gl);
						float x = e.signX + e.w / 2 - w / 2;
						// The name sits 34 scaled pixels below the sign top, less half the text
						// height.
						float y = 34 * Dgm.scaleW + e.top + scrollY - h / 2;
						signFont.draw(Dgm.batch, e.name, x, y);
					}
				}

				if (floor.y + scrollY < -wH || floor.y + scrollY > Dgm.h)
					continue;
				Present p = floor.present;
				if (p != null) {
					Dgm.batch.setColor(1, 1, 1, p.a);
					Dgm.batch.draw(p.tr, p.x, p.y + p.jy + scrollY, p.w / 2, p.h / 2, p.w, p.h, p.s, -p.s, 0);
					Dgm.batch.setColor(1, 1, 1, 1);
				}
				for (int j = 0; j < floor.presents.size; j++) {
					Present m = floor.presents.get(j);
					Dgm.batch.setColor(1, 1, 1, m.a);
					Dgm.batch.draw(m.tr, m.x, m.y + m.jy + scrollY, m.w / 2, m.h / 2, m.w, m.h, m.s + 0.2f,
							-(m.s + 0.2f), 0);
					Dgm.batch.setColor(1, 1, 1, 1);
				}
			}

			// Lights dim on locked floors; the first locked floor gets the lighter edge shade and
			// later ones the full shade, both at 0.6 alpha.
			for (int i = floors.size - 1; i >= 0; i--) {
				Floor floor = floors.get(i);
				if (floor.y + scrollY < -wH || floor.y + scrollY > Dgm.h)
					continue;
				int d = floor.wall;

				if (d == 3) {
					if (floor.locked == Floor.LOCKED) {
						if (floor.halfLocked)
							Dgm.batch.setColor(1, 1, 1, 0.5f);
						else
							Dgm.batch.setColor(0.5f, 0.5f, 0.5f, 0.3f);
					} else
						Dgm.batch.setColor(1, 1, 1, 1);

					TextureRegion light = PMap3.this.lightRegion;
					Dgm.batch.draw(light, 0, scrollY + floor.y, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
				}
				if (d == 4) {
					if (floor.locked == Floor.LOCKED) {

						if (floor.halfLocked)
							Dgm.batch.setColor(1, 1, 1, 0.5f);
						else
							Dgm.batch.setColor(0.5f, 0.5f, 0.5f, 0.3f);
					} else
						Dgm.batch.setColor(1, 1, 1, 1);
					TextureRegion lightR = PMap3.this.lightRegion2;
					Dgm.batch.draw(lightR, 0, scrollY + floor.y, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
				}

				if (floor.locked == Floor.LOCKED) {
					if (floor.halfLocked) {
						Dgm.batch.setColor(1, 1, 1, 0.6f);
						TextureRegion line = PMap3.this.halfBlackRegion;
						Dgm.batch.draw(line, 0, floor.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
						Dgm.batch.setColor(1, 1, 1, 1);
					} else {
						Dgm.batch.setColor(1, 1, 1, 0.6f);

						TextureRegion shadow = fullBlackRegion;
						Dgm.batch.draw(shadow, 0, floor.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
						Dgm.batch.setColor(1, 1, 1, 1);
					}
				}

			}
		}
	}

}
