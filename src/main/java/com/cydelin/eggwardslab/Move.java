/*
 * Runs the in-game HUD: a score field, a star progress bar with three star groups, and a panel
 * showing either the moves or the seconds left, plus frost and bounce effects. setMaxScore sets
 * the star thresholds and clears the score and stars. setType sets the mode and shows the
 * game-type label until updateScore hides it after 1500 ms. Each frame, updateScore moves the bar
 * toward Dgm.player.level.score and fires star animations. elapsedTime counts seconds in time
 * mode, and sub takes one move in move mode. The updateFrozen methods drive the frost, and render
 * draws everything.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.NumberFormat;

public class Move {
	
	/**
	 * Indexed by gameType in render, so gameType must be 0, 1 or 2.
	 */
	public static final String [] GAME_TYPES={"MATCH 3", "MATCH 2", "PUZZLE"};
	
	public String moveTitleText;
	public String moveText;
	public float maxMoveLeftTextH;
	
	public boolean frozen;

	public boolean red;
	
	public int type;
	// 0 limit, 1 time
	public int limit;
	
	public int gameType;
	// 0 match 3, 1 match 2, 2 puzzle
	public int frozenLimit;
	
	public boolean showGameType;
	
	public String scoreText="10.000";
	
	public int maxScore;
	public int scoreIteration;
	public int lastScore;
	public Timer gameTypeTimer=new Timer();
	public BitmapFont gameTypeFont=Dgm.genFont(Dgm.fontSizes.get("34"));
	
	public Timer timer=new Timer();
	
	public Bouncer bouncer=new Bouncer();
	
	public TextureRegion scoreFieldRegion=Dgm.atlas.findRegion("Score Field");
	public TextureRegion starFieldRegion=Dgm.atlas.findRegion("Score Progress");
	public TextureRegion christmasBellRegion=Dgm.atlas.findRegion("Christmas bell");
	public TextureRegion christmasLeafRegion=Dgm.atlas.findRegion("Christmas leaf");
	public float gap=Dgm.scaleW*4, gapW=Dgm.scaleW*64;
	public float sw=Dgm.scaleW*206, sh=Dgm.scaleW*48;
	// current width of the star progress bar
	public float sww;
	
	/**
	 * The minimum width of the progress bar, so it is never drawn empty.
	 */
	public float startW=Dgm.scaleW*11;
	public float u=starFieldRegion.getU();
	public float v=starFieldRegion.getV();
	public float u2=starFieldRegion.getU2();
	public float v2=starFieldRegion.getV2();
	/**
	 * The u coordinate that matches startW. With sw=206 and startW=11 (both scaled),
	 * startU=u+0.053*(u2-u).
	 */
	public float startU=u+(startW/sw)*(starFieldRegion.getU2()-starFieldRegion.getU());

	public float u1=startU;
	
	public BitmapFont scoreFont=Dgm.genFont(Dgm.fontSizes.get("16"));
	public BitmapFont scoreTextFont=Dgm.genFont(Dgm.fontSizes.get("26"));
	/**
	 * The full bar width, used to place each star group along the star field.
	 */
	public float maxProgress=sw;
	
	public TextureRegion[] frostRegions=new TextureRegion[2];
	// frost overlay alphas
	public float[] aFs=new float[2];
	
	public TextureRegion moveLeftRegion=Dgm.atlas.findRegion("Moves Left Frame Large");
	public float moveLeftW, moveLeftH;
	public BitmapFont moveLeftTitleFont;
	public float moveLeftTitleX, moveLeftTitleY;
	public BitmapFont moveLeftFont;
	public float moveLeftX, moveLeftY;
	
	public TextureRegion[] starRegions;
	public float starW, starH;
	
	public ScoreStarGroup[] scoreStarGroups;
	
	
	public float cbW, cbH, clW, clH;
	
	/**
	 * Star thresholds as fractions of maxScore, also used as bar positions. With maxScore 10000
	 * the thresholds are 3000, 6000 and 9000.
	 */
	public static final float[] STARS={0.3f, 0.6f, 0.9f};
	/**
	 * Static count of stars earned, raised in updateScore and cleared by setMaxScore.
	 */
	public static int stars;
	
	public Move(){
		frostRegions[0]=Dgm.atlas.findRegion("Frost Large 0");
		frostRegions[1]=Dgm.atlas.findRegion("Frost Large 1");
		moveLeftH=171*Dgm.scaleW;
		moveLeftW=moveLeftRegion.getRegionWidth()*Dgm.scaleW;
		moveLeftTitleFont=Dgm.genFont(Dgm.fontSizes.get("28"));
		GlyphLayout g=Dgm.getGlyph(moveLeftTitleFont, "Moves");
		moveLeftTitleX=moveLeftW/2-g.width/2;
		moveLeftTitleY=gap+moveLeftH*0.24f;
		
		moveLeftFont=Dgm.genFont(Dgm.fontSizes.get("64"));
		// Measures a two-digit number to centre the count before update() has set moveText.
		g.setText(moveLeftFont, "88");
		moveLeftX=moveLeftW/2-g.width/2;
		Dgm.freeGlyph(g);
		// The count sits 1.2 title line heights below the title.
		moveLeftY=moveLeftTitleY+moveLeftTitleFont.getLineHeight()*1.2f;
		
		starRegions=new TextureRegion[2];
		starRegions[0]=Dgm.atlas.findRegion("Star-Empty");
		starRegions[1]=Dgm.atlas.findRegion("Star");
		
		starW=29*Dgm.scaleW;
		starH=30*Dgm.scaleW;
		
		// Group i holds i+1 stars, so the third threshold shows three.
		scoreStarGroups=new ScoreStarGroup[STARS.length];
		for(int i=0; i<scoreStarGroups.length; i++)
			scoreStarGroups[i]=new ScoreStarGroup(i+1);
		
		cbW=90*Dgm.scaleW;
		cbH=94*Dgm.scaleW;
		clW=180*Dgm.scaleW;
		clH=65*Dgm.scaleW;
	}
	
	public void resetFroze(){
		aFs[0]=0;
		aFs[1]=0;
		frozen=false;
	}
	
	public void setType(int type, int limit, int gameType){
		red=false;
		this.type=type;
		this.limit=limit;
		this.gameType=gameType;
		update();
		
		bouncer.bounce();
		showGameType=true;
		gameTypeTimer.reset();
	}
	
	public void frozen(){
		SoundManager.playSound("froze", 1);

		if(!frozen)
			frozen=true;
	
		// Each call restarts the count at 5, even if the panel is already frozen.
		frozenLimit=5;
	}
	
	public void updateFrozenTime(){
		// The timer is shared with elapsedTime. That is safe because elapsedTime returns while
		// frozen and this method acts only while frozen.
		if(frozen && timer.elapsed(1000))			
			if(--frozenLimit<=0){
				frozenLimit=0;
				frozen=false;
			}
	}
	
	/**
	 * Fades in the two frost layers at 0.05 and 0.04 per call (20 and 25 calls to opaque) and
	 * fades them out at 0.01 and 0.05 once unfrozen.
	 */
	public void updateFrozen(){
		if(frozen){
			aFs[0]+=0.05f;
			if(aFs[0]>1)
				aFs[0]=1;
			aFs[1]+=0.04f;
			if(aFs[1]>1)
				aFs[1]=1;
		}else{
			if(aFs[0]>0)	
				aFs[0]-=0.01f;
			if(aFs[1]>0)	
				aFs[1]-=0.05f;
		}
	}
	
	public void update(){
		if(type==0){
			// In move mode the title is singular when the limit is 1 or less. Time mode always
			// says "Time".
			if(limit<=1)
				moveTitleText="Move";
			else
				moveTitleText="Moves";
		}else
			moveTitleText="Time";
		
		GlyphLayout g=Dgm.getGlyph(moveLeftTitleFont, moveTitleText);
		// Re-centres both strings in the panel width, because their widths change with the text.
		moveLeftTitleX=moveLeftW/2-g.width/2;
		
		moveText=""+limit;
		g.setText(moveLeftFont, moveText);
		moveLeftX=moveLeftW/2-g.width/2;
		Dgm.freeGlyph(g);
	}
	
	/**
	 * Only ticks in time mode with time left, and pauses while frozen or while the game-type label
	 * is shown.
	 */
	public void elapsedTime(){
		if(type==0)
			return;
		
		if(limit<=0)
			return;
		
		if(frozen)
			return;
		
		if(showGameType)
			return;
		
		if(timer.elapsed(1000)){
			limit--;
			// Reaching exactly 5 plays the avatar's warning sound, bounces the panel and turns its
			// text red.
			if(limit==5){//FOR 5 SECONDS
				SoundManager.playSound("character 5 move left "+Dgm.player.avatar.id, 1);
				bouncer.bounce();
				this.red=true;
			}
			update();
		}
	}
	
	public void render(){
		Dgm.batch.setColor(1, 1, 1, 1);
		// The score field sits just right of the moves panel. The star field follows one field
		// width and gap further right.
		float x=gap+moveLeftW+gap;
		
		// Like every region in this class, drawn with scaleY -1, which flips it vertically about
		// its centre.
		Dgm.batch.draw(scoreFieldRegion,
				x, gap*2,
				sw/2, sh/2,
				sw, sh,
				1, -1,
				0);
		float y=gap*2+Dgm.scaleW*10;
		float textY=y;

		float lineY=y;
		
		float spacing=Dgm.scaleW*16;
		scoreFont.draw(Dgm.batch, "Score", x+spacing, lineY);
		
		GlyphLayout g=Dgm.getGlyph(scoreTextFont, scoreText);
		// Right-aligns the score 16 scaled units inside the field's right edge.
		scoreTextFont.draw(Dgm.batch, scoreText, x+sw-Dgm.scaleW*16-g.width, textY);
		Dgm.freeGlyph(g);
		
		// render the star field
		x=gap+moveLeftW+gap+sw+gap;
		// just to draw the frame
		Dgm.batch.draw(scoreFieldRegion,
				x, gap*2,
				sw/2, sh/2,
				sw, sh,
				1, -1,
				0);
		// draw the progress
		Dgm.batch.draw(starFieldRegion,
				x, gap*2,
				sww/2, sh/2,
				sww, sh,
				1, -1,
				0);
		
		// render the left field		


		Dgm.batch.draw(moveLeftRegion,
				gap, gap-bouncer.bounceY,
				moveLeftW/2, moveLeftH/2,
				moveLeftW, moveLeftH,
				1, -1,
				0);
		if(Dgm.christmasTheme){
			// Centres the leaf on the panel 134 scaled units down. The two bells sit at its ends,
			// mirrored by scaleX and tilted ±15 degrees.
			float cX=gap+moveLeftW/2-clW/2, cY=gap-bouncer.bounceY+Dgm.scaleW*134;
			Dgm.batch.draw(christmasLeafRegion,
					cX, cY,
					clW/2, clH/2,
					clW, clH,
					1, -1,
					0);
			
			Dgm.batch.draw(christmasBellRegion,
					cX-cbW/2, cY-cbH/3,
					cbW/2, cbH/2,
					cbW, cbH,
					-1, -1,
					15);
			Dgm.batch.draw(christmasBellRegion,
					cX+clW-cbW/2, cY-cbH/3,
					cbW/2, cbH/2,
					cbW, cbH,
					1, -1,
					-15);
		}
		// The panel shows either the moves text or the game-type label, never both.
		if(!showGameType){// render title and info
			if(red){
				moveLeftTitleFont.setColor(1, 0, 0, 1);
				moveLeftFont.setColor(1, 0, 0, 1);
			}else{
				moveLeftTitleFont.setColor(1, 1, 1, 1);
				moveLeftFont.setColor(1, 1, 1, 1);			
			}
			moveLeftTitleFont.draw(Dgm.batch, moveTitleText, moveLeftTitleX+gap, moveLeftTitleY-bouncer.bounceY);
			
			moveLeftFont.draw(Dgm.batch, moveText, gap+moveLeftX, moveLeftY-bouncer.bounceY);
		}else{
			gameTypeFont.setColor(1, 1, 1, 1);
			GlyphLayout g1=Dgm.getGlyph(gameTypeFont, GAME_TYPES[gameType]);
			float w=g1.width, h=g1.height;
			Dgm.freeGlyph(g1);
			gameTypeFont.draw(Dgm.batch, GAME_TYPES[gameType], gap+moveLeftW/2-w/2, gap-bouncer.bounceY+moveLeftH/2-h/2);
		}
		moveLeftTitleFont.setColor(1, 1, 1, 1);
		
		// Frost layers are drawn over the panel with their own alpha, and the batch colour is
		// restored to opaque after each.
		for(int i=0; i<aFs.length; i++)
			if(aFs[i]>0){
				Dgm.batch.setColor(1, 1, 1, aFs[i]);
				Dgm.batch.draw(frostRegions[i],
						gap, gap-bouncer.bounceY,
						moveLeftW/2, moveLeftH/2,
						moveLeftW, moveLeftH,
						1, -1,
						0);	
				Dgm.batch.setColor(1, 1, 1, 1);
			}
		
		// Stars are drawn last so they sit on top of the progress bar.
		for(int i=0; i<scoreStarGroups.length; i++)
			scoreStarGroups[i].render();
	}
	
	public void add(int value){
		// Adds without a cap, and in either mode.
		limit+=value;
		update();
	}
	
	public void sub(){
		// Time mode counts down in elapsedTime instead.
		if(type==1)
			return;
		
		if(limit<=0)
			return;
		
		limit--;
		if(limit==5){
			SoundManager.playSound("character 5 move left "+Dgm.player.avatar.id, 1);
			bouncer.bounce();
			this.red=true;
		}
		update();
	}
	
	public int getLimitScore(){
		// Caps the score at maxScore so the bar never passes full.
		return Dgm.player.level.score<maxScore?Dgm.player.level.score:maxScore;
	}
	
	public void updateScore(){
		
		if(this.showGameType)
			if(gameTypeTimer.elapsed(1500)){
				showGameType=false;
				bouncer.bounce();
			}
		

		for(int i=0; i<scoreStarGroups.length; i++)
			scoreStarGroups[i].update();
		
		int limitScore=getLimitScore();
		if(lastScore<limitScore){
			// Steps toward the score by maxScore/100 per call. With maxScore 10000 and a score of
			// 350, lastScore goes 100, 200, 300, 350.
			lastScore+=scoreIteration;
			if(lastScore>limitScore)
				lastScore=limitScore;
			setProgress(lastScore);
			
			for(int i=0; i<scoreStarGroups.length; i++){
				ScoreStarGroup group=scoreStarGroups[i];
				// canAnimate turns false once a star shows the filled region, so each group is
				// counted and played once per reset.
				if(group.canAnimate())
					if(lastScore>=group.maxScore){
						// Skips the count and sound if the group is already animating.
						if(!group.morp){
							stars++;
							SoundManager.playSound("character "+(i+1)+" star "+Dgm.player.avatar.id, 1);
						}
						
						group.morp=true;
						for(int j=0; j<group.scoreStars.length; j++)
							group.scoreStars[j].morp=true;
					}
			}
		}
	}
	
	private final void setProgress(float progress){
		// Example: progress 5000 of 10000 gives p=0.5, so the bar is startW+(sw-startW)*0.5 wide.
		// The region is cropped to u1 so the texture is cut, not stretched.
		float p=progress/maxScore;
		if(p>1.1f)
			return;
		u1=startU+(u2-startU)*p;
		sww=startW+(sw-startW)*p;
		starFieldRegion.setRegion(u, v, u1, v2);			

	}
	
	public void setMaxScore(int maxScore){
		this.maxScore=maxScore;
		
		for(int i=0; i<scoreStarGroups.length; i++){
			scoreStarGroups[i].maxScore=(int)(maxScore*STARS[i]);
		}
		
		// The bar step, used by updateScore.
		scoreIteration=maxScore/100;
		lastScore=0;
		stars=0;
		// resetScore also zeroes the shared level score, then resetStarGroup clears every star.
		resetScore();
		resetStarGroup();
	}
	
	/**
	 * Changes only the text and the level's best score; the bar catches up in updateScore. The
	 * format uses grouping for the default locale.
	 */
	public final void addScore(int add){
		Dgm.player.level.score+=add;
		scoreText=NumberFormat.getIntegerInstance().format(Dgm.player.level.score);			

	
		if(Dgm.player.level.maxScore<Dgm.player.level.score)
			Dgm.player.level.maxScore=Dgm.player.level.score;
	}
	
	private final void resetScore(){
		Dgm.player.level.score=0;
		scoreText=NumberFormat.getIntegerInstance().format(Dgm.player.level.score);
		
		u1=startU;
		sww=startW;
		starFieldRegion.setRegion(u, v, u1, v2);
		for(int i=0; i<scoreStarGroups.length; i++){
			ScoreStarGroup group=scoreStarGroups[i];
			if(group.canAnimate())
				if(Dgm.player.level.score>=group.maxScore){
					group.morp=true;
					for(int j=0; j<group.scoreStars.length; j++)
						group.scoreStars[j].morp=true;
				}
		}
	}
	
	private void resetStarGroup(){
		for(int i=0; i<scoreStarGroups.length; i++)
			scoreStarGroups[i].reset();
	}
	
	/**
	 * A cluster of stars drawn at one threshold on the star field, all moving through the morph
	 * animation together.
	 */
	public class ScoreStarGroup{
		public int maxScore;
		public boolean morp;
		public ScoreStar[] scoreStars;
		
		public ScoreStarGroup(int stars){
			scoreStars=new ScoreStar[stars];

			for(int i=0; i<scoreStars.length; i++){
				scoreStars[i]=new ScoreStar();
				
				// Every star starts at the threshold's x on the star field, centred on that point.
				scoreStars[i].starX=gap+moveLeftW+gap+sw+
						gap+(maxProgress*STARS[stars-1])-starW/2;
				
				scoreStars[i].starY=gap*2+Dgm.scaleW*20-starH/2;
			}
		
			// Two stars are spread a quarter width apart and tilted ±10 degrees. Three stars are
			// also staggered in height and tilted ±30 degrees.
			if(stars==2){
				scoreStars[0].starX-=starW/4;
				scoreStars[0].r=-10;
				
				scoreStars[1].starX+=starW/4;
				scoreStars[1].r=10;
			}
			if(stars==3){
				scoreStars[0].starX-=starW/4;
				scoreStars[0].starY+=starH/5;
				scoreStars[0].r=-30;
				
				scoreStars[1].starX+=starW/4;
				scoreStars[1].r=30;
				scoreStars[1].starY+=starH/5;
				scoreStars[2].starY-=starH/5;

			}
		}
		
		public boolean canAnimate(){
			for(int i=0; i<scoreStars.length; i++)
				if(scoreStars[i].regionIndex>0)
					return false;
			
			return true;
		}
		
		/**
		 * When idle, shrinks any enlarged star back toward scale 1 by 0.1 per call. When morphing,
		 * steps every star and ends once all report done.
		 */
		public void update(){
			if(!morp)
				for(int i=0; i<scoreStars.length; i++){
					ScoreStar star=scoreStars[i];
					
					if(star.s>1){
						star.s-=0.1;
					}
				}else{
					boolean finished=true;
					for(int i=0; i<scoreStars.length; i++)
						if(!scoreStars[i].morp())
							finished=false;
					if(finished)
						morp=false;
				}
		}
		
		public void reset(){
			for(int i=0; i<scoreStars.length; i++)
				scoreStars[i].reset();
			
			morp=false;
		}
		
		public void render(){
			for(int i=0; i<scoreStars.length; i++){
				scoreStars[i].render();
			}
		}
	}
	
	public class ScoreStar{
		public int n, regionIndex;
		// s: scale, a: glow alpha, ms: glow scale, r: rotation
		public float s=1f, starX, starY;
		public float a=1, ms, r;
		public boolean up=true;
		public boolean morp;
		
		public void reset(){
			regionIndex=0;
			ms=0;
			a=1;
			s=1;
			morp=false;
			up=true;
		}
		
		/**
		 * Rising phase: each call lowers the glow alpha by 0.02, grows the glow scale by 0.1 and
		 * grows the star by 0.05. The star caps at 1.5 after 10 calls and switches to the filled
		 * region. Once the alpha passes zero (about 50 calls), the star shrinks 0.05 per call back
		 * to 1. It returns true only on that last call.
		 */
		public boolean morp(){
			if(morp)
				if(up){
					a-=0.02f;
					ms+=0.1f;
					s+=0.05f;
					if(s>1.5f){
						s=1.5f;
						regionIndex=1;	
					}
					
					if(a<0){
						a=0;
						ms=1;
						up=false;
					}
				}else{
					s-=0.05f;
					if(s<=1){
						s=1;
						morp=false;
						return true;
					}
				}
			
			return false;
		}
		
		public void render(){
			// The glow is a copy of the filled star drawn at alpha a and scale ms behind the star
			// itself.
			if(a>0){
				Dgm.batch.setColor(1, 1, 1, a);
				Dgm.batch.draw(starRegions[1],
						starX, starY,
						starW/2, starH/2,
						starW, starH,
						ms, -ms,
						r);
				Dgm.batch.setColor(1, 1, 1, 1);
			}
			Dgm.batch.draw(starRegions[regionIndex],
					starX, starY,
					starW/2, starH/2,
					starW, starH,
					s, -s,
					r);
			
		}
	}
}
