/*
 * Runs one level of a match-three board as a frame-driven state machine. reset() rebuilds the
 * token list from the level layout, and update() advances sounds, particles, creatures and tokens
 * each frame before dispatching on status. The main path through the states is select, swap,
 * match, drop and drop-match, with branches into combos, bonus combos and the end dialogs.
 * render() draws the same shared arrays in a fixed layer order. Pooled objects are obtained and
 * freed through Dgm pools, and level must be assigned before reset(), which must run before
 * update() or render().
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Calendar;

/**
 * Its public fields are shared with the objects that receive this instance through calls such as
 * update(this) and set(this, token), so a change to a field's meaning reaches beyond this class.
 */
public class Tokens {
	/**
	 * Sub-steps of the SHUFFLING status, read only by shuffling(). SCALED_IN shrinks the tokens
	 * and reshuffles them. SCALED_OUT grows them back. FINISHED hands control to SELECT. ANIM_IN
	 * waits for the reshuffle pop animation and then returns to SCALED_IN.
	 */
	public static final int SHUFFLING_SCALED_IN = 0;
	public static final int SHUFFLING_SCALED_OUT = 1;
	public static final int SHUFFLING_FINISHED = 2;
	public static final int SHUFFLING_ANIM_IN = 3;
	
	/**
	 * Values of status, dispatched by update(). BOOSTER, RESULT and BUY_MOVE do no work in
	 * update(), so the game stays in them until status is changed elsewhere, for BUY_MOVE by
	 * checkAfterInGameDialog().
	 */
	public static final int SHUFFLING = 0;
	public static final int SELECT = 1;
	public static final int SWAP = 2;
	public static final int RESWAP = 3;
	public static final int MATCH = 4;
	public static final int DROP = 5;
	public static final int DROP_MATCH = 6;
	public static final int OPENING = 7;
	public static final int OBJECTIVE_COMPLETED = 8;
	public static final int COMBO = 9;
	public static final int COMBINE_COMBO = 10;
	public static final int BONUS_COMBO = 11;
	public static final int END = 12;
	public static final int RESULT = 13;
	public static final int BOOSTER = 14;
	public static final int BUY_MOVE = 15;
	public static final int UPDATE_OBSTACLES = 16;
	
	/**
	 * Added to the bee and ant thresholds in updateAfterSwap(). useSkill() sets it to 1 when
	 * avatar 1 is on, so those creatures act on every third counted swap instead of every second.
	 */
	public int obstacleIncrement;
	
	public int status;

	public Level level;
	public boolean win;
	/**
	 * When true, select() and selectOnlyPair() skip all board touch handling.
	 */
	public boolean auto = false;

	/**
	 * Passed to Me.shuffle and cleared once the tokens have scaled back to full size.
	 */
	public boolean cleanTier;
	
	/**
	 * Each sound is built with a name and an interval. update() calls update() on every sound
	 * except dropSound, which drop() updates itself.
	 */
	public SimultaneousSound comboMacaronSound = new SimultaneousSound("combo macaron", 100L);
	public SimultaneousSound combo5Sound = new SimultaneousSound("combo 5", 100L);
	public SimultaneousSound combo5HVSound = new SimultaneousSound("combo 5 HV", 100L);
	public SimultaneousSound combo3Sound = new SimultaneousSound("combo 3", 100L);
	public SimultaneousSound combo3HVSound = new SimultaneousSound("combo 3 HV", 100L);
	public SimultaneousSound combo1Sound = new SimultaneousSound("combo 1", 100L);
	public SimultaneousSound combo1HVSound = new SimultaneousSound("combo 1 HV", 100L);
	
	public SimultaneousSound dropSound = new SimultaneousSound("drop", 100L);
	public SimultaneousSound spiderShowSound = new SimultaneousSound("spider show", 500L);
	public SimultaneousSound spiderWebSound = new SimultaneousSound("web spider activated", 500L);
	public SimultaneousSound dropMatchSound = new SimultaneousSound("drop match", 100L);
	public SimultaneousSound beeSoundFx = new SimultaneousSound("bee", 100L);
	
	/**
	 * Cleared at the start of every swap() frame and set only when a swap produces a match or a
	 * combine. dropMatch() reads it once the cascade settles, to decide whether updateAfterSwap()
	 * runs.
	 */
	public boolean updateSwap;
	/**
	 * Makes sure select() starts the board wave animation only once per reset.
	 */
	public boolean animateBoard3;
	/**
	 * Set when entering UPDATE_OBSTACLES. While it stays true, updateObstacles() re-aims bees
	 * whose status is 4.
	 */
	public boolean checkBees;
	
	/**
	 * Four flags, cleared by reset() and at the start of updateAfterSwap(). After the obstacle
	 * pass, "scale j" plays for every flag j that is set.
	 */
	public boolean[] playScaleFxs = new boolean[4];
	
	/**
	 * Set to bakeAnim when moveType is 0 and to timeAttackAnim otherwise. The OPENING state waits
	 * until its out() returns true.
	 */
	public PopAnim playPopAnim;
	public PopAnim bakeAnim = new GoPopAnim();
	public PopAnim shuffleAnim = new ReshufflePopAnim();
	public PopAnim timeAttackAnim = new TimeAttackPopAnim();
	/**
	 * Chosen by inPopAnim(). While it is null, no star animation is drawn and OBJECTIVE_COMPLETED
	 * advances at once.
	 */
	public PopAnim starAnim;
	public PopAnim dessertBuffetAnim;
	public ObjectMap<String, PopAnim> starAnims;
	
	/**
	 * spiderCounter counts qualifying swaps toward a spider spawn. beeCounter and antCounter count
	 * swaps toward the next forced attack. All three are zeroed in reset().
	 */
	public int spiderCounter;
	public int moves;
	public int beeCounter;
	public int antCounter;
	
	/**
	 * Set after a successful swap. checkTopTokens() consumes it on the next token it spawns and
	 * clears it whether or not a drop item was placed, so each swap gives at most one chance of a
	 * drop item.
	 */
	public boolean dropNewQuotaItem;
	
	/**
	 * Hint pair. selectOnlyPair() accepts only a swap of pair.token with pair.pair, and the bee
	 * and ant targeting skips both of them.
	 */
	public Pair pair;
	/**
	 * Set by touch handling, moved by swap() and reswap(), and set back to null once a move
	 * resolves.
	 */
	public Token firstSelected;
	public Token secondSelected;
	
	/**
	 * tokens holds every live token, including freshly spawned ones still above the board, which
	 * insideBoard() filters out. removedObstacles and tempTokens are scratch lists reused by
	 * updateAfterSwap() and attackToken().
	 */
	public Array<Token> tokens, removedObstacles, tempTokens;
	public Array<Combo> combos;
	public Array<Combo> combineCombos;
	public Array<ComboPointFont> comboPointFonts;
	public Array<PointFont> pointFonts;
	public Array<SparkParticle> sparkParticles;
	public Timer bonusComboTimer;
	public Array<Quota> spawnQuotas;
	/**
	 * Scratch list of colour ids, refilled by checkTopTokens() for each spawned token.
	 */
	public Array<Integer> tempRandQuotaTokeIds;
	public Array<TokenParticle> tokenParticles;
	public Array<Spider> spiders;
	public Array<ScaleAnimation> scaleAnimations;
	
	public SmokeParticle smokeParticle;
	public Array<Bee> bees;
	public Array<Ant> ants;
	
	/**
	 * Builds the arrays and animations once. level is still null here, so reset() and update()
	 * cannot run until a level is assigned.
	 */
	public Tokens() {
		starAnims = new ObjectMap<String, PopAnim>();
		starAnims.put("Great", new GreatPopAnim());
		starAnims.put("Excellent", new ExcellentPopAnim());
		starAnims.put("Welldone", new WelldonePopAnim());
		
		// doOut() reads Tokens.this.level at the moment the animation ends, so the music follows
		// whatever level is current then. moveType 0 plays the move track, moveType 1 plays the
		// time-attack track, and any other value plays nothing.
		this.dessertBuffetAnim = new DessertBuffetPopAnim() {
			@Override
			public void doOut() {
				super.doOut();
				if(Tokens.this.level.moveType == 0) {
					SoundManager.playMusic(SoundManager.dessertBuffetMove);
				} else if(Tokens.this.level.moveType == 1) {
					SoundManager.playMusic(SoundManager.dessertButtetTimeAttack);
				}
			}
		};
		
		pair = new Pair();
		tokens = new Array<Token>();
		removedObstacles = new Array<Token>();
		tempTokens = new Array<Token>();
		combos = new Array<Combo>();
		combineCombos = new Array<Combo>();
		comboPointFonts = new Array<ComboPointFont>();
		pointFonts = new Array<PointFont>();
		sparkParticles = new Array<SparkParticle>();
		bonusComboTimer  = new Timer();
		spawnQuotas = new Array<Quota>();
		tempRandQuotaTokeIds = new Array<Integer>();
		tokenParticles = new Array<TokenParticle>();
		spiders = new Array<Spider>();
		scaleAnimations = new Array<ScaleAnimation>();
		smokeParticle = new SmokeParticle(100);
		bees = new Array<Bee>();
		ants = new Array<Ant>();
	}
	
