/*
 * Holds one level as a column-major grid of cell ids, with a linked coordinate pair per cell,
 * crack flags and overlay alphas, and draws it through Dgm.batch. The grid is parsed from a
 * line-based text format, either from a FileHandle or from a String array; both parsers apply the
 * same rules. render draws the border pieces around filled cells first, then the floor tiles,
 * fades and drop arrows. The remaining methods answer per-column and per-cell queries that the
 * rest of the game uses for placement and pairing. All grid arrays stay null until a "rows" line
 * is parsed.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Board {
	// level data
	public int id, regionSet, rows, cols;
	/**
	 * Indexed [col][row]; rendering and the queries treat a value of 0 or less as an empty cell.
	 */
	public int[][] ids;
	/**
	 * Picks the cracked border region in renderBorders and hides drop arrows in render; every
	 * allocation and copyTo leave it all false.
	 */
	public boolean[][] crackeds;
	/**
	 * Indexed [col][row][0..1], holding the x and y parsed from an "id-x-y" token, or -1,-1 when
	 * the token had only an id.
	 */
	public int[][][] ps;
	/**
	 * Opacity of the plain overlay drawn over a filled tile in render; it is drawn only when above
	 * 0.
	 */
	public float[][] alpha;
	public boolean[][] animated;
	/**
	 * Order matters: renderBorders reads indices 0-6 and render reads 7 and 8. Each atlas name is
	 * the entry plus " " plus regionSet.
	 */
	public static final String[] TILE_REGION_NAMES = { "Corner Top", "Corner Bot",
			"Side Top", "Side Mid", "Side Bot", "Cornerout Top",
			"Cornerout Bot", "Light Tile", "Dark Tile" };
	/**
	 * Parallel to indices 0-6 of TILE_REGION_NAMES.
	 */
	public static final String[] TILE_CRACKED_REGION_NAMES = { "Corner Top Crack",
			"Corner Bot Crack", "Side Top Crack", "Side Mid Crack",
			"Side Bot Crack", "Cornerout Top Crack", "Cornerout Bot Crack" };
	/**
	 * Filled only when a regionSet line parses; until then every entry is null.
	 */
	public TextureRegion[] regions = new TextureRegion[TILE_REGION_NAMES.length];
	public TextureRegion[] crackedRegions = new TextureRegion[TILE_CRACKED_REGION_NAMES.length];
	/**
	 * Looked up while the object is being constructed, so Dgm.atlas must be loaded before any
	 * Board is created.
	 */
	public TextureRegion dropRegion = Dgm.atlas.findRegion("Drop Arrow");
	public TextureRegion plainRegion = Dgm.atlas.findRegion("Plain");
	/**
	 * The drop arrow is 32 by 27 units, scaled by Dgm.scaleW.
	 */
	public float dropArrowW = Dgm.scaleW * 32;
	public float dropArrowH = Dgm.scaleW * 27;

	public Board() {
	}

	/**
	 * Copies ids and ps over this board's cols by rows into the target and clears the target's
	 * cracks, alphas and animation flags. The target's arrays must be at least this size. Its
	 * cols, rows and regions are left as they were.
	 */
	public void copyTo(Board board) {
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				board.ids[x][y] = ids[x][y];
				board.crackeds[x][y] = false;
				board.alpha[x][y] = 0f;
				board.animated[x][y] = false;
			}
		}
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				for (int p = 0; p < 2; p++) {
					board.ps[x][y][p] = ps[x][y][p];
				}
			}
		}
		Dgm.initBoard(cols, rows);
	}

	/**
	 * Parses the file first, then takes id from the file name; for example "12.txt" gives 12. A
	 * name that is not a number throws NumberFormatException after the grid has been loaded.
	 */
	public Board(FileHandle fileHandle) {
		this();
		init(fileHandle);
		String name = fileHandle.name();
		name = name.replace(".txt", "");
		id = Integer.parseInt(name);
	}

	/**
	 * Creates a board with only an id; the grid arrays stay null until init runs.
	 */
	public Board(int id) {
		this();
		this.id = id;
	}

	/**
	 * Each "g" line fills the next row, one space-separated token per column. For example, "g 1
	 * 3-2-4 0" sets column 0 to id 1 with pair -1,-1, column 1 to id 3 with pair (2,4), and column
	 * 2 to id 0. The number of tokens must not exceed cols, and a token must hold either no dash
	 * or two dashes.
	 */
	public void init(String[] strings) {
		int row = 0;
		for (int i = 0; i < strings.length; i++) {
			String line = strings[i];
			if (line.startsWith("regionSet")) {
				line = line.substring("regionSet".length());
				try {
					// An unparseable value leaves both regionSet and the regions unchanged.
					regionSet = Integer.parseInt(line.trim());
					for (int j = 0; j < regions.length; j++) {
						// TextureAtlas.findRegion returns null for a name that is not in the
						// atlas, so a missing set leaves null entries.
						regions[j] = Dgm.atlas.findRegion(TILE_REGION_NAMES[j]
								+ " " + regionSet);
					}
					for (int j = 0; j < crackedRegions.length; j++) {
						crackedRegions[j] = Dgm.atlas
								.findRegion(TILE_CRACKED_REGION_NAMES[j] + " "
										+ regionSet);
					}
				} catch (NumberFormatException nfe) {
				}
			}
			if (line.startsWith("cols")) {
				line = line.substring("cols".length());
				try {
					cols = Integer.parseInt(line.trim());
				} catch (NumberFormatException nfe) {
				}
			}
			if (line.startsWith("rows")) {
				line = line.substring("rows".length());
				try {
					rows = Integer.parseInt(line.trim());
					// The arrays are sized with whatever cols holds at this point, so "cols" must
					// come before "rows". A later rows line reallocates them and discards the
					// cells already read.
					ids = new int[cols][rows];
					ps = new int[cols][rows][2];
					alpha = new float[cols][rows];
					animated = new boolean[cols][rows];
					crackeds = new boolean[cols][rows];
					Dgm.initBoard(cols, rows);
				} catch (NumberFormatException nfe) {
				}
			}
			if (line.startsWith("g")) {
				line = line.substring("g".length());
				line = line.trim();
				// Only single spaces separate tokens. A double space yields an empty token, which
				// fails to parse and ends that row early.
				String[] parts = line.split(" ");
				try {
					for (int j = 0; j < parts.length; j++) {
						parts[j] = parts[j].trim();
						int idIndex = 0;
						int xIndex = 1;
						int yIndex = 2;
						String[] firstParts = parts[j].split("-");
						int id = Integer.parseInt(firstParts[idIndex]);
						int next_x;
						int next_y;
						// The token index is the column, so a row's cells follow token order from
						// left to right.
						ids[j][row] = id;
						if (firstParts.length > 1) {
							next_x = Integer.parseInt(firstParts[xIndex]);
							next_y = Integer.parseInt(firstParts[yIndex]);
							ps[j][row][0] = next_x;
							ps[j][row][1] = next_y;
						} else {
							ps[j][row][0] = -1;
							ps[j][row][1] = -1;
						}

					}
				} catch (NumberFormatException nfe) {
					// A bad token still advances the row. Cells before it keep their new values,
					// and the rest of the row keeps its earlier values.
					row++;
					continue;
				}
				row++;
			}
		}
	}

	public void init(FileHandle fileHandle) {
		// Uses the same parsing rules as init(String[]), reading lines until readLine returns
		// null.
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileHandle.read()));
		String line;
		int row = 0;
		try {
			// Reading stops when readLine returns null. An IOException keeps whatever was parsed
			// so far.
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				if (line.startsWith("regionSet")) {
					line = line.substring("regionSet".length());
					try {
						regionSet = Integer.parseInt(line.trim());
						for (int i = 0; i < regions.length; i++) {
							regions[i] = Dgm.atlas
									.findRegion(TILE_REGION_NAMES[i] + " "
											+ regionSet);
						}
						for (int i = 0; i < crackedRegions.length; i++) {
							crackedRegions[i] = Dgm.atlas
									.findRegion(TILE_CRACKED_REGION_NAMES[i]
											+ " " + regionSet);
						}
					} catch (NumberFormatException nfe) {
					}
				}
				if (line.startsWith("cols")) {
					line = line.substring("cols".length());
					try {
						cols = Integer.parseInt(line.trim());
					} catch (NumberFormatException nfe) {
					}
				}
				if (line.startsWith("rows")) {
					line = line.substring("rows".length());
					try {
						rows = Integer.parseInt(line.trim());
						ids = new int[cols][rows];
						ps = new int[cols][rows][2];
						alpha = new float[cols][rows];
						animated = new boolean[cols][rows];
						crackeds = new boolean[cols][rows];
						Dgm.initBoard(cols, rows);
					} catch (NumberFormatException nfe) {
					}
				}
				if (line.startsWith("g")) {
					line = line.substring("g".length());
					line = line.trim();
					String[] parts = line.split(" ");
					try {
						for (int i = 0; i < parts.length; i++) {
							parts[i] = parts[i].trim();
							int idIndex = 0;
							int xIndex = 1;
							int yIndex = 2;
							String[] firstParts = parts[i].split("-");
							int id = Integer.parseInt(firstParts[idIndex]);
							int next_x;
							int next_y;
							ids[i][row] = id;
							if (firstParts.length > 1) {
								next_x = Integer.parseInt(firstParts[xIndex]);
								next_y = Integer.parseInt(firstParts[yIndex]);
								ps[i][row][0] = next_x;
								ps[i][row][1] = next_y;
							} else {
								ps[i][row][0] = -1;
								ps[i][row][1] = -1;
							}

						}
					} catch (NumberFormatException nfe) {
						row++;
						continue;
					}
					row++;
				}
			}
			reader.close();
		} catch (IOException ie) {
		}
	}

	/**
	 * Returns -1 outside the grid, so callers can tell off-grid cells apart from empty ones (0).
	 */
	public int getId(int x, int y) {
		if (x < 0 || x >= cols)
			return -1;
		if (y < 0 || y >= rows)
			return -1;
		return ids[x][y];
	}

	/**
	 * Returns 0 outside the grid, so renderBorders treats the grid's edge like an empty neighbour.
	 */
	public int getId2(int x, int y) {
		if (x < 0 || x >= cols)
			return 0;
		if (y < 0 || y >= rows)
			return 0;
		return ids[x][y];
	}

	public boolean getCrack(int x, int y) {
		if (x < 0 || x >= cols)
			return false;
		if (y < 0 || y >= rows)
			return false;
		return crackeds[x][y];
	}

	/**
	 * For each filled cell, the eight neighbours are read with getId2, and a border piece is drawn
	 * only where a neighbour equals exactly 0. A neighbour with a negative id therefore gets no
	 * border. Each piece takes its crack state from the neighbour on that side. A scale of -1
	 * mirrors the region about the given origin.
	 */
	public void renderBorders() {
		for (int x = 0; x < ids.length; x++) {
			for (int y = 0; y < ids[x].length; y++) {
				int length = 1;
				if (ids[x][y] <= 0) {
					continue;
				}
				int left = getId2(x - length, y);
				int leftUp = getId2(x - length, y - length);
				int leftDown = getId2(x - length, y + length);
				int right = getId2(x + length, y);
				int rightUp = getId2(x + length, y - length);
				int rightDown = getId2(x + length, y + length);
				int up = getId2(x, y - length);
				int down = getId2(x, y + length);
				boolean leftCrack = getCrack(x - length, y);
				boolean leftUpCrack = getCrack(x - length, y - length);
				boolean leftDownCrack = getCrack(x - length, y + length);
				boolean rightCrack = getCrack(x + length, y);
				boolean rightUpCrack = getCrack(x + length, y - length);
				boolean rightDownCrack = getCrack(x + length, y + length);
				boolean upCrack = getCrack(x, y - length);
				boolean downCrack = getCrack(x, y + length);

				int xPos = Dgm.boardX + Dgm.boardSize * x;
				int yPos = Dgm.boardY + Dgm.boardSize * y;

				// The top edge is split into two boardCornerSize-wide halves, each drawn only when
				// the diagonal neighbour on its side is also empty.
				if (up == 0) {
					if (leftUp == 0) {
						TextureRegion region = regions[2];
						if (upCrack)
							region = crackedRegions[2];
						Dgm.batch.draw(region, xPos, yPos - Dgm.boardBorderSize, Dgm.boardCornerSize / 2,
								Dgm.boardBorderSize / 2, Dgm.boardCornerSize, Dgm.boardBorderSize, 1, -1, 0);
					}
					if (rightUp == 0) {
						TextureRegion region = regions[2];
						if (upCrack)
							region = crackedRegions[2];
						Dgm.batch.draw(region, xPos + Dgm.boardCornerSize, yPos - Dgm.boardBorderSize,
								Dgm.boardCornerSize / 2, Dgm.boardBorderSize / 2, Dgm.boardCornerSize,
								Dgm.boardBorderSize, 1, -1, 0);
					}
				}
				if (down == 0) {
					if (leftDown == 0) {
						TextureRegion region = regions[4];
						if (downCrack)
							region = crackedRegions[4];
						Dgm.batch.draw(region, xPos, yPos + Dgm.boardSize, Dgm.boardCornerSize / 2,
								Dgm.boardBorderSize / 2, Dgm.boardCornerSize, Dgm.boardBorderSize, 1, -1, 0);
					}
					if (rightDown == 0) {
						TextureRegion region = regions[4];
						if (downCrack)
							region = crackedRegions[4];
						Dgm.batch.draw(region, xPos + Dgm.boardCornerSize, yPos + Dgm.boardSize,
								Dgm.boardCornerSize / 2, Dgm.boardBorderSize / 2, Dgm.boardCornerSize,
								Dgm.boardBorderSize, 1, -1, 0);
					}
				}
				// If the diagonal neighbour is filled, a square piece from index 6 turns the
				// corner. Otherwise a side strip (index 3) is drawn, and an outer corner (index 0)
				// is added when the cell above is empty as well.
				if (left == 0) {
					if (leftUp != 0) {
						TextureRegion region = regions[6];
						if (leftCrack)
							region = crackedRegions[6];
						Dgm.batch.draw(region, xPos - Dgm.boardCornerSize, yPos, Dgm.boardCornerSize / 2,
								Dgm.boardCornerSize / 2, Dgm.boardCornerSize, Dgm.boardCornerSize, 1, -1, 0);
					} else {
						if (up == 0) {
							TextureRegion region = regions[0];
							if (leftCrack)
								region = crackedRegions[0];
							Dgm.batch.draw(region, xPos - Dgm.boardBorderSize, yPos - Dgm.boardBorderSize,
									Dgm.boardBorderSize / 2, Dgm.boardBorderSize / 2, Dgm.boardBorderSize,
									Dgm.boardBorderSize, 1, -1, 0);
						}
						TextureRegion region = regions[3];
						if (leftCrack)
							region = crackedRegions[3];
						Dgm.batch.draw(region, xPos - Dgm.boardBorderSize, yPos, Dgm.boardBorderSize,
								Dgm.boardCornerSize);
					}
					if (leftDown != 0) {
						TextureRegion region = regions[5];
						if (leftCrack)
							region = crackedRegions[5];
						Dgm.batch.draw(region, xPos - Dgm.boardCornerSize, yPos + Dgm.boardSize - Dgm.boardCornerSize,
								Dgm.boardCornerSize / 2, Dgm.boardCornerSize / 2, Dgm.boardCornerSize,
								Dgm.boardCornerSize, 1, -1, 0);
					} else {
						if (down == 0) {
							TextureRegion region = regions[1];
							if (leftCrack)
								region = crackedRegions[1];
							Dgm.batch.draw(region, xPos - Dgm.boardBorderSize, yPos + Dgm.boardSize,
									Dgm.boardBorderSize / 2, Dgm.boardBorderSize / 2, Dgm.boardBorderSize,
									Dgm.boardBorderSize, 1, -1, 0);
						}
						TextureRegion region = regions[3];
						if (leftCrack)
							region = crackedRegions[3];
						Dgm.batch.draw(region, xPos - Dgm.boardBorderSize, yPos + Dgm.boardCornerSize,
								Dgm.boardBorderSize, Dgm.boardCornerSize);
					}
				}
				// Mirrors the left-side logic at xPos + boardSize, flipping horizontally with a
				// scaleX of -1.
				if (right == 0) {
					if (rightUp != 0) {
						TextureRegion region = regions[6];
						if (rightCrack)
							region = crackedRegions[6];
						Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos, Dgm.boardCornerSize / 2,
								Dgm.boardCornerSize / 2, Dgm.boardCornerSize, Dgm.boardCornerSize, -1, -1, 0);
					} else {
						if (up == 0) {
							TextureRegion region = regions[0];
							if (rightCrack)
								region = crackedRegions[0];
							Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos - Dgm.boardBorderSize,
									Dgm.boardBorderSize / 2, Dgm.boardBorderSize / 2, Dgm.boardBorderSize,
									Dgm.boardBorderSize, -1, -1, 0);
						}
						TextureRegion region = regions[3];
						if (rightCrack)
							region = crackedRegions[3];
						Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos, Dgm.boardBorderSize / 2,
								Dgm.boardCornerSize / 2, Dgm.boardBorderSize, Dgm.boardCornerSize, -1, -1, 0);
					}
					if (rightDown != 0) {
						TextureRegion region = regions[5];
						if (rightCrack)
							region = crackedRegions[5];
						Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos + Dgm.boardSize - Dgm.boardCornerSize,
								Dgm.boardCornerSize / 2, Dgm.boardCornerSize / 2, Dgm.boardCornerSize,
								Dgm.boardCornerSize, -1, -1, 0);
					} else {
						if (down == 0) {
							TextureRegion region = regions[1];
							if (rightCrack)
								region = crackedRegions[1];
							Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos + Dgm.boardSize,
									Dgm.boardBorderSize / 2, Dgm.boardBorderSize / 2, Dgm.boardBorderSize,
									Dgm.boardBorderSize, -1, -1, 0);
						}
						TextureRegion region = regions[3];
						if (rightCrack)
							region = crackedRegions[3];
						Dgm.batch.draw(region, xPos + Dgm.boardSize, yPos + Dgm.boardCornerSize,
								Dgm.boardBorderSize / 2, Dgm.boardCornerSize / 2, Dgm.boardBorderSize,
								Dgm.boardCornerSize, -1, -1, 0);
					}
				}
			}
		}
	}

	public void render() {
		// Borders are drawn before tiles, so tiles cover any overlap.
		renderBorders();
		// The colour flips after every cell in column-major order, empty cells included, so each
		// shade depends only on position. With rows=4, column 0 is dark, light, dark, light. At
		// y=3 the extra flip plus the normal flip leave the colour light, so column 1 starts light
		// and the checkerboard holds.
		boolean innerDark = true;
		for (int x = 0; x < ids.length; x++) {
			for (int y = 0; y < ids[x].length; y++) {
				int id = ids[x][y];
				int xPos = Dgm.boardX + Dgm.boardSize * x;
				int yPos = Dgm.boardY + Dgm.boardSize * y;
				if (id > 0) {
					TextureRegion region = regions[7];
					if (innerDark)
						region = regions[8];
					Dgm.batch.draw(region, xPos, yPos, Dgm.boardSize, Dgm.boardSize);
					if (alpha[x][y] > 0) {
						// The tint is reset to opaque white afterwards so later draws are not
						// faded.
						Dgm.batch.setColor(1, 1, 1, alpha[x][y]);
						Dgm.batch.draw(plainRegion, xPos, yPos, Dgm.boardSize, Dgm.boardSize);
						Dgm.batch.setColor(1, 1, 1, 1f);
					}
					// Draws one arrow centred at this cell's far y edge, and a second arrow ending
					// dropArrowH before the y position of the cell given by ps.
					if (id == 3 && !getCrack(x, y)) {
						int pair_x = Dgm.boardX + ps[x][y][0] * Dgm.boardSize;
						int pair_y = Dgm.boardY + ps[x][y][1] * Dgm.boardSize;
						Dgm.batch.draw(dropRegion, xPos + Dgm.boardHalfSize - dropArrowW / 2, yPos + Dgm.boardSize,
								dropArrowW / 2, dropArrowH / 2, dropArrowW, dropArrowH, 1, -1, 0);
						Dgm.batch.draw(dropRegion, pair_x + Dgm.boardHalfSize - dropArrowW / 2, pair_y - dropArrowH,
								dropArrowW / 2, dropArrowH / 2, dropArrowW, dropArrowH, 1, -1, 0);

					}
				}
				// with an even row count the pattern keeps its colour across columns
				if (y >= rows - 1 && rows % 2 == 0) {
					if (innerDark)
						innerDark = false;
					else
						innerDark = true;
				}
				innerDark = !innerDark;
			}
		}
	}

	/**
	 * Replays render's colour sequence to report the shade at (x,y). A coordinate outside the grid
	 * returns the state after the last cell.
	 */
	public boolean isDark(int x, int y) {
		boolean innerDark = true;
		for (int _x = 0; _x < ids.length; _x++) {
			for (int _y = 0; _y < ids[_x].length; _y++) {
				if (x == _x && y == _y) {
					return innerDark;
				}
				if (_y >= rows - 1 && rows % 2 == 0) {
					if (innerDark)
						innerDark = false;
					else
						innerDark = true;
				}
				innerDark = !innerDark;
			}
		}
		return innerDark;
	}

	/**
	 * Returns the lowest y in column x whose id is 2, or -1 if there is none; x must be inside the
	 * grid.
	 */
	public int getSpawnRow(int x) {
		for (int y = 0; y < rows; y++) {
			if (ids[x][y] == 2) {
				return y;
			}
		}
		return -1;
	}

	/**
	 * Scans from rowLength down to row and returns the highest y whose id is 4, or -1. rowLength
	 * must be below rows.
	 */
	public int getOutRow(int x, int rowLength, int row) {
		for (int y = rowLength; y >= row; y--) {
			if (ids[x][y] == 4) { return y; }
		}
		return -1;
	}

	/**
	 * Counts the current cell plus the consecutive filled cells after it. For example, currentRow
	 * 2 with rows 3 and 4 filled and row 5 empty gives 3.
	 */
	public int getNumRowsAfterSpawn(int col, int currentRow) {
		int length = 1;
		for (int y = currentRow + 1; y < rows; y++) {
			if (ids[col][y] > 0) {
				length++;
			} else {
				break;
			}
		}
		return length;
	}

	/**
	 * Returns -3 for an off-grid column and walks toward y=0 from currentRow. It returns -2 if an
	 * id of 2 is met before an empty cell, otherwise the first empty row, or 0 if none is found.
	 * With column ids [1,0,1,1] and currentRow 3, the result is 1.
	 */
	public int getEmptyRowAtThisColMaxThisRow(int col, int currentRow) {
		if (col < 0 || col > cols - 1)
			return -3;
		int result = 0;
		for (int y = currentRow; y >= 0; y--) {
			if (ids[col][y] == 2) {
				return -2;
			} else if (ids[col][y] <= 0) {
				result = y;
				break;
			} else {
				result = y;
			}
		}
		return result;
	}

	/**
	 * Returns 0 for an off-grid column. Otherwise it returns the smallest y of the filled run
	 * ending at currentRow, or -1 if that run reaches row 0. With [1,0,1,1] and currentRow 3 the
	 * result is 2; with [1,1,1] and currentRow 2 it is -1.
	 */
	public int getMostTopAvailableRow(int x, int currentRow) {
		int result = 0;
		if (x < 0 || x > cols - 1)
			return 0;
		for (int y = currentRow; y >= -1; y--) {
			if (y == -1) {
				return -1;
			}
			if (ids[x][y] <= 0) {
				break;
			}
			result = y;
		}
		return result;
	}

	/**
	 * An id-3 cell whose linked cell has id 4 is never a bottom. Otherwise the cell below must not
	 * be cracked, and a cone below it must hold no filled cell. The cone covers columns col±1 on
	 * the next row, col±2 on the row after, and so on; off-grid cells count as empty.
	 */
	public boolean isBottom(int col, int row) {
		if (getId(col, row) == 3) {
			int pair_x = ps[col][row][0];
			int pair_y = ps[col][row][1];
			if (getId(pair_x, pair_y) == 4) {
				return false;
			}
		}
		int length = 1;
		boolean result = true;
		row += length;
		if (getCrack(col, row)) {
			return false;
		}
		int rightPadding = col + length;
		int leftPadding = col - length;
		for (int y = row; y < rows; y++) {
			for (int c = leftPadding; c <= rightPadding; c++) {
				if (getId(c, y) > 0) {
					result = false;
					break;
				}
			}
			rightPadding++;
			leftPadding--;
			if (!result)
				break;
		}
		return result;
	}

	/**
	 * Reverse lookup of ps, scanning column-major; returns -1 if no cell links to (x,y).
	 * getPairRow scans in the same order, so the two methods identify the same cell. Passing
	 * (-1,-1) matches cells that have no link.
	 */
	public int getPairCol(int x, int y) {
		for (int col = 0; col < ps.length; col++) {
			for (int row = 0; row < ps[col].length; row++) {
				if (ps[col][row][0] == x && ps[col][row][1] == y) {
					return col;
				}
			}
		}
		return -1;
	}

	public int getPairRow(int x, int y) {
		for (int col = 0; col < ps.length; col++) {
			for (int row = 0; row < ps[col].length; row++) {
				if (ps[col][row][0] == x && ps[col][row][1] == y) {
					return row;
				}
			}
		}
		return -1;
	}
}
