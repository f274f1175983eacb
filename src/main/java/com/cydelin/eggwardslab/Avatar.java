/*
 * Character profile: id selects a name, full name and description from parallel arrays and,
 * through setId, the atlas artwork and the Skill. Display sizes are derived once in the
 * constructor from the scaled avatarSize.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Avatar {
    public int id;

    /**
     * NAMES, FULL_NAMES and DESC are indexed by id, so valid ids run from 0 to 5; getName throws
     * ArrayIndexOutOfBoundsException outside that range.
     */
    public final static String[] NAMES = {"Eggward", "Greggory", "Madeleine", "Pia", "Reggie", "Donato"};
    public final static String[] FULL_NAMES = {"Eggward Smith", "Greggory Filatov", "Madeleine Stucchi", "Pia Macdonald", "Reggie Guttmann", "Donato"};
    public final static String[] DESC = {"Eggward Smith\nBorn: Eggshire, UK+\nLeader, nerdy, ambitious, slightly\nawkward, overall brilliant.\nHe loves science and everything\ntechnical.",
            "Greggory Filatov\nBorn: Yaytsograd, Russia\nGrumpy, dutiful, smart, industrious,\nstrict.\nHe likes things to be perfect\nand efficient so he might come\nacross as grouchy.",
            "Madeleine Stucchi\nBorn: Terraouva, Italy\nDemanding, bossy, clever, charismatic,\nattentive.\nAn ex-opera singer who is used\nto being adored\u2026 and obeyed.",
            "Pia Macdonald\nBorn: Eggville, USA\nSmart, cute, affectionate, energetic,\nbubbly.\nShe is sweet and fun. All her\nsentences seem to end with\nexclamation marks!!",
            "Reggie Guttmann\nBorn: Cammemouf, France\nNarcissistic, bright, easily bored,\ncreative.\nHe thinks he is incredibly beautiful\nand his hair is absolutely\nfabulous.",
            "Donato\nBorn: Eggward\u2019s Lab, Eggland\nClumsy, playful, naughty, loving,\ncheerful.\nHe gets into troubles because\nof his clumsiness."
    };

    /**
     * This field initializer runs before the constructor body, so the rounding there sees the
     * already scaled value.
     */
    public float avatarSize = 400.f * Dgm.scaleW;
    public float avatarQSize;
    public float avatarHSize;

    public TextureRegion region;
    public TextureRegion mapRegion;
    public Skill skill;
    public boolean on;

    /**
     * LEFT and TOP share the value 0, and RIGHT and BOTTOM share the value 1, so a value's meaning
     * depends on the axis it is read for.
     */
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    public final static int TOP = 0;
    public final static int BOTTOM = 1;
    public final static int CENTER = 2;

    public final static int CLIMB_UP = 0;
    public final static int IDLE = 1;
    public final static int WALK_BACK = 2;
    public final static int WALK_FRONT = 3;
    public final static int WALK_RIGHT = 4;
    public final static int WALK_LEFT = 5;
    public final static int CLIMB_DOWN = 6;
    public final static int GO_NEXT_LEVEL = 7;

    public Avatar() {
        skill = new Skill();

        // Rounds down to a multiple of 16, e.g. 401 and 402 both become 400.
        if (avatarSize % 16 != 0) avatarSize -= avatarSize % 16;
        // Example: scaleW 0.75 gives 300, which rounds down to 288, so avatarHSize is 144 and
        // avatarQSize is 96, one third of 288.
        avatarHSize = avatarSize / 2f;
        avatarQSize = avatarSize / 3f;
    }

    public String getName() {
        return NAMES[id];
    }

    /**
     * Must run before region, mapRegion or skill are used, because the constructor leaves both
     * regions null.
     */
    public void setId(int id) {
        this.id = id;
        region = Dgm.atlas.findRegion("Character " + id);
        mapRegion = Dgm.atlas.findRegion("Avatar " + id);
        skill.setId(id);
    }
}
