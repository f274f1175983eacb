/*
 * Drives an in-game tutorial guide: an avatar slides in with a speech bubble while an animated
 * hand taps, double-taps, triple-taps or swipes between screen points, and the guide says a short
 * praise once the player does the task. A showTutorial overload or showTapTutorial picks target
 * points and calls tap, doubleTap, swipe or tripleTap, which store the points, the message and the
 * gesture kind. update must run every frame: it advances the phase in status, pulses the circles
 * and, while a gesture is set, calls updateTutorialResult, which calls finish when the goal is
 * met. render draws avatar, bubble, hint circles and hand from this same state.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Hand {
	
	/**
	 * Each string is both the bubble text and the key that updateTutorialResult and render compare
	 * message against with equals.
	 */
	public static final String MATCH2_TUTORIAL = "Find pair of tokens";
	public static final String SWAP_TUTORIAL = "Swap adjacent desserts to match";
	public static final String WHISK_TUTORIAL = "Use the whisk to remove all desserts of a single kind or to create a massive combo";
	public static final String FROZEN_TUTORIAL = "Use the ice cube to freeze the time for 5 seconds";
	public static final String PUZZLE_TUTORIAL = "Solve puzzle";
	public static final String SCALE_TUTORIAL = "Make a match next to the scale to destroy";
	public static final String WEB_TUTORIAL = "Make a match there to destroy the spider web";
	public static final String CARAMEL_TUTORIAL = "Make a match next to the caramel to destroy";
	public static final String DOOR_TUTORIAL = "Tap the door, so I can move there";
	
	/**
	 * True from the moment a showTutorial overload starts a gesture until finish;
	 * updateTutorialResult checks nothing while it is false.
	 */
	public boolean active;
	
	public Tokens tokens;
	public Puzzle puzzle;
	public Match2 match2;
	/**
	 * Gesture kinds held in actionStatus; NONE means no hand, no hint circles and no completion
	 * checks.
	 */
	public static final int NONE = 0;
	public static final int TAP = 1;
	public static final int DOUBLE_TAP = 2;
	public static final int SWIPE = 3;
	public static final int TRIPLE_TAP = 4;
	
	/**
	 * Phases held in status. render compares status with PRESS1, PRESS2 and PRESS3 by value, so
	 * these values must stay ordered along the gesture: for example the hint circle at p3 shows
	 * while status is below PRESS2 (6), that is from IDLE through MOVE_TO_POINT2.
	 */
	public static final int IDLE = 0;
	public static final int MOVE_TO_POINT1 = 1;
	public static final int PRESS1 = 2;
	public static final int RELEASE1 = 4;
	public static final int MOVE_TO_POINT2 = 5;
	public static final int PRESS2 = 6;
	public static final int RELEASE2 = 7;
	public static final int MOVE_TO_POINT3 = 8;
	public static final int PRESS3 = 9;
	public static final int RELEASE3 = 10;
	public static final int MOVE_TO_IDLE = 11;
	public static final int SHOW_TEXT = 12;
	public static final int GREAT = 13;
	public static final int GONE = 14;
	
	public Bubble bubble;
	public TextureRegion avatarRegion;
	public boolean showAvatar = true;
	
	public String message = "";
	public int actionStatus;
	/**
	 * Current phase, changed by update, finish, reset and the gesture methods.
	 */
	public int status;
	public float handW;
	public float handH;
	public float textX, textY;
	/**
	 * Avatar draw position; ax runs from -aSize, fully left of the screen, up to about 0 and back.
	 */
	public float ax, ay;
	public float aSize;
	/**
	 * Hand opacity, raised by 0.1 per frame in IDLE and lowered the same way in MOVE_TO_IDLE.
	 */
	public float alpha;
	/**
	 * Set by each gesture method so IDLE fades the hand in and starts the move; cleared once the
	 * hand has faded out, which makes IDLE wait for the replay instead.
	 */
	public boolean up;
	/**
	 * Skill count recorded when a skill tutorial grants a charge; updateTutorialResult finishes
	 * once the current count differs. The whisk and frozen tutorials share this one field.
	 */
	public int lastSkillLeft;
	
	public BitmapFont font; 
	
	public TextureRegion tapRegion;
	/**
	 * circleS is the growing scale and circleAlpha the opacity of the tap pulse; circleUp selects
	 * the fade-in half.
	 */
	public float circleS;
	public float circleAlpha;
	public boolean circleUp;
	public float circleSize;
	
	/**
	 * Opacity of the hint circles, bouncing between 0 and 1 while a gesture is set.
	 */
	public float hintAlpha;
	public boolean hintUp;
	
	public TextureRegion plainRegion;
	
	public TextureRegion[] handRegions;
	/**
	 * Index into handRegions; the press phases step it up to the last frame and the release phases
	 * step it back to 0.
	 */
	public int handIndex;
	public TextureRegion swipeRegion;
	public float swipeW, swipeH;
	
	/**
	 * pointY and swipeW offset the hand image from the mover point when drawing.
	 */
	public float pointY;
	/**
	 * p1 is the start and return point of the hand; p2, p3 and p4 are the first, second and third
	 * targets.
	 */
	public Point p1;
	public Point p2;
	public Point p3;
	public Point p4;
	
	/**
	 * Carries the hand between points; update waits on moved() before leaving each MOVE phase.
	 */
	public Mover mover;
	
	/**
	 * One timer serves the 80 ms press and release steps, the 1500 ms pause before a replay and
	 * the 1500 ms praise.
	 */
	public Timer handTimer;
	
	/**
	 * Has the same value as SWIPE, so the SLIDE test in update's IDLE case replays swipes.
	 */
	public static final int SLIDE=3;
	
	public float moveSpeed;
	
	public Hand(){
		
		bubble = new Bubble();
		
		font = Dgm.genFont(Dgm.fontSizes.get("30"));
		
		// HAND REGIONS
		handRegions = new TextureRegion[4];
		// Loads frames "Hand 0" to "Hand 3" from Dgm.atlas, which must be loaded before a Hand is
		// built.
		for(int i=0;i<handRegions.length;i++){
			handRegions[i] = Dgm.atlas.findRegion("Hand "+i);
		}
		
		// TAP REGION
		tapRegion = Dgm.atlas.findRegion("Circle");
		// SWIPE REGION
		swipeRegion = Dgm.atlas.findRegion("Hand Follow");
		// PLAIN REGION
		plainRegion = Dgm.atlas.findRegion("Plain");
		
		// Sizes scale with Dgm.scaleW so the hand keeps its proportion on any screen.
		handW = Dgm.scaleW * 140;
		handH = Dgm.scaleW * 135;
		pointY = Dgm.scaleW * 43;
		circleSize = Dgm.boardSize;
		swipeW = Dgm.scaleW * 25;
		swipeH = Dgm.scaleW * 80;
		
		p1 = new Point();
		p2 = new Point();
		p3 = new Point();
		p4 = new Point();
		
		mover = new Mover();
		// Speed scales with the board cell size, e.g. a 72 px cell gives 600.
		mover.speed = Dgm.boardSize*600/72.0f;
		
		handTimer = new Timer();
		
		// Truncated to whole pixels; with moveSpeed a tenth of it, the avatar slides in or out in
		// ten frames, e.g. aSize 120 moves 12 per frame.
		aSize = (int) (Dgm.scaleW * 120);
		moveSpeed = aSize/10.0f;
		ay = Dgm.boardY + aSize + Dgm.boardSize*4;
		// Starts fully off the left edge; SHOW_TEXT slides it in.
		ax = -aSize;
	}
	
	public void showTapTutorial(String id, int x, int y){
		// Only the door tutorial is handled; any other id does nothing. SHOW_TEXT makes the avatar
		// slide in before the hand moves.
		if(id.equals(DOOR_TUTORIAL))tap(x, y, id, SHOW_TEXT);
	}
	
	public void showTutorial(Match2 match2){
		
		this.match2 = match2;
		boolean show = match2 != null;
		
		if(show){
			// On level 9 the tutorial shows every time; elsewhere only once, because the stored
			// flag is cleared and flushed as soon as it is read as true.
			if(Dgm.player.level.id != 9){
				show = Dgm.data.prefs.getBoolean("match2 tutorial", true);
				if(show){
					Dgm.data.prefs.putBoolean("match2 tutorial", false);
					Dgm.data.prefs.flush();
				}
			}
		}
		
		if(show){
			// Counts filled cells (id above 0) so one of them can be picked uniformly.
			int total = 0;
			for(int col=0;col<Dgm.player.level.board.cols;col++){
				for(int row=0;row<Dgm.player.level.board.rows;row++){
					if(Dgm.player.level.board.ids[col][row] > 0){
						total++;
					}
				}
			}
			int random = MathUtils.random(total - 1);
			int counter = 0;
			// Centres use match2.fs as the cell size, e.g. boardX 40, fs 72 and col 2 give 40 +
			// 144 + 36 = 220.
			int cs = match2.fs;
			boolean found = false;
			int firstX=0;
			int firstY=0;
			int secondX=0;
			int secondY=0;
			// Walks columns then rows, counting only filled cells, and stops after the cell whose
			// count equals random.
			loop:
			for(int col=0;col<Dgm.player.level.board.cols;col++){
				for(int row=0;row<Dgm.player.level.board.rows;row++){
					if(Dgm.player.level.board.ids[col][row] > 0){
						if(random == counter){
							firstX=Dgm.boardX + col*cs + cs/2;
							firstY=Dgm.boardY + row*cs + cs/2;
							found = true;
						}
						counter++;
					}
					if(found){
						break loop;
					}
				}
			}
			
			// The second walk finds the first other filled cell whose match2.tokens entry has the
			// same first value. The same counter indexes match2.tokens, so the pairing relies on
			// that array following this column-then-row order of filled cells.
			found = false;
			counter = 0;
			loop:
			for(int col=0;col<Dgm.player.level.board.cols;col++){
				for(int row=0;row<Dgm.player.level.board.rows;row++){
					if(Dgm.player.level.board.ids[col][row] > 0){
						if(random != counter){
							if(match2.tokens[random][0] == match2.tokens[counter][0]){
								secondX=Dgm.boardX + col*cs + cs/2;
								secondY=Dgm.boardY + row*cs + cs/2;
								found = true; 
							}
						}
						counter++;
					}
					if(found){
						break loop;
					}
				}
			}
			
			doubleTap(firstX, firstY, secondX, secondY, MATCH2_TUTORIAL, SHOW_TEXT);
			active = true;
		}
	}
	
	public void showTutorial(Puzzle p){

		puzzle = p;
		boolean show = p != null;
		
		if(show){
			// Same rule as the match2 tutorial, with level 30 showing it every time.
			if(Dgm.player.level.id != 30){
				show = Dgm.data.prefs.getBoolean("puzzle tutorial", true);
				if(show){
					Dgm.data.prefs.putBoolean("puzzle tutorial", false);
					Dgm.data.prefs.flush();
				}
			}
		}
		
		if(show){
			// Picks a random piece, then the first other piece whose current mover x,y equals the
			// chosen piece's sx,sy.
			PuzzlePiece piece = puzzle.pieces.get(MathUtils.random(puzzle.pieces.size-1));
			
			PuzzlePiece piece2 = null;
			for(int i=0;i<puzzle.pieces.size;i++){
				PuzzlePiece piece3 = puzzle.pieces.get(i);
				if(!piece3.equals(piece)){
					if(piece3.mover.x == piece.mover.sx && piece3.mover.y == piece.mover.sy){
						piece2 = piece3;
						break;
					}
				}
			}
			
			// Board units are scaled by puzzle.scale and shifted by half a piece to reach its
			// centre.
			int firstX=(int) (puzzle.boardX + (piece.mover.x*puzzle.scale) + puzzle.w/2.0f);
			int firstY=(int) (puzzle.boardY + (piece.mover.y*puzzle.scale) + puzzle.h/2.0f);
			
			int secondX=(int) (puzzle.boardX + (piece2.mover.x*puzzle.scale) + puzzle.w/2.0f);
			int secondY=(int) (puzzle.boardY + (piece2.mover.y*puzzle.scale) + puzzle.h/2.0f);
			
			doubleTap(firstX, firstY, secondX, secondY, PUZZLE_TUTORIAL, SHOW_TEXT);
			active = true;
		}
	}
	
	public void showTutorial(Tokens tokens){
		
		this.tokens = tokens;
		
		if(tokens != null){
			// Level 1 gets the swap tutorial: the pair timer is set to 5000, and the cells of the
			// returned Pair become the swipe ends.
			if(tokens.level.id == 1){		
				tokens.pair.timer.setTime(5000);
				
				Pair match = Me.getMatch(tokens);
				int firstX = match.token.x + Dgm.boardSize/2;
				int firstY = match.token.y + Dgm.boardSize/2;
				
				int secondX = match.pair.x + Dgm.boardSize/2;
				int secondY = match.pair.y + Dgm.boardSize/2;
				
				swipe(firstX, firstY, secondX, secondY, SWAP_TUTORIAL, SHOW_TEXT);
				active = true;
			}
		}
		
		// The blocks below run in order; when more than one matches a level, the gesture set by a
		// later block replaces the earlier one, while each skill block's preference changes stay.
		boolean skillLevel = false;
		for(int i=0;i<Footer.WHISK_LEVELS.length;i++){
			int whiskLevel = Footer.WHISK_LEVELS[i];
			if(tokens != null && tokens.level.id == whiskLevel){
				skillLevel = true;
				break;
			}
		}
		
		if(tokens != null){
			// One-shot per skill: the "active skill 0" flag is cleared only when a target token is
			// found.
			if(skillLevel && Dgm.data.prefs.getBoolean("active skill 0", true)){
				
				int currentButton = 0;
				
				int firstX = (int) (Dgm.footer.activeSkills[currentButton].x + Dgm.footer.bSize/2.0f);
				int firstY = (int) (Dgm.footer.activeSkills[currentButton].y + Dgm.footer.bSize/2.0f);
				
				// The target is the middle cell, e.g. a 9x9 board gives column 4, row 4 at boardX
				// + 4*boardSize.
				int boardCol = tokens.level.board.cols/2;
				int boardRow = tokens.level.board.rows/2;
				
				Token skillPointToken = Me.getToken(Dgm.boardX + boardCol * Dgm.boardSize, Dgm.boardY + boardRow * Dgm.boardSize, tokens, true);
				if(skillPointToken != null){
					// Grants one charge, stores the credit and clears the flag, then records the
					// count in lastSkillLeft so updateTutorialResult can see when it changes.
					Dgm.player.activeSkillLeft[currentButton]++;
					Dgm.data.prefs.putInteger("active skill left "+ currentButton +" credit", 1);
					Dgm.data.prefs.putBoolean("active skill "+ currentButton, false);
					Dgm.data.prefs.flush();
					Dgm.footer.activeSkills[currentButton].setCount(Dgm.player.activeSkillLeft[currentButton]);
					lastSkillLeft = Dgm.player.activeSkillLeft[currentButton];
					
					int secondX = skillPointToken.x + Dgm.boardSize/2;
					int secondY = skillPointToken.y + Dgm.boardSize/2;
					
					doubleTap(firstX, firstY, secondX, secondY, WHISK_TUTORIAL, SHOW_TEXT);
					active = true;
				}
			}
		}

		skillLevel = false;
		for(int i=0;i<Footer.FROZEN_LEVELS.length;i++){
			int frozenLevel = Footer.FROZEN_LEVELS[i];
			if(tokens != null && tokens.level.id == frozenLevel){
				skillLevel = true;
				break;
			}
		}

		if(tokens != null){
			// Same steps as the whisk block, with button 1 and FROZEN_LEVELS.
			if(skillLevel && Dgm.data.prefs.getBoolean("active skill 1", true)){
				
				int currentButton = 1;
				
				int firstX = (int) (Dgm.footer.activeSkills[currentButton].x + Dgm.footer.bSize/2.0f);
				int firstY = (int) (Dgm.footer.activeSkills[currentButton].y + Dgm.footer.bSize/2.0f);
				
				int boardCol = tokens.level.board.cols/2;
				int boardRow = tokens.level.board.rows/2;
				
				Token skillPointToken = Me.getToken(Dgm.boardX + boardCol * Dgm.boardSize, Dgm.boardY + boardRow * Dgm.boardSize, tokens, true);
				if(skillPointToken != null){
					Dgm.player.activeSkillLeft[currentButton]++;
					Dgm.data.prefs.putInteger("active skill left "+ currentButton +" credit", 1);
					Dgm.data.prefs.putBoolean("active skill "+ currentButton, false);
					Dgm.data.prefs.flush();
					Dgm.footer.activeSkills[currentButton].setCount(Dgm.player.activeSkillLeft[currentButton]);
					lastSkillLeft = Dgm.player.activeSkillLeft[currentButton];
					
					int secondX = skillPointToken.x + Dgm.boardSize/2;
					int secondY = skillPointToken.y + Dgm.boardSize/2;
					
					doubleTap(firstX, firstY, secondX, secondY, FROZEN_TUTORIAL, SHOW_TEXT);
					active = true;
				}
			}
		}
		
		if(tokens != null){
			// Level 31 swipes from column 4, row 5 to column 4, row 6, and tokens.pair is set to
			// those same cells.
			if(tokens.level.id == 31){
				tokens.pair.pair = Me.getToken(Dgm.boardX + Dgm.boardSize*4, Dgm.boardY + Dgm.boardSize*6, tokens, true);
				tokens.pair.token = Me.getToken(Dgm.boardX + Dgm.boardSize*4, Dgm.boardY + Dgm.boardSize*5, tokens, true);
				
				int firstX = tokens.pair.token.x + Dgm.boardSize/2;
				int firstY = tokens.pair.token.y + Dgm.boardSize/2;
				
				int secondX = tokens.pair.pair.x + Dgm.boardSize/2;
				int secondY = tokens.pair.pair.y + Dgm.boardSize/2;
				
				swipe(firstX, firstY, secondX, secondY, SCALE_TUTORIAL, SHOW_TEXT);
				active = true;
			}
		}
		
		if(tokens != null){
			// Level 61 swipes within row 6 from column 5 to column 6.
			if(tokens.level.id == 61){
				tokens.pair.pair = Me.getToken(Dgm.boardX + Dgm.boardSize*6, Dgm.boardY + Dgm.boardSize*6, tokens, true);
				tokens.pair.token = Me.getToken(Dgm.boardX + Dgm.boardSize*5, Dgm.boardY + Dgm.boardSize*6, tokens, true);
				
				int firstX = tokens.pair.token.x + Dgm.boardSize/2;
				int firstY = tokens.pair.token.y + Dgm.boardSize/2;
				
				int secondX = tokens.pair.pair.x + Dgm.boardSize/2;
				int secondY = tokens.pair.pair.y + Dgm.boardSize/2;
				
				swipe(firstX, firstY, secondX, secondY, WEB_TUTORIAL, SHOW_TEXT);
				active = true;
			}
		}
		
		if(tokens != null){
			// Level 121 swipes within row 6 from column 5 to column 4.
			if(tokens.level.id == 121){
				tokens.pair.pair = Me.getToken(Dgm.boardX + Dgm.boardSize*4, Dgm.boardY + Dgm.boardSize*6, tokens, true);
				tokens.pair.token = Me.getToken(Dgm.boardX + Dgm.boardSize*5, Dgm.boardY + Dgm.boardSize*6, tokens, true);
				
				int firstX = tokens.pair.token.x + Dgm.boardSize/2;
				int firstY = tokens.pair.token.y + Dgm.boardSize/2;
				
				int secondX = tokens.pair.pair.x + Dgm.boardSize/2;
				int secondY = tokens.pair.pair.y + Dgm.boardSize/2;
				
				swipe(firstX, firstY, secondX, secondY, CARAMEL_TUTORIAL, SHOW_TEXT);
				active = true;
			}
		}
	}
	
	/**
	 * Ends the current tutorial: the gesture stops, the praise shows for 1500 ms in the GREAT
	 * phase, and then GONE slides the avatar out.
	 */
	public void finish(){
		
		bubble.clear();
		
		actionStatus = NONE;
		status = GREAT;
		
		handTimer.reset();
		
		String say = "Great!";
		
		// Avatar ids 3 to 5 say "Welldone!" instead.
		if(Dgm.player.avatar.id > 2 && Dgm.player.avatar.id < 6){
			say = "Welldone!";
		}
		
		bubble.set(say, ax + aSize/2, ay);
		
		SoundManager.playSound("character 1 star "+ Dgm.player.avatar.id, 1.0F);
		
		active = false;
		
		// Clearing message together with actionStatus makes the remaining checks in
		// updateTutorialResult skip in the same call and keeps render from reading message.
		message = null;
	}
	
	/**
	 * Runs every frame from update while a gesture is set. Each block tests one tutorial string
	 * against message, and finish clears message, so at most one block finishes per call.
	 */
	public void updateTutorialResult(){
		
		if(message != null){
			if(message.equals(PUZZLE_TUTORIAL)){
				if(active){
					if(puzzle != null){
						// Done as soon as any piece reports onPosition.
						loop:
						for(int i=0;i<puzzle.pieces.size;i++){
							PuzzlePiece piece = puzzle.pieces.get(i);
							if(piece.onPosition()){
								finish();
								break loop;
							}
						}
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(MATCH2_TUTORIAL)){
				if(active){
					if(match2 != null){
						// Done once the first quota of the first group has a positive amount.
						if(Dgm.player.level.objective.quotaGroups.get(0).quotas.get(0).amount > 0){
							finish();
						}
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(SWAP_TUTORIAL)){
				if(active){
					if(tokens != null){
						if(tokens.level.id == 1){
							// Done once any token has status 4; the scale, web and caramel blocks
							// below use the same test for their levels.
							loop:
							for(int i=0;i<tokens.tokens.size;i++){
								Token t = tokens.tokens.get(i);
								if(t.status == 4){
									finish();
									break loop;
								}
							}
						}
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(WHISK_TUTORIAL)){
				if(active){
					// Done when the skill 0 count has moved away from the snapshot; the skill is
					// then enabled both in prefs and on the player.
					if(lastSkillLeft != Dgm.player.activeSkillLeft[0]){
						Dgm.data.prefs.putBoolean("active skill left enabled "+ 0, true);
						Dgm.data.prefs.flush();
						Dgm.player.activeSkillEnabled[0] = true;
						
						finish();
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(FROZEN_TUTORIAL)){
				if(active){
					if(lastSkillLeft != Dgm.player.activeSkillLeft[1]){
						Dgm.data.prefs.putBoolean("active skill left enabled "+ 1, true);
						Dgm.data.prefs.flush();
						Dgm.player.activeSkillEnabled[1] = true;
						
						finish();
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(SCALE_TUTORIAL)){
				if(active){
					if(tokens != null){
						if(tokens.level.id == 31){
							loop:
							for(int i=0;i<tokens.tokens.size;i++){
								Token t = tokens.tokens.get(i);
								if(t.status == 4){
									finish();
									break loop;
								}
							}
						}
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(WEB_TUTORIAL)){
				if(active){
					if(tokens != null){
						if(tokens.level.id == 61){
							loop:
							for(int i=0;i<tokens.tokens.size;i++){
								Token t = tokens.tokens.get(i);
								if(t.status == 4){
									finish();
									break loop;
								}
							}
						}
					}
				}
			}
		}
		
		if(message != null){
			if(message.equals(CARAMEL_TUTORIAL)){
				if(active){
					if(tokens != null){
						if(tokens.level.id == 121){
							loop:
							for(int i=0;i<tokens.tokens.size;i++){
								Token t = tokens.tokens.get(i);
								if(t.status == 4){
									finish();
									break loop;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Advances one frame. A typical run: SHOW_TEXT slides the avatar in and shows the bubble, IDLE
	 * fades the hand in, the MOVE, PRESS and RELEASE phases play the gesture, MOVE_TO_IDLE returns
	 * to p1 and fades out, and IDLE waits 1500 ms and replays it with the stored points.
	 */
	public void update(){
		
		switch(status){
			
			case IDLE:
			    if(up){
			    	alpha+=0.1f;
			    	if(alpha > 1){
			    		alpha = 1;
			    		status = MOVE_TO_POINT1;
			    	}
			    }else{
			    	if(actionStatus != NONE){
				    	// Replays with status IDLE, so the avatar and bubble stay put; the gesture
				    	// method sets up again, which restarts the fade-in.
				    	if(handTimer.elapsed(1500l)){
				    		
				    		if(actionStatus == TAP){
				    			tap(p2.x, p2.y, message, IDLE);
				    		}
				    		
				    		if(actionStatus == DOUBLE_TAP){
				    			doubleTap(p2.x, p2.y, p3.x, p3.y, message, IDLE);
				    		}
				    		
				    		if(actionStatus == TRIPLE_TAP){
				    			tripleTap(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y, message, IDLE);
				    		}

				    		if(actionStatus == SLIDE){
				    			swipe(p2.x, p2.y, p3.x, p3.y, message, IDLE);
				    		}
				    	}
			    	}
			    }
			    
			    break;
			    
			case MOVE_TO_POINT1:
				if(mover.moved()){
					handTimer.reset();
					status = PRESS1;
				}
				break;
				
			case PRESS1:
				if(handTimer.elapsed(80)){
					if(handIndex < handRegions.length-1){
						handIndex++;
					}else{
						// At the last hand frame, taps start the pulse at p2 while a swipe heads
						// for p3 still pressed.
						switch(actionStatus){
							case TAP:
							case DOUBLE_TAP:
							case TRIPLE_TAP:
								circleAlpha = 0;
								circleS = 0;
								circleUp = true;
								tap(0, p2.x, p2.y);
								status = RELEASE1;
								break;
								
							case SWIPE:
								mover.setDestination(p3.x, p3.y);
								status = MOVE_TO_POINT2;
								break;
								
							default:
								break;
						}
					}
				}
				break;
				
			case RELEASE1:
				if(handTimer.elapsed(80)){
					if(handIndex > 0){
						handIndex--;
					}else{
						// A single tap goes back to p1; double and triple taps go on to p3.
						switch(actionStatus){
							case TAP:
								
								mover.setDestination(p1.x, p1.y);
								status = MOVE_TO_IDLE;
								break;
								
							case DOUBLE_TAP:
							case TRIPLE_TAP:
								
								mover.setDestination(p3.x, p3.y);
								status = MOVE_TO_POINT2;
								break;
								
							default:
								break;
						}
					}
				}
				break;
				
			case MOVE_TO_POINT2:
				if(mover.moved()){
					handTimer.reset();
					
					// A swipe skips PRESS2 because the hand is still pressed from PRESS1 and only
					// needs releasing.
					switch(actionStatus){
						case DOUBLE_TAP:
						case TRIPLE_TAP:
						
							status = PRESS2;
							break;
							
						case SWIPE:
							status = RELEASE2;
							break;
					}
				}
				break;
				
			case PRESS2:
				if(handTimer.elapsed(80)){
					if(handIndex < handRegions.length-1){
						handIndex++;
					}else{
						switch(actionStatus){
							case DOUBLE_TAP:
							case TRIPLE_TAP:
									
								circleAlpha = 0;
								circleS = 0;
								circleUp = true;
								
								tap(1, p3.x, p3.y);
								status = RELEASE2;
								break;
								
							default:
								break;
						}
					}
				}
				break;
				
			case RELEASE2:
				if(handTimer.elapsed(80)){
					if(handIndex > 0){
						handIndex--;
					}else{
						switch(actionStatus){
							case SWIPE:
								
								mover.setDestination(p1.x, p1.y);
								status = MOVE_TO_IDLE;
								break;

							case DOUBLE_TAP:
								
								mover.setDestination(p1.x, p1.y);
								status = MOVE_TO_IDLE;
								break;
								
							// Only triple taps visit p4.
							case TRIPLE_TAP:
								
								mover.setDestination(p4.x, p4.y);
								status = MOVE_TO_POINT3;
								break;
								
							default:
								break;
						}
					}
				}
				
				break;
				
			case MOVE_TO_POINT3:
				
				if(mover.moved()){
					handTimer.reset();
					
					status = PRESS3;
				}
				break;
				
			case PRESS3:
				if(handTimer.elapsed(80)){
					if(handIndex < handRegions.length-1){
						handIndex++;
					}else{
						circleAlpha = 0;
						circleS = 0;
						circleUp = true;
						
						tap(2, p4.x, p4.y);
						
						status = RELEASE3;
					}
				}
				break;
				
			case RELEASE3:
				if(handTimer.elapsed(80)){
					if(handIndex > 0){
						handIndex--;
					}else{
						mover.setDestination(p1.x, p1.y);
						status = MOVE_TO_IDLE;
					}
				}
				break;
				
			case MOVE_TO_IDLE:
				// Fades out only after the hand is back at p1; clearing up then makes IDLE wait
				// for the replay.
				if(mover.moved()){
					alpha-=0.1f;
					if(alpha < 0){
						alpha = 0;
						
						up = false;
						
						handTimer.reset();
						
						status = IDLE;
					}
				}
				break;
				
			case SHOW_TEXT:
				
				// Slides by moveSpeed until ax is no longer negative, then shows the message and
				// starts the hand.
				if(ax < 0){
					ax+=moveSpeed;
				}else{
					bubble.clear();
					bubble.set(message, ax + aSize/2, ay);
					status = IDLE;
				}
				
				break;
			
			case GREAT:
				if(handTimer.elapsed(1500l)){
					bubble.clear();
					status = GONE;
				}
				
				break;
			
			case GONE:
				// Slides left until the avatar is fully off screen; GONE lasts until reset or a
				// new tutorial.
				if(ax > -aSize){
					ax-=moveSpeed;
				}
				break;
		}
		
		// Tap pulse: each frame alpha changes by 0.1 while the scale grows by 0.05 in both halves,
		// e.g. about 0.5 at full opacity and about 1.0 when faded out.
		if(circleUp){
			if(circleAlpha < 1){
				circleAlpha+=0.1f;
				circleS+=0.05f;
			}else{
				circleAlpha = 1;
				circleUp = false;
			}
		}else{
			if(circleAlpha > 0){
				circleAlpha-=0.1f;
				circleS+=0.05f;
			}else{
				circleAlpha = 0;
			}
		}
		
		if(actionStatus != NONE){
			if(hintUp){
				if(hintAlpha < 1){
					hintAlpha+=0.1f;
				}else{
					hintAlpha = 1;
					hintUp = false;
				}
			}else{
				if(hintAlpha > 0){
					hintAlpha-=0.1f;
				}else{
					hintAlpha = 0;
					hintUp = true;
				}
			}
			
			updateTutorialResult();
		}
	}
	
	public void render(boolean showHintCircles){
		if(showAvatar){
			TextureRegion region = Dgm.player.avatars[Dgm.player.avatar.id].mapRegion;
			// A scaleY of -1 flips the region vertically; every draw here uses it.
			Dgm.batch.draw(region, ax, ay, aSize/2, aSize/2, aSize, aSize, 1, -1, 0);
			
			bubble.render(0);
		}
		
		if(actionStatus != NONE && showHintCircles){
			
			Color c = Color.CYAN;
			Dgm.batch.setColor(c.r, c.g, c.b, hintAlpha);
			
			// Hint circles mark only targets not pressed yet, relying on the numeric order of the
			// phase constants.
			if(status < PRESS1){
				Dgm.batch.draw(tapRegion, p2.x - circleSize/2, p2.y - circleSize/2, circleSize/2, circleSize/2, circleSize, circleSize, 1, -1, 0);
			}
			
			if(actionStatus != TAP){
				if(status < PRESS2){
					Dgm.batch.draw(tapRegion, p3.x - circleSize/2, p3.y - circleSize/2, circleSize/2, circleSize/2, circleSize, circleSize, 1, -1, 0);
				}
			}
			
			if(actionStatus == TRIPLE_TAP){
				if(status < PRESS3){
					Dgm.batch.draw(tapRegion, p4.x - circleSize/2, p4.y - circleSize/2, circleSize/2, circleSize/2, circleSize, circleSize, 1, -1, 0);
				}
			}
		}
		
		// The growing pulse is drawn only for single taps, at p2.
		if(actionStatus == TAP){
			Color c = Color.CYAN;
			Dgm.batch.setColor(c.r, c.g, c.b, circleAlpha);
			Dgm.batch.draw(tapRegion, p2.x - circleSize/2, p2.y - circleSize/2, circleSize/2, circleSize/2, circleSize, circleSize, circleS, -circleS, 0);
		}
				
		// The colour is reset before the early returns below so later draws are not tinted.
		Dgm.batch.setColor(1, 1, 1, 1);
		
		if(actionStatus != NONE){
			
			// In the booster state the hand hides unless the swap tutorial is shown; it also hides
			// while any listed dialog is not gone.
			if(!message.equals(SWAP_TUTORIAL) && tokens != null){
				if(tokens.status == Tokens.BOOSTER)return;
			}
			
			if(!Dgm.quitDialog.gone())return;
			if(!Dgm.winDialog.gone())return;
			if(!Dgm.looseDialog.gone())return;
			if(!Dgm.missionDialog.gone())return;
			if(!Dgm.buyBoosterDialog.gone())return;
			if(!Dgm.ingameItemDialog.gone())return;
			
			Dgm.batch.setColor(1, 1, 1, alpha);
			
			float handX = mover.x;
			float handY = mover.y;
			
			// The image is shifted by swipeW/2 and pointY from the mover point.
			Dgm.batch.draw(handRegions[handIndex], handX - swipeW/2, handY - pointY ,handW/2, handH/2, handW, handH, 1, -1, 0);
			
			Dgm.batch.setColor(1, 1, 1, 1);
		}
	}
	
	public void render(){
		render(true);
	}
	
	/**
	 * Hides everything and returns to IDLE; the points, message and timer are kept, and with
	 * actionStatus NONE the IDLE case waits until a gesture method is called.
	 */
	public void reset(){
		
		actionStatus = NONE;
		
		status = IDLE;
		ax = -aSize;
		
		hintAlpha = 0;
		circleS = 0;
		circleAlpha = 0;
		alpha = 0;
		
		bubble.clear();
		
		active = false;
	}
	
	/**
	 * Sets up a single tap: the hand starts at p1 (x from Dgm.hw, y at boardY + rows*boardSize,
	 * e.g. 100 + 9*72 = 748) and moves to p2. Pass SHOW_TEXT to slide the avatar in first, or IDLE
	 * to start the hand at once.
	 */
	public void tap(int firstX, int firstY, String message, int status){
		
		this.message = message;
		
		p1.x = Dgm.hw;
		p1.y = Dgm.boardY + (Dgm.player.level.board.rows*Dgm.boardSize);
		mover.setPosition(p1.x, p1.y);
		
		p2.x = firstX;
		p2.y = firstY;
		mover.setDestination(p2.x, p2.y);
		
		up = true;
		
		handIndex = 0;
		
		this.status = status;
		
		actionStatus = TAP;
	}
	
	/**
	 * Like tap, with p3 as the second target.
	 */
	public void doubleTap(int firstX, int firstY, int secondX, int secondY, String message, int status){
		
		this.message = message;
		
		p1.x = Dgm.hw;
		p1.y = Dgm.boardY + (Dgm.player.level.board.rows*Dgm.boardSize);
		mover.setPosition(p1.x, p1.y);
		
		p2.x = firstX;
		p2.y = firstY;
		mover.setDestination(p2.x, p2.y);
		
		p3.x = secondX;
		p3.y = secondY;
		
		up = true;
		
		handIndex = 0;
		
		this.status = status;
		
		actionStatus = DOUBLE_TAP;
	}
	
	/**
	 * Like doubleTap, but the hand stays pressed while moving from p2 to p3.
	 */
	public void swipe(int firstX, int firstY, int secondX, int secondY, String message, int status){
		
		this.message = message;
		
		p1.x = Dgm.hw;
		p1.y = Dgm.boardY + (Dgm.player.level.board.rows*Dgm.boardSize);
		mover.setPosition(p1.x, p1.y);
		
		p2.x = firstX;
		p2.y = firstY;
		mover.setDestination(p2.x, p2.y);
		
		p3.x = secondX;
		p3.y = secondY;
		
		up = true;
		
		handIndex = 0;
		
		this.status = status;
		
		actionStatus = SWIPE;
	}
	
	/**
	 * Like doubleTap, with p4 as the third target.
	 */
	public void tripleTap(int firstX, int firstY, int secondX, int secondY, int thirdX, int thirdY, String message, int status){
		
		this.message = message;
		
		p1.x = Dgm.hw;
		p1.y = Dgm.boardY + (Dgm.player.level.board.rows*Dgm.boardSize);
		mover.setPosition(p1.x, p1.y);
		
		p2.x = firstX;
		p2.y = firstY;
		mover.setDestination(p2.x, p2.y);
		
		p3.x = secondX;
		p3.y = secondY;
		
		p4.x = thirdX;
		p4.y = thirdY;
		
		up = true;
		
		handIndex = 0;
		
		this.status = status;
		
		actionStatus = TRIPLE_TAP;
	}
	
	public void finish(float x, float y){}
	
	public void tap(int tapIndex, int x, int y){}
}
