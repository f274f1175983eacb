/*
 * Builds and runs a scrolling level map. init parses one text file per chapter into floors that
 * hold doors, stairs, elevators, presents and scenery, and each walkable object owns a Node in its
 * chapter's NodeSearch graph. construct must run after every chapter is loaded: it lays floors out
 * in y, links each object node to its nearest left and right neighbour on the same line, wires the
 * start stair, and pairs the elevators that join consecutive chapters. Each frame, update advances
 * fades, bubbles, presents, doors, scrolling and the avatar's walk along the shared path list, and
 * render then renderBubble draw the current chapter in layers. Taps, flings and pans arrive
 * through the GestureListener methods and become path searches or scroll speed, while reset and
 * checkLocked rebuild lock state and the avatar's place after a scene change.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The map types below are inner classes, not static ones, so every Door, Floor, Node and the rest
 * reads this instance's geometry, avatar, path, timers and chapterIndex directly; only nodeIndex
 * is static and counts across every instance.
 */
public class PMap2 implements GestureDetector.GestureListener {
    /**
     * Indexed by Chapter.index: construct labels each elevator sign "To " plus the name of the
     * chapter that elevator leads to, so chapter indexes must stay within these six entries.
     */
    final public static String CHAPTER_NAMES[] = new String[]{"Pantry", "Gym", "Classroom", "Factory", "Shop", "Restaurant"};
    /**
     * Stair.index picks a ladder image in this order; init turns a stair token with index 3 into
     * an Elevator, so parsed stairs use indexes below 3, and the start stair gets -1 and is drawn
     * through floor 0's stair index instead.
     */
    final public static String LADDER_NAMES[] = new String[]{"Ladder Green", "Ladder Green Purple", "Ladder Yellow"};
    /**
     * scrollY is added to every map y when drawing and hit-testing; pan changes it freely and
     * scroll() clamps it each update to 0..current chapter maxY. avatarAlpha copies avatar.a for
     * renderAvatar and is forced to 1 while the avatar rides a cabin.
     */
    public float scrollY, x, avatarAlpha;
    /**
     * wH is one floor's height and also the spacing between floors; moveSpeed is how far the
     * avatar and the auto-scroll move per update; vy is fling speed that scroll() moves one step
     * toward 0 each update. maxY grows by wH per parsed floor from -Dgm.h, while scroll limits use
     * Chapter.maxY.
     */
    public int maxY, moveSpeed, wH, vy;
    public boolean panning, bubbling, showDoorTutorial, generatePresent;
    /**
     * -1 equals PresentType.RANDOM: genPresent forces a type only for COIN, so any other value
     * draws from the filtered pool; goToLevel puts it back to -1 after use.
     */
    public int nextPresentType = -1;
    /**
     * While true, the idle avatar does not auto-walk to the next level; outside() or the bubble
     * timeout in update clears it.
     */
    public boolean justFinishedLevel;

    public BitmapFont signFont;
    public TextureRegion aplhaRegion, elevatorLockOk, elevatorLockForbid, elevatorSign;
    public TextureRegion elevatorDoors[];
    /**
     * Texture coordinates of door frame 0 captured before any cropping; updateElevatorRegions
     * crops elevatorDoors[0] from these and restores them on a chapter's first floor, so they must
     * stay untouched.
     */
    public float doorU, doorV, doorU2, doorV2;
    public TextureRegion elevatorWall, elevatorGlassInner, elevatorGlassOuter;

    /**
     * presentTimer is shared: Present status 3 waits 2000 on it, update's delay waits 2000 on it,
     * and Present status 4 resets it.
     */
    public Timer presentTimer;
    /**
     * presentTypes is the pool genPresent draws from; it is refilled on every call from the four
     * fixed presentTypess entries, whose array index equals their type.
     */
    public Array<PresentType> presentTypes;
    public PresentType presentTypess[];
    public SmokeParticle smokeParticle;
    public Node tempNode;
    /**
     * waitTimer gates canTouch for 500 after checkAvatarStatus; bubbleTimer measures how long the
     * current bubble has shown; doorTimer is one timer shared by every Door animation.
     */
    public Timer waitTimer, bubbleTimer, doorTimer;
    /**
     * presentAppear and delay pause update while a collected present plays out; canTouch makes tap
     * ignore input until waitTimer passes.
     */
    public boolean presentAppear, canTouch;
    public boolean delay;
    public Bubble bubble;
    public boolean renderBubble;
    public GestureDetector gestureDetector;
    /**
     * selectedLevel waits for the avatar's fade into its door before savePlayer; currentlevel
     * holds a level whose intro bubble is showing, and update opens its mission dialog after a
     * quarter of the bubble time while tap, fling and pan stay blocked.
     */
    public Level selectedLevel, currentlevel;
    public boolean goNextLevel;
    public TextureRegion wallRegions[], doorBackgroundRegion, doorFrameRegion, doorAnimRegions[];
    public TextureRegion ladderRegions[];
    public TextureRegion starRegion, starEmptyRegion, biskuitRegion0, fullBlackRegion,
            halfBlackRegion, presentRegion, doorLockRegion, stairLockRegion, lightRegion,
            lightRegion2;
    /**
     * ds serves as the door square size and as the column pitch: init places column n at wsx + n *
     * ds, and wsx = Dgm.hw - 2 * ds puts column 2's left edge on Dgm.hw. sw and sh size ladders,
     * and sty offsets a stair inside its floor.
     */
    public float ds, sw, sh, wsx, sty;
    /**
     * Biskuit bar width, height and overlap under each door, plus the size of its three stars; sX,
     * sY and sR hold each star's offset and rotation, indexed by star 0 to 2.
     */
    public float bw, bh, bt, starW, starH, sX[],
            sY[], sR[];
    public BitmapFont cfont;
    /**
     * Avatar sprite size, 1.4 times its scaled base size and truncated to whole pixels; aScale
     * shrinks toward 0.9 during a fade into a door or cabin.
     */
    public float aWidth, aHeight, aScale;
    public AvatarMap avatar;
    /**
     * pSize is a present's column footprint; hw by hh sizes a heart, hw by hw a coin, and bow by
     * boh a booster icon once a present opens.
     */
    public float pSize, hw, hh, bow, boh;
    /**
     * Door lock overlay size and its offset from the door's corner; the stl fields below do the
     * same for the stair lock.
     */
    public float lw, lh, lx, ly;
    public float stlw, stlh, stlx, stly;
    public Hand hand;
    /**
     * Elevator sizes: eW by eH is the glass case, eeW by eeH the cabin and door, eeeH the door
     * height currently drawn (cropped during travel), and eSpeed the cabin's move per update.
     */
    public float eW, eH, eeW, eeH,
            eeeH, eSignW, eSignH, eLockOkW,
            eLockOkH, eForbidS, eBottomH, eTop,
            eSpeed;
    /**
     * Offset yy of the current cabin while the avatar rides it, added to the avatar's drawn y so
     * it moves with the cabin.
     */
    public float avatarYY;
    public Array<Chapter> chapters;
    public Array<Chapter> seasonChapters;
    /**
     * path is shared by all searches: NodeSearch.constructPath clears and refills it, tap sets it
     * to null, and update walks the avatar to path[0] and then drops that entry.
     */
    public Array<Node> path;
    /**
     * Static id counter for Node; update compares these ids when purging removedNodes.
     */
    public static int nodeIndex;
    /**
     * Nodes of collected presents; update unlinks them from their neighbours and from the current
     * chapter's search each time the avatar reaches a node.
     */
    public Array<Node> removedNodes;
    /**
     * Position in chapters of the chapter being shown; changeChapter sets it from Chapter.index,
     * so each chapter must sit at the list position equal to its index.
     */
    public int chapterIndex;
    /**
     * currentElevator is the cabin carrying, or about to carry, the avatar; nextElevator is the
     * one checkElevator approved for activateElevator.
     */
    public Elevator currentElevator, nextElevator;
    /**
     * alphaUp means the black overlay is fading in; drawFade keeps it drawn; fadeLocked, set by
     * stopChapter, makes update show a chapter comic before changeChapter.
     */
    public boolean alphaUp, drawFade, fadeLocked;
    /**
     * Overlay alpha, stepped by 0.01 per update, so a full fade in or out takes about 100 updates.
     */
    public float alpha0;
    public TextureRegion avatarCurrRegion;
    public Door currentDoor;
    public Stair startStair;
    public Sticker sticker;

