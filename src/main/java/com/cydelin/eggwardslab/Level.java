/*
 * Holds one level's settings and parses them from keyword-prefixed text lines, given either as a
 * string array or as a libGDX file. Each line is tested against every keyword in turn, and a
 * matched block strips its keyword from line, so later tests see only the remainder. A board line
 * copies a template board from Dgm into the level's own board and allocates the ids sketch, which
 * later g rows fill. Quota lines build the objective's groups, which are sorted at the end.
 * resetBoard later restores board from the Dgm.boards template chosen by boardId.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Level
{
	public int id;					//id号
	public int gameType;			//游戏类型
	/**
	 * Owned by this level and reused: board lines and resetBoard copy template data into it rather
	 * than replacing the object.
	 */
	public Board board = new Board();
	/**
	 * Indexed [column][row]; allocated by a board line and filled by g rows, one row per line, as
	 * raw tokens.
	 */
	public String[][] ids;			//board平面对应的草图
	public int moveType;			//解谜模式
	public int moveLimit;			//次数限制
	/**
	 * Set by a puzzle line; puzzlePoints then holds puzzlePieceNum * 2 pairs of ints, filled in
	 * order by pPoint lines.
	 */
	public int puzzleAsset;	
	public int puzzlePieceNum;
	public int[][] puzzlePoints;
	public int score;
	public boolean firstWin;
	public Objective objective;		//目标单位
	public boolean needSychronized;	//是否需要同步
	public boolean win;				//是否胜利
	public int highScore;			//历史最高分
	public int stars;				//历史最高星星数
	public int maxScore;			//该关卡完美的分数
	
	public int numTokens;			//token数量
	/**
	 * Key into Dgm.boards or Dgm.seasonBoards; kept unchanged when a board number fails to parse.
	 */
	public int boardId;				//对应的board号
	
	public String inMessage;		//开始前提示
	public String outMessage;		//赢了以后提示
	
	public Level()
	{
		
	}
	
	/**
	 * Sets only the id; board stays a freshly constructed Board until init or resetBoard fills it.
	 */
	public Level(int id)
	{
		this();
		this.id = id;
	}
	
	/**
	 * Overwrites this level's board with the Dgm.boards template for boardId, so boardId must have
	 * been set by an init or initBoardId call first; it reads Dgm.boards even after init(String[])
	 * took the board from Dgm.seasonBoards.
	 */
	public void resetBoard()
	{
		Board board = Dgm.boards.get(boardId);
		board.copyTo(this.board);
	}
	
	//Read the board id from a string array
	public void initBoardId(String []data)
	{
		// Stops at the first line starting with board, whether its number parses or not; on a bad
		// number boardId keeps its prior value, and any later board line is ignored.
		for (int i = 0; i < data.length; i++) 
		{
			String line = data[i];
			
			if(!line.startsWith("board"))
				continue;
			
			line = line.substring("board".length());
			
			try 
			{
				boardId = Integer.parseInt(line.trim());
			} 
			catch (NumberFormatException e) 
			{
				break;
			}
			break;
		}
	}
	
	//Read the board id from the file
	public void initBoardId(FileHandle f)
	{
		// Same scan as the array version, read line by line and stopping at the first board line,
		// so the rest of the file is not read; a read error is swallowed and leaves boardId as it
		// was.
		BufferedReader reader  = new BufferedReader(new InputStreamReader(f.read()));
		try 
		{
			while(true)
			{
				String line = reader.readLine();
				if(line == null)
					break;
				
				if(!line.startsWith("board"))
					continue;
				
				line = line.substring("board".length());
				
				try 
				{
					boardId = Integer.parseInt(line.trim());
				} 
				catch (NumberFormatException e) 
				{
					break;
				}
				break;
			}
			reader.close();
		}
		catch(IOException e){}
	}
	
	//Init data from string array
	public void init(String []data)
	{
		// Only the groups are cleared, so the same Objective object is reused across re-inits; a
		// null objective stays null until a quota line creates it.
		if(objective != null)
			objective.quotaGroups.clear();
		
		// rows counts the g lines seen so far and gives each the next row index of ids; pIndex
		// does the same for the pPoint slots in puzzlePoints.
		int rows = 0;
		// One group per quota kind, created on the first line of that kind and shared by every
		// later line of the same kind in this call.
		QuotaGroup scoreGroup = null;
		QuotaGroup clearGroup = null;
		QuotaGroup dropiGroup = null;
		QuotaGroup dropuGroup = null;
		QuotaGroup destroyGroup = null;
		QuotaGroup findiGroup = null;
		QuotaGroup finduGroup = null;
		QuotaGroup findPairGroup = null;
		QuotaGroup findPuzzleGroup = null;
		int pIndex = 0;
		for (int i = 0; i < data.length; i++) 
		{
			String line = data[i];
			// Blocks are plain ifs, not else-ifs; a matched block reassigns line to its remainder,
			// e.g. "gameType 1" becomes " 1", so it no longer starts with g and is not read as a
			// sketch row. gameType must come before the g rows, which are read only while it is
			// below 2.
			if(line.startsWith("gameType"))
			{
				line = line.substring("gameType".length());
				try 
				{
					gameType = Integer.parseInt(line.trim());
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("puzzle"))
			{
				line = line.substring("puzzle".length()).trim();
				try 
				{
					// Splits on a dash: "puzzle 3-4" gives asset 3 and 4 pieces, hence 8 point
					// slots of two ints each.
					String []strs = line.split("-");
					puzzleAsset = Integer.parseInt(strs[0]);
					puzzlePieceNum = Integer.parseInt(strs[1]);
					puzzlePoints = new int[puzzlePieceNum * 2][2];
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("pPoint"))
			{
				line = line.substring("pPoint".length()).trim();
				try 
				{
					// Each pPoint line holds two comma-separated numbers for the next slot; a
					// puzzle line must come first to allocate the array, and at most
					// puzzlePieceNum * 2 pPoint lines fit. pIndex advances only when both numbers
					// parse, so a half-parsed line is overwritten by the next one.
					String []posStr = line.split(",");
					puzzlePoints[pIndex][0] = Integer.parseInt(posStr[0]);
					puzzlePoints[pIndex][1] = Integer.parseInt(posStr[1]);
					pIndex++;
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("board"))
			{
				line = line.substring("board".length());
				try 
				{
					boardId = Integer.parseInt(line.trim());
					// The template is looked up in Dgm.seasonBoards here, while the file version
					// uses Dgm.boards.
					Board bd = Dgm.seasonBoards.get(boardId);
					board.id = bd.id;
					board.cols = bd.cols;
					board.rows = bd.rows;
					board.regionSet = bd.regionSet;
					// Per-cell arrays are allocated at the template's cols x rows before copyTo
					// runs, so their dimensions match it; regionSet, regions and crackedRegions
					// are assigned by reference and so are shared with the template.
					board.ids = new int[board.cols][board.rows];
					board.ps = new int[board.cols][board.rows][3];
					board.crackeds = new boolean[board.cols][board.rows];
					board.alpha = new float[board.cols][board.rows];
					board.animated = new boolean[board.cols][board.rows];
					bd.copyTo(board);
					board.regions = bd.regions;
					board.crackedRegions = bd.crackedRegions;
					
					// A new sketch array sized to the board, so g lines must follow the board
					// line.
					ids = new String[board.cols][board.rows];
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
					
			if(line.startsWith("numTokens"))
			{
				line = line.substring("numTokens".length());
				try 
				{
					numTokens = Integer.parseInt(line.trim() );
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
				
			// Each g line is one sketch row of space-separated tokens stored column by column: "g
			// 1 0 2" at row r sets ids[0][r], ids[1][r] and ids[2][r]. A row may hold at most
			// board.cols tokens, and there may be at most board.rows g lines.
			if(line.startsWith("g") && gameType < 2)
			{
				line = line.substring("g".length()).trim();
				String []strs = line.split(" ");
				for (int j = 0; j < strs.length; j++) 
				{
					ids[j][rows] = strs[j];
				}
				rows++;
			}
					
			if(line.startsWith("maxScore"))
			{
				line = line.substring("maxScore".length());
				try 
				{
					maxScore = Integer.parseInt(line.trim());
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			// Message text is kept as given after the keyword, only trimmed.
			if(line.startsWith("inMessage"))
			{
				inMessage = line.substring("inMessage".length()).trim();
			}
			
			if(line.startsWith("outMessage"))
			{
				outMessage = line.substring("outMessage".length()).trim();
			}
			
			if(line.startsWith("missionType"))
			{
				line = line.substring("missionType".length()).trim();
				// "missionType 1 30" gives moveType 1 and moveLimit 30; a bad first number leaves
				// both unchanged, a bad second one only moveLimit.
				String []strs = line.split(" ");
				try 
				{
					moveType = Integer.parseInt(strs[0].trim());
					moveLimit = Integer.parseInt(strs[1].trim());
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			// A score line carries a single number, passed with kind 0 to the two-argument Quota
			// constructor.
			if(line.startsWith("score"))
			{
				line = line.substring("score".length());
				try 
				{
					int score = Integer.parseInt(line.trim());
					Quota quota = new Quota(0, score);
					if(objective == null)
					{
						objective = new Objective();
					}
					// The group joins the objective only when no group with this quota's id is
					// there yet; since the groups were cleared at the start, the first score line
					// adds it and later ones just append their quota to it.
					if(!objective.contains(quota.id))
					{
						if(scoreGroup == null)
						{
							scoreGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(scoreGroup);
					}
					scoreGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}	
			
			if(line.startsWith("clear"))
			{
				line = line.substring("clear".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					// clear, dropi, dropu, destroy, findi and findu lines share one form, keyword
					// type number, and differ only in the kind passed to Quota (1, 2, 3, 7, 4, 5)
					// and the group they fill; e.g. "clear 2 15" gives Quota(1, 2, 15).
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(1, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(clearGroup == null)
						{
							clearGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(clearGroup);
					}
					clearGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("dropi"))
			{
				line = line.substring("dropi".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(2, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(dropiGroup == null)
						{
							dropiGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(dropiGroup);
					}
					dropiGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("dropu"))
			{
				line = line.substring("dropu".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(3, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(dropuGroup == null)
						{
							dropuGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(dropuGroup);
					}
					dropuGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("destroy"))
			{
				line = line.substring("destroy".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(7, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(destroyGroup == null)
						{
							destroyGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(destroyGroup);
					}
					destroyGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("findi"))
			{
				line = line.substring("findi".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(4, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(findiGroup == null)
						{
							findiGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(findiGroup);
					}
					findiGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("findu"))
			{
				line = line.substring("findu".length()).trim();
				String []strs = line.split(" ");
				try 
				{
					int type = Integer.parseInt(strs[0].trim());
					int number = Integer.parseInt(strs[1].trim());
					Quota quota = new Quota(5, type, number);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(finduGroup == null)
						{
							finduGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(finduGroup);
					}
					finduGroup.quotas.add(quota);
				} 
				catch (NumberFormatException e) 
				{
					
				}
			}
			
			if(line.startsWith("findPair"))
			{
				// The pair count is derived from the current board, so a board line must come
				// first: a 6 x 4 board gives 24 / 2 = 12; an odd cell count rounds down, e.g. 5 x
				// 3 gives 7.
				Quota quota = new Quota(8, board.cols * board.rows / 2);
				if(objective == null)
				{
					objective = new Objective();
				}
				if(!objective.contains(quota.id))
				{
					if(findPairGroup == null)
					{
						findPairGroup = new QuotaGroup(quota.id);
					}
					objective.quotaGroups.add(findPairGroup);
				}
				findPairGroup.quotas.add(quota);
			}
			
			if(line.startsWith("solvePuzzle"))
			{
				// A solvePuzzle line takes no arguments and yields one kind-9 quota with the value
				// 1.
				Quota quota = new Quota(9, 1);
				if(objective == null)
				{
					objective = new Objective();
				}
				if(!objective.contains(quota.id))
				{
					if(findPuzzleGroup == null)
					{
						findPuzzleGroup = new QuotaGroup(quota.id);
					}
					objective.quotaGroups.add(findPuzzleGroup);
				}
				findPuzzleGroup.quotas.add(quota);
			}
					
			line.startsWith("combine");
		}
		
		// Sorted once, after every line has added its groups and quotas.
		if(objective != null)
			objective.sort();
	}
	
	//Read the data from the file
	public void init(FileHandle f)
	{
		// Same line grammar and block order as init(String[]), reading lines from the file
		// instead; the board template comes from Dgm.boards.
		BufferedReader reader  = new BufferedReader(new InputStreamReader(f.read()));
		if(objective != null)
			objective.quotaGroups.clear();
		int rows = 0;
		QuotaGroup scoreGroup = null;
		QuotaGroup clearGroup = null;
		QuotaGroup dropiGroup = null;
		QuotaGroup dropuGroup = null;
		QuotaGroup destroyGroup = null;
		QuotaGroup findiGroup = null;
		QuotaGroup finduGroup = null;
		QuotaGroup findPairGroup = null;
		QuotaGroup findPuzzleGroup = null;
		int pIndex = 0;
		// An IOException ends parsing early with no error and skips the sort; whatever was parsed
		// before it stays set.
		try 
		{
			while(true)
			{
				String line = reader.readLine();
				if(line == null)
					break;
				if(line.startsWith("gameType"))
				{
					line = line.substring("gameType".length());
					try 
					{
						gameType = Integer.parseInt(line.trim());
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("puzzle"))
				{
					line = line.substring("puzzle".length()).trim();
					try 
					{
						String []strs = line.split("-");
						puzzleAsset = Integer.parseInt(strs[0]);
						puzzlePieceNum = Integer.parseInt(strs[1]);
						puzzlePoints = new int[puzzlePieceNum * 2][2];
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("pPoint"))
				{
					line = line.substring("pPoint".length()).trim();
					try 
					{
						String []posStr = line.split(",");
						puzzlePoints[pIndex][0] = Integer.parseInt(posStr[0]);
						puzzlePoints[pIndex][1] = Integer.parseInt(posStr[1]);
						pIndex++;
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("board"))
				{
					line = line.substring("board".length());
					try 
					{
						boardId = Integer.parseInt(line.trim());
						// Uses Dgm.boards, the same map resetBoard reads, unlike the array
						// version's Dgm.seasonBoards.
						Board bd = Dgm.boards.get(boardId);
						board.id = bd.id;
						board.cols = bd.cols;
						board.rows = bd.rows;
						board.regionSet = bd.regionSet;
						board.ids = new int[board.cols][board.rows];
						board.ps = new int[board.cols][board.rows][3];
						board.crackeds = new boolean[board.cols][board.rows];
						board.alpha = new float[board.cols][board.rows];
						board.animated = new boolean[board.cols][board.rows];
						bd.copyTo(board);
						board.regions = bd.regions;
						board.crackedRegions = bd.crackedRegions;
						
						ids = new String[board.cols][board.rows];
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
						
				if(line.startsWith("numTokens"))
				{
					line = line.substring("numTokens".length());
					try 
					{
						numTokens = Integer.parseInt(line.trim() );
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
					
				// Same row rule as the array version: tokens go to ids[i][rows], so the board line
				// must come first.
				if(line.startsWith("g") && gameType < 2)
				{
					line = line.substring("g".length()).trim();
					String []strs = line.split(" ");
					for (int i = 0; i < strs.length; i++) 
					{
						ids[i][rows] = strs[i];
					}
					rows++;
				}
						
				if(line.startsWith("maxScore"))
				{
					line = line.substring("maxScore".length());
					try 
					{
						maxScore = Integer.parseInt(line.trim());
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("inMessage"))
				{
					inMessage = line.substring("inMessage".length()).trim();
				}
				
				if(line.startsWith("outMessage"))
				{
					outMessage = line.substring("outMessage".length()).trim();
				}
				
				if(line.startsWith("missionType"))
				{
					line = line.substring("missionType".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						moveType = Integer.parseInt(strs[0].trim());
						moveLimit = Integer.parseInt(strs[1].trim());
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("score"))
				{
					line = line.substring("score".length());
					try 
					{
						int score = Integer.parseInt(line.trim());
						Quota quota = new Quota(0, score);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(scoreGroup == null)
							{
								scoreGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(scoreGroup);
						}
						scoreGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}	
				
				if(line.startsWith("clear"))
				{
					line = line.substring("clear".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(1, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(clearGroup == null)
							{
								clearGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(clearGroup);
						}
						clearGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("dropi"))
				{
					line = line.substring("dropi".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(2, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(dropiGroup == null)
							{
								dropiGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(dropiGroup);
						}
						dropiGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("dropu"))
				{
					line = line.substring("dropu".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(3, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(dropuGroup == null)
							{
								dropuGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(dropuGroup);
						}
						dropuGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("destroy"))
				{
					line = line.substring("destroy".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(7, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(destroyGroup == null)
							{
								destroyGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(destroyGroup);
						}
						destroyGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("findi"))
				{
					line = line.substring("findi".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(4, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(findiGroup == null)
							{
								findiGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(findiGroup);
						}
						findiGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("findu"))
				{
					line = line.substring("findu".length()).trim();
					String []strs = line.split(" ");
					try 
					{
						int type = Integer.parseInt(strs[0].trim());
						int number = Integer.parseInt(strs[1].trim());
						Quota quota = new Quota(5, type, number);
						if(objective == null)
						{
							objective = new Objective();
						}
						if(!objective.contains(quota.id))
						{
							if(finduGroup == null)
							{
								finduGroup = new QuotaGroup(quota.id);
							}
							objective.quotaGroups.add(finduGroup);
						}
						finduGroup.quotas.add(quota);
					} 
					catch (NumberFormatException e) 
					{
						
					}
				}
				
				if(line.startsWith("findPair"))
				{
					// Same derivation as in the array version: cells / 2, rounded down.
					Quota quota = new Quota(8, board.cols * board.rows / 2);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(findPairGroup == null)
						{
							findPairGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(findPairGroup);
					}
					findPairGroup.quotas.add(quota);
				}
				
				if(line.startsWith("solvePuzzle"))
				{
					Quota quota = new Quota(9, 1);
					if(objective == null)
					{
						objective = new Objective();
					}
					if(!objective.contains(quota.id))
					{
						if(findPuzzleGroup == null)
						{
							findPuzzleGroup = new QuotaGroup(quota.id);
						}
						objective.quotaGroups.add(findPuzzleGroup);
					}
					findPuzzleGroup.quotas.add(quota);
				}
						
				line.startsWith("combine");
			}
			
			// Reached only when reading finished without an IOException.
			if(objective != null)
				objective.sort();
		}
		catch(IOException e)
		{
			
		}
		finally
		{
			// Closes the reader after both a normal end and a read error; a failing close is
			// ignored.
			try
			{
				reader.close();
			}
			catch(IOException e)
			{
			}
		}
	}
}
