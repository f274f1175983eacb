/*
 * Shows one season as a pop-up panel with its name, a status line and a formatted time, plus a
 * PLAY button while status is 1 and a leaderboards button, and it also runs a scrollable
 * leaderboard overlay. Callers fill it with set, draw it with render and render1, hit-test taps
 * with updateTap, and advance scrolling and the delayed close with update. updateTap compares
 * Dgm.mx and Dgm.my against rectangles partly computed in render: the PLAY button's y (by) stays 0
 * until render has run once with status 1. Opening the leaderboards hands input to this class's
 * GestureDetector, whose fling and pan callbacks drive vy and scrollY. Tapping close starts a 500
 * ms timer, after which update hides the overlay and clears the input processor.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import java.text.NumberFormat;

public class Season implements GestureDetector.GestureListener {
    public String name;
    public String desc;
    public String time;
    public int status; // 0 - upcoming season; 1 - current season

    public int num;
    /**
     * setTime pads each of these to two digits and joins them after hh.
     */
    public int m, s;
    /**
     * setTime shows this day-month-year only while status is 0.
     */
    public int yy, mm, dd;
    /**
     * setTime shows this end day-month-year only while status is 1.
     */
    public int eyy, emm, edd;
    public int hh;
    
    /**
     * Turned true by set; nothing in this class reads it.
     */
    public boolean inited = false;
    
    public boolean showLeaderboards = false;
    
    public Color blue = new Color(0, 79f/255, 176f/255, 1);
    /**
     * Reset when the close button is tapped; update waits until t.elapsed(500) reports true before
     * hiding the overlay.
     */
    public Timer t = new Timer();
    public boolean close;
    public float limit;
    
	/**
	 * Centered box computed by setColRow from cornerSize and centerSize; ax reads x and w.
	 */
	public float x, y, w, h;
	/**
	 * Owned by this instance and released in dispose; every pRegions entry is cut from it.
	 */
	public Texture regionTexture = new Texture(Gdx.files.internal("data/Pop-up Dialogue.png"));
	public TextureRegion leaderboardsButton;
	public TextureRegion background;
	public TextureRegion closeButton;
	
	public LeaderboardItem[] leaderboardItems;
	public TextureRegion[] crowns = new TextureRegion[3];
	/**
	 * Geometry of a leaderboard row; each row is offset by index*(gap + lh) plus scrollY.
	 */
	public float lx, ly, lw, lh;
	public float smallGap;
	/**
	 * Inner square inset by smallGap inside a row; it holds the rank badge and sets the height of
	 * the score box and crown.
	 */
	public float ix, iy, is;
	
	public float cornerSize, centerSize;
	public int col, row;
	public float gap;
	public float gcW, gcH;

	public float px, py, pw, ph;
    public float ax, ay;
	public float aSize;
	public float pCornerSize, pCenterSize;
	public int pCol, pRow;
	public TextureRegion[] pRegions;

    public BitmapFont titleFont;
    public float titleX, titleY;
    public float titleW, titleH;
    public BitmapFont descFont;
    public float descX, descY;
    public float descW, descH;
    public float timeX, timeY;
    public float timeW, timeH;

	public TextureRegion playButtonRegion;
    public float bW, bH;
    public float bx, by;
    public BitmapFont leaderboardTitleFont;
    public BitmapFont numberFont;
    public BitmapFont nameFont;
	public float playX, playY;
	public float playW, playH;
	public float lbs, lbx, lby;
    public float cbs, cbx, cby;
    
	public Season(){		
		for (int i = 0; i < 3; i++){
			crowns[i] = Dgm.atlas.findRegion("Crown " + i);
		}
		
		// With scaleW 1: cornerSize 104, centerSize 20, gcW 54, gcH 8; setColRow(6, 1) then gives
		// w = 2*104 + 6*20 = 328 and h = 2*104 + 20 = 228.
		cornerSize = 104*Dgm.scaleW;
		centerSize = (cornerSize/104)*20;
		gcW = (cornerSize/104)*54;
		gcH = (cornerSize/104)*8;
		setColRow(6, 1);
		gap = 10*Dgm.scaleW;

		aSize = 300*Dgm.scaleW;
		// Must follow setColRow, since x and w are only set there; it reduces to Dgm.hw - aSize/2.
		ax = x + w/2 - aSize/2;
		
		// Only indices 0 to 5 are filled, so PROFILE_REGION_NAMES must have at least six entries.
		// render uses 0 and 2 as corners, 1 as the side edge, 3 and 5 as the top and bottom edges,
		// and 4 as the center.
		pRegions = new TextureRegion[CharacterDialogBox2.PROFILE_REGION_NAMES.length];
		pRegions[0] = new TextureRegion(regionTexture, 376, 0, 104, 104);
		pRegions[1] = new TextureRegion(regionTexture, 376, 104, 104, 32);
		pRegions[2] = new TextureRegion(regionTexture, 376, 136, 104, 104);
		pRegions[3] = new TextureRegion(regionTexture, 480, 0, 32, 104);
		pRegions[4] = new TextureRegion(regionTexture, 480, 104, 32, 32);
		pRegions[5] = new TextureRegion(regionTexture, 480, 136, 32, 104);

        pCornerSize = 104*Dgm.scaleW;
        pCenterSize = 32*Dgm.scaleW;
		pCol = 6;
		pRow = 1;
		// With scaleW 1 the panel is 2*104 + 6*32 = 400 wide and 2*104 + 32 = 240 tall.
		pw = 2*pCornerSize + pCol*pCenterSize;
		ph = 2*pCornerSize + pRow*pCenterSize;
		px = Dgm.hw - pw/2;
		// ay = Dgm.h - 4*cornerSize here, so with scaleW 1, py = Dgm.h - 416 + 150 = Dgm.h - 266.
		ay = Dgm.h - cornerSize*(pRow+3);
		py = ay + aSize*0.5f;

        titleFont = Dgm.genFont(Dgm.fontSizes.get("24"));
        descFont = Dgm.genFont(Dgm.fontSizes.get("20"));
        leaderboardTitleFont = Dgm.genFont(Dgm.fontSizes.get("40"));
        numberFont = Dgm.genFont(Dgm.fontSizes.get("34"));
        nameFont = Dgm.genFont(Dgm.fontSizes.get("30"));
        playButtonRegion = Dgm.atlas.findRegion("Button blue");
		bW = 181*Dgm.scaleW;
		bH = 59*Dgm.scaleW;
		bx = Dgm.hw - bW/2;
		by = 0;

		lbs = 70*Dgm.scaleW;
		// Shifts the leaderboards button a quarter of its size out past the panel's corner.
		lbx = px - lbs/4;
		lby = py - lbs/4;
		
        cbs = 64 * Dgm.scaleW;
        cbx = Dgm.w - gap - cbs;
        cby = gap;
        
        lx = gap*2;
        ly = gap*2;
        // lx and ly both equal 2*gap, so subtracting ly gives the same margin on both sides.
        lw = Dgm.w - lx - ly;
        lh = 64*Dgm.scaleW;
        smallGap = 4*Dgm.scaleW;
        ix = lx + smallGap;
        iy = ly + smallGap;
        is = lh - smallGap*2;
		
        leaderboardTitleFont.setColor(blue);
        numberFont.setColor(1, 1, 1, 1);
        
		// Only becomes the input processor inside showLeaderboards.
		gestureDetector = new GestureDetector(this);
		background = Dgm.atlas.findRegion("Plain Nearest");
        closeButton = Dgm.atlas.findRegion("Close Button");
        leaderboardsButton = Dgm.atlas.findRegion("Leaderboards Button");
	}
	
	/**
	 * Dates come in day, month, year order, and the end date follows the start date.
	 */
	public void set(int status, String name, String desc, int num, int dd, int mm, int yy, int edd, int emm, int eyy, int hh, int m, int s){
		this.status = status;
		this.name = name;
		this.desc = desc;
		
		this.num = num;
		this.dd = dd;
		this.mm = mm;
		this.yy = yy;
		this.edd = edd;
		this.emm = emm;
		this.eyy = eyy;
		this.hh = hh;
		this.m = m;
		this.s = s;
		
		// The passed desc is kept only when status is neither 0 nor 1.
		if (status == 0){
			this.desc = "Season " + this.num + " will begin in:";
		}else if (status == 1){
			this.desc = "Season " + this.num + " will end in:";
		}

		// Must run after the date, time and status fields are assigned, because it reads them.
		setTime();
		
		inited = true;
	}
	
	/**
	 * Must be called before addToLeaderboards. Slots that are never filled stay null, and render1
	 * skips them.
	 */
	public void initLeaderboards(int size){
		leaderboardItems = new LeaderboardItem[size];
	}
	
	/**
	 * index is zero-based and must be below the size given to initLeaderboards; the shown rank is
	 * index + 1.
	 */
	public void addToLeaderboards(String displayName, int score, int level, int index){
		leaderboardItems[index] = new LeaderboardItem(displayName, level, score, index + 1);
		
		if (Dgm.gsClient.isSessionActive() && Dgm.gsClient.getPlayerDisplayName().equals(displayName)){
			// Scrolls the signed-in player's row to offset 0. For example, index 5 with gap 10 and
			// lh 64 gives scrollY = -370, and that row's offset is 5*74 - 370 = 0.
			scrollY = - index*(gap + lh);
		}
	}

    class LeaderboardItem {
    	public String score;
        public String level;
    	public String rank;
    	public String levelScore;
    	public String displayName;
    	public int index;
    	public boolean canRender;

		/**
		 * The index passed here is already the one-based rank.
		 */
		public LeaderboardItem(String displayName, int level, int score, int index){
    		this.displayName = displayName;
    		// Uses the default locale's grouping, so 12345 becomes "12,345" under a US locale.
    		String sc = NumberFormat.getIntegerInstance().format(score);
    		String lv = NumberFormat.getIntegerInstance().format(level);
    		
    		// levelScore is only measured, to size the score box; score and level are drawn
    		// separately inside it.
    		this.levelScore = sc + "  lvl." + lv;
    		this.score = sc;
    		this.level = "lvl." + lv;
    		this.index = index;
    		this.rank = "" + index;
    	}

		/**
		 * The cby parameter shadows the field; render1 passes the bottom of its header strip.
		 */
		public void render(float cby){
        	float nameY;
            float py = index*(gap + lh) + scrollY;
            
            // Skips a row unless its top lies between one row height above the header's bottom and
            // the screen height, and records the result in canRender.
            if (!(ly + py > cby - lh && ly + py < Dgm.h)){
            	canRender = false;
            	return;
            }
            
        	canRender = true;
        	Dgm.batch.setColor(0.4f,  0.4f, 0.4f, 1);
            // The signed-in player's row is tinted a lighter gray than the others.
            if (Dgm.gsClient.isSessionActive() && Dgm.gsClient.getPlayerDisplayName().equals(displayName)){
            	Dgm.batch.setColor(0.6f,  0.6f, 0.6f, 1);
            }
            Dgm.batch.draw(background, lx, ly + py, lw/2, lh/2, lw, lh, 1, -1, 0);
            Dgm.batch.setColor(1,  1, 1, 1);
            
            float nw, nh, rw, rh = 0;
            GlyphLayout g = Dgm.getGlyph(numberFont, rank);
            rw = g.width;
            rh = g.height;
            Dgm.freeGlyph(g);
            float rs = is;
            
            // Widens the rank badge to fit the text plus smallGap on each side. For example, is 56
            // with a rank 60 wide and smallGap 4 gives rs = 68.
            if (rw + smallGap*2 > rs){
            	rs += rw + smallGap*2 - rs;
            }
            
            Dgm.batch.setColor(0.2f,  0.2f, 0.2f, 1);
            Dgm.batch.draw(background, ix, iy + py, rs/2, is/2, rs, is, 1, -1, 0);
            Dgm.batch.setColor(1,  1, 1, 1);
            
            float cx = ix + rs/2 - rw/2;
            float cy = iy + is/2 - rh/2;
            numberFont.draw(Dgm.batch, rank, cx, cy + py, rh, 8, false);
            
            cx = ix + rs + smallGap;
            GlyphLayout g2 = Dgm.getGlyph(nameFont, displayName);
            nw = g2.width;
            nh = g2.height;
            Dgm.freeGlyph(g2);
            cy = iy + is/2 - nh/2;
            nameY = cy;
            nameFont.draw(Dgm.batch, displayName, cx, nameY + py, nh, 8, false);
            
            GlyphLayout g3 = Dgm.getGlyph(nameFont, levelScore);
            nw = g3.width;
            nh = g3.height;
            Dgm.freeGlyph(g3);
            // The score box runs from cx - gap to lx + lw - smallGap, so it keeps the same inset
            // as the rank badge on the left.
            cx = lx + lw - nw - gap;
            cy = nameY;
            float s = nw + gap*2 - smallGap;
            Dgm.batch.setColor(0.2f,  0.2f, 0.2f, 1);
            Dgm.batch.draw(background, cx - gap, iy + py, s/2, is/2, s, is, 1, -1, 0);
            Dgm.batch.setColor(1,  1, 1, 1);
            // Ranks 1 to 3 get a crown just left of the score box.
            if (index == 1){
            	Dgm.batch.draw(crowns[0], cx - gap - is - smallGap, iy + py, is/2, is/2, is, is, 1, -1, 0);
            }else if (index == 2){
            	Dgm.batch.draw(crowns[1], cx - gap - is - smallGap, iy + py, is/2, is/2, is, is, 1, -1, 0);
            }else if (index == 3){
            	Dgm.batch.draw(crowns[2], cx - gap - is - smallGap, iy + py, is/2, is/2, is, is, 1, -1, 0);
            }
            // The score starts at the left of the box measured for levelScore, which leaves room
            // at the right for the level text.
            numberFont.draw(Dgm.batch, score, cx, cy + py, nh, 8, false);

            GlyphLayout g4 = Dgm.getGlyph(titleFont, level);
            nw = g4.width;
            nh = g4.height;
            Dgm.freeGlyph(g4);
            cx = lx + lw - nw - gap;
            cy = iy + is/2 - nh/2;
            // titleFont is shared with the pop-up title and the PLAY label, so its color is
            // restored afterwards.
            titleFont.setColor(1, 0.75f, 0, 1);
            titleFont.draw(Dgm.batch, level, cx, cy + py, nh, 8, false);
            titleFont.setColor(1, 1, 1, 1);
        }
	}
	
	public void update(){
		// Scrolling only runs while the overlay is shown and has rows; scroll reads
		// leaderboardItems.length.
		if (showLeaderboards && leaderboardItems != null && leaderboardItems.length > 0){
			scroll();
		}
		
		// The overlay stays visible for 500 ms after close is tapped, and this call then clears
		// the input processor that showLeaderboards set.
		if (close && t.elapsed(500)){
			close = false;
			showLeaderboards = false;
			Gdx.input.setInputProcessor(null);
		}
	}
	
	public void updateTap(){
		// Buttons only respond while status is 1. The overlay flag lets only close through while
		// it is shown and blocks close while it is hidden.
		if (status == 1){
			if (Dgm.mx > bx && Dgm.mx < bx + bW && Dgm.my > by && Dgm.my < by + bH && !showLeaderboards){
				SoundManager.playSound("button", 1f);
				goToSeason();
			}
			if (Dgm.mx > lbx && Dgm.mx < lbx + lbs && Dgm.my > lby && Dgm.my < lby + lbs && !showLeaderboards){
				SoundManager.playSound("button", 1f);
				showLeaderboards();
			}
			if (Dgm.mx > cbx && Dgm.mx < cbx + cbs && Dgm.my > cby && Dgm.my < cby + cbs && showLeaderboards){
				SoundManager.playSound("button", 1f);
				t.reset();
				close = true;
			}
		}
	}
	
	/**
	 * Order matters here: the translucent backdrop is drawn first, then the rows, then an opaque
	 * strip of height base that hides rows scrolled under the header, and last the close button
	 * and title.
	 */
	public void render1(){
		if (showLeaderboards && leaderboardItems != null && leaderboardItems.length > 0){
            Dgm.batch.setColor(1, 1, 1, 0.8f);
			Dgm.batch.draw(background, 0, 0, Dgm.hw, Dgm.hh, Dgm.w, Dgm.h, 1, -1, 0);
            Dgm.batch.setColor(1, 1, 1, 1);
			
			float base = cby + cbs + gap;
			for (int i = 0; i < leaderboardItems.length; i++){
				if (leaderboardItems[i] != null){
					leaderboardItems[i].render(base);
				}
			}

            Dgm.batch.draw(background, 0, 0, Dgm.hw, base/2, Dgm.w, base, 1, -1, 0);
            Dgm.batch.draw(closeButton, cbx, cby, cbs/2, cbs/2, cbs, cbs, 1, -1, 0);
            
            GlyphLayout g = Dgm.getGlyph(leaderboardTitleFont, "LEADERBOARDS");
            float fw = g.width;
            float fh = g.height;
            Dgm.freeGlyph(g);
            float x = Dgm.hw - fw/2;
            float y = cby + cbs/2 - fh/2;
            leaderboardTitleFont.draw(Dgm.batch, "LEADERBOARDS", x, y, fh, 8, false);
		}
	}
	
	/**
	 * Builds the nine-patch panel, with scaleX -1 mirroring the left pieces onto the right side.
	 * The title, status text and time are then stacked downward from py.
	 */
	public void render(){
        Dgm.batch.draw(pRegions[0], px, py, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);// top left
        Dgm.batch.draw(pRegions[0], px + pCornerSize + pCol*pCenterSize, py, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0); // top right
        Dgm.batch.draw(pRegions[2], px, py + pCornerSize + pRow*pCenterSize, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, 1, -1, 0);// bottom left
        Dgm.batch.draw(pRegions[2], px + pCornerSize + pCol*pCenterSize, py + pCornerSize + pRow*pCenterSize, pCornerSize / 2, pCornerSize / 2, pCornerSize, pCornerSize, -1, -1, 0); // bottom right
        for (int i = 0; i < pCol; i++) {
            Dgm.batch.draw(pRegions[3], px + pCornerSize + i*pCenterSize, py, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);// top
            Dgm.batch.draw(pRegions[5], px + pCornerSize + i*pCenterSize, py + pCornerSize + pRow*pCenterSize, pCenterSize / 2, pCornerSize / 2, pCenterSize, pCornerSize, 1, -1, 0);// bottom
        }
        for (int i = 0; i < pRow; i++) {
            Dgm.batch.draw(pRegions[1], px, py + pCornerSize + i*pCenterSize, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, 1, -1, 0);// left
            Dgm.batch.draw(pRegions[1], px + pCornerSize + pCol*pCenterSize, py + pCornerSize + i*pCenterSize, pCornerSize / 2, pCenterSize / 2, pCornerSize, pCenterSize, -1, -1, 0);// right
        }
        Dgm.batch.draw(pRegions[4], px + pCornerSize, py + pCornerSize, pCol*pCenterSize/2, pRow*pCenterSize/2, pCol*pCenterSize, pRow*pCenterSize, 1, -1, 0);// center
        
        GlyphLayout g = Dgm.getGlyph(titleFont, name);
        titleW = g.width;
        titleH = g.height;
        Dgm.freeGlyph(g);
		titleX = Dgm.hw - titleW / 2;
		titleY = py + gap * 3;
        titleFont.draw(Dgm.batch, name, titleX, titleY, titleW, 1, true);

        GlyphLayout g2 = Dgm.getGlyph(descFont, desc);
        descW = g2.width;
        descH = g2.height;
        Dgm.freeGlyph(g2);
		descX = px + gap*3;
		descY = titleY + titleH + gap * 3;
        descFont.draw(Dgm.batch, desc, descX, descY, descW, 8, true);

        GlyphLayout g3 = Dgm.getGlyph(descFont, time);
        timeW = g3.width;
        timeH = g3.height;
        Dgm.freeGlyph(g3);
		timeX = Dgm.hw - timeW / 2;
		timeY = descY + descH + gap*2;
        descFont.draw(Dgm.batch, time, timeX, timeY, timeW, 1, true);
        
		if (status == 1){
			by = timeY + timeH + gap*3;
            Dgm.batch.draw(playButtonRegion, bx, by, bW / 2, bH / 2, bW, bH, 1, -1, 0);
            
            GlyphLayout g4 = Dgm.getGlyph(titleFont, "PLAY");
            playW = g4.width;
            playH = g4.height;
            Dgm.freeGlyph(g4);
    		playX = Dgm.hw - playW / 2;
    		// Centers the label on cap height and raises it by 5*scaleW.
    		playY = by + bH/2 - titleFont.getCapHeight()/2 - 5*Dgm.scaleW;
            titleFont.draw(Dgm.batch, "PLAY", playX, playY, playH, 8, false);
		}
		
        Dgm.batch.draw(leaderboardsButton, lbx, lby, lbs/2, lbs/2, lbs, lbs, 1, -1, 0);
	}

    public void dispose(){
    	// The null check makes repeated calls harmless.
    	if (regionTexture != null){
	    	regionTexture.dispose();
	    	regionTexture = null;
    	}
    }

    /**
     * Recomputes the centered box; see the worked numbers in the constructor.
     */
    public void setColRow(int col, int row){
		this.col = col;
		this.row = row;
		w = 2*cornerSize + this.col*centerSize;
		h = 2*cornerSize + this.row*centerSize;
		x = Dgm.hw - w/2;
		y = Dgm.hh - h/2;
    }
    
    /**
     * Day and month are not padded, and "20" is prepended to the year, so a two-digit year is
     * expected. The time part pads each field, for example hh 9, m 7, s 0 gives "09:07:00". Any
     * status other than 0 or 1 produces only the time.
     */
    public void setTime(){
    	StringBuffer sb = new StringBuffer();
    	if (status == 0){
    		sb.append(dd + "-" + mm + "-20" + yy + "  ");
    	}else if (status == 1){
    		sb.append(edd + "-" + emm + "-20" + eyy + "  ");
    	}
    	if (hh < 10) sb.append("0");
    	sb.append(hh + ":");
    	if (m < 10) sb.append("0");
    	sb.append(m + ":");
    	if (s < 10) sb.append("0");
    	sb.append(s + " (GMT +7)");
    	time = sb.toString();
    }
    
    /**
     * A new install (the pref defaults to true) with highestLevel at most 1 and no avatar opens
     * character selection. Every other case goes to ProgressionMapScene2 and gives input to map3's
     * detector.
     */
    private void goToSeason(){
		Dgm.gameMode = 1;
    	Dgm.data.getPlayerHistory();
    	Dgm.data.newInstall = Dgm.data.prefs.getBoolean("new install", true);
    	if (Dgm.data.newInstall && Dgm.player.highestLevel <= 1){
			if (Dgm.player.avatar == null){
				Dgm.player.setId(0);
				Dgm.selectCharacterDialog.show = true;
			}else {
				Dgm.map3.goNextLevel = true;
				Dgm.setScene("ProgressionMapScene2");
				Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
			}
    	}else {
			Dgm.map3.goNextLevel = true;
			Dgm.setScene("ProgressionMapScene2");
			Gdx.input.setInputProcessor(Dgm.map3.gestureDetector);
    	}
    }
    
    private void showLeaderboards(){
    	showLeaderboards = true;
    	Gdx.input.setInputProcessor(gestureDetector);
    	Dgm.data.getSeasonLeaderboards();
    	// Cancels a close that is still pending from an earlier tap.
    	close = false;
    }
    
    public GestureDetector gestureDetector;
    
    /**
     * Velocity applied to scrollY on each update; it decays toward zero by 1 per call.
     */
    public float vy;
    public float scrollY;
    public boolean panning;
    
    /**
     * For example, vy 3 becomes 2, 1 and then 0 over three calls, adding 2 and then 1. The offset
     * is then clamped to the range from minY to 0; for 20 rows with h 1280, gap 10 and lh 64, minY
     * = 1280 - 22*74 = -348. A short list gives minY above 0, and the second check then pins it to
     * 0.
     */
    private void scroll(){
    	if (vy != 0){
        	if (vy > 0){
    			vy -= 1;
    			if (vy < 0){
    				vy = 0;
    			}
    		}else if (vy < 0){
    			vy += 1;
    			if (vy > 0){
    				vy = 0;
    			}
    		}
        	scrollY += vy;
        }
    	
    	float minY = Dgm.h - (leaderboardItems.length + 2)*(gap+lh);
    	if (scrollY < minY){
    		scrollY = minY;
    	}
    	if (scrollY > 0){
    		scrollY = 0;
    	}
    }

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		// Any tap stops a fling. Returning false leaves the event unconsumed, as in every callback
		// here.
		vy = 0;
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Truncated, so velocityY 1000 gives vy 20, and anything below 50 in size gives 0.
		vy = (int) (velocityY/50);
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		vy = 0;
		// Direct dragging replaces any fling speed; the clamp is applied later by scroll.
		scrollY += (int) deltaY;
		panning = true;
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		vy = 0;
		panning = false;
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer,
			Vector2 firstPointer, Vector2 secondPointer) {
		return false;
	}

	@Override
	public void pinchStop() {}
}