    public boolean onElevator() {
        if (avatar != null) {
            if (avatar.onElevator) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Needs Dgm.atlas, Dgm.fontSizes and Dgm.scaleW ready: it looks up every texture region by
     * name and derives all sizes from base pixels times Dgm.scaleW, so with scaleW 1 a floor is
     * 246 high and a door 159 square.
     */
    public PMap2() {
        this.signFont = Dgm.genFont(Dgm.fontSizes.get("20"));
        this.aplhaRegion = Dgm.atlas.findRegion("Plain");
        this.elevatorLockOk = Dgm.atlas.findRegion("Elevator Lock Ok");
        this.elevatorLockForbid = Dgm.atlas.findRegion("Elevator Lock Forbid");
        this.elevatorSign = Dgm.atlas.findRegion("Elevator Sign");
        this.elevatorDoors = new TextureRegion[4];
        for (int i = 0; i < this.elevatorDoors.length; i++) {
            this.elevatorDoors[i] = Dgm.atlas.findRegion("Elevator " + i);
        }
        // Snapshot of frame 0's texture coordinates taken before any setRegion call, used later to
        // crop and restore that frame.
        doorU = elevatorDoors[0].getU();
        doorV = elevatorDoors[0].getV();
        doorU2 = elevatorDoors[0].getU2();
        doorV2 = elevatorDoors[0].getV2();
        this.elevatorWall = Dgm.atlas.findRegion("Elevator Wall");
        this.elevatorGlassInner = Dgm.atlas.findRegion("Elevator Glass Inner");
        this.elevatorGlassOuter = Dgm.atlas.findRegion("Elevator Glass Outer");

        this.presentTimer = new Timer();
        this.presentTypes = new Array<PresentType>();
        this.presentTypess = new PresentType[4];
        // One PresentType per type 0 to 3, stored at the index equal to its type, which genPresent
        // relies on when it reads presentTypess[PresentType.COIN].
        for (int i = 0; i < this.presentTypess.length; i++) {
            presentTypess[i] = new PresentType(i);
        }
        // Smoke puffs for presents that appear or open, advanced in update and drawn with scrollY
        // in render.
        this.smokeParticle = new SmokeParticle(4);
        this.smokeParticle.reset();
        this.tempNode = new Node();
        this.waitTimer = new Timer();
        this.doorTimer = new Timer();
        this.bubbleTimer = new Timer();
        this.bubble = new Bubble();

        this.gestureDetector = new GestureDetector(this);

        // Wall images 0 to 4, chosen per floor by Floor.wall; walls 3 and 4 also get a light
        // overlay in renderTop.
        this.wallRegions = new TextureRegion[5];
        for (int i = 0; i < this.wallRegions.length; i++) {
            this.wallRegions[i] = Dgm.atlas.findRegion("Map bg " + (i));
        }

        this.doorBackgroundRegion = Dgm.atlas.findRegion("Door Background");
        this.doorFrameRegion = Dgm.atlas.findRegion("Door Frame");
        this.doorAnimRegions = new TextureRegion[3];
        for (int i = 0; i < this.doorAnimRegions.length; i++) {
            this.doorAnimRegions[i] = Dgm.atlas.findRegion("Door " + i);
        }
        this.ladderRegions = new TextureRegion[LADDER_NAMES.length];
        for (int i = 0; i < LADDER_NAMES.length; i++) {
            this.ladderRegions[i] = Dgm.atlas.findRegion(LADDER_NAMES[i]);
        }
        this.starRegion = Dgm.atlas.findRegion("Map Star");
        this.starEmptyRegion = Dgm.atlas.findRegion("Map Star-Empty");
        this.biskuitRegion0 = Dgm.atlas.findRegion("Biskuit bar 0");
        this.fullBlackRegion = Dgm.atlas.findRegion("Unavailable Area Shade Ext");
        this.halfBlackRegion = Dgm.atlas.findRegion("Unavailable Area Shade Edge");
        this.presentRegion = Dgm.atlas.findRegion("Present");
        this.doorLockRegion = Dgm.atlas.findRegion("Door Lock");
        this.stairLockRegion = Dgm.atlas.findRegion("Stair Lock");
        this.lightRegion = Dgm.atlas.findRegion("Map Light");
        this.lightRegion2 = Dgm.atlas.findRegion("Map Light 2");

        this.chapters = new Array<Chapter>();
        this.removedNodes = new Array<Node>();

        // Floor height and walk step truncated to whole pixels; maxY starts at -Dgm.h so that,
        // after init adds wH per floor, it equals total floor height minus one screen.
        this.wH = (int) (Dgm.scaleW * 246);
        this.moveSpeed = (int) (Dgm.scaleW * 6);
        this.maxY -= Dgm.h;

        this.ds = Dgm.scaleW * 159;
        this.sw = Dgm.scaleW * 141;
        this.sh = Dgm.scaleW * 247;
        // Example with scaleW 1 and Dgm.hw 360: wsx is 360 - 318 = 42, so columns start at 42,
        // 201, 360, 519 and 678.
        this.wsx = Dgm.hw - this.ds * 2;
        this.sty = Dgm.scaleW * 6;

        this.bw = Dgm.scaleW * 132;
        this.bh = Dgm.scaleW * 62;
        this.bt = Dgm.scaleW * 12;
        this.starW = Dgm.scaleW * 38;
        this.starH = Dgm.scaleW * 39;
        this.sX = new float[3];
        this.sY = new float[3];
        this.sR = new float[3];
        this.sX[0] = Dgm.scaleW * 13;
        this.sY[0] = Dgm.scaleW * 10;

        this.sX[1] = Dgm.scaleW * 49;
        this.sY[1] = Dgm.scaleW * 6;

        this.sX[2] = Dgm.scaleW * 85;
        this.sY[2] = Dgm.scaleW * 10;

        // The outer stars tilt by -15 and 15 degrees around their centres; the middle one stays
        // straight.
        this.sR[0] = -15;
        this.sR[1] = 0;
        this.sR[2] = 15;

        this.cfont = Dgm.genFont(Dgm.fontSizes.get("26"));
        // (int) truncation: with scaleW 1 the avatar is 168 by 130, since 93 * 1.4 = 130.2.
        this.aWidth = (int) (Dgm.scaleW * 120 * 1.4f);
        this.aHeight = (int) (Dgm.scaleW * 93 * 1.4f);
        this.avatar = new AvatarMap();
        this.pSize = Dgm.scaleW * 80;
        this.hw = Dgm.scaleW * 72;
        // Keeps the heart image's 84:68 aspect, so hw 72 gives hh about 58.3; boh likewise keeps a
        // 97:95 aspect for booster icons.
        this.hh = hw / 84 * 68;
        this.bow = hw;
        this.boh = bow / 97 * 95;
        this.lw = Dgm.scaleW * 114;
        this.lh = Dgm.scaleW * 74;
        this.lx = Dgm.scaleW * 25;
        this.ly = Dgm.scaleW * 40;
        this.stlw = Dgm.scaleW * 132;
        this.stlh = Dgm.scaleW * 81;
        this.stlx = Dgm.scaleW * 10;
        this.stly = Dgm.scaleW * 105;
        this.hand = new Hand();
        this.hand.showAvatar = false;

        // Elevator parts are 1.5 times their base size and the sign plate 2.25 times.
        this.eW = Dgm.scaleW * 118 * 1.5f;
        this.eH = Dgm.scaleW * 148 * 1.5f;
        this.eeW = Dgm.scaleW * 83 * 1.5f;
        this.eeH = Dgm.scaleW * 143 * 1.5f;
        this.eeeH = this.eeH;
        this.eSignW = Dgm.scaleW * 78 * 1.5f * 1.5f;
        this.eSignH = Dgm.scaleW * 28 * 1.5f * 1.5f;
        this.eLockOkW = Dgm.scaleW * 25 * 1.5f;
        this.eLockOkH = Dgm.scaleW * 32 * 1.5f;
        this.eForbidS = Dgm.scaleW * 46 * 1.5f;
        this.eBottomH = Dgm.scaleW * 22;
        this.eTop = Dgm.scaleW * 15 * 1.5f;
        // The cabin covers its own height eeH in 80 updates; with scaleW 1 that is 214.5 / 80,
        // about 2.68 pixels per update.
        this.eSpeed = this.eeH / 80f;
    }

    /**
     * Searches chapters from last to first and the first door holding the level decides: true only
     * if its floor is NOT_LOCKED; false when no door has that level.
     */
    public boolean isDoorAvailable(int levelID) {
        int size = chapters.size;
        for (int i = size - 1; i >= 0; i--) {
            Chapter c = chapters.get(i);
            for (int j = 0; j < c.floors.size; j++) {
                Floor f = c.floors.get(j);
                for (int k = 0; k < f.doors.size; k++) {
                    Door d = f.doors.get(k);
                    if (d.level == levelID) {
                        if (f.locked != Floor.NOT_LOCKED) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Picks the node on exactly the same y that lies strictly left (or right) of ref at the
     * smallest distance; with y equal the distance is just the x gap. Only nodes in c.search.nodes
     * are candidates, equal x never counts, and null means nothing on that side. Example: ref at x
     * 300 with nodes at 100 and 250 on its line gives 250 for left.
     */
    public Node getNearestNode(Node ref, boolean left, Chapter c) {
        Node result = null;
        float cost = Float.MAX_VALUE;
        NodeSearch search = c.search;
        for (int i = 0; i < search.nodes.size; i++) {
            Node node = search.nodes.get(i);
            if (!node.equals(ref)) {
                if (ref.y == node.y) {
                    if (left) {
                        if (node.x < ref.x) {
                            float aCost = node.getCost(ref);
                            if (aCost < cost) {
                                result = node;
                                cost = aCost;
                            }
                        }
                    } else {
                        if (node.x > ref.x) {
                            float aCost = node.getCost(ref);
                            if (aCost < cost) {
                                result = node;
                                cost = aCost;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gives a landing node when the avatar has scrolled out of view. With top set it scans from
     * the last floor toward floor 0 and takes the first unlocked floor whose y + scrollY is at
     * least -wH; the other branch scans from floor 0 using y + scrollY - wH <= Dgm.h. A floor with
     * a stair returns a stair node, else its tap node; a floor with neither lets the scan
     * continue.
     */
    public Node getHiddenNode(boolean top) {
        if (top) {
            Chapter c = chapters.get(chapterIndex);
            for (int i = c.floors.size - 1; i >= 0; i--) {
                Floor f = c.floors.get(i);
                if (f.y + scrollY >= -wH && f.locked == Floor.NOT_LOCKED) {
                    if (f.stair != null) {
                        return f.stair.node2;
                    } else if (f.node != null) {
                        return f.node;
                    }
                }
            }
        } else {
            Chapter c = chapters.get(chapterIndex);
            for (int i = 0; i < c.floors.size - 1; i++) {
                Floor f = c.floors.get(i);
                if (f.y + scrollY - wH <= Dgm.h && f.locked == Floor.NOT_LOCKED) {
                    if (f.stair != null) {
                        return f.stair.node;
                    } else if (f.node != null) {
                        return f.node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only in the current chapter's search graph, so a door in another chapter gives null;
     * doors are recognised through node.mo.
     */
    public Node getLevel(int levelID) {
        NodeSearch search = chapters.get(chapterIndex).search;
        for (int i = 0; i < search.nodes.size; i++) {
            Node n = search.nodes.get(i);
            MObject o = n.mo;
            if (o != null) {
                if (o instanceof Door) {
                    Door d = (Door) o;
                    if (d.level == levelID) {
                        return n;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Chapters are matched by Chapter.index, not list position; a chapter with no floors, or no
     * such chapter, gives null.
     */
    public Floor getFirstFloorAtChapter(int c) {
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter ch = chapters.get(i);
            if (ch.index == c) {
                if (ch.floors.size > 0) {
                    return ch.floors.get(0);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public Floor getLastFloorAtChapter(int c) {
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter ch = chapters.get(i);
            if (ch.index == c) {
                if (ch.floors.size > 0) {
                    return ch.floors.get(ch.floors.size - 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns Chapter.index of the chapter whose door holds levelID, or 0 when none does, the same
     * value as chapter 0.
     */
    public int getChapter(int levelID) {
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter ch = chapters.get(i);
            for (int k = 0; k < ch.floors.size; k++) {
                Floor f = ch.floors.get(k);
                for (int j = 0; j < f.doors.size; j++) {
                    Door d = f.doors.get(j);
                    if (d.level == levelID) {
                        return ch.index;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Lowest door level in chapter c; the search starts at Dgm.levels.size, so only smaller levels
     * qualify, and 0 is returned when none does. Example: doors 5, 6 and 7 give 5.
     */
    public int getFirstLevelAtChapter(int c) {
        int level = Dgm.levels.size;
        Door selected = null;
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter ch = chapters.get(i);
            if (ch.index == c) {
                for (int k = 0; k < ch.floors.size; k++) {
                    Floor f = ch.floors.get(k);
                    for (int j = 0; j < f.doors.size; j++) {
                        Door d = f.doors.get(j);
                        if (d.level < level) {
                            level = d.level;
                            selected = d;
                        }
                    }
                }
            }
        }
        if (selected != null) {
            return selected.level;
        } else {
            return 0;
        }
    }

    /**
     * Highest door level in chapter c; a level of 0 or less is never picked, and 0 is returned
     * when no door qualifies.
     */
    public int getLastLevelAtChapter(int c) {
        int level = 0;
        Door selected = null;
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter ch = chapters.get(i);
            if (ch.index == c) {
                for (int k = 0; k < ch.floors.size; k++) {
                    Floor f = ch.floors.get(k);
                    for (int j = 0; j < f.doors.size; j++) {
                        Door d = f.doors.get(j);
                        if (d.level > level) {
                            level = d.level;
                            selected = d;
                        }
                    }
                }
            }
        }
        if (selected != null) {
            return selected.level;
        } else {
            return 0;
        }
    }

    /**
     * True only for the final floor of the last chapter in the list; render and the stair and
     * elevator checks use it to forbid going further.
     */
    public boolean isLastFloor(Floor f) {
        Chapter c = chapters.get(chapters.size - 1);
        if (c.floors.get(c.floors.size - 1).equals(f)) {
            return true;
        }
        return false;
    }

    /**
     * Compares with the first floor of the current chapter, not of f's own chapter.
     */
    public boolean isFirstFloor(Floor f) {
        Chapter c = chapters.get(chapterIndex);
        if (c.floors.get(0).equals(f)) {
            return true;
        }
        return false;
    }

    /**
     * Takes the highest level on the current chapter's last floor and tests whether level is that
     * one; goToNextLevel uses it to choose the elevator over the next door.
     */
    public boolean isLastLevelOnChapter(Level level) {
        Chapter c = chapters.get(chapterIndex);
        Floor f = c.floors.get(c.floors.size - 1);
        int l = -1;
        Door door = null;
        for (int i = 0; i < f.doors.size; i++) {
            Door d = f.doors.get(i);
            if (l < d.level) {
                l = d.level;
                door = d;
            }
        }
        if (door != null) {
            if (level.id == door.level) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a walk to the elevator on the current chapter's last floor through its doAction.
     */
    public void goToElevator(Level level) {
        Chapter c = chapters.get(chapterIndex);
        Floor f = c.floors.get(c.floors.size - 1);
        if (f.elevator != null) {
            f.elevator.doAction();
        }
    }

    /**
     * Lays out and links every loaded chapter; call it once after init has run for each chapter,
     * since each run adds to every chapter's maxY again. The first pass places floors and their
     * objects, the second links each object node to its nearest same-line neighbours, then the
     * start stair is placed and chapter-to-chapter elevators are named and paired.
     */
    public void construct() {
        for (int j = 0; j < chapters.size; j++) {
            Chapter c = chapters.get(j);
            // Extra 40 scaled pixels of scroll room past the last floor.
            c.maxY += (float) (int) (Dgm.scaleW * 40);
            for (int i = 0; i < c.floors.size; i++) {
                float posY = Dgm.h - wH * (i + 1) + c.sy;
                Floor fl = c.floors.get(i);
                fl.chapter = c;
                fl.y = posY;
                for (int k = 0; k < fl.doors.size; k++) {
                    Door d = fl.doors.get(k);
                    // A door's bottom edge lies on the floor line posY + wH, and its node sits at
                    // the door's centre x on that line.
                    d.y = posY + wH - ds;
                    d.node.setLocation((int) (d.x + d.w / 2), (int) (posY + wH));
                }
                if (fl.stair != null) {
                    fl.stair.floor = fl;
                    Stair s = fl.stair;
                    // A stair spans two floor lines: node at posY + wH on this floor and node2 at
                    // posY, which is the line of the next floor in the list; init already joined
                    // the two.
                    s.y = sty + posY;
                    s.node.setLocation((int) (s.x + s.w / 2), (int) (posY + wH));
                    s.node2.setLocation((int) (s.x + s.w / 2), (int) (posY));
                }
                for (int k = 0; k < fl.presents.size; k++) {
                    Present d = fl.presents.get(k);
                    d.y = posY + wH - d.h;
                    d.node.setLocation((int) (d.x + d.w / 2), (int) (posY + wH));
                }
                for (int k = 0; k < fl.sceneries.size; k++) {
                    Scenery d = fl.sceneries.get(k);
                    d.y = posY + wH - d.h;
                }
                if (fl.elevator != null) {
                    fl.elevator.floor = fl;
                    // Drawing anchors: cabin and doors are centred in the case and raised by
                    // eBottomH plus 10 scaled pixels, and the sign top sits at posY + eTop.
                    fl.elevator.y = posY + wH - fl.elevator.h;
                    fl.elevator.node.setLocation((int) (fl.elevator.x + fl.elevator.w / 2), (int) (posY + wH));
                    fl.elevator.doorX = (fl.elevator.x + fl.elevator.w / 2) - eeW / 2;
                    fl.elevator.doorY = (fl.elevator.y + fl.elevator.h - eeH + eBottomH + Dgm.scaleW * 10);
                    fl.elevator.top = posY + eTop;
                    fl.elevator.signX = (fl.elevator.x + fl.elevator.w / 2) - eSignW / 2;
                }
            }
        }
        // Node.add links both ways and skips duplicates, so a pair found from both of its ends is
        // linked once.
        for (int chapter = 0; chapter < chapters.size; chapter++) {
            Chapter c = chapters.get(chapter);
            for (int i = 0; i < c.floors.size; i++) {
                Floor fl = c.floors.get(i);
                Elevator e = fl.elevator;
                // The last elevator of the whole map has no pair, so its sign names the chapter
                // after its own.
                if (isLastFloor(fl)) {
                    if (e != null) {
                        e.name = "To " + CHAPTER_NAMES[fl.chapter.index + 1];
                    }
                }
                if (e != null) {
                    Node aNode = e.node;
                    Node neighbour = getNearestNode(aNode, true, c);
                    if (neighbour != null) {
                        aNode.add(neighbour);
                    }
                    neighbour = getNearestNode(aNode, false, c);
                    if (neighbour != null) {
                        aNode.add(neighbour);
                    }
                }
                Stair s = fl.stair;
                if (s != null) {
                    Node n = s.node;
                    Node neighbour = getNearestNode(n, true, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                    neighbour = getNearestNode(n, false, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                    n = s.node2;
                    neighbour = getNearestNode(n, true, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                    neighbour = getNearestNode(n, false, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                }
                for (int k = 0; k < fl.doors.size; k++) {
                    Door d = fl.doors.get(k);
                    Node n = d.node;
                    Node neighbour = getNearestNode(n, true, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                    neighbour = getNearestNode(n, false, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                }
                for (int k = 0; k < fl.presents.size; k++) {
                    Present d = fl.presents.get(k);
                    Node n = d.node;
                    Node neighbour = getNearestNode(n, true, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                    neighbour = getNearestNode(n, false, c);
                    if (neighbour != null) {
                        n.add(neighbour);
                    }
                }
            }
        }
        // The start stair is placed one floor beyond floor 0 of chapter 0: node at y + wH and
        // node2 at y, which is floor 0's line, and node2 is then joined to the level 1 door.
        Chapter firstChapter = getChapterAt(0);
        float y = Dgm.h + firstChapter.sy;
        startStair.node.setLocation((int) (startStair.x + startStair.w / 2), (int) (y + wH));
        startStair.node2.setLocation((int) (startStair.x + startStair.w / 2), (int) (y));
        // Needs chapter 0 to have a first floor; only the door with level 1 is joined.
        Floor fl = this.getFirstFloorAtChapter(0);
        Node n = startStair.node2;
        for (int i = 0; i < fl.doors.size; i++) {
            Door d = fl.doors.get(i);
            if (d.level == 1) {
                n.add(d.node);
                break;
            }
        }
        // the start stair's lower node keeps only its link to the upper node
        for (int i = 0; i < startStair.node.neighbour.size; i++) {
            Node neighbour = startStair.node.neighbour.get(i);
            if (!neighbour.equals(startStair.node2)) {
                startStair.node.remove(neighbour);
            }
        }
        // Runs from the last chapter down: each chapter's first-floor elevator is named for the
        // previous chapter, the previous chapter's last-floor elevator is named for this one, and
        // the two become each other's pair for Elevator.changeChapter. Every chapter after the
        // first needs an elevator on the previous chapter's last floor.
        for (int i = chapters.size - 1; i >= 0; i--) {
            Floor f = this.getFirstFloorAtChapter(i);
            if (f.elevator != null) {
                f.elevator.name = "To " + CHAPTER_NAMES[i - 1];
            }
            if (i > 0) {
                Floor f2 = this.getLastFloorAtChapter(i - 1);
                if (f2 != null) {
                    f2.elevator.name = "To " + CHAPTER_NAMES[i];
                }
                if (f.elevator != null && f2.elevator != null) {
                    f.elevator.pair = f2.elevator;
                    f2.elevator.pair = f.elevator;
                }
            }
        }
    }


    /**
     * A cabin joining one chapter's last floor to the next chapter's first floor through pair.
     * status drives one ride across both cabins: OPEN, avatar fade-in, CLOSED_FILLED, MOVE, IDLE
     * during the fade to black, then on the pair MOVE2, OPEN2, avatar fade-out and CLOSED_EMPTY.
     * yy is the cabin's drawn offset and dyy its target.
     */
    public class Elevator extends MObject {
        final static public int CLOSED_EMPTY = 0;
        final static public int OPEN = 1;
        final static public int CLOSED_FILLED = 2;
        final static public int MOVE = 3;
        final static public int OPEN2 = 5;
        final static public int MOVE2 = 6;
        final static public int CHANGE_CHAPTER = 4;
        final static public int IDLE = 7;
        public int status, doorIndex;
        public Timer timer;
        public int index;
        public float signX, doorX, doorY, top;
        public Floor floor;
        public float yy, dyy;
        public boolean up;
        public Elevator pair;
        public String name;

        public Elevator() {
            super();
            this.w = PMap2.this.eW;
            this.h = PMap2.this.eH;
            this.timer = new Timer();
        }

        /**
         * Ignored while the character dialog shows; otherwise searches from the avatar's node to
         * this node, which fills the shared path.
         */
        @Override
        public void doAction() {
            if (Dgm.selectCharacterDialog.show) {
                return;
            }
            Chapter c = floor.chapter;
            c.search.findPath(avatar.node, node);
            // A search from a node to itself yields an empty path, so the node is added by hand,
            // letting update treat it as an arrival and run checkElevator.
            if (avatar.node.equals(node)) {
                path.add(node);
            }
        }

        public void update() {
            switch (status) {
                // Doors open one frame each time timer.elapsed(200) is true; at frame 3 the avatar
                // starts fading in (status 2), and AvatarMap.inside then switches this cabin to
                // CLOSED_FILLED.
                case Elevator.OPEN:
                    if (timer.elapsed(200)) {
                        doorIndex++;
                        if (doorIndex >= 3) {
                            doorIndex = 3;
                            avatar.status = 2;
                        }
                    }
                    break;
                // Doors close back to frame 0, then the cabin starts moving with the lift sound
                // and a music change.
                case Elevator.CLOSED_FILLED:
                    if (timer.elapsed(200)) {
                        doorIndex--;
                        if (doorIndex <= 0) {
                            doorIndex = 0;
                            status = MOVE;
                            SoundManager.playSound("lift in", 1f);
                            SoundManager.playMusic(SoundManager.nomorelives);
                        }
                    }
                    break;
                // Moves yy by eSpeed toward dyy and snaps to it on overshoot; example: eSpeed 2.68
                // and dyy -246.5 reach the target after 92 updates.
                case Elevator.MOVE:
                    if (up) {
                        yy -= PMap2.this.eSpeed;
                        if (yy <= dyy) {
                            yy = dyy;
                            stopChapter();
                        }
                    } else {
                        yy += PMap2.this.eSpeed;
                        if (yy >= dyy) {
                            yy = dyy;
                            stopChapter();
                        }
                    }
                    break;
                case Elevator.CLOSED_EMPTY:
                    if (doorIndex > 0) {
                        if (timer.elapsed(200)) {
                            doorIndex--;
                            if (doorIndex <= 0) {
                                doorIndex = 0;
                            }
                        }
                    }
                    break;
                // On the destination cabin: doors open, then the avatar fades out (status 3) and
                // the map music returns.
                case Elevator.OPEN2:
                    if (timer.elapsed(200)) {
                        doorIndex++;
                        if (doorIndex >= 3) {
                            doorIndex = 3;
                            avatar.status = 3;
                            SoundManager.playMusic(SoundManager.map);
                        }
                    }
                    break;
                // The destination cabin slides from its start offset back to dyy 0, then rings and
                // opens.
                case Elevator.MOVE2:
                    if (up) {
                        yy -= PMap2.this.eSpeed;
                        if (yy <= dyy) {
                            yy = dyy;
                            SoundManager.playSound("lift bell", 1f);
                            SoundManager.playSound("lift open", 1f);
                            status = OPEN2;
                        }
                    } else {
                        yy += PMap2.this.eSpeed;
                        if (yy >= dyy) {
                            yy = dyy;
                            SoundManager.playSound("lift bell", 1f);
                            SoundManager.playSound("lift open", 1f);
                            status = OPEN2;
                        }
                    }
                    break;
            }
        }

        /**
         * Called when the first cabin arrives: starts the black fade and parks the cabin in IDLE,
         * which moving() counts, so taps stay blocked. fadeLocked starts as the travel direction
         * and is cleared when the 'sticker opened' pref for the next chapter's sticker is already
         * true, which update sets after first showing that sticker.
         */
        public void stopChapter() {
            alphaUp = true;
            drawFade = true;
            fadeLocked = up;
            status = IDLE;
            if (fadeLocked) {
                Sticker s = Dgm.getStickerAtChapter(chapterIndex + 1);
                if (s != null) {
                    int levelID = s.levelIds[0];
                    Level level = Dgm.getLevel(levelID);
                    if (level != null) {
                        if (Dgm.data.prefs.getBoolean("sticker opened " + s.chapter, false)) {
                            fadeLocked = false;
                        }
                    }
                }
            }
        }

        /**
         * Moves the avatar into the pair cabin, scrolls so the pair's node sits at Dgm.hh - ds on
         * screen, and switches chapterIndex so Chapter.update now runs the pair's MOVE2; this
         * cabin returns to CLOSED_EMPTY.
         */
        public void changeChapter() {
            status = CLOSED_EMPTY;
            avatar.x = pair.node.x - aWidth / 2;
            avatar.y = pair.node.y - aHeight;
            avatar.node = pair.node;
            scrollY = Dgm.hh - Dgm.map2.avatar.node.y - ds;
            pair.status = MOVE2;
            currentElevator = pair;
            chapterIndex = pair.floor.chapter.index;
            SoundManager.playSound("lift out", 1f);
        }

        /**
         * States in which Chapter.render draws the avatar inside the cabin, between the back wall
         * and the doors, rather than in the main avatar pass.
         */
        public boolean showAvatar() {
            if (status == CLOSED_EMPTY) {
                return true;
            } else if (status == CLOSED_FILLED) {
                return true;
            } else if (status == OPEN2) {
                return true;
            }
            return false;
        }

        /**
         * States in which the cabin's back wall is drawn behind the doors.
         */
        public boolean showBack() {
            if (status == CLOSED_FILLED) {
                return true;
            } else if (status == CLOSED_EMPTY) {
                return true;
            } else if (status == OPEN) {
                return true;
            } else if (status == OPEN2) {
                return true;
            }
            return false;
        }

        /**
         * States counted as travelling; tap ignores input and render hides the main avatar pass
         * while any of them holds.
         */
        public boolean moving() {
            if (status == MOVE) {
                return true;
            } else if (status == MOVE2) {
                return true;
            } else if (status == IDLE) {
                return true;
            } else if (status == CHANGE_CHAPTER) {
                return true;
            }
            return false;
        }

        /**
         * Closed doors and no offset; resetElevators applies this to every elevator.
         */
        public void reset() {
            doorIndex = 0;
            status = CLOSED_EMPTY;
            yy = 0;
        }
    }

    /**
     * A ladder joining a floor's line (node) to the next floor's line (node2); tapping it walks
     * the avatar to node, where update calls checkStair.
     */
    public class Stair extends MObject {
        public int index;
        public Node node2;
        public Floor floor;

        public Stair() {
            super();
            this.w = PMap2.this.sw;
            this.h = PMap2.this.sh;
        }

        @Override
        public void doAction() {
            if (Dgm.selectCharacterDialog.show) {
                return;
            }
            Chapter c = floor.chapter;
            c.search.findPath(avatar.node, node);
        }
    }

    public class Scenery extends MObject {
        public TextureRegion tr;

        public Scenery() {
            super();
        }
    }

    /**
     * Reward kinds; the value also selects the Present.index branch, and for the two boosters type
     * - 2 indexes Footer.boosterRegions and activeSkillLeft.
     */
    public class PresentType {
        public static final int LIFE = 0, COIN = 1, BOOSTER_0 = 2, BOOSTER_1 = 3;
        public static final int RANDOM = -1;
        public int type;

        public PresentType(int type) {
            this.type = type;
        }
    }

    /**
     * A gift on a floor, either placed by the map file (in Floor.presents) or generated next to a
     * door (Floor.present). status runs 1 opening pop, 2 bounce and reward, 3 wait, 4 removal, 0
     * idle; a is alpha, s draw scale, i bounce speed and num the reward amount.
     */
    public class Present extends MObject {
        public int index, num;
        public boolean up, animate, animate2;
        public int status;
        public TextureRegion tr;
        public Floor floor;
        public float a, s, i;

        public Present() {
            super();
            this.w = 47.600002f;
            this.h = 52.8f;
            this.a = 1f;
            this.s = 1f;
            this.tr = presentRegion;
        }

        @Override
        public void doAction() {
            Chapter c = floor.chapter;
            c.search.findPath(avatar.node, node);
        }

        public void update() {
            switch (status) {
                // Each update fades by 0.2 and grows by 0.2, so after about five updates the box
                // turns into the reward icon, sized by type, with four smoke puffs around its top.
                case 1:
                    a -= 0.2f;
                    s += 0.2f;
                    if (a <= 0) {
                        a = 1;
                        this.s = 1;
                        if (index == 0) {
                            tr = Dgm.atlas.findRegion("Heart");
                            this.w = PMap2.this.hw;
                            this.h = PMap2.this.hh;
                        } else if (index == 1) {
                            tr = Dgm.atlas.findRegion("Coin");
                            this.w = PMap2.this.hw;
                            this.h = PMap2.this.hw;
                        } else {//booster0 = 2 or booster1 = 3
                            tr = Footer.boosterRegions[index - 2];
                            this.w = PMap2.this.bow;
                            this.h = PMap2.this.boh;
                        }
                        up = false;
                        for (int i = 0; i < 4; i++) {
                            float offset = Dgm.scaleW * 10;
                            float aPosX = MathUtils.random(offset);
                            float aPosY = MathUtils.random(offset);
                            smokeParticle.add(this.x + this.w / 2 - offset + aPosX,
                                    this.y - offset + aPosY + this.h,
                                    1f, 10, 0, Dgm.scaleW * 0.2f);
                        }
                        SoundManager.playSound("drop match", 1f);
                        status = 2;
                    }
                    break;
                // Bounce: speed i grows by 1 up to 4 and jy moves by i * scaleW until it passes
                // half of pSize, then comes back to 0, where the reward is granted and saved.
                case 2:
                    if (!up) {
                        this.i++;
                        if (this.i > 4) {
                            this.i = 4;
                        }
                        this.jy -= this.i * Dgm.scaleW;
                        if (jy < -PMap2.this.pSize / 2) {
                            up = true;
                        }
                    } else {
                        this.jy += this.i * Dgm.scaleW;
                        if (jy >= 0) {
                            this.jy = 0;
                            if (index == 0) {
                                SoundManager.playSound("drop match", 1.2f);
                                Dgm.player.addLife(num);
                                Dgm.data.prefs.putInteger("life", Dgm.player.life);
                            } else if (index == 1) {
                                SoundManager.playSound("coin", 1f);
                                int oldCoin = Dgm.data.prefs.getInteger("coin", 0);
                                Dgm.player.addCoin(num, "");
                                Dgm.data.prefs.putInteger("coin", Dgm.player.coin);
                                Dgm.data.updateCoin(oldCoin, num, 0, "progression map reward level " + Dgm.player.level.id);
                            } else {//booster0 = 2 or booster1 = 3
                                SoundManager.playSound("drop match", 1.2f);
                                Dgm.player.activeSkillLeft[index - 2] += num;
                                Dgm.data.prefs.putInteger("active skill left " + (index - 2),
                                        Dgm.player.activeSkillLeft[index - 2]);
                                Dgm.footer.activeSkills[index - 2].setCount(Dgm.player.activeSkillLeft[index - 2]);
                            }
                            // Only map-placed presents are remembered. The key holds chapter,
                            // floor and column, the column recovered by inverting init's x = wsx +
                            // col * ds + ds/2 - pSize/2; for col 2, (x - wsx - ds/2 + pSize/2) /
                            // ds rounds to 2, so init skips this present next time.
                            if (floor.presents.contains(this, false)) {
                                Dgm.data.prefs.putBoolean("" + floor.chapter.index + " " + floor.level + " "
                                        + MathUtils.round((x - wsx - ds / 2 + pSize / 2) / ds), true);
                            }
                            Dgm.data.prefs.flush();
                            presentTimer.reset();
                            status = 3;
                        }
                    }
                    break;
                // Waits 2000 on the shared presentTimer before removal.
                case 3:
                    if (presentTimer.elapsed(2000)) {
                        status = 4;
                    }
                    break;
                // Detaches the present from its floor and queues its node, which update unlinks
                // later; clearing presentAppear lets update run past its early return again.
                case 4:
                    if (floor.presents.contains(this, false)) {
                        floor.presents.removeValue(this, false);
                    }
                    if (floor.present != null && floor.present.equals(this)) {
                        floor.present = null;
                    }
                    removedNodes.add(node);
                    status = 0;
                    presentAppear = false;
                    presentTimer.reset();
                    break;
            }
        }
    }

    /**
     * One chapter: its floors in order, the graph its nodes live in, sy shifting all its floors in
     * y, and maxY as the scroll limit.
     */
    public class Chapter {
        public int index, sy;
        public Array<Floor> floors;
        public float maxY;
        public NodeSearch search;
        public boolean locked;

        public Chapter(int index) {
            this.index = index;
            this.floors = new Array<Floor>();
            this.search = new NodeSearch();
        }

        /**
         * Positions and animates presents only; update calls it before the presentAppear and delay
         * returns so a collected present keeps animating while the rest waits.
         */
        public void updatePresent() {
            for (int i = floors.size - 1; i >= 0; i--) {
                float posY = Dgm.h - wH * (i + 1) + sy;
                Floor f = floors.get(i);
                f.x = 0;
                f.y = posY;
                if (f.present != null) {
                    f.present.y = posY + wH - f.present.h;
                    f.present.update();
                }
                for (int j = 0; j < f.presents.size; j++) {
                    Present p = f.presents.get(j);
                    p.y = posY + wH - p.h;
                    p.update();
                }
            }
        }

        /**
         * Recomputes every floor's position each update with the same formula as construct, then
         * advances doors and elevators; only the current chapter is updated this way.
         */
        public void update() {
            for (int i = floors.size - 1; i >= 0; i--) {
                float posY = Dgm.h - wH * (i + 1) + sy;
                Floor f = floors.get(i);
                f.x = 0;
                f.y = posY;
                for (int k = 0; k < f.doors.size; k++) {
                    Door d = f.doors.get(k);
                    d.y = posY + wH - ds;
                    d.update();
                }
                if (f.stair != null) {
                    f.stair.y = posY + sty;
                }
                if (f.elevator != null) {
                    f.elevator.update();
                }
            }
        }

        /**
         * Draws floors in view from last to first, a floor being in view when f.y + scrollY lies
         * within -wH..Dgm.h; every draw passes scaleY -1 around the region's centre.
         */
        public void render() {
            for (int i = floors.size - 1; i >= 0; i--) {
                Floor f = floors.get(i);
                if (f.y + scrollY >= -wH && f.y + scrollY <= Dgm.h) {
                    TextureRegion region = PMap2.this.wallRegions[f.wall];
                    Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                    for (int j = 0; j < f.sceneries.size; j++) {
                        Scenery d = f.sceneries.get(j);
                        Dgm.batch.setColor(1, 1, 1, 1);
                        Dgm.batch.draw(d.tr, d.x, d.y + scrollY, d.w / 2, d.h / 2, d.w, d.h, 1, -1, 0);
                    }
                    for (int j = 0; j < f.doors.size; j++) {
                        Door d = f.doors.get(j);
                        Level level = Dgm.getLevel(d.level);
                        region = PMap2.this.doorBackgroundRegion;
                        // The door background is drawn black; the opening frame is then tinted
                        // white for a won level and grey otherwise.
                        Dgm.batch.setColor(0, 0, 0, 1);
                        Dgm.batch.draw(region, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);
                        if (level != null) {
                            if (level.win) {
                                Dgm.batch.setColor(1, 1, 1, 1);
                            } else {
                                Dgm.batch.setColor(0.6f, 0.6f, 0.6f, 1);
                            }
                        } else {
                            Dgm.batch.setColor(0.6f, 0.6f, 0.6f, 1);
                        }
                        // Frame index 3 means fully open and draws no door leaf.
                        if (d.animIndex < 3) {
                            region = PMap2.this.doorAnimRegions[d.animIndex];
                            if (region != null) {
                                Dgm.batch.draw(region, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);
                            }
                        }
                        Dgm.batch.setColor(1, 1, 1, 1);
                        region = PMap2.this.doorFrameRegion;
                        Dgm.batch.draw(region, d.x, d.y + scrollY, ds / 2, ds / 2, ds, ds, 1, -1, 0);
                        if (f.locked == Floor.LOCKED) {
                            float doorLockX = PMap2.this.lx + d.x, doorLockY = PMap2.this.ly + d.y;
                            Dgm.batch.draw(doorLockRegion, doorLockX, doorLockY + scrollY, lw / 2, lh / 2, lw, lh, 1, -1, 0);
                        }
                        // The level number shows only while the door is CLOSED.
                        if (d.status == Door.CLOSED) {
                            GlyphLayout layout = Dgm.getGlyph(cfont, d.text);
                            float textX = d.x + ds / 2 - layout.width / 2;
                            float textY = d.y + Dgm.scaleW * 50;
                            cfont.setColor(Color.DARK_GRAY);
                            cfont.draw(Dgm.batch, d.text, textX, textY + scrollY);
                            cfont.setColor(Color.WHITE);
                            Dgm.freeGlyph(layout);
                        }
                        float biskuitX = d.x + ds / 2 - bw / 2, biskuitY = d.y - bh + bt;
                        region = biskuitRegion0;
                        Dgm.batch.draw(region, biskuitX, biskuitY + scrollY, bw / 2, bh / 2, bw, bh, 1, -1, 0);
                        // A won level shows level.stars filled stars, then empty ones up to three;
                        // an unwon level shows three empty ones; a door whose level is not found
                        // shows none. Example: stars 2 draws stars 0 and 1 filled and star 2
                        // empty.
                        if (level != null) {
                            if (level.win) {
                                for (int k = 0; k < level.stars; k++) {
                                    Dgm.batch.draw(PMap2.this.starRegion, biskuitX + PMap2.this.sX[k], PMap2.this.sY[k] + biskuitY + scrollY, PMap2.this.starW / 2, PMap2.this.starH / 2, PMap2.this.starW, PMap2.this.starH, 1, -1, PMap2.this.sR[k]);
                                }
                                for (int k = level.stars; k < 3; k++) {
                                    Dgm.batch.draw(PMap2.this.starEmptyRegion, biskuitX + PMap2.this.sX[k], PMap2.this.sY[k] + biskuitY + scrollY, PMap2.this.starW / 2, PMap2.this.starH / 2, PMap2.this.starW, PMap2.this.starH, 1, -1, PMap2.this.sR[k]);
                                }
                            } else {
                                for (int k = 0; k < 3; k++) {
                                    Dgm.batch.draw(PMap2.this.starEmptyRegion, biskuitX + PMap2.this.sX[k], PMap2.this.sY[k] + biskuitY + scrollY, PMap2.this.starW / 2, PMap2.this.starH / 2, PMap2.this.starW, PMap2.this.starH, 1, -1, PMap2.this.sR[k]);
                                }
                            }
                        }
                    }
                    if (f.elevator != null) {
                        Dgm.batch.draw(PMap2.this.elevatorGlassInner, f.elevator.x, f.elevator.y + scrollY, f.elevator.w / 2, f.elevator.h / 2, f.elevator.w, f.elevator.h, 1, -1, 0);
                        Dgm.batch.draw(PMap2.this.elevatorGlassOuter, f.elevator.x, f.elevator.y + scrollY, f.elevator.w / 2, f.elevator.h / 2, f.elevator.w, f.elevator.h, 1, -1, 0);
                        // The back wall moves with yy; the doors move with yy only on the
                        // chapter's first floor, and elsewhere stay put while
                        // updateElevatorRegions crops them.
                        if (f.elevator.showBack()) {
                            Dgm.batch.draw(PMap2.this.elevatorWall, f.elevator.doorX, f.elevator.doorY + scrollY + f.elevator.yy, eeW / 2, eeH / 2, eeW, eeH, 1, -1, 0);
                        }
                        if (f.elevator == currentElevator && f.elevator.showAvatar()) {
                            renderAvatar();
                        }
                        float doorY = f.elevator.doorY + scrollY;

                        if (isFirstFloor(f.elevator.floor)) {
                            doorY += f.elevator.yy;
                        }
                        Dgm.batch.draw(PMap2.this.elevatorDoors[f.elevator.doorIndex], f.elevator.doorX,
                                doorY,
                                PMap2.this.eeW / 2, PMap2.this.eeeH / 2, PMap2.this.eeW, PMap2.this.eeeH, 1, -1, 0);
                        // With doors shut and the avatar elsewhere: the chapter's first floor
                        // shows the OK sign; other floors show OK only when neither this floor nor
                        // the next one (the next chapter's first floor, for a last floor) is
                        // LOCKED and this is not the map's last floor; otherwise the forbid sign.
                        if (f.elevator.doorIndex == 0) {
                            float lockOkX = f.elevator.x + f.elevator.w / 2, lockOkY = f.elevator.doorY + eeH / 2;
                            if (avatar.node != f.elevator.node) {
                                if (isFirstFloor(f)) {
                                    Dgm.batch.draw(PMap2.this.elevatorLockOk, lockOkX - PMap2.this.eLockOkW / 2, lockOkY - PMap2.this.eLockOkH / 4 + scrollY,
                                            eLockOkW / 2, eLockOkH / 2, eLockOkW, eLockOkH, 1, 1, 0);
                                } else {
                                    boolean locked = f.locked == Floor.LOCKED;
                                    if (i == floors.size - 1) {
                                        Floor nextFloor = getFirstFloorAtChapter(index + 1);
                                        if (nextFloor != null) {
                                            if (nextFloor.locked == Floor.LOCKED) {
                                                locked = true;
                                            }
                                        }
                                    } else {
                                        Floor f2 = floors.get(i + 1);
                                        if (f2 != null) {
                                            if (f2.locked == Floor.LOCKED) {
                                                locked = true;
                                            }
                                        }
                                    }
                                    if (!locked && !isLastFloor(f)) {
                                        region = PMap2.this.elevatorLockOk;
                                        Dgm.batch.draw(region, lockOkX - PMap2.this.eLockOkW / 2, lockOkY - PMap2.this.eLockOkH / 4 + scrollY, eLockOkW / 2, eLockOkH / 2, eLockOkW, eLockOkH, 1, -1, 0);
                                    } else {
                                        region = PMap2.this.elevatorLockForbid;
                                        Dgm.batch.draw(region, lockOkX - PMap2.this.eForbidS / 2, lockOkY - PMap2.this.eForbidS / 4 + scrollY, eForbidS / 2, eForbidS / 2, eForbidS, eForbidS, 1, -1, 0);
                                    }
                                }
                            }
                        }
                    }
                    if (Dgm.christmasTheme) {
                        region = Dgm.atlas.findRegion("Map Christmas leaf");
                        Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                    }
                    if (f.stair != null) {
                        region = PMap2.this.ladderRegions[f.stair.index];
                        Dgm.batch.draw(region, f.stair.x, f.stair.y + scrollY, sw / 2, sh / 2, sw, sh, 1, -1, 0);
                        boolean unavailable = f.locked == Floor.LOCKED;
                        if (i == floors.size - 1) {
                            Floor nextFloor = getFirstFloorAtChapter(index + 1);
                            if (nextFloor != null) {
                                if (nextFloor.locked == Floor.LOCKED) {
                                    unavailable = true;
                                }
                            }
                        } else {
                            Floor f2 = floors.get(i + 1);
                            if (f2 != null) {
                                if (f2.locked == Floor.LOCKED) {
                                    unavailable = true;
                                }
                            }
                        }
                        // Same rule as for cabins: the ladder lock shows when this or the next
                        // floor is LOCKED, or on the map's last floor.
                        if (unavailable || isLastFloor(f)) {
                            float stairLockX = PMap2.this.stlx + f.stair.x, stairLockY = PMap2.this.stly + f.stair.y;
                            Dgm.batch.draw(PMap2.this.stairLockRegion, stairLockX, stairLockY + scrollY, stlw / 2, stlh / 2, stlw, stlh, 1, -1, 0);
                        }
                    }
                }
            }
            // One more wall row is drawn past floor 0 (posY uses row 0, while floor 0 itself sits
            // at row 1), and in chapter 0 the start ladder goes on it at column 0, read from floor
            // 0's stair index, so that floor needs a stair.
            float posY = Dgm.h - wH * 0 + sy + scrollY;
            if (posY >= -wH && posY <= Dgm.h) {
                Floor f = floors.get(0);
                TextureRegion region = PMap2.this.wallRegions[f.wall];
                Dgm.batch.draw(region, 0, posY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                if (this.index == 0) {
                    int stairIndex = f.stair.index;
                    float stairX = wsx + ds * 0 + ds / 2 - sw / 2 + Dgm.scaleW * 4;
                    region = PMap2.this.ladderRegions[stairIndex];
                    Dgm.batch.draw(region, stairX, posY, sw / 2, sh / 2, sw, sh, 1, -1, 0);
                }
            }
        }

        /**
         * Second pass after the avatar: elevator signs on every floor, presents in view with their
         * fade alpha, bounce jy and scale, then lights and lock shades over everything.
         */
        public void renderTop() {
            for (int i = floors.size - 1; i >= 0; i--) {
                Floor f = floors.get(i);
                Elevator e = f.elevator;
                if (e != null) {
                    Dgm.batch.draw(PMap2.this.elevatorSign, e.signX, e.top + scrollY, eSignW / 2, eSignH / 2, eSignW, eSignH, 1, -1, 0);
                    if (e.name != null) {
                        signFont.setColor(1, 1, 1, 1);
                        GlyphLayout layout = Dgm.getGlyph(signFont, e.name);
                        float textW = layout.width;
                        float textH = layout.height;
                        Dgm.freeGlyph(layout);
                        float textX = e.signX + e.w / 2 - textW / 2;
                        float textY = Dgm.scaleW * 34 + e.top + scrollY - textH / 2;
                        signFont.draw(Dgm.batch, e.name,
                                textX,
                                textY);
                    }
                }
                if (f.y + scrollY >= -wH && f.y + scrollY <= Dgm.h) {
                    if (f.present != null) {
                        Present p = f.present;
                        Dgm.batch.setColor(1, 1, 1, p.a);
                        Dgm.batch.draw(p.tr, p.x, p.y + p.jy + scrollY, p.w / 2, p.h / 2, p.w, p.h, p.s, -p.s, 0);
                        Dgm.batch.setColor(1, 1, 1, 1);
                    }
                    for (int j = 0; j < f.presents.size; j++) {
                        Present p = f.presents.get(j);
                        Dgm.batch.setColor(1, 1, 1, p.a);
                        // Map-placed presents are drawn 0.2 larger than their scale s.
                        Dgm.batch.draw(p.tr, p.x, p.y + p.jy + scrollY, p.w / 2, p.h / 2, p.w, p.h, p.s + 0.2f, -(p.s + 0.2f), 0);
                        Dgm.batch.setColor(1, 1, 1, 1);
                    }
                }
            }
            for (int i = floors.size - 1; i >= 0; i--) {
                Floor f = floors.get(i);
                if (f.y + scrollY >= -wH && f.y + scrollY <= Dgm.h) {
                    TextureRegion region = null;
                    // Walls 3 and 4 carry a light overlay, dimmed on locked floors: 0.5 alpha on
                    // the half-locked floor, grey at 0.3 on other locked ones.
                    if (f.wall == 3) {
                        if (f.locked == Floor.LOCKED) {
                            if (f.halfLocked) {
                                Dgm.batch.setColor(1, 1, 1, 0.5f);
                            } else {
                                Dgm.batch.setColor(0.5f, 0.5f, 0.5f, 0.3f);
                            }
                        } else {
                            Dgm.batch.setColor(1, 1, 1, 1);
                        }
                        region = PMap2.this.lightRegion;
                        Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                    }
                    if (f.wall == 4) {
                        if (f.locked == Floor.LOCKED) {
                            if (f.halfLocked) {
                                Dgm.batch.setColor(1, 1, 1, 0.5f);
                            } else {
                                Dgm.batch.setColor(0.5f, 0.5f, 0.5f, 0.3f);
                            }
                        } else {
                            Dgm.batch.setColor(1, 1, 1, 1);
                        }
                        region = PMap2.this.lightRegion2;
                        Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                    }
                    // The first locked floor gets the edge shade and later locked floors the full
                    // shade, both at 0.6 alpha.
                    if (f.locked == Floor.LOCKED) {
                        if (f.halfLocked) {
                            region = halfBlackRegion;
                            Dgm.batch.setColor(1, 1, 1, 0.6f);
                            Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                            Dgm.batch.setColor(1, 1, 1, 1);
                        } else {
                            region = fullBlackRegion;
                            Dgm.batch.setColor(1, 1, 1, 0.6f);
                            Dgm.batch.draw(region, 0, f.y + scrollY, Dgm.w / 2, wH / 2, Dgm.w, wH, 1, -1, 0);
                            Dgm.batch.setColor(1, 1, 1, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Base of every map object: position, size, node and jy, a y draw offset used for the present
     * bounce; doAction is what a tap on the object triggers.
     */
    public class MObject {
        public float x, y, w, h, jy;
        public Node node;

        public void doAction() {

        }
    }

    /**
     * A row of the map holding doors, presents, scenery and a stair or an elevator. level is its
     * index within its chapter, locked is LOCKED or NOT_LOCKED as set by checkLocked, and node is
     * created by the first tap onto free floor space.
     */
    public class Floor extends MObject {
        public static final int LOCKED = 1, NOT_LOCKED = 0;
        public Array<Door> doors;
        public Array<Present> presents;
        public Array<Scenery> sceneries;
        public Stair stair;
        public int level;
        public Elevator elevator;
        public Chapter chapter;
        public int locked, wall;
        public Present present;
        public boolean halfLocked;

        public Floor() {
            super();
            this.doors = new Array<Door>();
            this.presents = new Array<Present>();
            this.sceneries = new Array<Scenery>();
            this.w = Dgm.w;
            this.h = wH;
        }

        /**
         * On a locked floor only the chapter's first floor reacts, walking to the stair on the
         * previous chapter's last floor; an unlocked floor walks to its tap node.
         */
        @Override
        public void doAction() {
            if (locked == LOCKED) {
                boolean firstFloor = false;
                if (level == chapter.floors.get(0).level) {
                    firstFloor = true;
                }
                if (firstFloor) {
                    Chapter c = chapters.get(chapter.index - 1);
                    Floor f = c.floors.get(c.floors.size - 1);
                    Stair s = f.stair;
                    chapter.search.findPath(avatar.node, s.node);
                    if (avatar.node.equals(s.node)) {
                        path.add(s.node);
                    }
                }
            } else {
                chapter.search.findPath(avatar.node, node);
            }
        }
    }

    /**
     * A graph vertex at integer map coordinates. add and remove keep neighbour lists symmetric;
     * pathParent and the two costs are scratch fields written by NodeSearch.findPath.
     */
    public class Node {
        public int id, x, y;
        public Vector2 v;
        public Node pathParent;
        public float costFromStart;
        public float estimatedCostToGoal;
        public MObject mo;
        public Array<Node> neighbour;

        public Node() {
            // Ids come from the static counter, so they differ across every chapter loaded in this
            // run.
            this.id = PMap2.nodeIndex;
            PMap2.nodeIndex++;
            this.neighbour = new Array<Node>();
            this.v = new Vector2();
        }

        public Node(int locX, int locY) {
            this();
            this.setLocation(locX, locY);
        }

        public final float getCost() {
            return costFromStart + estimatedCostToGoal;
        }

        /**
         * Orders nodes by total cost, costFromStart plus estimatedCostToGoal; sign reduces the
         * float difference to -1, 0 or 1.
         */
        public final int compareTo(Object other) {
            float otherValue = ((Node) other).getCost();
            float thisValue = this.getCost();
            return sign(thisValue - otherValue);
        }

        public final float getCost(Node other) {
            return getEstimatedCost(other);
        }

        /**
         * Straight-line distance, using this node's own Vector2 as scratch space.
         */
        public final float getEstimatedCost(Node tn) {
            v.set(this.x, this.y);
            v.sub(tn.x, tn.y);
            return v.len();
        }

        public final Array<Node> getNeighbors() {
            return neighbour;
        }

        /**
         * Links both ways, never twice; adding the node to itself does nothing.
         */
        public final Node add(Node neighbor) {
            if (neighbor == this) return this;
            if (!neighbour.contains(neighbor, false)) {
                neighbour.add(neighbor);
            }
            if (!neighbor.getNeighbors().contains(this, false)) {
                neighbor.getNeighbors().add(this);
            }
            return this;
        }

        /**
         * Unlinks both ways; a node that was not linked is left as it is.
         */
        public final void remove(Node neighbor) {
            if (neighbor == this) return;
            neighbour.removeValue(neighbor, false);
            neighbor.getNeighbors().removeValue(this, false);
        }

        public final void setLocation(int px, int py) {
            this.x = px;
            this.y = py;
        }

        public final int sign(float value) {
            return (value > 0 ? 1 : (value < 0 ? -1 : 0));
        }

    }

    /**
     * Holds a chapter's searchable nodes, the candidates for getNearestNode; findPath follows
     * neighbour links instead, so it also reaches linked nodes that are not in this list.
     */
    public class NodeSearch {
        public Array<Node> nodes;

        public NodeSearch() {
            nodes = new Array<Node>();
        }

        /**
         * Best-first search from start to goal with straight-line distance as both edge cost and
         * estimate. Each round takes openList's entry at index 0; reaching goal returns
         * constructPath(goal), and an empty open list returns null.
         */
        public final Array<Node> findPath(Node start, Node goal) {
            PriorityList<Node> openList = new PriorityList<Node>();
            Array<Node> closedList = new Array<Node>();
            Node current;
            start.costFromStart = 0;
            start.estimatedCostToGoal = start.getEstimatedCost(goal);
            start.pathParent = null;
            openList.add(start);
            while (openList.size > 0) {
                current = openList.removeIndex(0);
                if (current == goal) return constructPath(goal);
                Array<Node> neighbors = current.getNeighbors();
                for (Node neighbor : neighbors) {
                    boolean isOpen = openList.contains(neighbor, false),
                            isClosed = closedList.contains(neighbor, false);
                    float costFromStart = current.costFromStart + current.getCost(neighbor);
                    // A neighbour not yet seen in this search is always taken, so costs left on
                    // nodes by an earlier search are compared only once the node has been reached
                    // in this one.
                    if ((!isOpen && !isClosed) || costFromStart < neighbor.costFromStart) {
                        neighbor.pathParent = current;
                        neighbor.costFromStart = costFromStart;
                        neighbor.estimatedCostToGoal = neighbor.getEstimatedCost(goal);
                        // A cheaper route reopens a closed node.
                        if (isClosed) closedList.removeValue(neighbor, false);
                        if (!isOpen) openList.add(neighbor);
                    }
                }
                closedList.add(current);
            }
            return null;
        }

        /**
         * Refills the shared path from goal back toward start, leaving out start itself since its
         * pathParent is null, so a search from a node to itself yields an empty path.
         */
        private final Array<Node> constructPath(Node target) {
            if (PMap2.this.path == null) {
                PMap2.this.path = new Array<Node>();
            }
            PMap2.this.path.clear();
            while (target.pathParent != null) {
                PMap2.this.path.insert(0, target);
                target = target.pathParent;
            }
            // keep the avatar's current node first when the path turns against its current motion
            if (PMap2.this.avatar.node != null) {
                if (PMap2.this.path.size > 0) {
                    Node n = PMap2.this.path.get(0);
                    // The avatar can stand between its node and the next one; if the first step
                    // lies against its current walking direction, walking back to its node first
                    // keeps every move on one axis. Example: walking with x growing (status 4)
                    // past its node, a first node to the left gets the avatar's node put in front
                    // of it.
                    if (PMap2.this.avatar.status == 6 && n.y <= PMap2.this.avatar.node.y) {
                        PMap2.this.path.insert(0, PMap2.this.avatar.node);
                    } else if (PMap2.this.avatar.status == 0 && n.y >= PMap2.this.avatar.node.y) {
                        PMap2.this.path.insert(0, PMap2.this.avatar.node);
                    } else if (PMap2.this.avatar.status == 5 && (n.x > PMap2.this.avatar.node.x || n.y != PMap2.this.avatar.node.y)) {
                        PMap2.this.path.insert(0, PMap2.this.avatar.node);
                    } else if (PMap2.this.avatar.status == 4 && (n.x < PMap2.this.avatar.node.x || n.y != PMap2.this.avatar.node.y)) {
                        PMap2.this.path.insert(0, PMap2.this.avatar.node);
                    }
                }
            }
            return PMap2.this.path;
        }

        /**
         * Open list for findPath, whose next node is always read from index 0.
         */
        private class PriorityList<Node> extends Array<Node> {
            public void add(Comparable<Node> value) {
                int size = this.size;
                for (int i = 0; i < size; i++) {
                    if (value.compareTo((Node) get(i)) <= 0) {
                        set(i, (Node) value);
                        return;
                    }
                }
                add(value);
            }
        }
    }

    /**
     * The walking character. status values used here: 1 idle, 4 and 5 walking with x growing or
     * shrinking, 6 and 0 walking with y growing or shrinking, 2 fading into a door or cabin, 3
     * fading out. a is alpha, inside marks a finished fade-in, onElevator a ride in progress.
     */
    public class AvatarMap extends MObject {
        public int animIndex, status, footIndex;
        public Timer timer, idleTimer;
        public long elapsed, idleElapsed;
        public boolean inside, delay, firstPos, left, onElevator, animateIdle;
        public float a;

        public AvatarMap() {
            super();
            this.w = PMap2.this.aWidth;
            this.h = PMap2.this.aHeight;
            this.timer = new Timer();
            this.idleTimer = new Timer();
            this.a = 1;
            this.elapsed = 50;
            this.inside = false;
            this.status = 1;
            this.animateIdle = false;
            // The idle animation waits a random 3000 to 5000 on idleTimer before it plays.
            this.idleElapsed = MathUtils.random(3000, 5000);
            PMap2.this.aScale = 1f;
        }

        public boolean isInside() {
            return inside;
        }

        /**
         * Returns at once when the status is unchanged, so calling it every update while walking
         * does not restart the animation; a real change rewinds frames, feet and the idle wait.
         */
        public void setStatus(int aStatus) {
            if (status == aStatus) return;
            timer.reset();
            animateIdle = false;
            idleTimer.reset();
            idleElapsed = MathUtils.random(3000, 5000);
            animIndex = 0;
            status = aStatus;
            timer.reset();
            footIndex = 0;
            left = false;
            switch(status) {

            }
        }

        /**
         * Steps animation frames whenever timer.elapsed passes the period: 50 while walking, 100
         * during fades and in idle, 300 in idle for avatar ids 4 and up; then runs the fade or
         * auto-walk for the current status.
         */
        public void update() {
            long aElapsed = elapsed;
            if (status == 1) {
                if (Dgm.player.avatar.id >= 4) {
                    aElapsed = 300;
                } else {
                    aElapsed = 100;
                }
            }
            if (status == 2 || status == 3) {
                aElapsed = 100;
            }
            if (timer.elapsed(aElapsed)) {
                if (status == 1) {
                    // the idle animation plays once after a random pause
                    if (!animateIdle) {
                        if (idleTimer.elapsed(idleElapsed)) {
                            animateIdle = true;
                        }
                    } else if (Dgm.player != null && Dgm.player.avatar != null) {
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
                } else if (status != 6) {
                    AvatarAnim anim = Dgm.getAnim(Dgm.player.avatar.id, status);
                    animIndex++;
                    if (animIndex > anim.regions.size - 1) {
                        animIndex = 0;
                    }
                } else {
                    // Status 6 plays the status 0 animation backwards.
                    AvatarAnim anim = Dgm.getAnim(Dgm.player.avatar.id, 0);
                    animIndex--;
                    if (animIndex < 0) {
                        animIndex = anim.regions.size - 1;
                    }
                }
                // Feet tick once per frame step, and every fifth tick a footstep sound alternates
                // between left and right; at a 50 period that is one sound every 250.
                if (status == 2 || status == 3
                        || status == 5 || status == 4
                        || status == 6 || status == 0) {
                    footIndex++;
                    if (footIndex > 4) {
                        footIndex = 0;
                        left = !left;
                        if (left) {
                            SoundManager.playSound("left leg", 1f);
                        } else {
                            SoundManager.playSound("right leg", 1f);
                        }
                    }
                }
            }
            switch (status) {
                case 1:
                    if (!justFinishedLevel) {
                        if (goNextLevel) {
                            goToNextLevel();
                            goNextLevel = false;
                        }
                    }
                    break;
                // Fade in: alpha drops 0.02 per update, gone after 50 updates, while aScale falls
                // 0.001 per update to about 0.95 by then; at alpha 0 inside() runs once.
                case 2:
                    a -= 0.02f;
                    aScale -= 0.001f;
                    if(aScale <= 0.9f) {
                        aScale = 0.9f;
                    }
                    if (a <= 0) {
                        a = 0;
                        if (!inside) {
                            inside();
                            inside = true;
                        }
                    }
                    break;
                // Fade out mirrors it; at full alpha outside() runs and the avatar goes idle.
                case 3:
                    if (inside) {
                        inside = false;
                    }
                    a += 0.02f;
                    aScale += 0.001f;
                    if(aScale >= 1f) {
                        aScale = 1f;
                    }
                    if (a >= 1) {
                        a = 1;
                        outside();
                        setStatus(1);
                    }
                    break;
            }
        }

        /**
         * Ignored while the mission or booster dialog shows. Looks for a door holding the avatar's
         * centre, where scrollY sits on both sides and cancels; if one is found the avatar walks
         * to it, otherwise the character selection dialog opens.
         */
        @Override
        public void doAction() {
            if (Dgm.missionDialog.show || Dgm.buyBoosterDialog.show) {
                return;
            }
            Chapter c = chapters.get(chapterIndex);
            Door d = null;
            for (int i = 0; i < c.floors.size; i++) {
                Floor f = c.floors.get(i);
                for (int j = 0; j < f.doors.size; j++) {
                    Door door = f.doors.get(j);
                    if (x + w / 2 > door.x && x + w / 2 < door.x + door.w
                            && y + h / 2 + scrollY > door.y + scrollY
                            && y + h / 2 + scrollY < door.y + door.h + scrollY) {
                        d = door;
                        break;
                    }
                }
                if (d != null) {
                    break;
                }
            }
            if (d != null) {
                Chapter chapter = chapters.get(chapterIndex);
                chapter.search.findPath(PMap2.this.avatar.node, d.node);
                if (PMap2.this.avatar.node.equals(d.node)) {
                    path.add(d.node);
                }
            }
            else {
                if (!Dgm.selectCharacterDialog.show) {
                    Dgm.selectCharacterDialog.show = true;
                }
            }
        }

        /**
         * Moves one step toward to on a single axis: in y when the centre x already equals to.x,
         * in x when the feet y equals to.y, clamping to the target on overshoot. Returns true once
         * both match exactly. Example: centre x 100, to.x 110, moveSpeed 6 gives 106, then 112
         * clamped to 110, and the node is reached.
         */
        public boolean moveTo(Node to) {
            boolean reach = false;
            if (to.x == this.x + this.w / 2) {
                if (to.y > this.y + this.h) {
                    setStatus(6);
                    this.y += moveSpeed;
                    if (this.y + this.h > to.y) {
                        this.y = to.y - this.h;
                    }
                } else if (to.y < this.y + this.h) {
                    setStatus(0);
                    this.y -= moveSpeed;
                    if (this.y + this.h < to.y) {
                        this.y = to.y - this.h;
                    }
                }
            } else if (to.y == this.y + this.h) {
                if (to.x > this.x + this.w / 2) {
                    setStatus(4);
                    this.x += moveSpeed;
                    if (this.x + this.w / 2 > to.x) {
                        this.x = to.x - this.w / 2;
                    }
                } else if (to.x < this.x + this.w / 2) {
                    setStatus(5);
                    this.x -= moveSpeed;
                    if (this.x + this.w / 2 < to.x) {
                        this.x = to.x - this.w / 2;
                    }
                }
            }
            if (this.x + this.w / 2 == to.x && this.y + this.h == to.y) {
                reach = true;
            }
            return reach;
        }

        /**
         * End of a fade-in: in a cabin it closes the cabin and idles; otherwise it starts
         * selectedLevel through savePlayer.
         */
        public void inside() {
            if (onElevator) {
                SoundManager.playSound("lift close", 1f);
                currentElevator.status = Elevator.CLOSED_FILLED;
                setStatus(1);
            } else {
                savePlayer(selectedLevel);
            }
        }

        /**
         * End of a fade-out: in a cabin it closes the cabin and ends the ride; otherwise it closes
         * the door just left and, after a finished level, shows that level's out message or clears
         * justFinishedLevel when there is none.
         */
        public void outside() {
            if (onElevator) {
                SoundManager.playSound("lift close", 1f);
                currentElevator.status = Elevator.CLOSED_EMPTY;
                onElevator = false;
                currentElevator = null;
            } else {

                if (currentDoor != null) {
                    if (currentDoor.status == Door.OPENED) {
                        SoundManager.playSound("door close", 1f);
                        currentDoor.status = Door.CLOSE;
                        if (justFinishedLevel) {
                            String lastMessage = Dgm.player.level.outMessage;
                            if (lastMessage != null) {
                                bubble.set(lastMessage, PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                                PMap2.this.bubbleTimer.reset();
                                SoundManager.playSound("button", 1f);
                            } else {
                                justFinishedLevel = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A level door; status runs CLOSED, OPEN (animating), OPENED, CLOSE (animating back), with
     * OPEN_PRESENT as a pause while an attached present pops. text is the level number drawn on
     * the door.
     */
    public class Door extends MObject {
        public static final int CLOSED = 0, OPEN = 1, OPENED = 2, CLOSE = 3, OPEN_PRESENT = 4;
        public int level, index, status, animIndex;
        public String text;
        public Present present;

        public Door() {
            super();
            this.w = PMap2.this.ds;
            this.h = PMap2.this.ds;
        }

        @Override
        public void doAction() {
            if (Dgm.selectCharacterDialog.show) return;
            Chapter c = chapters.get(chapterIndex);
            c.search.findPath(avatar.node, node);
            if (avatar.node.equals(node)) {
                path.add(node);
            }
        }

        public void update() {
            switch (status) {
                case CLOSED:
                    break;
                // Without a present, the leaf advances a frame whenever doorTimer.elapsed(100) is
                // true and at frame 3 calls opened(); with one, the present starts its pop, the
                // door waits in OPEN_PRESENT, then resumes OPEN with the present detached.
                case OPEN:
                    if (present == null) {
                        if (doorTimer.elapsed(100)) {
                            animIndex++;
                            if (animIndex > 3) {
                                animIndex = 3;
                                opened();
                                status = OPENED;
                            }
                        }
                    } else {
                        doorTimer.reset();
                        present.status = 1;
                        status = OPEN_PRESENT;
                        bubble.set("Wow a present!", PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                        PMap2.this.bubbleTimer.reset();
                        SoundManager.playSound("button", 1f);
                        present = null;
                    }
                    break;
                case OPENED:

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
                case OPEN_PRESENT:
                    if (doorTimer.elapsed(3000)) {
                        status = OPEN;
                    }
                    break;
            }
        }

        /**
         * With an intro message the bubble shows only while the level has no high score, and
         * currentlevel lets update open the mission dialog later; without one the mission dialog
         * opens now, or the waiting room when no lives are left.
         */
        public void opened() {
            Level l = Dgm.getLevel(this.level);
            String nameMessage = null;
            if (l != null) {
                nameMessage = l.inMessage;
            }
            if (nameMessage != null) {
                if (l.highScore <= 0) {
                    bubble.set(nameMessage, PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                    PMap2.this.bubbleTimer.reset();
                    SoundManager.playSound("button", 1f);
                }
                currentlevel = l;
            } else {
                if (Dgm.player.life > 0) {
                    if (!Dgm.missionDialog.show) {
                        Dgm.missionDialog.show(this.level);
                    }
                } else {
                    if (!Dgm.waitingRoomDialog.show) {
                        Dgm.missionDialog.level = this.level;
                        Dgm.waitingRoomDialog.show(Dgm.missionDialog);
                    }
                }
            }
        }
    }

    /**
     * May place a gift beside a door the avatar is walking to. chance runs 0 to 100 inclusive, so
     * giftBoxChance 30 succeeds on 31 of 101 values and 100 or more always. The floor keeps one
     * generated present, reused and detached from the graph before being set up again; a failed
     * roll removes any old one.
     */
    public void genPresent(Door door, Floor floor, int floorIndex, boolean left, int presentIndex) {
        NodeSearch search = floor.chapter.search;
        door.present = null;
        float posY = Dgm.h - wH * (floorIndex + 1) + floor.chapter.sy;
        int chance = MathUtils.random(100);
        if (chance <= Dgm.parameter.giftBoxChance) {
            if (floor.present == null) {
                floor.present = new Present();
                floor.present.node = new Node();
                floor.present.node.mo = floor.present;
                floor.present.floor = floor;
            } else {
                Node n = floor.present.node;
                for (int j = n.neighbour.size - 1; j >= 0; j--) {
                    n.neighbour.get(j).remove(n);
                }
                if (search.nodes.contains(floor.present.node, false)) {
                    search.nodes.removeValue(floor.present.node, false);
                }
            }
            door.present = floor.present;
            floor.present.up = floor.present.animate2 = floor.present.animate = false;
            floor.present.s = 1;
            floor.present.a = 1;
            floor.present.i = 0;
            floor.present.tr = presentRegion;
            floor.present.status = 0;
            // The pool starts with all four types, dropping life when the player has 5 or more
            // lives and each booster when 5 or more are held; COIN is never dropped, so the pool
            // is never empty.
            PMap2.this.presentTypes.clear();
            for (int i = 0; i < PMap2.this.presentTypess.length; i++) {
                PMap2.this.presentTypes.add(PMap2.this.presentTypess[i]);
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
            PresentType pType = null;
            if (presentIndex == PresentType.COIN) {
                pType = PMap2.this.presentTypess[PresentType.COIN];
            } else {
                pType = PMap2.this.presentTypes.get(MathUtils.random(PMap2.this.presentTypes.size - 1));
            }
            switch (pType.type) {
                case PresentType.LIFE:
                    // random(100) < 25 holds for 25 of 101 values; a life present then holds one
                    // extra life, but only when the player has fewer than 4.
                    if (MathUtils.random(100) < 25 && Dgm.player.life < 4) {
                        floor.present.num = Dgm.parameter.giftBoxLifeNum + 1;
                    } else {
                        floor.present.num = Dgm.parameter.giftBoxLifeNum;
                    }
                    floor.present.index = PresentType.LIFE;
                    break;
                case PresentType.COIN:
                    // giftBoxChance of 100 or more pays giftBoxCoinHighscore instead of the usual
                    // coin amount.
                    if (Dgm.parameter.giftBoxChance >= 100) {
                        floor.present.num = Dgm.parameter.giftBoxCoinHighscore;
                    } else {
                        if (MathUtils.random(100) < 25) {
                            floor.present.num = Dgm.parameter.giftBoxCoinNum + 2;
                        } else {
                            floor.present.num = Dgm.parameter.giftBoxCoinNum;
                        }
                    }
                    floor.present.index = PresentType.COIN;
                    break;
                case PresentType.BOOSTER_0: //booster0 = 2 or booster1 = 3
                    floor.present.num = Dgm.parameter.giftBoxBoosterNum;
                    floor.present.index = PresentType.BOOSTER_0;
                    break;
                case PresentType.BOOSTER_1:
                    floor.present.num = Dgm.parameter.giftBoxBoosterNum;
                    floor.present.index = PresentType.BOOSTER_1;
                    break;
            }
            floor.present.y = posY + wH - floor.present.h;
            // Centres the present on the door, then shifts it by half a door width to the side
            // given by left; the (int) cast and negation come before the division. Example: door
            // centre 500, w 159, present w 47.6 gives posX 476.2, plus -159 / 2 = -79, so x 397.2.
            float posX = door.x + door.w / 2 - floor.present.w / 2;
            int plus = -(int) door.w / 2;
            if (!left) {
                plus = -plus;
            }
            floor.present.x = posX + plus;
            for (int i = 0; i < 4; i++) {
                float offset = Dgm.scaleW * 10;
                float aPosX = MathUtils.random(offset);
                float aPosY = MathUtils.random(offset);
                smokeParticle.add(floor.present.x + floor.present.w / 2 - offset + aPosX,
                        posY + wH - offset + aPosY,
                        1f, 10, 0, Dgm.scaleW * 0.2f);
            }
            SoundManager.playSound("drop match", 0.8f);
            // Its node sits on the floor line at the present's centre, and it joins search.nodes
            // only if it linked to at least one neighbour.
            floor.present.node.setLocation((int) (floor.present.x + floor.present.w / 2), (int) (posY + wH));
            Node leftNeighbour = getNearestNode(floor.present.node, true, floor.chapter);
            if (leftNeighbour != null) {
                floor.present.node.add(leftNeighbour);
            }
            Node rightNeighbour = getNearestNode(floor.present.node, false, floor.chapter);
            if (rightNeighbour != null) {
                floor.present.node.add(rightNeighbour);
            }
            if (rightNeighbour != null || leftNeighbour != null) {
                if (!search.nodes.contains(floor.present.node, false))
                    search.nodes.add(floor.present.node);
            }
        } else {
            if (floor.present != null) {
                Node n = floor.present.node;
                for (int j = n.neighbour.size - 1; j >= 0; j--) {
                    n.neighbour.get(j).remove(n);
                }
                if (search.nodes.contains(floor.present.node, false)) {
                    search.nodes.removeValue(floor.present.node, false);
                }
                floor.present = null;
            }
        }
    }

    /**
     * Recomputes every floor's lock in map order across all chapters. The very first floor is
     * open; a later floor is LOCKED when some found level on the floor before it is not won;
     * otherwise it is open, except that floors of each chapter after the first are LOCKED while
     * the previous chapter's sticker exists and is not shared. Example: a floor with levels 3 and
     * 4 where 4 is unwon locks the next floor, which also becomes halfLocked as the first locked
     * one.
     */
    public void checkLocked() {
        currentlevel = null;
        bubble.clear();
        Floor preFloor = null;
        Chapter preChapter = null;
        Floor firstHalfLockedFloor = null;
        for (int j = 0; j < chapters.size; j++) {
            Chapter c = chapters.get(j);
            for (int i = 0; i < c.floors.size; i++) {
                boolean won = true;
                Floor aFloor = c.floors.get(i);
                aFloor.halfLocked = false;
                if (preFloor != null) {
                    for (int k = 0; k < preFloor.doors.size; k++) {
                        Door d = preFloor.doors.get(k);
                        Level l = Dgm.getLevel(d.level);
                        if (l != null) {
                            if (!l.win) {
                                won = false;
                                break;
                            }
                        }
                    }
                    if (won) {
                        if (preChapter != null) {
                            Sticker s = Dgm.getStickerAtChapter(preChapter.index);
                            if (s != null) {
                                if (s.shared) {
                                    aFloor.locked = Floor.NOT_LOCKED;
                                } else {
                                    aFloor.locked = Floor.LOCKED;
                                }
                            } else {
                                aFloor.locked = Floor.NOT_LOCKED;
                            }
                        } else {
                            aFloor.locked = Floor.NOT_LOCKED;
                        }
                    } else {
                        aFloor.locked = Floor.LOCKED;
                    }
                } else {
                    aFloor.locked = Floor.NOT_LOCKED;
                }
                if(firstHalfLockedFloor == null && aFloor.locked == Floor.LOCKED) {
                    aFloor.halfLocked = true;
                    firstHalfLockedFloor = aFloor;
                }
                preFloor = aFloor;
            }
            preChapter = c;
        }
    }

    /**
     * Restarts the 500 touch delay. When returning from a level the avatar is inside an OPENED
     * door, so it is put at that door's node and starts fading out; otherwise the present pauses
     * are cleared.
     */
    public void checkAvatarStatus() {
        waitTimer.reset();
        canTouch = false;
        if (avatar.isInside()) {
            if (currentDoor != null) {
                if (currentDoor.status == Door.OPENED) {
                    Node n = currentDoor.node;
                    avatar.x = n.x - avatar.w / 2;
                    avatar.y = n.y - avatar.h;
                    avatar.setStatus(3);
                    return;
                }
            }
        }
        delay = false;
        presentAppear = false;
    }

    /**
     * Walks to the door of aLevel in the current chapter. On an unlocked floor it walks there and,
     * if a gift is pending, creates it on the screen-centre side of the door (left when the door
     * node is right of Dgm.hw) and restores the gift settings; on a locked floor it walks to the
     * stair of the floor before it, or of the previous chapter's last floor for floor 0.
     */
    private void goToLevel(Level aLevel) {
        if (aLevel == null) return;
        Chapter c = chapters.get(chapterIndex);
        for (int i = 0; i < c.floors.size; i++) {
            Floor f = c.floors.get(i);
            for (int j = 0; j < f.doors.size; j++) {
                Door d = f.doors.get(j);
                if (d.level == aLevel.id) {
                    if (f.locked == Floor.NOT_LOCKED) {
                        d.doAction();
                        boolean left = true;
                        if (d.node.x > Dgm.hw) {
                            left = true;
                        } else {
                            left = false;
                        }
                        if (generatePresent) {
                            genPresent(d, f, i, left, nextPresentType);
                            generatePresent = false;
                            nextPresentType = -1;
                            Dgm.parameter.giftBoxChance = Dgm.parameter.defaultGiftBoxChance;
                        }
                        return;
                    } else {
                        if (i == 0) {
                            Chapter c2 = chapters.get(c.index - 1);
                            Floor f2 = c2.floors.get(c2.floors.size - 1);
                            if (f2 != null) {
                                Stair s = f2.stair;
                                if (s != null) {
                                    s.doAction();
                                    return;
                                }
                            }
                        } else {
                            Floor f2 = c.floors.get(i - 1);
                            if (f2 != null) {
                                Stair s = f2.stair;
                                if (s != null) {
                                    s.doAction();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Acts only on a won level: the chapter's last level leads to the elevator, any other to the
     * next level id.
     */
    public void goToNextLevel() {
        if (Dgm.player.level.win) {
            if (isLastLevelOnChapter(Dgm.player.level)) {
                goToElevator(Dgm.player.level);
            } else {
                Level aLevel = Dgm.getLevel(Dgm.player.level.id + 1);
                goToLevel(aLevel);
            }
        }
    }

    public Chapter getChapterAt(int index) {
        for (int i = 0; i < chapters.size; i++) {
            Chapter ch = chapters.get(i);
            if (ch.index == index) {
                return ch;
            }
        }
        return null;
    }

    /**
     * First visit: the avatar stands on the start stair's outer node with a path prepared to node2
     * on floor 0, and a tap hint points at the first door linked to node2.
     */
    public void setAvatarFirstPosition() {
        chapterIndex = 0;
        avatar.node = startStair.node;
        avatar.x = startStair.node.x - aWidth / 2;
        avatar.y = startStair.node.y - aHeight;
        Chapter c = chapters.get(chapterIndex);
        c.search.findPath(PMap2.this.avatar.node, startStair.node2);

        for (int i = 0; i < startStair.node2.neighbour.size; i++) {
            Node n = startStair.node2.neighbour.get(i);
            if (n.mo instanceof Door) {
                Door d = (Door) (n.mo);
                hand.showTapTutorial("Tap the door, so I can move there",
                        (int) (d.x + d.w / 2),
                        (int) (d.y + d.h / 2));
                showDoorTutorial = true;
                break;
            }
        }
    }

    /**
     * Places the avatar at the door of levelID. Chapters are scanned last to first without
     * stopping, so if several doors hold the level the match in the lowest position wins; posY
     * puts the feet on the floor line, that is floor posY + wH - aHeight.
     */
    public void setAvatar(int levelID) {
        for (int i = chapters.size - 1; i >= 0; i--) {
            Chapter c = chapters.get(i);
            for (int k = 0; k < c.floors.size; k++) {
                Floor f = c.floors.get(k);
                for (int j = 0; j < f.doors.size; j++) {
                    Door d = f.doors.get(j);
                    if (d.level == levelID) {
                        avatar.x = d.x;
                        float posY = (Dgm.h - wH * (f.level + 1) + wH + c.sy) - aHeight;
                        avatar.x = d.node.x - aWidth / 2;
                        avatar.y = posY;
                        avatar.node = d.node;
                        chapterIndex = i;
                    }
                }
            }
        }
    }

    /**
     * Runs when the avatar reaches an elevator. On a chapter's last floor, the last chapter opens
     * the no-more-levels dialog, and otherwise a solved, unshared sticker shows a hint and stores
     * the sticker for update to open after the bubble. An unwon level on this floor then blocks
     * the ride, except on the chapter's first floor; otherwise the ride starts.
     */
    public void checkElevator(Elevator elevator) {
        Floor f = elevator.floor;
        if (f == null) return;
        Level unavailableLevel = null;
        nextElevator = null;
        Chapter c = f.chapter;
        Floor lastFloor = c.floors.get(c.floors.size - 1);
        if (f.level == lastFloor.level) {
            if (chapters.size - 1  ==  c.index) {
                if (!Dgm.noMoreLevelDialog.show) {
                    Dgm.noMoreLevelDialog.show = true;
                    return;
                }
            } else {
                Sticker s = Dgm.getStickerAtChapter(c.index);
                if (s != null) {
                    boolean win = s.solved();
                    if (win) {
                        if (!s.shared) {
                            bubble.set("Hmm how to go up?", PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                            sticker = s;
                            nextElevator = elevator;
                            bubbleTimer.reset();
                            SoundManager.playSound("button", 1f);
                            return;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < f.doors.size; i++) {
            Door d = f.doors.get(i);
            Level l = Dgm.getLevel(d.level);
            if (l != null) {
                if (!l.win) {
                    unavailableLevel = l;
                    break;
                }
            }
        }
        if (unavailableLevel != null) {
            if (!isFirstFloor(f)) {
                bubble.set("Where are you going? You have not completed level " + unavailableLevel.id, PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                bubbleTimer.reset();
                SoundManager.playSound("button", 1f);
                return;
            }
        }
        nextElevator = elevator;
        activateElevator();
    }

    /**
     * Stairs only give feedback: the same end-of-map and sticker checks as checkElevator, then a
     * reminder when a level on this floor is not won.
     */
    public void checkStair(Stair stair) {
        Floor f = stair.floor;
        if (f == null) return;
        Chapter c = f.chapter;
        Floor lastFloor = c.floors.get(c.floors.size - 1);
        if (f.level == lastFloor.level) {
            if (chapters.size - 1  ==  c.index) {
                if (!Dgm.noMoreLevelDialog.show) {
                    Dgm.noMoreLevelDialog.show = true;
                }
            } else {
                Sticker s = Dgm.getStickerAtChapter(c.index);
                if (s != null) {
                    boolean win = s.solved();
                    if (win) {
                        if (!s.shared) {
                            bubble.set("Hmm how to unlock this thing?", PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
                            sticker = s;
                            bubbleTimer.reset();
                            SoundManager.playSound("button", 1f);
                        }
                    }
                }
            }
        }
        Level unavailableLevel = null;
        for (int i = 0; i < f.doors.size; i++) {
            Door d = f.doors.get(i);
            Level l = Dgm.getLevel(d.level);
            if (l != null) {
                if (!l.win) {
                    unavailableLevel = l;
                    break;
                }
            }
        }
        if (unavailableLevel != null) {
            bubble.set("Where are you going? You have not completed level " + unavailableLevel.id, PMap2.this.avatar.x + PMap2.this.avatar.w / 2, Dgm.map2.avatar.y);
            bubbleTimer.reset();
            SoundManager.playSound("button", 1f);

        }
    }

    /**
     * Per-update driver, in order: avatar frame and cabin crop, chapter fade, particles, hint and
     * touch delay. A showing bubble, a popping present, the present delay or a pending mission
     * dialog each end the update early; only after them come scrolling, chapter animation, the
     * avatar and the walk along path.
     */
    public void update() {
        renderBubble = false;
        avatarCurrRegion = null;
        if (Dgm.player.avatar != null) {
            int status = this.avatar.status;
            // walking up reuses the walking-down animation played backwards
            if (status == 6) {
                status = 0;
            }
            int avatarID = Dgm.player.avatar.id;
            AvatarAnim anim = Dgm.getAnim(avatarID, status);
            if (anim != null) {
                if (anim.regions != null) {
                    int regionsSize = anim.regions.size;
                    int index = avatar.animIndex;
                    if (index <= regionsSize - 1) {
                        avatarCurrRegion = anim.regions.get(index);
                    } else {
                        avatarCurrRegion = anim.regions.get(regionsSize - 1);
                    }
                }
                if (avatarCurrRegion != null) {
                    this.avatarYY = 0;
                    if (currentElevator != null && avatar.onElevator) {
                        this.avatarYY = currentElevator.yy;
                    }
                    this.avatarAlpha = avatar.a;
                    if (avatar.onElevator) {
                        this.avatarAlpha = 1;
                    }
                    renderBubble = true;
                }
            }
        }
        updateElevatorRegions();
        if (currentElevator != null) {
            // At full black the chapter changes, first showing comic 1 or 2 when going up from
            // chapter 0 or 1; the comic is shown on one update and the change happens on a later
            // one, once it reports showing.
            if (alphaUp) {
                alpha0 += 0.01f;
                if (alpha0 >= 1) {
                    alpha0 = 1;
                    if (fadeLocked) {
                        if (currentElevator.up) {
                            if (chapterIndex == 0) {
                                if (!Dgm.chapter1Comic.isShowing()) {
                                    Dgm.chapter1Comic.show();
                                } else {
                                    changeChapter();
                                    alphaUp = false;
                                }
                            } else if (chapterIndex == 1) {
                                if (!Dgm.chapter2Comic.isShowing()) {
                                    Dgm.chapter2Comic.show();
                                } else {
                                    changeChapter();
                                    alphaUp = false;
                                }
                            } else {
                                changeChapter();
                                alphaUp = false;
                            }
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
                // Fading back: at zero the overlay stops and, after going up, the new chapter's
                // sticker dialog opens once, recorded by the 'sticker opened' pref.
                alpha0 -= 0.01f;
                if (alpha0 <= 0) {
                    alpha0 = 0;
                    drawFade = false;
                    if (currentElevator.up) {
                        Sticker s = Dgm.getStickerAtChapter(chapterIndex);
                        if (s != null) {
                            int levelID = s.levelIds[0];
                            Level level = Dgm.getLevel(levelID);
                            if (level != null) {
                                if (!Dgm.data.prefs.getBoolean("sticker opened " + s.chapter, false)) {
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
            }
        }
        smokeParticle.update();
        if (showDoorTutorial) {
            hand.update();
        }
        if (!canTouch) {
            if(waitTimer.elapsed(500)) {
                canTouch = true;
            }
        }
        // While a bubble shows, everything after this waits; on timeout a stored sticker opens its
        // dialog and justFinishedLevel clears.
        if (bubble.texts.size > 0) {
            if (bubbleTimer.elapsed(bubble.elapsed)) {
                if (sticker != null) {
                    if (!Dgm.stickerDialog.show) {
                        Dgm.stickerDialog.show(sticker, 3);
                    }
                }
                sticker = null;
                bubble.clear();
                justFinishedLevel = false;
            }
            return;
        }
        Chapter c = chapters.get(chapterIndex);
        if (c != null) {
            c.updatePresent();
        }
        if (presentAppear) {
            return;
        }
        if (delay) {
            if (presentTimer.elapsed(2000)) {
                delay = false;
            }
            return;
        } else {
            // A door's intro bubble shows for a quarter of its time before the mission dialog, or
            // the waiting room without lives, opens.
            if (currentlevel != null) {
                if (bubbleTimer.elapsed(bubble.elapsed / 4)) {
                    if (Dgm.player.life > 0) {
                        if (!Dgm.missionDialog.show) {
                            Dgm.missionDialog.show(currentlevel.id);
                        }
                    } else {
                        if (!Dgm.waitingRoomDialog.show) {
                            Dgm.missionDialog.level = currentlevel.id;
                            Dgm.waitingRoomDialog.show(Dgm.missionDialog);
                        }
                    }
                    currentlevel = null;
                    bubble.clear();
                }
                return;
            }
        }
        scroll();
        if (c !=  null) {
            c.update();
        }

        avatar.update();
        // Walks to path[0], which becomes avatar.node on arrival. The final node triggers its
        // object: doors open, stairs and elevators are checked, and presents start their pop and
        // pause the map.
        if (path != null) {
            if (path.size > 0) {
                Node n = path.get(0);
                if (avatar.moveTo(n)) {
                    path.removeIndex(0);
                    avatar.node = n;
                    if (path.size <= 0) {
                        avatar.setStatus(1);
                        if (avatar.node.mo != null) {
                            if (avatar.node.mo instanceof Door) {
                                Door d = (Door) avatar.node.mo;
                                currentDoor = d;
                                if (d.status != Door.OPENED && d.status != Door.OPEN) {
                                    SoundManager.playSound("door open", 1f);
                                }
                                d.status = Door.OPEN;
                                if (showDoorTutorial) {
                                    hand.reset();
                                    showDoorTutorial = false;
                                }
                            }
                            if (avatar.node.mo instanceof Stair) {
                                Stair s = (Stair) avatar.node.mo;
                                checkStair(s);
                            }
                            if (avatar.node.mo instanceof Present) {
                                Present p = (Present) avatar.node.mo;
                                p.status = 1;
                                delay = true;
                                presentAppear = true;
                                SoundManager.playSound("drop match", 1f);
                            }
                            if (avatar.node.mo instanceof Elevator) {
                                Elevator e = (Elevator) avatar.node.mo;
                                checkElevator(e);
                            }
                        }
                    }
                    // Nodes of collected presents are unlinked and removed from the current
                    // chapter's search, except one with the id of the node just reached.
                    for (int j = 0; j < removedNodes.size; j++) {
                        Node aNode = PMap2.this.removedNodes.get(j);
                        if (aNode.id != n.id) {
                            for (int i = aNode.neighbour.size - 1; i >= 0; i--) {
                                aNode.neighbour.get(i).remove(aNode);
                            }

                            NodeSearch search = chapters.get(chapterIndex).search;
                            if (search.nodes.contains(aNode, false)) {
                                search.nodes.removeValue(aNode, false);
                            }
                        }
                    }
                } else {
                    // Walking away from a fully open door closes it.
                    if (currentDoor != null) {
                        if (currentDoor.status == Door.OPENED) {
                            currentDoor.status = Door.CLOSE;
                            SoundManager.playSound("door close", 1f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shadow first: the same frame in black at half alpha, 4 scaled pixels to the left. aH shifts
     * the sprite by the height lost to aScale; at aScale 0.95 that is 5% of aHeight.
     */
    private void renderAvatar() {
        float aH = aHeight - aScale * aHeight;
        Dgm.batch.setColor(0, 0, 0, avatarAlpha / 2);
        Dgm.batch.draw(this.avatarCurrRegion, this.avatar.x - Dgm.scaleW * 4, aH + (avatar.y + scrollY + this.avatarYY), PMap2.this.aWidth / 2, PMap2.this.aHeight / 2, PMap2.this.aWidth, PMap2.this.aHeight, aScale, -aScale, 0);
        Dgm.batch.setColor(1, 1, 1, avatarAlpha);
        Dgm.batch.draw(this.avatarCurrRegion, this.avatar.x, aH + (avatar.y + scrollY + this.avatarYY), PMap2.this.aWidth / 2, PMap2.this.aHeight / 2, PMap2.this.aWidth, PMap2.this.aHeight, aScale, -aScale, 0);
        Dgm.batch.setColor(1, 1, 1, 1);
    }


    /**
     * Layer order: chapter walls, doors and cabins (with the avatar inside a cabin), the avatar,
     * smoke, tutorial hand, signs, presents and shades, then the black fade while a cabin is in
     * use.
     */
    public void render() {
        Chapter c = chapters.get(chapterIndex);
        if (c != null) {
            c.render();
        }
        // The avatar is drawn here unless the current cabin draws it or is travelling.
        if (currentElevator == null || (currentElevator != null && !currentElevator.showAvatar() && !currentElevator.moving())) {
            renderAvatar();
        }
        smokeParticle.render(scrollY);
        if (showDoorTutorial) {
            hand.render();
        }
        if (c !=  null) {
            c.renderTop();
        }
        if (currentElevator != null) {
            if (drawFade) {
                Dgm.batch.setColor(0, 0, 0, alpha0);
                Dgm.batch.draw(aplhaRegion, 0, 0, Dgm.w, Dgm.h);
                Dgm.batch.setColor(1, 1, 1, 1);
            }
        }
    }


    /**
     * Drawn in a separate call so the bubble can go over other layers, and only when update found
     * an avatar frame.
     */
    public void renderBubble() {
        if (renderBubble) {
            Dgm.batch.setColor(1, 1, 1, 1);
            bubble.render(scrollY);
        }
    }

    /**
     * Parses one chapter file. Each line starting with w is a floor: first token w-wall, then one
     * token per column, dash-separated: d-index-level a door (level 0 or less leaves the column
     * empty), s-index a stair or, with 3, an elevator, p-index-num a present, c-index scenery, e
     * an extra for the Christmas theme. Returns null when the file has no floor line; y positions
     * wait for construct.
     */
    public Chapter init(FileHandle handle, int chapter) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(handle.read()));
        Chapter c = null;
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                if (line != null) {
                    if (line.startsWith("w")) {
                        String[] tokens = line.split(" ");
                        String index = tokens[0].substring("w-".length());
                        if (c == null) {
                            c = new Chapter(chapter);
                            c.maxY = -Dgm.h;
                        }
                        // A bad number anywhere on the line keeps the whole floor from being
                        // added.
                        try {
                            int wallIndex = Integer.parseInt(index.trim());
                            Floor f = new Floor();
                            f.wall = wallIndex;
                            // Equal to the floor's index in floors, since a floor whose line fails
                            // to parse is never added.
                            f.level = c.floors.size;
                            maxY += wH;
                            c.maxY += wH;
                            NodeSearch search = c.search;
                            for (int i = 1; i < tokens.length; i++) {
                                String[] strings = tokens[i].trim().split("-");
                                if (strings[0].startsWith("d")) {
                                    int level = Integer.parseInt(strings[2].trim());
                                    if (level > 0) {
                                        Door d = new Door();
                                        d.index = Integer.parseInt(strings[1].trim());
                                        d.level = level;
                                        // Column n is i - 1, so the door's left edge is wsx + n *
                                        // ds.
                                        d.x = wsx + (i - 1) * ds;
                                        d.text = "" + d.level;
                                        f.doors.add(d);
                                        d.node = new Node();
                                        d.node.mo = d;
                                        search.nodes.add(d.node);
                                        // The first floor's level 1 door creates the start stair
                                        // at column 0, and its nodes join this chapter's search.
                                        if (f.level == 0 && d.level == 1) {
                                            startStair = new Stair();
                                            startStair.index = -1;
                                            startStair.x = wsx + ds / 2 - sw / 2 + Dgm.scaleW * 4;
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
                                if (strings[0].startsWith("s")) {
                                    int index2 = Integer.parseInt(strings[1].trim());
                                    if (index2 == 3) {
                                        Elevator e = new Elevator();
                                        e.x = wsx + (i - 1) * ds + ds / 2 - e.w / 2;
                                        f.elevator = e;
                                        e.node = new Node();
                                        e.node.mo = e;
                                        search.nodes.add(e.node);
                                    } else {
                                        Stair s = new Stair();
                                        s.index = index2;
                                        s.x = wsx + (i - 1) * ds + ds / 2 - sw / 2 + Dgm.scaleW * 4;
                                        f.stair = s;
                                        s.node = new Node();
                                        s.node.mo = s;
                                        s.node2 = new Node();
                                        s.node2.mo = s;
                                        s.node.add(s.node2);
                                        search.nodes.add(s.node);
                                        search.nodes.add(s.node2);
                                    }
                                }
                                if (strings[0].startsWith("p")) {
                                    // Presents already collected are skipped, using the same
                                    // chapter, floor and column key that Present.update writes.
                                    // Their nodes are not put into search.nodes; construct links
                                    // them to neighbours, so paths still reach them.
                                    if (!Dgm.data.prefs.getBoolean("" + c.index + " " + f.level + " " + (i - 1), false)) {
                                        Present p = new Present();
                                        p.index = Integer.parseInt(strings[1].trim());
                                        p.num = Integer.parseInt(strings[2].trim());
                                        p.x = wsx + (i - 1) * ds + ds / 2 - pSize / 2;
                                        f.presents.add(p);
                                        p.node = new Node();
                                        p.node.mo = p;
                                        p.floor = f;
                                    }
                                }
                                if (strings[0].startsWith("c")) {
                                    int index2 = Integer.parseInt(strings[1].trim());
                                    float posX = wsx + (i - 1) * ds;
                                    Scenery d = new Scenery();
                                    d.x = posX;
                                    if (Dgm.christmasTheme) {
                                        if (f.level == 0) {
                                            d.tr = Dgm.atlas.findRegion("Christmas scenery 0");
                                        } else {
                                            int rand = MathUtils.random(1, 8);
                                            d.tr = Dgm.atlas.findRegion("Christmas scenery " + rand);
                                        }
                                    } else {
                                        d.tr = Dgm.atlas.findRegion("Scenery " + index2);
                                    }
                                    d.w = ds;
                                    // Height keeps the atlas region's aspect at door width: a 200
                                    // by 300 region with ds 159 gets h 238.5.
                                    d.h = d.w / d.tr.getRegionWidth() * d.tr.getRegionHeight();
                                    f.sceneries.add(d);
                                }
                                // e tokens only matter under the Christmas theme: floor 0 gets
                                // scenery 0 once, matched by region, and other floors a random one
                                // of 1 to 8.
                                if (strings[0].startsWith("e")) {
                                    if (Dgm.christmasTheme) {
                                        float posX = wsx + (i - 1) * ds;
                                        if (f.level == 0) {
                                            TextureAtlas.AtlasRegion region = Dgm.atlas.findRegion("Christmas scenery 0");
                                            Scenery d = null;
                                            boolean add = true;
                                            for (int j = 0; j < f.sceneries.size; j++) {
                                                Scenery s = f.sceneries.get(j);
                                                if (s.tr.equals(region)) {
                                                    add = false;
                                                    break;
                                                }
                                            }
                                            if (add) {
                                                d = new Scenery();
                                                d.x = posX;
                                                d.tr = region;
                                                d.w = ds;
                                                d.h = d.w / d.tr.getRegionWidth() * d.tr.getRegionHeight();
                                                f.sceneries.add(d);
                                            }
                                        } else {
                                            int rand = MathUtils.random(1, 8);
                                            Scenery d = new Scenery();
                                            d.x = posX;
                                            d.tr = Dgm.atlas.findRegion("Christmas scenery " + rand);
                                            d.w = ds;
                                            d.h = d.w / d.tr.getRegionWidth() * d.tr.getRegionHeight();
                                            f.sceneries.add(d);
                                        }
                                    }
                                }
                            }
                            c.floors.add(f);
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            }
            reader.close();
        } catch (IOException e) {

        }
        return c;
    }

    /**
     * Fling speed first: vy moves one step toward 0 before being added, so vy 30 scrolls 29 + 28 +
     * ... + 0 = 435. With no fling and no pan, a walking avatar past Dgm.hh pulls the view by
     * moveSpeed. The result is clamped to 0..current chapter maxY.
     */
    private void scroll() {
        if (vy != 0) {
            if (vy > 0) {
                vy--;
                if (vy < 0) {
                    vy = 0;
                }
            } else {
                if (vy < 0) {
                    vy++;
                    if (vy > 0) {
                        vy = 0;
                    }
                }
            }
            this.scrollY += vy;
        } else {
            if (!panning) {
                if (avatar != null) {
                    if (path != null) {
                        if (path.size > 0) {
                            if (avatar.y + avatar.h + scrollY < Dgm.hh) {
                                if (avatar.status == 0) {
                                    this.scrollY += moveSpeed;
                                }
                            } else if (avatar.y + avatar.h + scrollY > Dgm.hh) {
                                if (avatar.status == 6) {
                                    this.scrollY -= moveSpeed;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (this.scrollY < 0) this.scrollY = 0;
        float lastMaxY = 0;
        Chapter c = chapters.get(chapterIndex);
        if (c != null) {
            lastMaxY = c.maxY;
        }
        if (this.scrollY > lastMaxY) {
            this.scrollY = lastMaxY;
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    /**
     * Ignores taps until canTouch, on the menu, while any dialog, comic or pending level shows,
     * during avatar fades, door animation, cabin rides and cabin travel. Hit tests use Dgm.mx and
     * Dgm.my against object y plus scrollY, and taps on a locked floor's objects are swallowed.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        this.vy = 0;
        if (!canTouch) return  false;
        boolean isInMenuPanel = false, isInMenuButton = false;
        if (x > Dgm.menu.px && x < Dgm.menu.px + Dgm.menu.aW
                && y > Dgm.menu.py && y < Dgm.menu.py + Dgm.menu.aH) {
            isInMenuPanel = true;
        }
        if (x > Dgm.menu.mx && x < Dgm.menu.mx + Dgm.menu.mw
                && y > Dgm.menu.my && y < Dgm.menu.my + Dgm.menu.mh) {
            isInMenuButton = true;
        }
        // Menu buttons are stacked from the menu button, each gap + bSize further on.
        for (int i = 0; i < Menu.menuFullNames.length; i++) {
            float bx = Dgm.menu.mx + (Dgm.menu.mw / 2 - Dgm.menu.bSize / 2);
            float by = Dgm.menu.my - (Dgm.menu.gap + Dgm.menu.bSize) * (i + 1);

            if (x > bx && x < bx + Dgm.menu.bSize
                    && y > by && y < by + Dgm.menu.bSize) {
                isInMenuButton = true;
                break;
            }
        }
        if (isInMenuPanel || isInMenuButton || Dgm.menu.toggled || !Dgm.exitDialog.gone() || !Dgm.quitDialog.gone() || !Dgm.missionDialog.gone()
                || !Dgm.selectCharacterDialog.gone() || !Dgm.characterDialog.gone() || !Dgm.buyBoosterDialog.gone()
                || !Dgm.giftDialog.gone() || !Dgm.ingameItemDialog.gone() || !Dgm.stickerDialog.gone()
                || !Dgm.noMoreLevelDialog.gone() || !Dgm.waitingRoomDialog.gone() || !Dgm.messageDialog.gone()
                || !Dgm.messageNotificationDialog.gone() || !Dgm.tutorialDialog.gone()
                || !Dgm.infoDialogBox.gone() || currentlevel != null || !Dgm.chapter1Comic.isFinished()
                || !Dgm.chapter2Comic.isFinished()) {
            return false;
        }
        if (avatar.status == 2 || avatar.status == 3) return false;
        if (currentDoor != null) {
            if (currentDoor.status == Door.OPEN || currentDoor.status == Door.CLOSE) {
                return false;
            }
        }
        if (avatar.onElevator) {
            return false;
        }
        if (bubble.texts.size > 0) {
            bubble.clear();
        }
        if (currentElevator != null) {
            if (currentElevator.moving()) {
                return false;
            }
        }
        Node avatarNode = null;
        path = null;
        // An off-screen avatar is first moved to a visible node so the search starts near what the
        // player sees.
        if (this.avatar.y + scrollY < -avatar.h) {
            avatarNode = getHiddenNode(true);
        } else if (avatar.y + scrollY > Dgm.h) {
            avatarNode = getHiddenNode(false);
        }
        if (avatarNode != null) {
            avatar.x = avatarNode.x - avatar.w / 2;
            avatar.y = avatarNode.y - avatar.h;
            avatar.node = avatarNode;
        }

        Chapter c =  chapters.get(chapterIndex);
        for (int i = 0; i < c.floors.size; i++) {
            Floor f = c.floors.get(i);
            for (int j = 0; j < f.doors.size; j++) {
                Door d = f.doors.get(j);
                if (Dgm.mx > d.x && Dgm.mx < d.x + d.w
                        && Dgm.my > d.y + scrollY && Dgm.my < d.y + d.h + scrollY) {
                    if (f.locked == Floor.NOT_LOCKED) {
                        d.doAction();
                    }
                    return false;
                }
            }
            if (f.stair != null) {
                Stair s = f.stair;
                if (Dgm.mx > s.x && Dgm.mx < s.x + s.w
                        && Dgm.my > s.y + scrollY && Dgm.my < s.y + s.h + scrollY) {
                    if (f.locked == Floor.NOT_LOCKED) {
                        s.doAction();
                    }
                    return  false;
                }
            }
            if (f.elevator != null) {
                Elevator e = f.elevator;
                if (Dgm.mx > e.x && Dgm.mx < e.x + e.w
                        && Dgm.my > e.y + scrollY && Dgm.my < e.y + e.h + scrollY) {
                    if (f.locked == Floor.NOT_LOCKED) {
                        e.doAction();
                    }
                    return  false;
                }
            }
        }
        // A tap on free floor space: one node per floor is moved to the tap x on the floor line,
        // relinked to its nearest neighbours and searched to; with no neighbour it is not added
        // and nothing moves.
        for (int i = 0; i < c.floors.size; i++) {
            Floor f = c.floors.get(i);
            if (Dgm.mx > f.x && Dgm.mx < f.x + f.w
                    && Dgm.my > f.y + scrollY && Dgm.my < f.y + f.h + scrollY
                    && f.locked == Floor.NOT_LOCKED) {
                if (f.node == null) {
                    f.node = new Node();
                } else {
                    Node n = f.node;
                    for (int k = n.neighbour.size - 1; k >= 0; k--) {
                        n.neighbour.get(k).remove(n);
                    }
                    if (c.search.nodes.contains(f.node, false)) {
                        c.search.nodes.removeValue(f.node, false);
                    }
                }
                f.node.setLocation(Dgm.mx, (int) (f.y + f.h));
                Node leftNeighbour = getNearestNode(f.node, true, f.chapter);
                if (leftNeighbour != null) {
                    f.node.add(leftNeighbour);
                }
                Node rightNeighbour = getNearestNode(f.node, false, f.chapter);
                if (rightNeighbour != null) {
                    f.node.add(rightNeighbour);
                }
                if (rightNeighbour != null || leftNeighbour != null) {
                    if (!c.search.nodes.contains(f.node, false))
                        c.search.nodes.add(f.node);
                    f.node.mo = f;
                    f.doAction();

                }
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Blocked by the same menu and dialog checks as tap; vy = velocityY / 50 truncated, so 1500
     * gives 30.
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (Dgm.menu.toggled || !Dgm.exitDialog.gone() || !Dgm.quitDialog.gone() || !Dgm.missionDialog.gone()
                || !Dgm.selectCharacterDialog.gone() || !Dgm.characterDialog.gone() || !Dgm.buyBoosterDialog.gone()
                || !Dgm.giftDialog.gone() || !Dgm.ingameItemDialog.gone() || !Dgm.stickerDialog.gone()
                || !Dgm.noMoreLevelDialog.gone() || !Dgm.waitingRoomDialog.gone() || !Dgm.messageDialog.gone()
                || !Dgm.messageNotificationDialog.gone() || !Dgm.infoDialogBox.gone() || !Dgm.tutorialDialog.gone()
                || currentlevel != null) {
            return false;
        }
        this.vy = (int) (velocityY / 50);
        return false;
    }

    /**
     * Drags the map by the pan delta and marks panning, so scroll() stops following the avatar
     * until panStop.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (Dgm.menu.toggled || !Dgm.exitDialog.gone() || !Dgm.quitDialog.gone() || !Dgm.missionDialog.gone()
                || !Dgm.selectCharacterDialog.gone() || !Dgm.characterDialog.gone() || !Dgm.buyBoosterDialog.gone()
                || !Dgm.giftDialog.gone() || !Dgm.ingameItemDialog.gone() || !Dgm.stickerDialog.gone()
                || !Dgm.noMoreLevelDialog.gone() || !Dgm.waitingRoomDialog.gone() || !Dgm.messageDialog.gone()
                || !Dgm.messageNotificationDialog.gone() || !Dgm.infoDialogBox.gone() || !Dgm.tutorialDialog.gone()
                || currentlevel != null) {
            return false;
        }
        this.vy = 0;
        this.scrollY += (int) deltaY;
        panning = true;
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        this.vy = 0;
        panning = false;
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    /**
     * goKadai starts the level at once; otherwise, unless already inside, the avatar fades into
     * its door first and inside() calls savePlayer with selectedLevel.
     */
    public void enterGame(boolean goKadai, Level level) {
        if (goKadai) {
            savePlayer(level);
            return;
        }
        if (avatar.isInside()) {
            savePlayer(level);
        } else {
            avatar.setStatus(2);
            selectedLevel = level;

        }
    }

    /**
     * Costs one life and saves the player data before switching to the game scene.
     */
    public void savePlayer(Level selectedLevel) {
        SoundManager.playSound("character begin game " + Dgm.player.avatar.id, 1f);
        Dgm.player.level = selectedLevel;
        Dgm.player.newGame = true;
        Dgm.player.addLife(-1);
        Dgm.data.safePlayerOnMissionStart();
        Dgm.setScene("GameScene");
        switch (selectedLevel.gameType) {
            default:
                break;
        }
    }

    public void closeDoor() {
        if (currentDoor == null) {
            return;
        }
        SoundManager.playSound("door close", 1f);
        currentDoor.status = Door.CLOSE;
    }

    /**
     * Removes the first pool entry of that type, if any.
     */
    public void removePresentType(int presentType) {
        PresentType removed = null;
        for(int i=0; i< presentTypes.size; i++) {
            PresentType pType = presentTypes.get(i);
            if (pType.type == presentType) {
                removed = pType;
                break;
            }
        }
        if (removed != null) {
            presentTypes.removeValue(removed, false);
        }
    }

    /**
     * Rebuilds the map after a scene change: the avatar's place, scroll, locks, touch delay, a
     * first-win sticker and cabins. A first visit to level 1 with no score uses the start stair
     * and may open the chapter's sticker once; otherwise the avatar stands at its level's door,
     * with its node at Dgm.hh - ds on screen.
     */
    public void reset() {
        alpha0 = 0;
        showDoorTutorial = false;
        if (Dgm.player.level.id == 1 && Dgm.player.level.highScore <= 0 && !avatar.isInside()) {
            setAvatarFirstPosition();
            Sticker s = Dgm.getStickerAtChapter(Dgm.map2.getChapter(Dgm.player.level.id));
            if (s != null) {
                if (!s.shared) {
                    if (!Dgm.data.prefs.getBoolean("sticker opened " + s.chapter, false)) {
                        SoundManager.stopMusic();
                        Dgm.stickerDialog.show(s, 0);
                        Dgm.data.prefs.putBoolean("sticker opened " + s.chapter, true);
                        Dgm.data.prefs.flush();
                    }
                }
            }
        } else {
            setAvatar(Dgm.player.level.id);
            scrollY = Dgm.hh - Dgm.map2.avatar.node.y - ds;
        }
        checkLocked();
        checkAvatarStatus();
        // firstWin is consumed here: the sticker dialog opens once if the level belongs to its
        // chapter's sticker.
        if (Dgm.player.level.firstWin) {
            Sticker s = Dgm.getStickerAtChapter(getChapter(Dgm.player.level.id));
            if (s != null) {
                if (s.contains(Dgm.player.level.id)) {
                    Dgm.stickerDialog.show(s, 1);
                }
            }
            Dgm.player.level.firstWin = false;
        } else {
            if (Dgm.map2.justFinishedLevel) {
                Dgm.map2.justFinishedLevel = false;
            }
        }
        resetElevators();
    }

    /**
     * Prepares both cabins: the ride counts as up when the current case has the smaller y. The
     * current cabin moves by eeH + eBottomH + 10 scaled pixels, and the pair starts eeH off and
     * returns to 0. Example with scaleW 1 going up: dyy = -(214.5 + 22 + 10) = -246.5, and the
     * pair starts at yy 214.5.
     */
    public void activateElevator() {
        if (nextElevator == null) {
            return;
        }
        currentElevator = nextElevator;
        Elevator e1 = currentElevator;
        Elevator e2 = e1.pair;
        boolean up = false;
        if (e1.y < e2.y) {
            up = true;
        }
        e1.up = up;
        e2.up = up;
        e1.status = Elevator.OPEN;
        e2.status = Elevator.IDLE;
        avatar.onElevator = true;
        if (e1.up) {
            e1.dyy = e1.yy - eeH - eBottomH - Dgm.scaleW * 10;
            e2.yy += eeH;
            e2.dyy = 0;
        } else {
            e1.dyy = e1.yy + eeH + eBottomH + Dgm.scaleW * 10;
            e2.yy -= eeH;
            e2.dyy = 0;
        }
        SoundManager.playSound("lift bell", 1f);
        SoundManager.playSound("lift open", 1f);
    }

    public void changeChapter() {
        currentElevator.changeChapter();
    }

    /**
     * While the avatar rides from a floor other than the chapter's first, door frame 0 is cropped
     * by how far the cabin has moved, so the doors seem to slide with it; on the first floor the
     * full frame is restored.
     */
    private void updateElevatorRegions() {
        if (currentElevator == null) return;
        if (isFirstFloor(currentElevator.floor)) {
            elevatorDoors[0].setRegion(doorU, doorV, doorU2, doorV2);
            eeeH = this.eeH;
            return;
        }
        float doorU0 = doorU;
        float doorV0 = doorV;
        float doorU20 = doorU2;
        float doorV20 = doorV2;
        float u = doorU0;
        // crop the door region by how far the cabin has moved into the shaft
        float offset = -currentElevator.yy;
        // Example: yy -107.25 with eeH 214.5 gives ratio 0.5, v halfway between the saved v and
        // v2, and a drawn height of 107.25.
        float ratio = offset / eeH;
        float v = doorV0 + (doorV20 - doorV0) * ratio;
        float u2 = doorU20;
        float v2 = doorV20;

        eeeH = eeH - offset;
        elevatorDoors[0].setRegion(u, v, u2, v2);
    }

    /**
     * Puts every cabin back to closed and still, and takes the avatar out of any ride.
     */
    private void resetElevators() {
        currentElevator = null;
        for (int i = 0; i < chapters.size; i++) {
            Chapter c = chapters.get(i);
            for (int j = 0; j < c.floors.size; j++) {
                Floor f = c.floors.get(j);
                if (f.elevator != null) {
                    f.elevator.reset();
                }
            }
        }
        avatar.onElevator = false;
    }

}