	/**
	 * Restores a fresh session for the current level. It returns every pooled object, copies the
	 * stored board over level.board, and rebuilds tokens from the level's cell strings. Then it
	 * adds random tokens above id-2 cells, resets the objective, animations and counters, and
	 * starts in SHUFFLING.
	 */
	public void reset() {
		for(int i = 0; i < playScaleFxs.length; i++) {
			playScaleFxs[i] = false;
		}
		
		dropSound.reset();
		spiderShowSound.reset();
		spiderWebSound.reset();
		dropMatchSound.reset();
		comboMacaronSound.reset();
		combo5Sound.reset();
		combo5HVSound.reset();
		combo3Sound.reset();
		combo3HVSound.reset();
		combo1Sound.reset();
		combo1HVSound.reset();
		beeSoundFx.reset();
		
		updateSwap = false;
		animateBoard3 = false;
		
		
		smokeParticle.reset();
		
		// Each group is freed to its pool first and then cleared, so the arrays keep no references
		// to objects that the pool will hand out again.
		Dgm.spiderPool.free(spiders);
		spiders.clear();
		
		// Bees and ants drop their token link before going back to the pool, so a reused one
		// starts without a stale target.
		for(int i = 0; i < bees.size; i++) {
			bees.get(i).token = null;
		}
		Dgm.beePool.free(bees);
		bees.clear();
		for(int i = 0; i < ants.size; i++) {
			ants.get(i).token = null;
		}
		Dgm.antPool.free(ants);
		ants.clear();
		
		Dgm.tokenParticlePool.free(tokenParticles);
		tokenParticles.clear();
		
		Dgm.comboPool.free(combineCombos);
		combineCombos.clear();
		
		Dgm.comboPool.free(combos);
		combos.clear();
		
		Dgm.tokenPool.free(tokens);
		tokens.clear();
		
		Dgm.comboPointFontPool.free(comboPointFonts);
		comboPointFonts.clear();
		
		Dgm.pointFontPool.free(pointFonts);
		pointFonts.clear();
		
		Dgm.sparkParticlePool.free(sparkParticles);
		sparkParticles.clear();
		
		// Overwrites level.board with the stored board of the same id, taken from the list for the
		// current game mode. Any other gameMode keeps the board as it is.
		if(Dgm.gameMode == 0) {
			Dgm.boards.get(level.board.id).copyTo(level.board);
		} else if(Dgm.gameMode == 1) {
			Dgm.seasonBoards.get(level.board.id).copyTo(level.board);
		}
		
		// Each non-empty cell string is split on "-", and its first part selects a kind. For "t",
		// part 1 is the colour: 0 or less is random, otherwise the value minus one. Part 2 minus
		// one is an obstacle, where 1 makes a spider, 5 a bee and 6 an ant, and any other value is
		// stored on the token. For example "t-3-2" gives colour 2 with a spider.
		for(int j = 0; j < level.ids.length; j++) {
			for(int i = 0; i < level.ids[j].length; i++) {
				if(level.board.ids[j][i] > 0) {
					String[] temp = level.ids[j][i].split("-");
					
					if(temp[0].equals("t")) {
						// A NumberFormatException skips the rest of this cell, but a token already
						// made by newToken() stays in tokens.
						try {
							int v; 
							Token token;
							
							token = newToken(j, i);
							
							//token id
							v = Integer.parseInt(temp[1]);
							if(v <= 0) {
								token.setRandomId(true, this);
							} else {
								v -= 1;
								
								token.setId(v, 0);
							}
							
							//generate obstacles
							if(temp.length > 2) {
								v = Integer.parseInt(temp[2]);
								if(v > 0) {
									v -= 1;
									// Spiders, bees and ants are separate pooled objects linked to
									// the token rather than an obstacleId on it. All other
									// obstacle values go through setObstacleId().
									if(v == 1) {
										Spider spider = Dgm.spiderPool.obtain(Spider.class);
										spider.set(this, token);
										spiders.add(spider);
									} else if(v == 5) {
										Bee bee = Dgm.beePool.obtain(Bee.class);
										bee.set(this, token);
										bees.add(bee);
										
										beeSoundFx.play(1);
									} else if(v == 6) {
										Ant ant = Dgm.antPool.obtain(Ant.class);
										ant.set(this, token);
										ants.add(ant);
									} else {
										token.setObstacleId(v);
									}
								}
							}
							
							//generate combo token
							if(temp.length > 3) {
								v = Integer.parseInt(temp[3]);
								
								// Combo codes: 1 and 2 give combo types 3 and 4 at tier 1, 3 gives
								// type 2 at tier 2, and 4 gives type 1 and turns the token into id
								// 7 at tier 0. Any other code leaves the token plain.
								if(v == 1) {
									Me.combo(token, 3, this);
									token.setId(token.id, 1);
									token.bouncer.bounce();
								} else if(v == 2) {
									Me.combo(token, 4, this);
									token.setId(token.id, 1);
									token.bouncer.bounce();
								} else if(v == 3) {
									Me.combo(token, 2, this);
									token.setId(token.id, 2);
									token.bouncer.bounce();
								} else if(v == 4) {
									Me.combo(token, 1, this);
									token.setId(7, 0);
									token.bouncer.bounce();
								}
							}
						} catch(NumberFormatException e) {}
					}
					
					// "i" and "u" cells take the ingredient or tool id from part 1 unchanged,
					// while the optional obstacle in part 2 still has one subtracted.
					if(temp[0].equals("i")) {
						try {
							//generate ingredient
							int v = Integer.parseInt(temp[1]);
							Token token = newToken(j, i);
							token.setIngredientId(v);
							
							if(temp.length > 2) {
								v = Integer.parseInt(temp[2]);
								if(v > 0) {
									v -= 1;
									token.setObstacleId(v);
								}
							}
						} catch(NumberFormatException e) {}
					}
					
					if(temp[0].equals("u")) {
						try {
							//generate tool
							int v = Integer.parseInt(temp[1]);
							Token token = newToken(j, i);
							token.setToolId(v);
							
							if(temp.length > 2) {
								v = Integer.parseInt(temp[2]);
								if(v > 0) {
									v -= 1;
									token.setObstacleId(v);
								}
							}
						} catch(NumberFormatException e) {}
					}
				}
			}
		}
		
		// Every cell whose board id is 2 gets an extra random token at row i - 1, one row above
		// that cell.
		for(int j = 0; j < level.board.cols; j++) {
			for(int i = 0; i < level.board.rows; i++) {
				if(level.board.getId(j, i) == 2) {
					Token token = newToken(j, i - 1);
					token.setRandomId(true, this);
				}
			}
		}
		
		level.objective.reset();
		starAnim = null;
		
		shuffleAnim.status = PopAnim.HIDE;
		timeAttackAnim.status = PopAnim.HIDE;
		dessertBuffetAnim.status = PopAnim.HIDE;
		bakeAnim.status = PopAnim.HIDE;
		
		for(PopAnim v : starAnims.values()) {
			v.status = PopAnim.HIDE;
		}
		
		moves = 0;
		antCounter = 0;
		beeCounter = 0;
		spiderCounter = 0;
		dropMatch = 0;
		showGo = false;
		dessertBuffet = false;
		dropNewQuotaItem = false;
		win = false;
		ended = false;
		firstShuffle = true;
		
		eggwardOn = false;
		greggoryOn = false;
		
		// newToken() left every stinger scale at 0, so the first SCALED_IN frame finds all tokens
		// small and shuffles at once. SCALED_OUT then grows them into view.
		status = SHUFFLING;
		shufflingStatus = SHUFFLING_SCALED_IN;
	}
	
	/**
	 * Pooled tokens may carry state from an earlier game, so each field the game logic reads is
	 * reset before use. The stinger scale starts at 0, which keeps the token invisible until
	 * shuffling scales it up. Position is boardX + col * boardSize along x and boardY + row *
	 * boardSize along y.
	 */
	private Token newToken(int col, int row) {
		Token token = Dgm.tokenPool.obtain(Token.class);
		token.setPosition(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize);
		
		token.speed = Dgm.moveSpeed;
		token.stinger.s = 0;
		token.comboType = 0;
		token.status = 0;
		token.reset();
		token.alpha = 1;
		token.speedIndex = 0;
		token.dest = null;
		
		token.lastDropDir = 3;
		token.dropDir = 3;
		
		tokens.add(token);
		
		return token;
	}
	
	/**
	 * Runs one frame. It updates sounds, the board fade wave and particles, then the creatures,
	 * on-board tokens, combos and the objective. After that come the dessert-buffet bonus,
	 * spawning at the tops of columns and finally one step of the current state. Tokens still
	 * above the board are not updated.
	 */
	public void update() {
		Dgm.move.updateFrozen();
		
		spiderShowSound.update();
		spiderWebSound.update();
		dropMatchSound.update();
		comboMacaronSound.update();
		combo5Sound.update();
		combo5HVSound.update();
		combo3Sound.update();
		combo3HVSound.update();
		combo1Sound.update();
		combo1HVSound.update();
		beeSoundFx.update();
		
		updateBoardAlpha();
		
		smokeParticle.update();
		Token.updateStatic();
		for(int i = 0; i < scaleAnimations.size; i++) {
			scaleAnimations.get(i).update(this);
		}
		for(int i = 0; i < spiders.size; i++) {
			spiders.get(i).update(this);
		}
		for(int i = 0; i < bees.size; i++) {
			bees.get(i).update(this);
		}
		for(int i = 0; i < ants.size; i++) {
			ants.get(i).update(this);
		}
		for(int i = 0; i < tokenParticles.size; i++) {
			tokenParticles.get(i).update(this);
		}
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(insideBoard(token)) {
				token.update(this);
			}
		}
		for(int i = 0; i < combos.size; i++) {
			combos.get(i).update();
		}
		for(int i = 0; i < combineCombos.size; i++) {
			combineCombos.get(i).update();
		}
		for(int i = 0; i < comboPointFonts.size; i++) {
			comboPointFonts.get(i).update(this);
		}
		for(int i = 0; i < pointFonts.size; i++) {
			pointFonts.get(i).update(this);
		}
		for(int i = 0; i < sparkParticles.size; i++) {
			sparkParticles.get(i).update(this);
		}
		
		level.objective.update(this);
		
		// After the level has ended with moves left, the in-animation starts once. When it has
		// finished, each time bonusComboTimer.elapsed(200) is true, a random token becomes a combo
		// of type 2 to 4 (tier 2 for type 2, else tier 1) worth 1000 bonus points, is marked
		// status 5, and one move is spent. With 3 moves left that makes three ticks. A tick where
		// no token is found still spends the move.
		if(ended && Dgm.move.limit > 0) {
			if(!dessertBuffet) {
				dessertBuffetAnim.in();
				dessertBuffet = true;
			} else {
				if(dessertBuffetAnim.out()) {
					if(bonusComboTimer.elapsed(200)) {
						Token token = Me.getRandomToken(this);
						if(token != null) {
							int type = MathUtils.random(2, 4);
						    int tier = 1;
						    if(type == 2) {
						    	tier = 2;
						    }
						    
						    token.setId(token.id, tier);
						    
						    Me.combo(token, type, true, this, true);
						    
						    Me.addBonusComboPoint(token, this, 1000);
						    
						    token.status = 5;
						}						
					    
						Dgm.move.limit -= 1;
					    Dgm.move.update();
					}
				}
			}
		}
		
		// Keeps spawn columns topped up every frame until the game reaches END.
		if(status != END) {
			checkTopTokens();
		}
		
