/*
 * Runs a puzzle level: an image is cut into 96 by 64 pieces, shuffled so no piece starts in its
 * home slot, and restored by tapping two pieces to swap them. reset must run before update and
 * render. update moves status from OPENING through GAME, SWAP or RESWAP, BONUS and END to RESULT.
 * Each swap costs a move from the shared Dgm.move counter, and a swap that puts neither piece home
 * is undone. Pieces that land home fade out and score. Once the puzzle is solved or moves run out,
 * the remaining moves become bonus points and the win or lose dialog is shown.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Puzzle
{
	public static final int OPENING = 0;
	public static final int GAME = 1;
	public static final int SWAP = 2;
	public static final int RESWAP = 3;
	public static final int END = 4;
	public static final int BONUS = 5;
	public static final int RESULT = 6;
	
	public int status;
	public boolean win;
	
	public TextureRegion image;
	public TextureRegion pointer0;
	public TextureRegion pointer1;
	public float size;
	public float boardX;
	public float boardY;
	public float scale;
	public float w;
	public float h;
	
	public PuzzlePiece piece0;
	public PuzzlePiece piece1;
	
	public PopAnim bakeAnim;
	public PopAnim timeAttackAnim;
	public PopAnim playPopAnim;
	public Timer animTimer;
	
	public Array<PointFont> pointFonts;
	public Pool<PuzzlePiece> piecePool;
	public Array<PuzzlePiece> pieces;
	public Array<PuzzlePiece> temp;
	public Tokens tokenss;
	
	public Puzzle (Tokens tokenss)
	{
		this.tokenss = tokenss;
		
		bakeAnim = new GoPopAnim();
		timeAttackAnim = new TimeAttackPopAnim();
		
		animTimer = new Timer();
		
		pointFonts = new Array<PointFont>();
		
		piecePool = new Pool<PuzzlePiece>();
		pieces = new Array<PuzzlePiece>();
		temp = new Array<PuzzlePiece>();
		
		pointer0 = Dgm.atlas.findRegion("Puzzle pointer 0");
		pointer1 = Dgm.atlas.findRegion("Puzzle pointer 1");
		
		// The board is nine board cells square. Puzzle coordinates lie on a 512-unit image, and
		// scale maps them to the screen. For example, boardSize 64 gives size 576, scale 1.125 and
		// pieces of 108 by 72.
		size = Dgm.boardSize * 9;
		boardX = Dgm.w / 2 - size / 2;
		boardY = Dgm.boardY + Dgm.boardH / 2 - size / 2;
		scale = size / 512.0f;
		w = 96 * scale;
		h = 64 * scale;
	}
	
	public void reset ()
	{
		playPopAnim = bakeAnim;
		// moveType 0 uses the bake banner; any other value uses the time attack banner.
		if (Dgm.player.level.moveType == 0)
		{
			playPopAnim = bakeAnim;
		}
		else
		{
			playPopAnim = timeAttackAnim;
		}
		playPopAnim.in();
		
		win = false;
		
		animTimer.reset();
		
		// Labels go back to their pools before the lists are cleared. Clearing first would drop
		// them from reuse.
		Dgm.pointFontPool.free(pointFonts);
		pointFonts.clear();
		
		Dgm.comboPointFontPool.free(comboPointFonts);
		comboPointFonts.clear();
		
		image = Dgm.atlas.findRegion("Puzzle " + Dgm.player.level.puzzleAsset);
		
		Dgm.player.level.objective.reset();
		
		// Pieces follow the same order. An obtained piece keeps its old state, so every field used
		// below is set again.
		piecePool.free(pieces);
		pieces.clear();
		for (int i = 0; i < Dgm.player.level.puzzlePoints.length; i++)
		{
			PuzzlePiece piece = piecePool.obtain(PuzzlePiece.class);
			
			int x = Dgm.player.level.puzzlePoints[i][0];
			int y = Dgm.player.level.puzzlePoints[i][1];
			// Each piece's texture is the 96 by 64 area of the image at its home point, so a piece
			// drawn at home matches the board image under it.
			piece.region.setRegion(image, x, y, 96, 64);
			

			piece.mover.sx = x;
			piece.mover.sy = y;
			piece.mover.x = piece.mover.sx;
			piece.mover.y = piece.mover.sy;
			
			piece.alpha = 0;
			piece.scale = 1;
			
			pieces.add(piece);
		}
		
		// Shuffle: any piece still at home trades current positions with a random other piece, and
		// the passes repeat until one pass finds no piece at home. Positions are only exchanged,
		// so each home slot stays occupied by exactly one piece. At least two puzzle points are
		// needed for a partner to exist.
		boolean done = true;
		do
		{
			done = true;
			for (int i = 0; i < pieces.size; i++)
			{
				PuzzlePiece piece = pieces.get(i);
				if (piece.mover.sx == piece.mover.x && piece.mover.sy == piece.mover.y)
				{
					done = false;
					temp.clear();
					for (int j = 0; j < pieces.size; j++)
					{
						if (j != i)
						{
							PuzzlePiece p = pieces.get(j);
							temp.add(p);
						}
					}
					PuzzlePiece p = temp.get(MathUtils.random(temp.size - 1));
					
					float x = p.mover.x;
					float y = p.mover.y;
					p.mover.x = piece.mover.x;
					p.mover.y = piece.mover.y;
					piece.mover.x = x;
					piece.mover.y = y;
				}
			}
		}
		while (done == false);
		
		piece0 = null;
		piece1 = null;
		
		status = OPENING;
	}
	
	public void update ()
	{
		Dgm.move.updateFrozen();
		
		switch (status)
		{
			case OPENING:
				// out() returns true only once the banner is hidden, so play starts only after it
				// has left.
				if (playPopAnim.out())
				{
					Dgm.move.timer.reset();
					Dgm.hand.showTutorial(this);
					status = GAME;
				}
				
				break;
			case GAME:
				// Out of moves: the level goes to BONUS with win false, and the return skips the
				// solved check below for this frame. BONUS checks the pieces again later.
				if (Dgm.move.limit <= 0)
				{
					animTimer.reset();
					
					win = false;
					
					status = BONUS;
					
					return;
				}
				
				// The move timer advances only while the tutorial hand is not active.
				if (Dgm.hand.active == false)
				{
					Dgm.move.updateFrozenTime();
					
					Dgm.move.elapsedTime();
				}
				
				if (Gdx.input.justTouched())
				{
					// touched on a piece?
					PuzzlePiece p = null;
					// Only pieces away from home can be picked. The first piece whose scaled
					// rectangle contains the touch is taken.
					for (int i = 0; i < pieces.size; i++)
					{
						PuzzlePiece p2 = pieces.get(i);
						
						if (p2.onPosition() == false)
						{
							float px = boardX + p2.mover.x * scale;
							float py = boardY + p2.mover.y * scale;
							
							if (Dgm.mx > px && Dgm.mx < px + w && Dgm.my > py && Dgm.my < py + h)
							{
								p = p2;
								break;
							}
						}
					}
					if (p != null)
					{
						SoundManager.playSound("button", 1);
						// The first tap selects piece0, tapping it again deselects it, and a tap
						// on another piece selects piece1.
						if (piece0 == null)
						{
							piece0 = p;
						}
						else if (piece0 != null && piece1 == null)
						{
							if (p.equals(piece0))
							{
								piece0 = null;
							}
							else
							{
								piece1 = p;
							}
						}
					}
					else
					{
						// touched outside of the pieces
						if (Dgm.mx < boardX || Dgm.mx > boardX + size || Dgm.my < boardY || Dgm.my > boardY + size)
						{
							// A tap outside the board clears both selections. A tap on the board
							// that hits no movable piece keeps them.
							piece0 = null;
							piece1 = null;
						}
					}
					
					if (piece0 != null && piece1 != null)
					{
						SoundManager.playSound("swap", 0.5f, 1);
						// Each piece's destination is the other's current position. The move is
						// charged even if the swap is later undone.
						piece0.mover.dx = piece1.mover.x;
						piece0.mover.dy = piece1.mover.y;
						piece1.mover.dx = piece0.mover.x;
						piece1.mover.dy = piece0.mover.y;
						
						status = SWAP;
						
						Dgm.move.sub();
					}
				}
				break;
			case SWAP:
				boolean p0Moved = piece0.mover.moved();
				boolean p1Moved = piece1.mover.moved();
				
				if (p0Moved && p1Moved)
				{
					boolean p0OnPos = piece0.onPosition();
					boolean p1OnPos = piece1.onPosition();
					
					// A piece that landed home starts its fade at full alpha and normal scale. One
					// placed piece scores 100; two score 200 each, 400 in total.
					if (p0OnPos || p1OnPos)
					{
						SoundManager.playSound("drop match", 0.5f, 1);
						
						if (p0OnPos)
						{
							piece0.alpha = 1;
							piece0.scale = 1;
						}
						if (p1OnPos)
						{
							piece1.alpha = 1;
							piece1.scale = 1;
						}
						
						if (p0OnPos && p1OnPos == false)
						{
							addPoint(piece0.mover.x, piece0.mover.y, 100);
						}
						else if (p0OnPos == false && p1OnPos)
						{
							addPoint(piece1.mover.x, piece1.mover.y, 100);
						}
						else if (p0OnPos && p1OnPos)
						{
							addPoint(piece0.mover.x, piece0.mover.y, 200);
							addPoint(piece1.mover.x, piece1.mover.y, 200);
						}
						
						piece0 = null;
						piece1 = null;
						
						if (Dgm.move.limit > 0)
						{
							status = GAME;
						}
						else
						{
							animTimer.reset();
							
							win = false;
							
							status = BONUS;
						}
					}
					else
					{
						SoundManager.playSound("swap", 0.5f, 1);
						// Neither piece landed home. The pieces now sit at each other's old spots,
						// so swapping destinations again sends both back.
						piece0.mover.dx = piece1.mover.x;
						piece0.mover.dy = piece1.mover.y;
						piece1.mover.dx = piece0.mover.x;
						piece1.mover.dy = piece0.mover.y;
						
						status = RESWAP;
					}
				}
				break;
			case RESWAP:
				p0Moved = piece0.mover.moved();
				p1Moved = piece1.mover.moved();
				
				if (p0Moved && p1Moved)
				{
					piece0 = null;
					piece1 = null;
					
					if (Dgm.move.limit > 0)
					{
						status = GAME;
					}
					else
					{
						animTimer.reset();
						
						win = false;
						
						status = BONUS;
					}
				}
				break;
			case END:
				// This branch changes scene and leaves status at END.
				if (Dgm.player.beforeTutorial != null)
				{
					Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
					Dgm.setScene("ProgressionMapScene");
					return;
				}
				
				if (win)
				{
					// The block runs once, since status becomes RESULT below. The show flag also
					// skips it if the dialog is already up.
					if (Dgm.winDialog.show == false)
					{
						SoundManager.stopMusic();
						if (Dgm.player.level.moveType == 0)
						{
							SoundManager.playSound("win", 1);
						}
						else if (Dgm.player.level.moveType == 1)
						{
							SoundManager.playSound("timeattack win", 1);
						}
						
						Dgm.winDialog.giveCoin = Dgm.looseDialog.giveCoin = false;
						
						// Coins are given only when this run beats the stars saved for the level,
						// and the stored stars are then raised to match. The balance read before
						// addCoin is passed to updateCoin along with the amount.
						if (Dgm.player.level.stars < Move.stars)
						{
							int coin = Dgm.data.prefs.getInteger("coin", 0);
							Dgm.player.addCoin(Dgm.player.getCoin(Move.stars), "");
							Dgm.winDialog.giveCoin = Dgm.looseDialog.giveCoin = true;
							Dgm.player.level.stars = Move.stars;
							Dgm.data.updateCoin(coin, Dgm.player.getCoin(Move.stars), 0, "bonus highscore level " + Dgm.player.level.id);
						}
						
						// A gift box is forced when a level with id above zero is won with at
						// least three stars and its score beats an existing nonzero high score.
						// The high score is compared here before it is updated below.
						if (Dgm.player.level.id > 0 && Move.stars >= 3 && Dgm.player.level.highScore > 0 && Dgm.player.level.highScore < Dgm.player.level.score)
						{
							Dgm.parameter.giftBoxChance = 100;
							Dgm.map2.nextPresentType = 1;
						}
						
						Dgm.player.addLife(1);
						
						if (Dgm.player.level.id > Dgm.player.highestLevel)
						{
							Dgm.player.highestLevel = Dgm.player.level.id;
						}
						
						// firstWin is set only if the level had not been won before this result.
						if (Dgm.player.level.win == false)
						{
							Dgm.player.level.firstWin = true;
						}
						Dgm.player.level.win = win;
						
						if (Dgm.player.level.highScore < Dgm.player.level.score)
						{
							Dgm.player.level.highScore = Dgm.player.level.score;
						}
						
						Dgm.data.safePlayerOnWin();
						Dgm.winDialog.show();
						Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
					}
				}
				else
				{
					if (Dgm.looseDialog.show == false)
					{
						SoundManager.stopMusic();
						if (Dgm.player.level.moveType == 0)
						{
							SoundManager.playSound("lose", 1);
						}
						else if (Dgm.player.level.moveType == 1)
						{
							SoundManager.playSound("timeattack lose", 1);
						}
						
						Dgm.looseDialog.show();
						Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
					}
				}
				
				status = RESULT;
				break;
			case BONUS:
				// Each remaining move becomes 1000 points every 200 ms. For example, three moves
				// left add 3000 points over about 600 ms.
				if (Dgm.move.limit > 0)
				{
					if (animTimer.elapsed(200))
					{
						Dgm.move.limit--;
						Dgm.move.update();
						
						addBonusPoint(1000);
						
						SoundManager.playSound("tier 1", 1);
						
						animTimer.reset();
					}
				}
				else
				{
					if (animTimer.elapsed(500))
					{
						// A level already won keeps win. Otherwise it still wins if every piece is
						// home, for example when the last swap used the last move.
						if (win == false)
						{
							boolean done = true;
							for (int i = 0; i < pieces.size; i++)
							{
								PuzzlePiece piece = pieces.get(i);
								if (piece.onPosition() == false)
								{
									done = false;
									break;
								}
							}
							
							win = done;
						}
						
						status = END;
					}
				}
				break;
			default:
				break;
		}
		
		// solved only when every piece is in place and done fading
		boolean done = true;
		for (int i = 0; i < pieces.size; i++)
		{
			PuzzlePiece piece = pieces.get(i);
			if (piece.onPosition())
			{
				if (piece.alpha > 0) 
				{
					// From alpha 1 the fade takes about 20 frames, while scale grows toward 2.
					// done stays false until then, so a win waits for the last fade.
					piece.alpha -= 0.05f;
					piece.scale += 0.05f;
					done = false;
				}
			}
			else
			{
				done = false;
			}
		}
		
		// This check runs only in GAME, so a solve reached by the move that exhausts the limit is
		// judged in BONUS instead.
		if (status == GAME && done)
		{
			Dgm.player.level.objective.updateSolvePQuota(Dgm.player.level);
			
			win = true;
			animTimer.reset();
			status = BONUS;
		}
		
		Dgm.player.level.objective.update(tokenss);

		// Each label's update may remove it from pointFonts and return it to the pool.
		for (int i = 0; i < pointFonts.size; i++)
		{
			PointFont pointFont = pointFonts.get(i);
			pointFont.update(this);
		}
		
		for (int i = 0; i < comboPointFonts.size; i++)
		{
			ComboPointFont pointFont = comboPointFonts.get(i);
			pointFont.update(this);
		}
	}
	
	public void render()
	{
		// The negative y scale flips each draw vertically about its centre. The board image fills
		// the size square.
		Dgm.batch.draw(image, boardX, boardY, size / 2, size / 2, size, size, 1, -1, 0);
		for (int i = 0; i < pieces.size; i++)
		{
			PuzzlePiece p = pieces.get(i);
			float px = boardX + p.mover.sx * scale;
			float py = boardY + p.mover.sy * scale;
			
			// Home slots of unplaced pieces show a dark silhouette. Placed pieces that still have
			// alpha draw a growing faded copy under the piece. Fully faded pieces are not drawn,
			// since the board image already shows them.
			if (p.onPosition() == false)
			{
				Dgm.batch.setColor(0, 0, 0, 0.8f);
				Dgm.batch.draw(p.region, px, py, w / 2, h / 2, w, h, 1, -1, 0);
			}
			else
			{
				if (p.alpha > 0)
				{
					Dgm.batch.setColor(1, 1, 1, p.alpha);
					Dgm.batch.draw(p.region, px, py, w / 2, h / 2, w, h, p.scale, -p.scale, 0);
					Dgm.batch.setColor(1, 1, 1, 1);
					Dgm.batch.draw(p.region, px, py, w / 2, h / 2, w, h, 1, -1, 0);
				}
			}
		}

		Dgm.batch.setColor(1, 1, 1, 1);

		// The second pass draws unplaced pieces on top at their current positions, each with a
		// pointer frame: pointer0 when selected, pointer1 otherwise.
		for (int i = 0; i < pieces.size; i++)
		{
			PuzzlePiece p = pieces.get(i);
			if (p.onPosition() == false)
			{
				float px = boardX + p.mover.x * scale;
				float py = boardY + p.mover.y * scale;
				
				Dgm.batch.draw(p.region, px, py, w / 2, h / 2, w, h, 1, -1, 0);
				
				TextureRegion region = pointer1;
				if ((piece0 != null && p.equals(piece0)) || (piece1 != null && p.equals(piece1)))
				{
					region = pointer0;
				}
				Dgm.batch.draw(region, px, py, w / 2, h / 2, w, h, 1, -1, 0);
			}
		}
		
		Dgm.player.level.objective.render();
		
		for (int i = 0; i < pointFonts.size; i++)
		{
			PointFont p = pointFonts.get(i);
			p.render();
		}
		
		for (int i = 0; i < comboPointFonts.size; i++)
		{
			ComboPointFont p = comboPointFonts.get(i);
			p.render();
		}
		
		if (playPopAnim != null)
		{
			playPopAnim.render();
		}
	}
	
	public void addPoint (float px, float py, int point)
	{
		PointFont pointFont = Dgm.pointFontPool.obtain(PointFont.class);
		
		// Converts image coordinates to screen coordinates and centres the label on the piece.
		float x = boardX + px * scale;
		float y = boardY + py * scale;
		pointFont.set(point, x + w / 2, y + h / 2);
		pointFonts.add(pointFont);
		
		Dgm.move.addScore(point);
	}
	
	public void addBonusPoint (int point)
	{
		ComboPointFont pointFont = Dgm.comboPointFontPool.obtain(ComboPointFont.class);
		
		// Bonus labels appear at random spots within the board square.
		pointFont.set(point, boardX + MathUtils.random(size), boardY + MathUtils.random(size), Token.colors);
		comboPointFonts.add(pointFont);
		
		Dgm.move.addScore(point);
	}
	
	/**
	 * Field initializers run before the constructor body whatever their position in the class, so
	 * this list already exists when reset uses it.
	 */
	public Array<ComboPointFont> comboPointFonts = new Array<ComboPointFont>();
}