		switch(status) {
		case SHUFFLING:
			shuffling();
			break;
		// In game mode 0, while the tutorial hand is active, input is taken only on levels 1, 31,
		// 61 and 121, and only for the hinted pair. On other levels the board ignores input while
		// the hand is active.
		case SELECT:
			Dgm.move.updateFrozenTime();
			
			if(Dgm.gameMode == 0) {
				if(!Dgm.hand.active) {
					select();
					pair.update();
					Dgm.move.elapsedTime();
				} else {
					if(level.id == 1 || level.id == 31 || level.id == 61 || level.id == 121) {
						selectOnlyPair();
					}
				}
			} else {
				select();
				pair.update();
				Dgm.move.elapsedTime();
			}
			
			// With no moves and no move sparks still flying, the bonus phase starts. Otherwise a
			// finished objective shows the star animation the first time, using at least one star.
			// When an animation was already chosen or the level has ended, it goes straight to
			// BONUS_COMBO.
			if(Dgm.move.limit <= 0 && level.objective.moveSparkParticles.size <= 0) {
				status = BONUS_COMBO;
			} else {
				if(level.objective.finished()) {
					if(starAnim == null && !ended) {
						int stars = Move.stars;
						if(stars < 1) {
							stars = 1;
						}
						inPopAnim(stars);
						status = OBJECTIVE_COMPLETED;
					} else {
						status = BONUS_COMBO;
					}
				}
			}
			break;
		case SWAP:
			swap();
			break;
		case RESWAP:
			reswap();
			break;
		case MATCH:
			match();
			break;
		case DROP:
			drop();
			break;
		case DROP_MATCH:
			dropMatch();
			break;
		// Waits for the opening pop animation to finish, then restarts the move timer and hint
		// pair before accepting input.
		case OPENING:
			if(playPopAnim.out()) {
				Dgm.move.timer.reset();
				pair.reset();
				
				if(Dgm.gameMode == 0) {
					Dgm.hand.showTutorial(this);
				}
				
				status = SELECT;
			}
			break;
		case BOOSTER:
			break;
		case OBJECTIVE_COMPLETED:
			if(starAnim == null) {
				status = BONUS_COMBO;
			} else {
				if(starAnim.out()) {
					status = BONUS_COMBO;
				}
			}
			break;
		case COMBO:
			combo();
			break;
		case COMBINE_COMBO:
			combineCombo();
			break;
		case BONUS_COMBO:
			bonusCombo();
			break;
		// Holds in END each frame while the shown score is still below the limit score. The
		// tutorial path switches to the map scene and stays in END. Otherwise the matching dialog
		// and sound run once, the score is recorded, and status moves to RESULT so this block does
		// not repeat.
		case END:
			if(Dgm.move.lastScore < Dgm.move.getLimitScore()) {
				return;
			}
			
			if(Dgm.gameMode == 0 && Dgm.player.beforeTutorial != null) {
				Gdx.input.setInputProcessor(Dgm.map2.gestureDetector);
				Dgm.setScene("ProgressionMapScene");
				return;
			}
			
			if(win) {
				if(!Dgm.winDialog.show) {
					SoundManager.stopMusic();
					if(level.moveType == 0) {
						SoundManager.playSound("win", 1);
					} else if(level.moveType == 1) {
						SoundManager.playSound("timeattack win", 1);
					}
					Dgm.winDialog.show();
					Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
				}
			} else {
				if(!Dgm.looseDialog.show) {
					SoundManager.stopMusic();
					
					if(level.moveType == 0) {
						SoundManager.playSound("lose", 1);
					} else if(level.moveType == 1) {
						SoundManager.playSound("timeattack lose", 1);
					}
					
					Dgm.looseDialog.show();
					Dgm.addPlayerScoreAndCalculateHighScore(Dgm.player.level.id);
				}
			}
			status = RESULT;
			break;
		case RESULT:
			break;
		case BUY_MOVE:
			break;
		case UPDATE_OBSTACLES:
			updateObstacles();
			break;
		}
	}
	
	/**
	 * Draws in layer order, each later call over the earlier ones: board, hint pair (only while
	 * selecting), token shines, tokens, then the effects, creatures, combos, point fonts,
	 * objective and pop animations. Tokens still above their spawn row are skipped. bakeAnim and
	 * timeAttackAnim are drawn through playPopAnim.
	 */
	public void render() {
		level.board.render();
		
		if(status == SELECT) {
			pair.render();
		}
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(insideBoard(token)) {
				token.renderShine();
			}
		}
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(insideBoard(token)) {
				token.render();
			}
		}
		
		for(int i = 0; i < scaleAnimations.size; i++) {
			scaleAnimations.get(i).render();
		}
		for(int i = 0; i < tokenParticles.size; i++) {
			tokenParticles.get(i).render();
		}
		for(int i = 0; i < spiders.size; i++) {
			spiders.get(i).renderSilk();
		}
		for(int i = 0; i < spiders.size; i++) {
			spiders.get(i).render();
		}
		for(int i = 0; i < bees.size; i++) {
			bees.get(i).render();
		}
		for(int i = 0; i < ants.size; i++) {
			ants.get(i).render();
		}
		smokeParticle.render();
		for(int i = 0; i < sparkParticles.size; i++) {
			sparkParticles.get(i).render();
		}
		for(int i = 0; i < combos.size; i++) {
			combos.get(i).renderShine();
		}
		for(int i = 0; i < combineCombos.size; i++) {
			combineCombos.get(i).renderShine();
		}
		for(int i = 0; i < combos.size; i++) {
			combos.get(i).render();
		}
		for(int i = 0; i < combineCombos.size; i++) {
			combineCombos.get(i).render();
		}
		for(int i = 0; i < pointFonts.size; i++) {
			pointFonts.get(i).render();
		}
		for(int i = 0; i < comboPointFonts.size; i++) {
			comboPointFonts.get(i).render();
		}
		
		level.objective.render();
		
		if(starAnim != null) {
			starAnim.render();
		}
		
		if(playPopAnim != null) {
			playPopAnim.render();
		}
		shuffleAnim.render();
		dessertBuffetAnim.render();
	}

	/**
	 * Current sub-step of SHUFFLING. It is only read while status is SHUFFLING.
	 */
	public int shufflingStatus;
	
	/**
	 * Advances the shuffle one frame at a time. See the SHUFFLING_* constants for the order of the
	 * sub-steps.
	 */
	private void shuffling() {
		switch(shufflingStatus) {
		case SHUFFLING_SCALED_IN:
			// Each frame lowers by 0.1 the scale of every token still above 0.1. The shuffle
			// happens only on a frame where no token needed lowering.
			boolean scaleIn = true;
			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				if(token.stinger.s > 0.1f) {
					scaleIn = false;
					token.stinger.s -= 0.10f;
				}
			}
			
			if(scaleIn) {
				Me.setMatch(this);
				Me.shuffle(this, cleanTier);
				
				Pair match = Me.getMatch(this);
				// When the shuffle leaves no possible match, the method calls itself straight
				// away. All tokens are already small, so another shuffle follows in the same
				// frame, and this repeats until a match exists.
				if(match == null) {
					shuffling();
				} else {
					// Level 1 also needs the available match to lie on one row, with both tokens
					// at the same y.
					if (level.id == 1 && !(match.token.y == match.pair.y)) {
						shuffling();
					} else {
						// Only the first shuffle after reset() applies the avatar skills and asks
						// for the opening animation.
						if(firstShuffle) {
							useSkill();

							firstShuffle = false;
							showGo = true;
						}

						shufflingStatus = SHUFFLING_SCALED_OUT;
					}
				}
			}
			break;
		case SHUFFLING_SCALED_OUT:
			// Adds 0.1 per frame and clamps at 1. From about 0.1 this takes around nine or ten
			// frames, and the step completes only once every token has reached 1.
			boolean scaleOut = true;
			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				token.stinger.s += 0.10f;
				if(token.stinger.s >= 1) {
					token.stinger.s = 1;
				} else {
					scaleOut = false;
				}
			}
			
			if(scaleOut) {
				cleanTier = false;
				
				if(Dgm.move.limit <= 0 && level.objective.moveSparkParticles.size <= 0) {
					status = BONUS_COMBO;
				} else {
					// showGo routes the first shuffle through the opening animation, while later
					// reshuffles go directly to SELECT.
					if(showGo) {
						dessertBuffet = false;
						
						if(level.moveType == 0) {
							playPopAnim = bakeAnim;
						} else {
							playPopAnim = timeAttackAnim;
						}
						
						playPopAnim.in();
						status = OPENING;
						showGo = false;
					} else {
						shufflingStatus = SHUFFLING_FINISHED;
					}
				}
			}
			break;
		case SHUFFLING_FINISHED:
			Dgm.move.timer.reset();
			pair.reset();
			status = SELECT;
			break;
		// Entered when no move is left on the board. The reshuffle starts only after the pop
		// animation has finished.
		case SHUFFLING_ANIM_IN:
			if(shuffleAnim.out()) {
				shufflingStatus = SHUFFLING_SCALED_IN;
			}
			break;
		}
	}
	
	/**
	 * Tutorial variant of select(). Touch and drag work the same way, but the swap goes ahead only
	 * if the two chosen tokens are the hint pair.
	 */
	private void selectOnlyPair() {
		// The touch must lie strictly inside the board rectangle of cols by rows cells. A touch
		// outside it clears both selections.
		if(!auto && Dgm.mx > Dgm.boardX && Dgm.mx < Dgm.boardX + level.board.cols * Dgm.boardSize &&
				Dgm.my > Dgm.boardY && Dgm.my < Dgm.boardY + level.board.rows * Dgm.boardSize) {
			
			if(Gdx.input.justTouched()) {
				int col = Me.getCol(Dgm.mx);
				int row = Me.getRow(Dgm.my);

				Token token = Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, this, true);

				if(token != null) {
					// Only a resting token (status 0) with no obstacle at its cell can become the
					// first choice. Touching a blocked token clears the choice.
					if(token.status == 0) {
						if(Me.getObstacle(Me.getCol(token.x), Me.getRow(token.y), this) == -1) {
							firstSelected = token;
						} else {
							firstSelected = null;
						}
						secondSelected = null;
					}
				}
			}
			
			// Deltas are per frame and are compared squared with boardSize. With a boardSize of
			// 64, a drag counts once it moves more than 8 pixels in one frame, and the larger axis
			// picks the neighbour.
			if(Gdx.input.isTouched() && firstSelected!= null && secondSelected == null) {
				int dx = Gdx.input.getDeltaX();
				int dy = Gdx.input.getDeltaY();
				int dx2 = dx * dx;
				int dy2 = dy * dy;
				
				Token t = firstSelected;
				Token token = null;
				int px = t.x;
				int py = t.y;
				if(dx2 > Dgm.boardSize || dy2 > Dgm.boardSize) {
					if(dx2 > dy2) {
						if(dx < 0) {
							token = Me.getToken(px - Dgm.boardSize, py, this, true);
						} else if (dx > 0) {
							token = Me.getToken(px + Dgm.boardSize, py, this, true);
						}
					} else {
						if(dy < 0) {
							token = Me.getToken(px, py - Dgm.boardSize, this, true);
						} else if (dy > 0) {
							token = Me.getToken(px, py + Dgm.boardSize, this, true);
						}
					}
					
					if(token != null && token.status == 0) {
						if(token.obstacleId >= 0) {
							
						} else if (Me.getObstacle(Me.getCol(token.x), Me.getRow(token.y), this) >= 0) {
							
						} else {
							secondSelected = token;
						}
					}
				}
			}
		} else {
			if(Gdx.input.justTouched()) {
				firstSelected = null;
				secondSelected = null;
			}
		}
		
		// A pair that is not the hint is dropped, so the player has to touch again.
		// combineCombos(false) only tests the pair. When it is true, only the first token travels
		// onto the second, and otherwise the two trade places. Status 2 marks a token as moving
		// for swap().
		if(firstSelected != null && secondSelected != null && firstSelected.status == 0 && secondSelected.status == 0) {
			if(firstSelected.equals(pair.token) && secondSelected.equals(pair.pair) ||
					secondSelected.equals(pair.token) && firstSelected.equals(pair.pair)) {
				
				if(!combineCombos(false)) {
					firstSelected.setDestination(secondSelected.x, secondSelected.y);
					secondSelected.setDestination(firstSelected.x, firstSelected.y);
					
					firstSelected.status = 2;
					secondSelected.status = 2;
				} else {
					firstSelected.setDestination(secondSelected.x, secondSelected.y);
					firstSelected.status = 2;
				}

				SoundManager.playSound("swap", 0.5f, 1);
				status = SWAP;
				
				pair.reset();
			} else {
				firstSelected = null;
				secondSelected = null;
			}
		}
	}
	
	/**
	 * Handles a touch, then a drag toward a neighbour, and starts a swap once two valid tokens are
	 * chosen. Tokens held by a bee or an ant can be neither picked nor swapped with.
	 */
	private void select() {
		// Once the hint delay has passed, the hint match is looked up and the board wave starts
		// once.
		if(pair.elapsed()) {
			Me.getMatch(this);
			
			if(!animateBoard3) {
				animateBoard3();
				animateBoard3 = true;
			}
		}
		
		if(!auto && Dgm.mx > Dgm.boardX && Dgm.mx < Dgm.boardX + level.board.cols * Dgm.boardSize &&
				Dgm.my > Dgm.boardY && Dgm.my < Dgm.boardY + level.board.rows * Dgm.boardSize) {
			
			if(Gdx.input.justTouched()) {
				int col = Me.getCol(Dgm.mx);
				int row = Me.getRow(Dgm.my);

				Token token = Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, this, true);

				if(token != null) {
					if(token.status == 0 && eatenByBee(token) == null && eatenByAnt(token) == null) {
						if(Me.getObstacle(Me.getCol(token.x), Me.getRow(token.y), this) == -1) {
							firstSelected = token;
						} else {
							firstSelected = null;
						}
						secondSelected = null;
					}
				}
			}
			
			if(Gdx.input.isTouched() && firstSelected!= null && secondSelected == null) {
				int dx = Gdx.input.getDeltaX();
				int dy = Gdx.input.getDeltaY();
				int dx2 = dx * dx;
				int dy2 = dy * dy;
				
				Token t = firstSelected;
				Token token = null;
				int px = t.x;
				int py = t.y;
				if(dx2 > Dgm.boardSize || dy2 > Dgm.boardSize) {
					if(dx2 > dy2) {
						if(dx < 0) {
							token = Me.getToken(px - Dgm.boardSize, py, this, true);
						} else if (dx > 0) {
							token = Me.getToken(px + Dgm.boardSize, py, this, true);
						}
					} else {
						if(dy < 0) {
							token = Me.getToken(px, py - Dgm.boardSize, this, true);
						} else if (dy > 0) {
							token = Me.getToken(px, py + Dgm.boardSize, this, true);
						}
					}
					
					if(token != null && token.status == 0) {
						if(token.obstacleId >= 0) {
							
						} else if(eatenByBee(token) != null) {
							
						} else if(eatenByAnt(token) != null) {
							
						} else if (Me.getObstacle(Me.getCol(token.x), Me.getRow(token.y), this) >= 0) {
							
						} else {
							secondSelected = token;
						}
					}
				}
			}
		} else {
			if(Gdx.input.justTouched()) {
				firstSelected = null;
				secondSelected = null;
			}
		}
		
		if(firstSelected != null && secondSelected != null && firstSelected.status == 0 && secondSelected.status == 0) {
			if(!combineCombos(false)) {
				firstSelected.setDestination(secondSelected.x, secondSelected.y);
				secondSelected.setDestination(firstSelected.x, firstSelected.y);
				
				firstSelected.status = 2;
				secondSelected.status = 2;
			} else {
				firstSelected.setDestination(secondSelected.x, secondSelected.y);
				firstSelected.status = 2;
			}

			SoundManager.playSound("swap", 0.5f, 1);
			status = SWAP;
			
			pair.reset();
		}
	}
	
	/**
	 * With remove false, only reports whether the pair forms a special combination. With remove
	 * true, it also carries it out and clears both selections. The cases are tested in order: both
	 * id 7, then one id 7 with two plain tokens, then tier 2 with tier 2, then tier 1 with tier 1,
	 * then a tier 2 and tier 1 mix. Because of this order, id 7 wins over any tier.
	 */
	private boolean combineCombos(boolean remove) {
		if(firstSelected.id == 7 && secondSelected.id == 7) {
			if(remove) {
				Me.combo(firstSelected, 1, this);
				
				tokens.removeValue(secondSelected, false);
				Dgm.tokenPool.free(secondSelected);
				level.objective.updateClearQuota(21, 0, secondSelected.x, secondSelected.y, this);
				
				secondSelected = null;
				firstSelected = null;
			}
			return true;
		} else if(((firstSelected.id == 7 && secondSelected.id != 7) ||
				  (firstSelected.id != 7 && secondSelected.id == 7)) &&
				firstSelected.isToken() && secondSelected.isToken()) {
			
			// m is the id-7 token and d is the other one. When d has a tier, every on-board plain
			// token of d's colour is marked status 5, and tier-0 ones first take d's combo type
			// and tier. When d has no tier, one combo is added from d and d is removed. m is
			// always removed and counted against clear quota 21.
			if(remove) {
				Token m = firstSelected;
				Token d = secondSelected;
				
				if(firstSelected.id != 7) {
					m = secondSelected;
					d = firstSelected;
				}
				
				if(d.tier > 0) {
					for(int i = 0; i < tokens.size; i++) {
						Token token = tokens.get(i);
						if(token.isToken() && token.id == d.id && insideBoard(token)) {
							if(token.tier > 0 || token.id == 7) {
								token.status = 5;
							} else {
								Me.combo(token, d.comboType, this);
								token.setId(token.id, d.tier);
								token.bouncer.bounce();
								token.status = 5;
							}
						}
					}
				} else {
					Me.addToCombo(d.id, 0, m.region, d.x, d.y, 1, this);
					tokens.removeValue(d, false);
					Dgm.tokenPool.free(d);
				}
				
				tokens.removeValue(m, false);
				Dgm.tokenPool.free(m);
				level.objective.updateClearQuota(21, 0, m.x, m.y, this);
				
				firstSelected = null;
				secondSelected = null;
			}
			return true;
		} else if(firstSelected.tier == 2 && secondSelected.tier == 2) {
			if(remove) {
				if(firstSelected.id == secondSelected.id) {
					Me.combo(firstSelected, 2, true, this, false);
				} else {
					Me.combo(firstSelected, 2, false, this, false);
				}
				
				tokens.removeValue(secondSelected, false);
				Dgm.tokenPool.free(secondSelected);
				
				level.objective.updateClearQuota(secondSelected.id, secondSelected.tier, secondSelected.x, secondSelected.y, this);
				
				firstSelected = null;
				secondSelected = null;
			}
			return true;
		} else if(firstSelected.tier == 1 && secondSelected.tier == 1) {
			if(remove) {
				if(firstSelected.id == secondSelected.id) {
					Me.combo(firstSelected, firstSelected.comboType, true, this, false);
				} else {
					Me.combo(firstSelected, firstSelected.comboType, false, this, false);
				}
				
				tokens.removeValue(secondSelected, false);
				Dgm.tokenPool.free(secondSelected);
				
				level.objective.updateClearQuota(secondSelected.id, secondSelected.tier, secondSelected.x, secondSelected.y, this);
				
				firstSelected = null;
				secondSelected = null;
			}
			return true;
		} else if((firstSelected.tier == 2 && secondSelected.tier == 1) ||
				(firstSelected.tier == 1 && secondSelected.tier == 2)) {
			if(remove) {
				if(firstSelected.id == secondSelected.id) {
					Me.combo(firstSelected, secondSelected.comboType, true, this, false);
				} else {
					Me.combo(firstSelected, secondSelected.comboType, false, this, false);
				}
				
				firstSelected.setId(firstSelected.id, 2);
				
				tokens.removeValue(secondSelected, false);
				Dgm.tokenPool.free(secondSelected);
				
				level.objective.updateClearQuota(secondSelected.id, secondSelected.tier, secondSelected.x, secondSelected.y, this);
				
				firstSelected = null;
				secondSelected = null;
			}
			return true;
		} 
		return false;
	}
	
	/**
	 * Moves the selected tokens until they arrive. A combine (only the first token at status 2)
	 * resolves on arrival. A normal exchange checks both tokens for matches and either moves to
	 * MATCH, spending a move, or sends both back with status 3 for RESWAP.
	 */
	private void swap() {
		updateSwap = false;
		
		if(firstSelected != null && secondSelected != null && firstSelected.status == 2) {
			if(secondSelected.status != 2) {
				if(firstSelected.moveAbsolute()) {
					combineCombos(true);
					
					firstSelected = null;
					secondSelected = null;
					status = MATCH;
					Dgm.move.sub();
					dropNewQuotaItem = true;
					updateSwap = true;
				}
			} else {
				// Both moveAbsolute() calls happen every frame before the test. Writing them
				// inside one && would stop the second token moving while the first is still
				// travelling.
				boolean m1 = firstSelected.moveAbsolute();
				boolean m2 = secondSelected.moveAbsolute();
				
				if(m1 && m2) {
					// Status must be back to 0 before Me.match is called on the tokens in their
					// new cells.
					firstSelected.status = 0;
					secondSelected.status = 0;

					boolean m11 = Me.match(firstSelected, this);
					boolean m22 = Me.match(secondSelected, this);

					if(!m11 && !m22) {
						firstSelected.setDestination(secondSelected.x, secondSelected.y);
						secondSelected.setDestination(firstSelected.x, firstSelected.y);

						firstSelected.status = 3;
						secondSelected.status = 3;
						status = RESWAP;
					} else {
						firstSelected = null;
						secondSelected = null;
						status = MATCH;
						Dgm.move.sub();
						
						SoundManager.playSound("drop match", 1, 1f);
						
						dropNewQuotaItem = true;
						updateSwap = true;
					}
				}
			}
		}
	}

	/**
	 * Plays the swap back after a move that made no match. No move is spent, and control returns
	 * to SELECT, or to BONUS_COMBO when moves are exhausted.
	 */
	private void reswap() {
		if(firstSelected != null && secondSelected != null && firstSelected.status == 3 && secondSelected.status == 3) {
			boolean m1 = firstSelected.moveAbsolute();
			boolean m2 = secondSelected.moveAbsolute();
			if(m1 && m2) {
				firstSelected.status = 0;
				secondSelected.status = 0;

				firstSelected = null;
				secondSelected = null;
				
				if(Dgm.move.limit <= 0 && level.objective.moveSparkParticles.size <= 0) {
					status = BONUS_COMBO;
				} else {
					Dgm.move.timer.reset();
					pair.reset();
					status = SELECT;
				}
			}
		}
	}

	/**
	 * One frame of clearing. Status 4 tokens lose an obstacle layer or shrink away. Status 5
	 * tokens strip their obstacle or feed a combine combo. Status 6 tokens with dropDir 4 leave
	 * the board as find-quota items. The state moves on only when nothing is pending, with combine
	 * combos first, then combos, then DROP.
	 */
	private void match() {
		boolean stingDown = false;
		boolean soundFx = false;
		boolean scaleMatched = false;
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(token.status == 4) {
				Me.checkObstacle(token, this);
				
				Bee bee = eatenByBee(token);
				// Whatever bee or ant was holding the cleared token lets go of it, and the bee is
				// set to status 4 so it can be re-aimed.
				if(bee != null) {
					bee.token = null;
					bee.status = 4;
				}
				Ant ant = eatenByAnt(token);
				if(ant != null) {
					ant.token = null;
				}
				
				if(token.obstacleId > 0) {
					TokenParticle tokenParticle = Dgm.tokenParticlePool.obtain(TokenParticle.class);
					tokenParticle.set(this, token);
					tokenParticles.add(tokenParticle);
					
					token.status = 0;
					
					// Obstacle 1 counts toward its destroy quota and is removed. Ids 4, 3 and 2
					// each step down one layer per round, guarded by obstacleChecked. Hitting a 4
					// twice across two cascade rounds gives 3 and then 2. Removing the last layer
					// frees an ingredient or utensil to fall out with status 6 and dropDir 4.
					if(token.obstacleId < 2) {
						if(token.obstacleId == 1) {
							level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, this);
						}
						token.obstacleId = -1;
					} else if(token.obstacleId == 4 && !token.obstacleChecked) {
						level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, this);
						
						token.setObstacleId(3);
						token.obstacleChecked = true;
						soundFx = true;
					} else if(token.obstacleId == 3 && !token.obstacleChecked) {
						level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, this);
						
						token.setObstacleId(2);
						token.obstacleChecked = true;
						soundFx = true;
					} else if(token.obstacleId == 2 && !token.obstacleChecked) {
						level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, this);
						
						token.obstacleId = -1;
						
						if(token.isIngredient() || token.isUtensil()) {
							token.status = 6;
							token.dropDir = 4;
						}
						
						soundFx = true;
					}
				} else {
					// Id-7 tokens feed a combo with a random colour below numTokens instead of
					// shrinking.
					if(token.id == 7) {
						Me.addToCombo(MathUtils.random(level.numTokens - 1), 0, token.region, token.x, token.y, token.comboType, this);
						tokens.removeValue(token, false);
						Dgm.tokenPool.free(token);
					} else {
						if(token.tier == 0 || token.isDestroyableObstacle()) {
							// The token is removed only on the frame its sting animation reports
							// done. Until then it stays at status 4 and blocks canAdvance.
							if(token.stinger.sting()) {
								tokens.removeValue(token, false);
								Dgm.tokenPool.free(token);
								
								Me.addPoint(token, this);
								
								TokenParticle tokenParticle = Dgm.tokenParticlePool.obtain(TokenParticle.class);
								tokenParticle.set(this, token);
								tokenParticles.add(tokenParticle);
								
								if(token.obstacleId == 0) {
									scaleMatched = true;
								}
							}
						} else {
							Me.addToCombo(token, this);
							
							tokens.removeValue(token, false);
							Dgm.tokenPool.free(token);
						}
					}
				}
			} else if(token.status == 5) {
				Me.checkObstacle(token, this);
				if(token.obstacleId > 0) {
					TokenParticle tokenParticle = Dgm.tokenParticlePool.obtain(TokenParticle.class);
					tokenParticle.set(this, token);
					tokenParticles.add(tokenParticle);
					
					token.obstacleId = -1;
					token.status = 0;
				} else {
					Me.addToCombineCombo(token, this);

					tokens.removeValue(token, false);
					Dgm.tokenPool.free(token);
				}
			} else if(token.status == 6) {
				if(token.dropDir == 4) {
					if(token.stinger.halfStingDown()) {
						if(token.isIngredient()) {
							level.objective.updateFindIQuota(token.ingredientId, token.x, token.y, this);
						} else if(token.isUtensil()) {
							level.objective.updateFindUQuota(token.toolId, token.x, token.y, this);
						}
						
						tokens.removeValue(token, false);
						Dgm.tokenPool.free(token);
						
						stingDown = true;
					}
				}
			}
		}
		
		if(soundFx) {
			SoundManager.playSound("caramel", 1);
		}
		
		if(scaleMatched) {
			SoundManager.playSound("scale match", 1);
		}
		
		if(stingDown) {
			SoundManager.playSound("drop out", 1);
		}
		
		// Waits while any token is still being cleared or falling out, or any token particle is
		// alive.
		boolean canAdvance = true;
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(token.status == 4 || token.status == 6 && token.dropDir == 4) {
				canAdvance = false;
				break;
			}
		}
		
		if(canAdvance && tokenParticles.size > 0) {
			canAdvance = false;
		}
		
		if(canAdvance) {
			// The round is over, so the layered obstacles may each lose one more layer in the next
			// round.
			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				if(token.obstacleId == 2 || token.obstacleId == 3 || token.obstacleId == 4) {
					token.obstacleChecked = false;
				}
			}
			
			if(scaleMatched) {
				SoundManager.playSound("scale match", 1);
			}
			
			if(combineCombos.size > 0) {
				for(int i = 0; i < combineCombos.size ; i ++) {
					combineCombos.get(i).construct(this);
				}
				
				status = COMBINE_COMBO;
			} else if(combos.size > 0) {
				for(int i = 0; i < combos.size; i ++) {
					combos.get(i).construct(this);
				}
			
				status = COMBO;
			} else {
				status = DROP;
			}
		}
	}
	
	/**
	 * Moves falling tokens one frame. A token that arrives either warps to its stored destination
	 * or comes to rest (dropDir 3). A drop-quota item resting on a bottom cell instead starts a
	 * half-cell exit. Landings bounce and play sounds, and the state moves to DROP_MATCH only when
	 * nothing is moving, Me.dropping reports false and no landing grow animation is running.
	 */
	private void drop() {
		boolean droppedOut = false;
		boolean dropping = false;
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			
			if(token.status == 0) {
				switch(token.dropDir) {
				case 0:
				case 1:
				case 2:
					if(token.movedXY()) {
						// A set dest means the move ended at the entry of a warp. The token jumps
						// to the exit point, and that point goes back to its pool.
						if(token.dest != null) {
							token.setPosition(token.dest.x, token.dest.y);
							Dgm.pointPool.free(token.dest);
							token.dest = null;
							token.warping = false;
							token.setDropDir(3);
						} else {
							if(token.isDropQuotaItem()) {
								int col = Me.getCol(token.x);
								int row = Me.getRow(token.y);
								if(level.board.isBottom(col, row) && token.status != 6) {
									token.status = 6;
									token.setDestination(token.x, token.y + Dgm.boardSize / 2);
									token.setDropDir(0);
								} else {
									token.setDropDir(3);
								}
							} else {
								token.setDropDir(3);
							}
						}
					} else {
						// Falling speeds up by 20 per frame until it reaches 500 or more. Starting
						// from 300 that takes ten frames. Landing sets it back to moveSpeed.
						if(token.speed < 500) {
							token.speed += 20;
						}

						if(token.warping) {
							int col = Me.getCol(token.sx);
							int row = Me.getRow(token.sy);

							if(level.board.getId(col, row) == 3) {
								//split the regions while the token passes through the warp cell
								float ratio = 1 - (float) (token.y - token.sy) / Dgm.boardSize;
								float bottomV = token.v + (token.v1 - token.v) * ratio;
								token.currentRegion.setRegion(token.u, token.v, token.u1, bottomV);
								if(token.id == 7) {
									token.currentMacaronRegion.setTexture(Token.macaronRegion.getTexture());
									token.currentMacaronRegion.setRegion(token.u, token.v, token.u1, bottomV);
									token.currentMacaronNextRegion.setTexture(Token.nextMacaronRegion.getTexture());
									token.currentMacaronNextRegion.setRegion(token.u, token.v, token.u1, bottomV);
								}
								if(token.currentObstacleRegion.getTexture() != null) {
									token.currentObstacleRegion.setRegion(token.u, token.v, token.u1, bottomV);
								}
								
								token.dh = Dgm.boardSize * ratio;
								
								float topV = token.v1 - (token.v1 - token.v) * (1 - ratio);
								token.currentRegion2.setRegion(token.u, topV, token.u1, token.v1);
								if(token.id == 7) {
									token.currentMacaronRegion2.setTexture(Token.macaronRegion.getTexture());
									token.currentMacaronRegion2.setRegion(token.u, topV, token.u1, token.v1);
									token.currentMacaronNextRegion2.setTexture(Token.nextMacaronRegion.getTexture());
									token.currentMacaronNextRegion2.setRegion(token.u, topV, token.u1, token.v1);
								}
								if(token.currentObstacleRegion2.getTexture() != null) {
									token.currentObstacleRegion2.setRegion(token.u, topV, token.u1, token.v1);
								}
							}
						} else {
							token.blurParticle.add(token.x, token.y, 0.5f);
						}
						
						dropping = true;
					}
					break;
				}
			}
			
			// Status 6 items first finish the half-cell move (dropDir 0), then shrink with dropDir
			// 4, count toward the drop quota and are removed.
			if(token.status == 6) {
				if(token.isDropQuotaItem()) {
					if(token.dropDir == 0 && token.movedXY()) {
						token.dropDir = 4;
					}

					if(token.dropDir == 4) {
						if(token.stinger.halfStingDown()) {
							if(token.isIngredient()) {
								level.objective.updateDropiQuota(token.ingredientId, token.x, token.y, this);
							} else if(token.isUtensil()) {
								level.objective.updateDropuQuota(token.toolId, token.x, token.y, this);
							}

							tokens.removeValue(token, false);
							Dgm.tokenPool.free(token);

							droppedOut = true;
						}
					}
				}
				dropping = true;
			}
		}
		
		dropSound.update();
		
		if(droppedOut) {
			SoundManager.playSound("drop out", 1);
		}

		boolean inDropping = Me.dropping(this);
		if(!inDropping) {
			boolean dropped = false;
			boolean xdrop = false;
			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				// A token counts as just landed when it rests now but did not rest last time. Only
				// then does it bounce and play a sound, and marked drop items also get the grow
				// animation.
				if(token.status == 0 && token.dropDir == 3) {
					if(token.lastDropDir != 3) {
						token.lastDropDir = 3;
					
						if(token.isToken()) {
							token.bouncer.bounce();
						}
						
						if(token.isDropQuotaItem() && token.markDrop) {
							token.justDrop = true;
							token.markDrop = false;
							
							dropped = true;
							xdrop = true;
						} else {
							dropped = true;
						}
					}
					
					token.speed = Dgm.moveSpeed;
				}
			}
			
			if(dropped) {
				dropSound.play(1);
			}
			
			if(xdrop) {
				SoundManager.playSound("drop in", 1);
			}
		}

		boolean xdrop = false;
		for(int i = 0; i < tokens.size; i ++) {
			Token token = tokens.get(i);
			// Each just-dropped item grows over several frames, and xdrop keeps the state in DROP
			// until every one of them is done.
			if(token.status == 0 && token.dropDir == 3 && token.justDrop) {
				if(token.stinger.halfStingUp()) {
					token.justDrop = false;
				} else {
					xdrop = true;
				}
			}
		}

		if(!inDropping && !dropping && !xdrop) {
			dropSound.canPlay = true;
			status = DROP_MATCH;
		}
	}
	
	/**
	 * Runs Me.match on every on-board token, without stopping at the first hit. Matches restart
	 * MATCH with a cascade counter. When nothing matches, the checks go in order: out of moves,
	 * impossible objective, objective just finished, post-swap obstacle update, and finally a
	 * search for a possible move, with a reshuffle when there is none.
	 */
	private void dropMatch() {
		boolean noMatch = true;
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(insideBoard(token) && Me.match(token, this)) {
				noMatch = false;
			}
		}
		
		if(noMatch) {
			dropMatch = 0;
			if(Dgm.move.limit <= 0 && level.objective.moveSparkParticles.size <= 0) {
				status = BONUS_COMBO;
			} else if(isAbnormalLose()) {
				status = END;
			} else if(starAnim == null && level.objective.finished() && !ended) {
				int stars = Move.stars;
				if(stars < 1) {
					stars = 1;
				}
				inPopAnim(stars);
				status = OBJECTIVE_COMPLETED;
			} else if(updateSwap) {
				// updateAfterSwap() returns true when an open clear quota can no longer be met,
				// which also ends the game this way.
				if(updateAfterSwap()) {
					status = END;
				} else {
					checkBees = true;
					status = UPDATE_OBSTACLES;
				}
			} else {		
				Pair match = Me.getMatch(this);
				if(match == null) {
					shuffleAnim.in();
					status = SHUFFLING;
					shufflingStatus = SHUFFLING_ANIM_IN;
				} else {
					Dgm.move.timer.reset();
					match.reset();
					status = SELECT;
				}
			}
		} else {
			// dropMatch counts consecutive cascades and is capped at 3. The avatar line plays when
			// it steps from 2 to 3. The pitch goes 1.2, 1.4, 1.6 and then stays at 1.6.
			int dm = dropMatch;
			dropMatch += 1;
			if(dropMatch >= 3) {
				dropMatch = 3;
				
				if(dm == 2) {
					//play character 5 drop match sound
					SoundManager.playSound("character 5 drop match " + Dgm.player.avatar.id, 1);
				}
			}
			
			SoundManager.playSound("drop match", 1 + dropMatch * 0.2f);
			
			status = MATCH;
		}
	}
	
	/**
	 * Frees each combo whose animation has finished. Once the list is empty, MATCH runs again to
	 * clear the tokens the combos marked.
	 */
	private void combo() {
		if(combos.size <= 0) {
			status = MATCH;
		} else {
			for(int i = 0; i < combos.size; i++) {
				Combo combo = combos.get(i);
				if(combo.animated(this)) {
					combos.removeValue(combo, false);
					Dgm.comboPool.free(combo);
				}
			}
		}
	}
	
	private void combineCombo() {
		if(combineCombos.size <= 0) {
			status = MATCH;
		} else {
			for(int i = 0; i < combineCombos.size; i++) {
				Combo combo = combineCombos.get(i);
				if(combo.animated(this)) {
					combineCombos.removeValue(combo, false);
					Dgm.comboPool.free(combo);
				}
			}
		}
	}
	
	//INGAME DIALOG
	
	public void checkAfterInGameDialog() {
		if(status == BUY_MOVE) {
			if(Dgm.move.limit <= 0) {
				endGame();
			} else {
				Dgm.move.timer.reset();
				status = SELECT;
			}
		}
	}
	
	/**
	 * Sets END and takes win from the objective. Tutorial sessions stop here without rewards or
	 * saving. A win pays coins only when the new star count beats the stored one, and it also
	 * grants a life, raises the highest level, marks a first win and saves the player. A loss only
	 * saves.
	 */
	private void endGame() {
		status = END;
		win = level.objective.finished();
		
		boolean highScoreBonus = false;
		
		if(Dgm.player.beforeTutorial != null) return;
		
		if(win) {
			Dgm.winDialog.giveCoin= false;
			Dgm.looseDialog.giveCoin = false;
			
			if(Dgm.player.level.stars < Move.stars) {
				int oldCoin = Dgm.data.prefs.getInteger("coin", 0);
				
				Dgm.player.addCoin(Dgm.player.getCoin(Move.stars), "");
				
				Dgm.winDialog.giveCoin = true;
				Dgm.looseDialog.giveCoin = true;
				
				Dgm.player.level.stars = Move.stars;
				
				Dgm.data.updateCoin(oldCoin, Dgm.player.getCoin(Move.stars), 0, "bonus highscore level " + Dgm.player.level.id);
			}
			
			// This compares the stored high score before it is raised below. A level with 3 or
			// more stars whose earlier high score of, say, 500 is beaten by 800 gets the gift box
			// bonus, while a level with no earlier high score does not.
			if(Dgm.player.level.id > 0) {
				if(Move.stars >= 3 && Dgm.player.level.highScore > 0 && Dgm.player.level.highScore < Dgm.player.level.score) {
					highScoreBonus = true;
				}
			}
			
			if(highScoreBonus) {
				Dgm.parameter.giftBoxChance = 100;
				Dgm.map2.nextPresentType = 1;
			}

			Dgm.player.addLife(1);
			
			if(Dgm.player.level.id > Dgm.player.highestLevel) {
				Dgm.player.highestLevel = Dgm.player.level.id;
			}
			
			if(!Dgm.player.level.win) {
				Dgm.player.level.firstWin = true;
			}
			
			Dgm.player.level.win = win;
			
			if(Dgm.player.level.highScore < Dgm.player.level.score) {
				Dgm.player.level.highScore = Dgm.player.level.score;
			}

			Dgm.data.safePlayerOnWin();
		} else {
			Dgm.data.safePlayerOnLose();
		}
	}
	
	/**
	 * showGo asks for the opening animation after the first shuffle. dessertBuffet guards that its
	 * in-animation starts once. ended means the bonus phase finished with moves still left.
	 * eggwardOn and greggoryOn record avatars 0 and 1 from useSkill(). dropMatch is the cascade
	 * count.
	 */
	public boolean showGo;
	public boolean dessertBuffet;
	public boolean firstShuffle;
	public boolean eggwardOn;
	public boolean greggoryOn;
	public boolean ended;
	public int dropMatch;
	
	/**
	 * Marks every special token (tier above 0, or id 7) that is not a destroyable obstacle with
	 * status 5 and sends control to MATCH. This repeats until none are left and no combos are
	 * running. Then, with no moves, the game ends or offers more moves. With moves left, ended is
	 * set so update() turns the remaining moves into bonus combos, which bring control back here
	 * until the moves are spent.
	 */
	private void bonusCombo() {
		boolean bonusComboDone = true;
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(token.tier > 0 || token.id == 7) {
				if(!token.isDestroyableObstacle()) {
					token.status = 5;
					bonusComboDone = false;
				}
			} 
		}
		
		if(bonusComboDone && combos.size <= 0 && combineCombos.size <= 0) {
			if(Dgm.move.limit <= 0) {
				if(level.objective.finished()) {
					endGame();
				} else {
					if(Dgm.player.beforeTutorial != null) {
						endGame();
					} else {
						Dgm.ingameItemDialog.show(InGameItem.moveItems, InGameItem.titles[3], null, this);
						status = BUY_MOVE;
					}
				}
			} else {
				if(!ended) {
					ended = true;
				}
			}
		} else {
			status = MATCH;
		}
	}
	
	/**
	 * Applies avatar boosts once per new game, in avatar index order. Avatar 2 makes a tier-1
	 * combo of type 3 or 4, avatar 3 makes a tier-2 type-2 combo in a different cell from avatar
	 * 2's, and avatar 4 makes an id-7 token in a cell unlike both. Avatar 5 adds five moves. Every
	 * avatar that was on is switched off and written to preferences.
	 */
	private void useSkill() {
		if(!Dgm.player.newGame) return;
		
		Token select1 = null, select2 = null;
		
		obstacleIncrement = 0;
		
		for(int i = 0; i < Dgm.player.avatars.length; i++) {
			if(Dgm.player.avatars[i].on) {
				if(i == 0) {
					eggwardOn = true;
				}
				
				if(i == 1) {
					obstacleIncrement = 1;
					
					greggoryOn = true;
				}
				
				if(i > 1) {
					switch(i) {
					case 2:
						// Random picks are retried until the token is a plain colour below 7 and
						// on the board.
						do {
							select1 = tokens.get(MathUtils.random(tokens.size - 1));
						} while(!select1.isToken() || select1.id >= 7 || !insideBoard(select1));

						if(MathUtils.randomBoolean()) {
							Me.combo(select1, 3, this);
						} else {
							Me.combo(select1, 4, this);
						}
						
						select1.setId(select1.id, 1);
						select1.bouncer.bounce();
						break;
					case 3:
						do {
							select2 = tokens.get(MathUtils.random(tokens.size - 1));
							
							if(!select2.isToken() || select2.id >= 7 || !insideBoard(select2)) {
								// In a do-while(true), continue jumps to the always-true
								// condition, which here means draw another token.
								continue;
							}
							
							if(select1 != null) {
								int c1 = Me.getCol(select1.x);
								int r1 = Me.getRow(select1.y);
								int c2 = Me.getCol(select2.x);
								int r2 = Me.getRow(select2.y);
								
								if(c1 != c2 || r1 != r2) {
									break;
								}
							} else {
								break;
							}
						} while(true);
						
						Me.combo(select2, 2, this);
						
						select2.setId(select2.id, 2);
						select2.bouncer.bounce();
						break;
					case 4:
						do {
							Token select = tokens.get(MathUtils.random(tokens.size - 1));
							
							if(!select.isToken() || select.id >= 7 || !insideBoard(select)) {
								continue;
							}
							
							int c1;
							int r1;
								
							int c2 = Me.getCol(select.x);
							int r2 = Me.getRow(select.y);
							
							boolean sameAsFirst = false;
							boolean sameAsSecond = false;
							
							if(select1 != null) {
								c1 = Me.getCol(select1.x);
								r1 = Me.getRow(select1.y);
								if(c1 == c2 && r1 == r2) {
									sameAsFirst = true;
								}
							}
							
							if(select2 != null) {
								c1 = Me.getCol(select2.x);
								r1 = Me.getRow(select2.y);
								
								if(c1 == c2 && r1 == r2) {
									sameAsSecond = true;
								}
							}
							
							if(sameAsFirst || sameAsSecond) continue;
							
							
							Me.combo(select, 1, this);
							select.setId(7, 0);
							select.bouncer.bounce();
							
							break;
						} while(true);
						break;
					// Resets the move setup with the level's limit plus five, keeping its move
					// type and game type.
					case 5: 
						Dgm.move.setType(level.moveType, level.moveLimit + 5, Dgm.player.level.gameType);
						break;
					}
				}
				
				Dgm.player.avatars[i].on = false;
				Dgm.data.prefs.putBoolean("avatar on " + i, Dgm.player.avatars[i].on);
			}
		}
		
		// A single flush after the loop writes every avatar flag at once, and clearing newGame
		// stops the skills from being applied a second time.
		Dgm.data.prefs.flush();
		
		Dgm.player.newGame = false;
	}
	
	//spawn tokens on top
	
	private void checkTopTokens() {
		for(int col = 0; col < level.board.ids.length; col ++) {
			int spawnRow = level.board.getSpawnRow(col);
			if(spawnRow != -1) {
				int x = Dgm.boardX + col * Dgm.boardSize;
				int y0 = Dgm.boardY + spawnRow * Dgm.boardSize - Dgm.boardSize;
				int y1 = y0 + Dgm.boardSize;
				
				Token token = null;
				
				// Checks every pixel offset within the cell above the spawn row, so a token only
				// partly inside that cell still counts as occupying it.
				for(int y = y0; y < y1; y++) {
					token = Me.getToken(x, y, this, false);
					if(token != null) {
						break;
					}
				}
				
				if(token == null) {
					int numSpawnRows = level.board.getNumRowsAfterSpawn(col, spawnRow);
					// Searches from the spawn row down through numSpawnRows further cells for the
					// highest token. If none is found, the new token keeps moveSpeed.
					y1 = y0 + Dgm.boardSize * numSpawnRows + Dgm.boardSize;
					
					int ty = Integer.MAX_VALUE;
					int speed = Dgm.moveSpeed;
					for(int y = y0 + Dgm.boardSize; y < y1; y++) {
						token = Me.getToken(x, y, this, false);
						
						if(token != null && token.y < ty) {
							ty = token.y;
							speed = token.speed;
						}
					}
					
					token = Dgm.tokenPool.obtain(Token.class);
					token.setPosition(x, y0);
					
					token.setRandomId(true, this);

					if(!level.objective.finished()) {
						// While the objective is open, a coin flip decides whether to bias the
						// colour at all. From 6 to 16 o'clock, the candidates are colours not used
						// by any quota in group 1, at an 18 percent chance. From 17 o'clock on,
						// they are group-1 quota colours, at 30 percent. Before 6 the list stays
						// empty and no bias applies.
						boolean dropQuotaItem = MathUtils.randomBoolean();
						if(dropQuotaItem) {
							int randomDrop = 100;
							//calculate randomDrop chance
							Calendar calendar = Calendar.getInstance();
							int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
							Objective objective = level.objective;
							tempRandQuotaTokeIds.clear();
							if(currentHour >= 6 && currentHour < 17) {
								for(int i = 0; i < level.numTokens; i++) {
									tempRandQuotaTokeIds.add(i);
								}
								
								for(int i = 0; i < objective.quotaGroups.size; i++) {
									if(objective.quotaGroups.get(i).id == 1) {
										for(int j = 0; j < objective.quotaGroups.get(i).quotas.size; j++) {
											Quota quota = objective.quotaGroups.get(i).quotas.get(j);
											
											tempRandQuotaTokeIds.removeValue(quota.tokenId, true);
										}
									}
								}
								
								randomDrop = 18;	
							} else if(currentHour >= 17 && currentHour <= 24) {
								for(int i = 0; i < objective.quotaGroups.size; i++) {
									if(objective.quotaGroups.get(i).id == 1) {
										for(int j = 0; j < objective.quotaGroups.get(i).quotas.size; j++) {
											Quota quota = objective.quotaGroups.get(i).quotas.get(j);
											
											// A goal id is tier * 7 + colour, and 21 is the
											// macaron, which is no colour to spawn.
											if(quota.tokenId < 21)
												tempRandQuotaTokeIds.add(quota.tokenId % 7);
										}
									}
								}
								randomDrop = 30;
							}
							
							if(tempRandQuotaTokeIds.size > 0) {
								// MathUtils.random(100) returns 0 to 100 inclusive, so the 18 and
								// 30 thresholds pass on 18 and 30 of 101 values.
								int rand = MathUtils.random(100);
								if(rand < randomDrop) {
									int index = MathUtils.random(tempRandQuotaTokeIds.size - 1);
									token.setId(tempRandQuotaTokeIds.get(index), 0);
								}
							}
						}
					}
					
					token.comboType = 0;
					token.status = 0;
					token.reset();
					token.bouncer.reset();
					token.alpha = 1;
					token.speedIndex = 0;
					token.dest = null;
					
					token.lastDropDir = 3;
					token.dropDir = 3;
					
					token.speed = speed;
					
					token.stinger.s = 1;
					
					tokens.add(token);
					
					if(dropNewQuotaItem) {
						spawnQuotas.clear();
						for(int j = 0; j < level.objective.quotaGroups.size; j++) {
							for(int i = 0; i < level.objective.quotaGroups.get(j).quotas.size; i++) {
								Quota quota = level.objective.quotaGroups.get(j).quotas.get(i);
								// A DROPI or DROPU quota is eligible when fewer matching items
								// exist than are still needed. For a quota of 5 with 2 done and 2
								// on the board, 2 is less than 3, so another may spawn.
								if(quota.id == Quota.DROPI) { 
									if(!quota.completed()) {
										int n = 0;
										for(int k = 0; k < tokens.size; k++) {
											Token tk = tokens.get(k);
											if(tk.ingredientId == quota.tokenId) {
												n += 1;
											}
										}
										if(n < quota.quota - quota.amount) {
											spawnQuotas.add(quota);
										}
									}
								} else if(quota.id == Quota.DROPU) {
									if(!quota.completed()) {
										int n = 0;
										for(int k = 0; k < tokens.size; k++) {
											Token tk = tokens.get(k);
											if(tk.toolId == quota.tokenId) {
												n += 1;
											}
										}
										if(n < quota.quota - quota.amount) {
											spawnQuotas.add(quota);
										}
									}
								}
							}
						}
						
						if(spawnQuotas.size > 0) {
							int index = MathUtils.random(spawnQuotas.size - 1);
							Quota quota = spawnQuotas.get(index);
							if(quota.id == Quota.DROPI) {
								token.setIngredientId(quota.tokenId);
								token.markDrop = true;
							}
							if(quota.id == Quota.DROPU) {
								token.setToolId(quota.tokenId);
								token.markDrop = true;
							}
						}
						
						dropNewQuotaItem = false;
					}
				}
			}
		}
	}
	
	/**
	 * Columns without a spawn row count as fully on the board. Otherwise a token is inside when it
	 * is at or below the spawn row, or less than one cell above it. With boardY 0, boardSize 64
	 * and spawnRow 2, y 100 is inside, but a token freshly spawned at y 64 is not until it moves
	 * down.
	 */
	public boolean insideBoard(Token token) {
		int col = Me.getCol(token.x);
		int spawnRow = level.board.getSpawnRow(col);
		if(spawnRow != -1) {
			if(Me.getRealRow(token.y) >= spawnRow) {
				return true;
			} else {
				int y = Dgm.boardY + spawnRow * Dgm.boardSize;
				
				if(token.y > y - Dgm.boardSize) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Runs once per swap after the cascade settles. It removes obstacles whose token reports done,
	 * with smoke, and may spawn spiders. It moves bees and ants on their swap counters. It returns
	 * true when an open obstacle-0 clear quota has no obstacle 0 left to clear.
	 */
	private boolean updateAfterSwap() {
		//remove obstacle
		removedObstacles.clear();
		
		for(int i = 0; i < playScaleFxs.length; i++) {
			playScaleFxs[i] = false;
		}
		
		boolean hasRemovedObstacle = false;
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);

			if(insideBoard(token)) {
				//update obstacle after swapping
				
				if(token.updateAfterSwap(this)) {
					// Five smoke puffs start at random points in the middle half of the cell, each
					// with a horizontal speed from -5 to 5.
					for(int j = 0; j < 5; j++) {
						int velX = MathUtils.random(5);
						if(MathUtils.randomBoolean()) {
							velX *= -1;
						}

						int px0 = token.x + Dgm.boardQuarterSize;
						int px1 = MathUtils.random(px0, px0 + Dgm.boardHalfSize);
						int py0 = token.y + Dgm.boardQuarterSize;
						int py1 = MathUtils.random(py0, py0 + Dgm.boardHalfSize);
						smokeParticle.add(px1, py1, 1, 2, velX, Dgm.scaleW * 0.3f);
					}
					
					removedObstacles.add(token);
					hasRemovedObstacle = true;
				}
			}
		}
		
		for(int j = 0; j < playScaleFxs.length; j++) {
			if(playScaleFxs[j]) {
				SoundManager.playSound("scale " + j, 1);
			}
		}

		// Tokens are freed only after the scan so that the token list is not changed while it is
		// being iterated.
		for(int i = 0; i < removedObstacles.size; i++) {
			Token token = removedObstacles.get(i);
			tokens.removeValue(token, false);
			Dgm.tokenPool.free(token);
		}
		removedObstacles.clear();

		//spawn up to 3 spiders next to tokens with obstacle 1
		for(int i = 0; i < tokens.size; i++) {
			Token pivot = tokens.get(i);
			
			if(insideBoard(pivot) && pivot.obstacleId == 1) {
				removedObstacles.add(pivot);
			}
		}
		
		if(removedObstacles.size > 0) {
			int obstacleTokens = 0;
			int visibleTokens = 0;
			
			int spawnTokens = 0;
			int spawnSpiderTokens = 0;
			
			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				if(insideBoard(token)) {
					if(token.obstacleId > -1) {
						obstacleTokens += 1;
					} else {
						visibleTokens += 1;
					}
					
					int col = Me.getCol(token.x);
					int row = Me.getRow(token.y);
					
					if(level.board.getId(col, row) == 2) {
						spawnTokens += 1;
						if(token.obstacleId == 1) {
							spawnSpiderTokens += 1;
						}
					}
				}
			}

			// Spiders spread only while obstacles are fewer than free tokens, and, when any spawn
			// cell already holds obstacle 1, only if at least two spawn cells are still without
			// it. Each qualifying swap adds one to the counter, and the seventh one spawns.
			if(obstacleTokens < visibleTokens) {
				boolean spawnSpider = true;
				
				if(spawnTokens > 0 && spawnSpiderTokens > 0) {
					if(spawnTokens - spawnSpiderTokens > 1) {
						spawnSpider = true;
					} else {
						spawnSpider = false;
					}
				}
				
				if(spawnSpider) {
					spiderCounter += 1;

					if (spiderCounter > 6) {
						spiderCounter = 0;

						removedObstacles.clear();
						for (int i = 0; i < tokens.size; i++) {
							Token token = tokens.get(i);
							if (insideBoard(token) && token.obstacleId == 1) {
								Array<Token> neighborTokens = Me.getNeighborTokens(this, token);
								if (neighborTokens != null) {
									for(int j = 0; j < neighborTokens.size; j++) {
										Token neighborToken = neighborTokens.get(j);
										removedObstacles.add(neighborToken);
									}
								}
							}
						}

						if (removedObstacles.size >= 0) {
							int m = 3;
							if (removedObstacles.size < 3) {
								m = removedObstacles.size;
							}

							// Each pick is removed from the candidate list, so a neighbour listed
							// once receives at most one spider.
							for (int i = 0; i < m; i++) {
								int index = MathUtils.random(removedObstacles.size - 1);
								Token token = removedObstacles.get(index);

								Spider spider = Dgm.spiderPool.obtain(Spider.class);
								spider.set(this, token);
								spiders.add(spider);

								removedObstacles.removeValue(token, false);
							}
						}
					}
				}
			}
		}

		boolean hasMatch = Me.getMatch(this) != null;
		
		// While a move exists, bees at status 4 or 5 look for a new target after every swap.
		// Separately, every 2 + obstacleIncrement swaps all bees attack, and the ants follow the
		// same counter pattern.
		if(hasMatch) {
			for(int i = 0; i < bees.size; i++) {
				Bee bee = bees.get(i);
				if(bee.status == 4 || bee.status == 5) {
					attackToken(bee);
				}
			}
		}
		
		beeCounter += 1;
		
		if(beeCounter >= 2 + obstacleIncrement) {
			beeCounter = 0;
			
			if(hasMatch) {
				for(int i = 0; i < bees.size; i++) {
					Bee bee = bees.get(i);
					attackToken(bee);
				}
			}
		}
		
		antCounter += 1;
		if(antCounter >= 2 + obstacleIncrement) {
			antCounter = 0;

			if(hasMatch) {
				for(int i = 0; i < ants.size; i++) {
					Ant ant = ants.get(i);
					attackToken(ant);
				}
			}
		}
		
		if(hasRemovedObstacle) {
			//end the game when an open clear quota for obstacle 0 is left but no such obstacle remains
			Objective objective = level.objective;
			boolean openQuota = false;
			boolean finded = false;
			for(int i = 0; i < objective.quotaGroups.size; i++) {
				QuotaGroup quotaGroup = objective.quotaGroups.get(i);
				if(quotaGroup.id == 7) {
					for(int j = 0; j < quotaGroup.quotas.size; j++) {
						Quota quota = quotaGroup.quotas.get(j);
						if(quota.tokenId == 0 && !quota.completed()) {
							for(int k = 0; k < tokens.size; k++) {
								Token token = tokens.get(k);
								if(insideBoard(token) && token.obstacleId == 0) {
									finded = true;
									break;
								}
							}
							openQuota = true;
							if(finded) {
								break;
							}
						}
					}
				}
				
				if(finded) {
					break;
				}
			}
			
			return openQuota && !finded;
		}

		return false;
	}
	
	/**
	 * True when any quota in group 4 or 5 names this token's ingredientId. The ingredient id is
	 * compared even when the token is a utensil.
	 */
	private boolean asFindQuota(Token token) {
		Objective objective = level.objective;
		
		for(int i = 0; i < objective.quotaGroups.size; i++) {
			QuotaGroup quotaGroup = objective.quotaGroups.get(i);
			if(quotaGroup.id == 4 || quotaGroup.id == 5) {
				for(int j = 0; j < quotaGroup.quotas.size; j++) {
					Quota quota = quotaGroup.quotas.get(j);
					if(quota.tokenId == token.ingredientId) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Detects a level that can no longer be won. One case is an open obstacle-0 clear quota with
	 * no destroyable obstacle on the board. The other is a drop-quota item that is not on a bottom
	 * cell, is not wanted by a find quota, and sits on a row where no cell in its run has anything
	 * below it. In that case its linked cell must also not be id 4.
	 */
	private boolean isAbnormalLose() {
		Objective objective = level.objective;
		for(int i = 0; i < objective.quotaGroups.size; i++) {
			QuotaGroup quotaGroup = objective.quotaGroups.get(i);
			if(quotaGroup.id == 7) {
				for(int j = 0; j < quotaGroup.quotas.size; j++) {
					Quota quota = quotaGroup.quotas.get(j);
					if(quota.tokenId == 0) {
						if(!quota.completed()) {
							boolean finded = false;
							for(int k = 0; k < tokens.size; k++) {
								Token token = tokens.get(k);
								if(insideBoard(token) && token.isDestroyableObstacle()) {
									finded = true;
									break;
								}
							}
							if(!finded) {
								return true;
							}
						}
					}
				}
			}
		}
		
		for(int i = 0; i < tokens.size; i++) {
			Token token = tokens.get(i);
			if(insideBoard(token) && token.isDropQuotaItem()) {
				if(!asFindQuota(token)) {
					int col = Me.getCol(token.x);
					int row = Me.getRow(token.y);
					if(!level.board.isBottom(col, row)) {
						boolean left = true;
						// Walks left from the item until a gap in the row (id 0) or the board
						// edge, and fails as soon as some cell along the way has a non-empty cell
						// below it. The rightward walk works the same way.
						for(int j = col; j >= 0; j--) {
							int id = level.board.getId(j, row);
							int id2 = level.board.getId(j, row + 1);
							
							if(id2 != 0) {
								left = false;
								break;
							}
							
							if(id == 0) {
								break;
							}
						}
						
						boolean right = true;
						for(int j = col; j < level.board.cols; j++) {
							int id = level.board.getId(j, row);
							int id2 = level.board.getId(j, row + 1);
							
							if(id2 != 0) {
								right = false;
								break;
							}
							
							if(id == 0) {
								break;
							}
						}
						
						if(left && right) {
							int ps0 = level.board.ps[col][row][0];
							int ps1 = level.board.ps[col][row][1];
							
							if(level.board.getId(ps0, ps1) != 4) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Picks Great, Welldone or Excellent from the star count and the avatar id. Combinations not
	 * listed, such as 4 stars with avatar 1 or any count above 4, leave starAnim as it was, which
	 * is null from both callers, so no animation plays. For example, 2 stars with avatar 4 gives
	 * Excellent.
	 */
	public void inPopAnim(int stars) {
	    switch(stars) {
            case 1:
                switch (Dgm.player.avatar.id) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                        starAnim = starAnims.get("Great");
                        break;
                    case 3:
                    case 4:
                        starAnim = starAnims.get("Welldone");
                        break;
                }
                break;
            case 2:
                switch (Dgm.player.avatar.id) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                        starAnim = starAnims.get("Welldone");
                        break;
                    case 3:
                        starAnim = starAnims.get("Great");
                        break;
                    case 4:
                        starAnim = starAnims.get("Excellent");
                        break;
                }
                break;
            case 3:
                switch (Dgm.player.avatar.id) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        starAnim = starAnims.get("Welldone");
                        break;
                    case 1:
                        starAnim = starAnims.get("Excellent");
                        break;
                }
                break;
            case 4:
                switch (Dgm.player.avatar.id) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        starAnim = starAnims.get("Welldone");
                        break;
                    case 2:
                        starAnim = starAnims.get("Excellent");
                        break;
                }
                break;
        }

		if(starAnim != null) {
			starAnim.in();
		}
	}

	/**
	 * For each id-3 cell, walks up through the unbroken run of non-zero cells above it and lights
	 * the topmost one. updateBoardAlpha() then carries the fade down from there.
	 */
	public void animateBoard3() {
		for(int col = 0; col < level.board.cols; col++) {
			for(int row = 0; row < level.board.rows; row++) {
				if(level.board.ids[col][row] == 3) {
					int r0 = row;
					for(int r = row; r >= 0; r--) {
						if(level.board.ids[col][r] != 0) {
							r0 = r;
						} else {
							break;
						}
					}
					
					level.board.alpha[col][r0] = 1;
					level.board.animated[col][r0] = true;
				}
			}
		}
	}
	
	/**
	 * Fades every lit cell by 0.05 per frame. After five frames its alpha drops below 0.8 and it
	 * lights the next cell, which is the one below, or the linked ps cell for id-3 cells. animated
	 * keeps a cell from being lit again until it reaches 0 after about twenty frames, so the wave
	 * moves on instead of looping.
	 */
	public void updateBoardAlpha() {
		for(int col = 0; col < level.board.cols; col++) {
			for(int row = 0; row < level.board.rows; row++) {
				if(level.board.alpha[col][row] > 0) {
					level.board.alpha[col][row] -= 0.05f;
					if(level.board.alpha[col][row] < 0.8f) {
						int col0 = col;
						int row0 = row + 1;
						
						if(level.board.ids[col][row] == 3) {
							col0 = level.board.ps[col][row][0];
							row0 = level.board.ps[col][row][1];
						}
						
						if(col0 >= 0 && col0 < level.board.cols && row0 >= 0 && row0 < level.board.rows) {
							if(!level.board.animated[col0][row0]) {
								level.board.alpha[col0][row0] = 1;
								level.board.animated[col0][row0] = true;
							}
						}
					}
					if(level.board.alpha[col][row] < 0) {
						level.board.alpha[col][row] = 0;
						level.board.animated[col][row] = false;
					}
				}
			}
		}
	}
	
	/**
	 * Waits until the spider list is empty, every bee is at status 0 or 5, and every ant is at
	 * status 0. Meanwhile, status-4 bees are re-aimed every frame. Once all are settled, play
	 * returns to SELECT, or to a reshuffle when no move exists.
	 */
	private void updateObstacles() {
		boolean spiders0 = spiders.size > 0 ? false : true;
		
		boolean bees0 = true;
		for(int i = 0; i < bees.size; i++) {
			Bee bee = bees.get(i);
			if(bee.status != 0 && bee.status != 5) {
				bees0 = false;
				break;
			}
		}
		
		if(!bees0) {
			if(checkBees) {
				for(int i = 0; i < bees.size; i++) {
					Bee bee = bees.get(i);
					if(bee.status == 4) {
						attackToken(bee);
					}
				}
			}
		}
		
		boolean ants0 = true;
		for(int i = 0; i < ants.size; i++) {
			Ant ant = ants.get(i);
			if(ant.status != 0) {
				ants0 = false;
				break;
			}
		}
		
		if(spiders0 && bees0 && ants0){
			checkBees = false;
			
			Pair match = Me.getMatch(this);
			if(match == null) {
				shuffleAnim.in();
				status = SHUFFLING;
				shufflingStatus = SHUFFLING_ANIM_IN;
			} else {
				Dgm.move.timer.reset();
				match.reset();
				status = SELECT;
			}
		}
	}
	
	/**
	 * Returns the first bee whose token equals t, or null when none holds it.
	 */
	public Bee eatenByBee(Token t) {
		for(int i = 0; i < bees.size; i++) {
			Bee bee = bees.get(i);
			Token token = bee.token;
			if(token != null && token.equals(t)) {
				return bee;
			}
		}
		return null;
	}
	
	/**
	 * The bee's cell is boxed in only when all four neighbours exist and hold obstacle 2 to 4. A
	 * missing neighbour counts as open. A boxed-in or targetless bee at status 4 moves to status
	 * 5. Otherwise it moves to a random on-board plain token that is not held by a bee or ant, has
	 * id 7 or less, and is not part of the hint pair.
	 */
	private void attackToken(Bee bee) {
		boolean mover = true;
		
		Token token1 = Me.getToken(bee.tx, bee.ty - Dgm.boardSize, this, true);
		boolean topBlocked = false;
		if(token1 != null) {
			if(token1.obstacleId >= 2 && token1.obstacleId <= 4) {
				topBlocked = true;
			}
		}
		
		Token token2 = Me.getToken(bee.tx, bee.ty + Dgm.boardSize, this, true);
		boolean bottomBlocked = false;
		if(token2 != null) {
			if(token2.obstacleId >= 2 && token2.obstacleId <= 4) {
				bottomBlocked = true;
			}
		}
		
		Token token3 = Me.getToken(bee.tx - Dgm.boardSize, bee.ty, this, true);
		boolean leftBlocked = false;
		if(token3 != null) {
			if(token3.obstacleId >= 2 && token3.obstacleId <= 4) {
				leftBlocked = true;
			}
		}
		
		Token token4 = Me.getToken(bee.tx + Dgm.boardSize, bee.ty, this, true);
		boolean rightBlocked = false;
		if(token4 != null) {
			if(token4.obstacleId >= 2 && token4.obstacleId <= 4) {
				rightBlocked = true;
			}
		}
		
		if(topBlocked && bottomBlocked && leftBlocked && rightBlocked) {
			mover = false;
			
			if(bee.status == 4) {
				bee.status = 5;
			}
		}
		
		if(mover) {
			tempTokens.clear();

			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				boolean paired = false;
				if(pair != null) {
					if(pair.token != null && pair.token.equals(token) || pair.pair != null && pair.pair.equals(token)) {
						paired = true;
					}
				}

				if(insideBoard(token) && !token.isIngredient() && !token.isUtensil() && !token.isObstacle()) {
					if(eatenByBee(token) == null && eatenByAnt(token) == null && token.id <= 7 && !paired) {
						tempTokens.add(token);
					}
				}
			}

			if(tempTokens.size > 0) {
				Token target = tempTokens.get(MathUtils.random(tempTokens.size - 1));
				bee.moveTo(target);

				beeSoundFx.play(1);
			} else {
				if(bee.status == 4) {
					bee.status = 5;
				}
			}
		}
	}
	
	/**
	 * Returns the first ant whose token equals t, or null when none holds it.
	 */
	public Ant eatenByAnt(Token t) {
		for(int i = 0; i < ants.size; i++) {
			Ant ant = ants.get(i);
			Token token = ant.token;
			if(token != null && token.equals(t)) {
				return ant;
			}
		}
		return null;
	}
	
	/**
	 * Same neighbour and target rules as the bee version, but the ant's status is never changed,
	 * and it simply stays put when boxed in or when no target exists.
	 */
	private void attackToken(Ant ant) {
		boolean mover = true;
		
		Token token1 = Me.getToken(ant.tx, ant.ty - Dgm.boardSize, this, true);
		boolean topBlocked = false;
		if(token1 != null) {
			if(token1.obstacleId >= 2 && token1.obstacleId <= 4) {
				topBlocked = true;
			}
		}
		
		Token token2 = Me.getToken(ant.tx, ant.ty + Dgm.boardSize, this, true);
		boolean bottomBlocked = false;
		if(token2 != null) {
			if(token2.obstacleId >= 2 && token2.obstacleId <= 4) {
				bottomBlocked = true;
			}
		}
		
		Token token3 = Me.getToken(ant.tx - Dgm.boardSize, ant.ty, this, true);
		boolean leftBlocked = false;
		if(token3 != null) {
			if(token3.obstacleId >= 2 && token3.obstacleId <= 4) {
				leftBlocked = true;
			}
		}
		
		Token token4 = Me.getToken(ant.tx + Dgm.boardSize, ant.ty, this, true);
		boolean rightBlocked = false;
		if(token4 != null) {
			if(token4.obstacleId >= 2 && token4.obstacleId <= 4) {
				rightBlocked = true;
			}
		}
		
		if(topBlocked && bottomBlocked && leftBlocked && rightBlocked) {
			mover = false;
		}
		
		if(mover) {
			tempTokens.clear();

			for(int i = 0; i < tokens.size; i++) {
				Token token = tokens.get(i);
				
				boolean paired = false;
				if(pair != null) {
					if(pair.token.equals(token) || pair.pair.equals(token)) {
						paired = true;
					}
				}
				
				if(insideBoard(token) && !token.isIngredient() && !token.isUtensil() && !token.isObstacle()) {
					if(eatenByBee(token) == null && eatenByAnt(token) == null && token.id <= 7 && !paired) {
						tempTokens.add(token);
					}
				}
			}

			if(tempTokens.size > 0) {
				Token target = tempTokens.get(MathUtils.random(tempTokens.size - 1));
				ant.moveTo(target);
			}
		}
	}
}
