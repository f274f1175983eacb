/*
 * Static helpers for a grid of tokens placed at pixel positions. They map positions to cells, find
 * tokens and their neighbors, look for swaps that would form a line of three, detect lines already
 * on the board, reroll ids until the board is usable, turn a matched shape into a tier and a combo
 * type, add points, and choose the next straight, warp or diagonal drop for each token. Positions
 * step by Dgm.boardSize from Dgm.boardX and Dgm.boardY, and y grows toward the bottom row. init
 * must run before anything that uses the static scratch lists, and getNeighborTokens and
 * getMatchOn hand back those shared lists, so their contents last only until the next call that
 * refills them.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;

import java.util.Comparator;

public final class Me
{
    /**
     * Scratch list shared by getMatch, getMatchOn, shuffle and getRandomToken. Each of them clears
     * it before filling it, so one call wipes whatever another call returned or left in it.
     */
    private static Array<Token> tempMatch;
    private static Vector2 vector2;
    /**
     * Scratch list that getNeighborTokens fills and returns. The caller receives this same array,
     * so its contents change on the next call.
     */
    private static Array<Token> neighbors;
    /**
     * Ordering used only by getNeighborTokens. It is created once in init and set to null by
     * dispose.
     */
    private static Comparator tokenComparator;

    /**
     * Private, so the class is only used through its static methods.
     */
    private Me()
    {
    }

    /**
     * Creates the two scratch lists, the vector and the comparator. Every method that reads them
     * throws a NullPointerException until this has run, and again after dispose, until init is
     * called once more.
     */
    public static final void init()
    {
        tempMatch = new Array<Token>();
        neighbors = new Array<Token>();
        vector2 = new Vector2();
        // Neighbor order: a token with id 7 comes before any token without it, then higher tier
        // comes before lower tier, and two tokens of equal tier are ordered by a coin flip, so
        // their order can differ between calls. For example, neighbors (id 2, tier 1), (id 7, tier
        // 0) and (id 3, tier 0) sort as the id 7 token first, then the tier 1 token, then the tier
        // 0 token. Two id 7 tokens are compared by tier like any others.
        tokenComparator = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                if ((((Token) o1).id != 7) && ((Token) o2).id == 7)
                {
                    return 1;
                }
                if ((((Token) o1).id == 7) && ((Token) o2).id != 7)
                {
                    return -1;
                }
                if (((Token) o2).tier > ((Token) o1).tier)
                {
                    return 1;
                }
                else if (((Token) o2).tier < ((Token) o1).tier)
                {
                    return -1;
                }
                else
                {
                    if (MathUtils.randomBoolean())
                    {
                        return -1;
                    }
                    else
                    {
                        return 1;
                    }
                }
            }

        };
    }

    /**
     * Empties both scratch lists but keeps them allocated. The null checks let it run before init
     * or after dispose without failing.
     */
    public static final void reset()
    {
        if (tempMatch != null) tempMatch.clear();
        if (neighbors != null) neighbors.clear();
    }

    /**
     * Clears the lists, then drops every static reference, so init must be called again before any
     * method that uses them.
     */
    public static final void dispose()
    {
        reset();
        tempMatch = null;
        vector2 = null;
        neighbors = null;
        tokenComparator = null;
    }

    //<editor-fold desc="Board">
    public static final Array<Token> getNeighborTokens(Tokens tokens, Token token)
    {
        // Collects up to four orthogonal neighbors of token: west, east, south and north, in that
        // order. A neighbor counts only if it is inside the board and its obstacle, tool and
        // ingredient ids are all -1. The sorted shared array is returned, or null when no neighbor
        // qualifies. Cells outside the board come back null from getToken, so tokens on the edge
        // just have fewer candidates. The contains check compares with equals and keeps the same
        // token from being added twice.
        neighbors.clear();

        Token westToken = getToken(token.x - Dgm.boardSize, token.y, tokens, true);
        if (westToken != null && westToken.obstacleId == -1 && westToken.toolId == -1 && westToken.ingredientId == -1 && !neighbors.contains(westToken, false))
        {
            neighbors.add(westToken);
        }

        Token eastToken = getToken(token.x + Dgm.boardSize, token.y, tokens, true);
        if (eastToken != null && eastToken.obstacleId == -1 && eastToken.toolId == -1 && eastToken.ingredientId == -1 && !neighbors.contains(eastToken, false))
        {
            neighbors.add(eastToken);
        }

        // South is y + boardSize and north is y - boardSize, as in getMatch and getMatchOn.
        Token southToken = getToken(token.x, token.y + Dgm.boardSize, tokens, true);
        if (southToken != null && southToken.obstacleId == -1 && southToken.toolId == -1 && southToken.ingredientId == -1 && !neighbors.contains(southToken, false))
        {
            neighbors.add(southToken);
        }

        Token northToken = getToken(token.x, token.y - Dgm.boardSize, tokens, true);
        if (northToken != null && northToken.obstacleId == -1 && northToken.toolId == -1 && northToken.ingredientId == -1 && !neighbors.contains(northToken, false))
        {
            neighbors.add(northToken);
        }

        if (neighbors.size > 0)
        {
            // Sorting reorders the shared array in place. Because of the random tie break, two
            // calls on the same board can list equal-tier neighbors in a different order.
            Sort.instance().sort(neighbors, tokenComparator);
            return neighbors;
        }
        // An empty result is reported as null, not as an empty array, so callers must test for
        // null before reading the size.
        return null;
    }

    /**
     * Returns the first neighbor after sorting. That is an id 7 neighbor when one exists,
     * otherwise one of the highest-tier neighbors, with ties settled by the comparator's coin
     * flips. Returns null when token has no qualifying neighbor. It also overwrites the shared
     * neighbors list.
     */
    public static final Token getRandomNeighborToken(Tokens tokens, Token token)
    {
        Array<Token> tokenNeighbors = getNeighborTokens(tokens, token);
        if (tokenNeighbors != null && tokenNeighbors.size > 0)
        {
            return tokenNeighbors.get(0);
        }
        return null;
    }

    public static final boolean outOfBounds(int x, int y, Tokens tokens)
    {
        // board.getId works on column and row indices, so the pixel position is converted first.
        // Board cell ids -1 and 0 both count as outside the playable board, and any other id
        // counts as inside.
        int col = getCol(x);
        int row = getRow(y);
        int id = tokens.level.board.getId(col, row);
        if (id == -1 || id == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * True only when the two tokens share a row and their x values differ by exactly one
     * Dgm.boardSize, or share a column and their y values differ by exactly that much. Diagonal
     * tokens, a token compared with itself, and positions off the grid step by any amount all give
     * false. For example, with size 80, x 120 and x 200 in the same row are neighbors, while x 120
     * and x 210 are not.
     */
    public static final boolean neighbor(Token token1, Token token2)
    {
        if (token1.y == token2.y)
        {
            if (token1.x > token2.x)
            {
                if (token1.x - token2.x == Dgm.boardSize)
                {
                    return true;
                }
            }
            else if (token1.x < token2.x)
            {
                if (token2.x - token1.x == Dgm.boardSize)
                {
                    return true;
                }
            }
        }

        if (token1.x == token2.x)
        {
            if (token1.y > token2.y)
            {
                if (token1.y - token2.y == Dgm.boardSize)
                {
                    return true;
                }
            }
            else if (token1.y < token2.y)
            {
                if (token2.y - token1.y == Dgm.boardSize)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Column index of a pixel x. Anything left of Dgm.boardX gives -1; otherwise the offset is
     * divided by the cell size and truncated. For example, with boardX 40 and boardSize 80, x 200
     * gives (200 - 40) / 80 = 2, and x 279 still gives 2. There is no upper bound, so a position
     * right of the board gives a column past the last one.
     */
    public static final int getCol(float x)
    {
        if (x < Dgm.boardX)
        {
            return -1;
        }
        return (int) ((x - Dgm.boardX) / Dgm.boardSize);
    }

    /**
     * Row index of a pixel y, computed the same way as getCol. A position above Dgm.boardY gives
     * -1, and positions below the board give rows past the last one.
     */
    public static final int getRow(float y)
    {
        if (y < Dgm.boardY)
        {
            return -1;
        }
        return (int) ((y - Dgm.boardY) / Dgm.boardSize);
    }

    /**
     * Same as getRow but without the -1 clamp, so a position above the board gives the truncated
     * negative offset. With boardY 100 and size 80, y 20 gives (20 - 100) / 80 = -1, and y 60
     * gives 0 because -0.5 truncates toward zero. dropingDir uses it to compare a token's row with
     * the spawn row.
     */
    public static final int getRealRow(float y)
    {
        return (int) ((y - Dgm.boardY) / Dgm.boardSize);
    }

    /**
     * Linear scan for the first token, in list order, whose dx and dy equal the given position.
     * With checkOutOfBounds set, it first returns null for positions outside the board. dropingDir
     * calls it to see whether some token already has a target cell as its dx and dy before sending
     * another token there.
     */
    public static final Token getDestinationToken(int x, int y, Tokens tokens, boolean checkOutOfBounds)
    {
        if (checkOutOfBounds && outOfBounds(x, y, tokens))
        {
            return null;
        }
        for (int i = 0; i < tokens.tokens.size; i++)
        {
            Token token = tokens.tokens.get(i);
            if (token.dx == x && token.dy == y)
            {
                return token;
            }
        }

        return null;
    }

    /**
     * Linear scan for the first token, in list order, sitting exactly at the given pixel position.
     * Returns null when none is there, or, with checkOutOfBounds set, when the cell is outside the
     * board. Passing false lets callers look above the board, as dropping does for row -1.
     */
    public static final Token getToken(int x, int y, Tokens tokens, boolean checkOutOfBounds)
    {
        if (checkOutOfBounds && outOfBounds(x, y, tokens)) return null;
        for (int i = 0; i < tokens.tokens.size; i++)
        {
            Token token = tokens.tokens.get(i);
            if (token.x == x && token.y == y)
            {
                return token;
            }
        }

        return null;
    }

    /**
     * Searches column x for tokens whose y lies between max and min inclusive; min is the larger
     * y, nearer the bottom. It returns the one with the greatest y. tempMax starts at 0, so only
     * tokens with y above 0 can be picked. For example, tokens at y 180 and 260 with min 340 and
     * max 100 give the one at 260, and the result is null when no token's y is in range.
     */
    public static final Token getToken(int x, int min, int max, Tokens tokens)
    {
        Token foundToken = null;
        int tempMax = 0;
        for (int i = 0; i < tokens.tokens.size; i++)
        {
            Token token = tokens.tokens.get(i);
            if (token.x == x && (token.y <= min) && (token.y >= max))
            {
                if (tempMax < token.y)
                {
                    tempMax = token.y;
                    foundToken = token;
                }
            }
        }

        return foundToken;
    }
    //</editor-fold>

    //<editor-fold desc="Match">
    public static final Pair getMatch(Tokens tokens, Token token)
    {
        // Looks for a swap of token with an orthogonal neighbor that would be a valid move,
        // returning the two tokens through tokens.pair.set, or null. A token outside the board,
        // one whose canMatch is false, or one for which eatenByBee or eatenByAnt returns non-null
        // is rejected at once. The tests run in a fixed order: an id 7 token pairs with a random
        // usable neighbor, then a tiered token pairs with a random tiered neighbor, and otherwise
        // the first of sixteen shapes that would form a line of three after the swap decides the
        // partner.
        if (!tokens.insideBoard(token))
        {
            return null;
        }
        if (!token.canMatch())
        {
            return null;
        }
        if (tokens.eatenByBee(token) != null)
        {
            return null;
        }
        if (tokens.eatenByAnt(token) != null)
        {
            return null;
        }
        // Tokens one and two cells away in each direction; north is y minus the cell size and
        // south is y plus it. Each is null when no token is there or the cell is outside the
        // board.
        Token token1West = getToken(token.x - Dgm.boardSize, token.y, tokens, true);
        Token token2West = getToken(token.x - Dgm.boardSize * 2, token.y, tokens, true);
        Token token1East = getToken(token.x + Dgm.boardSize, token.y, tokens, true);
        Token token2East = getToken(token.x + Dgm.boardSize * 2, token.y, tokens, true);
        Token token1North = getToken(token.x, token.y - Dgm.boardSize, tokens, true);
        Token token2North = getToken(token.x, token.y - Dgm.boardSize * 2, tokens, true);
        Token token1South = getToken(token.x, token.y + Dgm.boardSize, tokens, true);
        Token token2South = getToken(token.x, token.y + Dgm.boardSize * 2, tokens, true);

        // An id 7 token with no obstacle can swap with any neighbor that can match, has no
        // obstacle, and has no bee or ant result. The partner is drawn at random from those found.
        if (token.id == 7 && token.obstacleId == -1)
        {
            tempMatch.clear();
            if (token1West != null && token1West.canMatch() && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null) tempMatch.add(token1West);
            if (token1East != null && token1East.canMatch() && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null) tempMatch.add(token1East);
            if (token1North != null && token1North.canMatch() && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null) tempMatch.add(token1North);
            if (token1South != null && token1South.canMatch() && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null) tempMatch.add(token1South);
            if (tempMatch.size > 0)
            {
                // MathUtils.random(n) includes n, so size - 1 covers every index: with three
                // candidates it draws 0, 1 or 2.
                int pos = MathUtils.random(tempMatch.size - 1);
                return tokens.pair.set(token, tempMatch.get(pos));
            }
        }

        // A tiered token with no obstacle can swap with any tiered neighbor on the same terms.
        // tempMatch is cleared again here, so an id 7 token with a tier above 0 that found no
        // partner above gets a second try through this branch.
        if (token.tier > 0 && token.obstacleId == -1)
        {
            tempMatch.clear();
            if (token1West != null && token1West.tier > 0 && token1West.canMatch() && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null) tempMatch.add(token1West);
            if (token1East != null && token1East.tier > 0 && token1East.canMatch() && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null) tempMatch.add(token1East);
            if (token1North != null && token1North.tier > 0 && token1North.canMatch() && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null) tempMatch.add(token1North);
            if (token1South != null && token1South.tier > 0 && token1South.canMatch() && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null) tempMatch.add(token1South);
            if (tempMatch.size > 0)
            {
                int pos = MathUtils.random(tempMatch.size - 1);
                return tokens.pair.set(token, tempMatch.get(pos));
            }
        }

        // The shape tests compare only the neighbors' ids, because after the swap the partner's id
        // lands on token's cell. Here west1, east1 and east2 share an id, and swapping token with
        // west1 puts that id at x, next to x+1 and x+2. Only the moving partner is checked for an
        // obstacle and for bees or ants; the other two need only canMatch, and token itself needs
        // no obstacle.
        if (token1West != null && token1East != null && token2East != null && token1West.id == token1East.id && token1West.id == token2East.id && token1West.canMatch() && token1East.canMatch() && token2East.canMatch() && token.obstacleId == -1 && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null)
        {
            return tokens.pair.set(token, token1West);
        }
        else if (token1West != null && token2West != null && token1East != null && token1West.id == token2West.id && token1West.id == token1East.id && token1West.canMatch() && token2West.canMatch() && token1East.canMatch() && token.obstacleId == -1 && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null)
        {
            return tokens.pair.set(token, token1East);
        }
        else if (token1North != null && token1South != null && token2South != null && token1North.id == token1South.id && token1North.id == token2South.id && token1North.canMatch() && token1South.canMatch() && token2South.canMatch() && token.obstacleId == -1 && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null)
        {
            // Vertical form of the first two shapes: north1, south1 and south2 alike means
            // swapping with north1 completes a run of three going down from token's cell.
            return tokens.pair.set(token, token1North);
        }
        else if (token1North != null && token2North != null && token1South != null && token1North.id == token2North.id && token1North.id == token1South.id && token1North.canMatch() && token2North.canMatch() && token1South.canMatch() && token.obstacleId == -1 && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null)
        {
            // Mirror of the previous shape: north1, north2 and south1 alike, so swapping with
            // south1 moves that id up into token's cell to end a run of three going up.
            return tokens.pair.set(token, token1South);
        }
        else if (token1North != null && token1East != null && token2East != null && token1North.id == token1East.id && token1North.id == token2East.id && token1North.canMatch() && token1East.canMatch() && token2East.canMatch() && token.obstacleId == -1 && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null)
        {
            // From here on, the partner joins a run that runs across its own direction of travel:
            // north1 swapped down into token's cell lines up with east1 and east2 in a horizontal
            // run.
            return tokens.pair.set(token, token1North);
        }
        else if (token1South != null && token1East != null && token2East != null && token1South.id == token1East.id && token1South.id == token2East.id && token1South.canMatch() && token1East.canMatch() && token2East.canMatch() && token.obstacleId == -1 && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null)
        {
            return tokens.pair.set(token, token1South);
        }
        else if (token1North != null && token1West != null && token2West != null && token1North.id == token1West.id && token1North.id == token2West.id && token1North.canMatch() && token1West.canMatch() && token2West.canMatch() && token.obstacleId == -1 && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null)
        {
            return tokens.pair.set(token, token1North);
        }
        else if (token1West != null && token2West != null && token1South != null && token1West.id == token2West.id && token1West.id == token1South.id && token1West.canMatch() && token2West.canMatch() && token1South.canMatch() && token.obstacleId == -1 && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null)
        {
            return tokens.pair.set(token, token1South);
        }
        else if (token1North != null && token2North != null && token1West != null && token1North.id == token2North.id && token1North.id == token1West.id && token1North.canMatch() && token2North.canMatch() && token1West.canMatch() && token.obstacleId == -1 && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null)
        {
            // The run can also be vertical with the partner coming from the side: west1 swapped
            // east into token's cell completes the column with north1 and north2.
            return tokens.pair.set(token, token1West);
        }
        else if (token1North != null && token2North != null && token1East != null && token1North.id == token2North.id && token1North.id == token1East.id && token1North.canMatch() && token2North.canMatch() && token1East.canMatch() && token.obstacleId == -1 && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null)
        {
            return tokens.pair.set(token, token1East);
        }
        else if (token1East != null && token1South != null && token2South != null && token1East.id == token1South.id && token1East.id == token2South.id && token1East.canMatch() && token1South.canMatch() && token2South.canMatch() && token.obstacleId == -1 && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null)
        {
            return tokens.pair.set(token, token1East);
        }
        else if (token1West != null && token1South != null && token2South != null && token1West.id == token1South.id && token1West.id == token2South.id && token1West.canMatch() && token1South.canMatch() && token2South.canMatch() && token.obstacleId == -1 && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null)
        {
            return tokens.pair.set(token, token1West);
        }
        else if (token1North != null && token1West != null && token1East != null && token1North.id == token1West.id && token1North.id == token1East.id && token1North.canMatch() && token1West.canMatch() && token1East.canMatch() && token.obstacleId == -1 && token1North.obstacleId == -1 && tokens.eatenByBee(token1North) == null && tokens.eatenByAnt(token1North) == null)
        {
            // The last four shapes put the moved id in the middle of a run. For example, north1
            // swapped down lands between west1 and east1.
            return tokens.pair.set(token, token1North);
        }
        else if (token1West != null && token1East != null && token1South != null && token1West.id == token1East.id && token1West.id == token1South.id && token1West.canMatch() && token1East.canMatch() && token1South.canMatch() && token.obstacleId == -1 && token1South.obstacleId == -1 && tokens.eatenByBee(token1South) == null && tokens.eatenByAnt(token1South) == null)
        {
            return tokens.pair.set(token, token1South);
        }
        else if (token1North != null && token1East != null && token1South != null && token1North.id == token1East.id && token1North.id == token1South.id && token1North.canMatch() && token1East.canMatch() && token1South.canMatch() && token.obstacleId == -1 && token1East.obstacleId == -1 && tokens.eatenByBee(token1East) == null && tokens.eatenByAnt(token1East) == null)
        {
            return tokens.pair.set(token, token1East);
        }
        else if (token1West != null && token1North != null && token1South != null && token1West.id == token1North.id && token1West.id == token1South.id && token1West.canMatch() && token1North.canMatch() && token1South.canMatch() && token.obstacleId == -1 && token1West.obstacleId == -1 && tokens.eatenByBee(token1West) == null && tokens.eatenByAnt(token1West) == null)
        {
            return tokens.pair.set(token, token1West);
        }
        // No swap with any neighbor forms a run for this token.
        return null;
    }

    /**
     * Returns the first token, in list order, that has a valid swap, so the pair found depends on
     * list order and not on board position. null means no move exists anywhere on the board.
     */
    public static final Pair getMatch(Tokens tokens)
    {
        for (int i = 0; i < tokens.tokens.size; i++)
        {
            Token token = tokens.tokens.get(i);
            Pair pair = getMatch(tokens, token);
            if (pair != null)
            {
                return pair;
            }
        }
        return null;
    }

    public static final Array<Token> getMatchOn(Token token, Tokens tokens)
    {
        // Reports whether token already sits in a run of three with its own id, horizontally or
        // vertically. It returns the shared tempMatch holding the two partners followed by token,
        // or null. tempMatch is cleared before the early returns, and shuffle reads tempMatch.size
        // instead of the return value. Only the six three-cell placements around token are tested,
        // so a longer run is still reported as three.
        tempMatch.clear();

        if (!tokens.insideBoard(token)) return null;

        if (!token.canMatch()) return null;

        Token token1AWest = getToken(token.x - Dgm.boardSize, token.y, tokens, true);
        Token token2AWest = getToken(token.x - Dgm.boardSize * 2, token.y, tokens, true);
        Token token1AEast = getToken(token.x + Dgm.boardSize, token.y, tokens, true);
        Token token2AEast = getToken(token.x + Dgm.boardSize * 2, token.y, tokens, true);
        Token token1ANorth = getToken(token.x, token.y - Dgm.boardSize, tokens, true);
        Token token2ANorth = getToken(token.x, token.y - Dgm.boardSize * 2, tokens, true);
        Token token1ASouth = getToken(token.x, token.y + Dgm.boardSize, tokens, true);
        Token token2ASouth = getToken(token.x, token.y + Dgm.boardSize * 2, tokens, true);

        // The order of the tests fixes which three are reported when token is in more than one
        // run: east pair, then east and west, west pair, south pair, south and north, and north
        // pair.
        if (token1AEast != null && token2AEast != null && token1AEast.id == token.id && token2AEast.id == token.id && token1AEast.isToken() && token2AEast.isToken())
        {
            tempMatch.add(token1AEast);
            tempMatch.add(token2AEast);
            tempMatch.add(token);
            return tempMatch;
        }
        else if (token1AEast != null && token1AWest != null && token1AEast.id == token.id && token1AWest.id == token.id && token1AEast.canMatch() && token1AWest.canMatch())
        {
            tempMatch.add(token1AEast);
            tempMatch.add(token1AWest);
            tempMatch.add(token);
            return tempMatch;
        }
        else if (token1AWest != null && token2AWest != null && token1AWest.id == token.id && token2AWest.id == token.id && token1AWest.canMatch() && token2AWest.canMatch())
        {
            tempMatch.add(token2AWest);
            tempMatch.add(token1AWest);
            tempMatch.add(token);
            return tempMatch;
        }
        else if (token1ASouth != null && token2ASouth != null && token1ASouth.id == token.id && token2ASouth.id == token.id && token1ASouth.canMatch() && token2ASouth.canMatch())
        {
            tempMatch.add(token1ASouth);
            tempMatch.add(token2ASouth);
            tempMatch.add(token);
            return tempMatch;
        }
        else if (token1ASouth != null && token1ANorth != null && token1ASouth.id == token.id && token1ANorth.id == token.id && token1ASouth.canMatch() && token1ANorth.canMatch())
        {
            tempMatch.add(token1ASouth);
            tempMatch.add(token1ANorth);
            tempMatch.add(token);
            return tempMatch;
        }
        else if (token1ANorth != null && token2ANorth != null && token1ANorth.id == token.id && token2ANorth.id == token.id && token1ANorth.canMatch() && token2ANorth.canMatch())
        {
            tempMatch.add(token1ANorth);
            tempMatch.add(token2ANorth);
            tempMatch.add(token);
            return tempMatch;
        }
        return null;
    }

    public static final void setMatch(Tokens tokens)
    {
        // Assigns ids for a board and repeats until a pass ends it. Each pass first rerolls every
        // token for which isToken holds that is not id 7 and has tier 0, and on the first shuffle
        // applies ids forced by strings in tokens.level.ids. The method returns as soon as any
        // token already sits in a run of three, and also ends when getMatch finds a swap.
        // Otherwise every eligible id is rolled again.
        while (true)
        {
            boolean isLooping = true;
            for (int i = 0; i < tokens.tokens.size; i++)
            {
                Token token1A = tokens.tokens.get(i);
                if (token1A.isToken()	&& token1A.id != 7 && token1A.tier == 0)
                {
                    token1A.setRandomId(false, tokens);
                }
                // The forced ids are read from tokens.level.ids at the token's column and row, so
                // only tokens inside the board are looked up.
                if(tokens.insideBoard(token1A)&& tokens.firstShuffle){
                	int col = Me.getCol(token1A.x);
        			int row = Me.getRow(token1A.y);
        			String str = tokens.level.ids[col][row];
        			// level cells written as "t-N" force id N-1 on the first shuffle
        			if (str.startsWith("t"))
        			{
        				// A string with no dash splits into one part and is left alone. A part
        				// after the dash that is not a number makes Integer.parseInt throw a
        				// NumberFormatException, and a value of 0 or less keeps the random id. The
        				// forced id keeps the token's current tier.
        				String[] ts = str.split("-");
        				if (ts.length>1)
        				{
        					if (Integer.parseInt(ts[1])>0)
        					    {
        						token1A.setId(Integer.parseInt(ts[1])-1, token1A.tier);
        					    }
        				}
        			}
                }
            }

            for (int i = 0; i < tokens.tokens.size; i++)
            {
                Token token1A = tokens.tokens.get(i);
                // The local tempMatch hides the static field of the same name, but it points at
                // the same shared array that getMatchOn returns.
                Array<Token> tempMatch = getMatchOn(token1A, tokens);

                if (tempMatch != null)
                {
                    isLooping = false;
                    break;
                }
            }

            // Reached when some token already forms a run of three; the method ends with that
            // board as it is.
            if (!isLooping) return;

            // No run exists. The board is kept if any swap is possible and rolled again if none
            // is.
            Pair pair = getMatch(tokens);
            if (pair != null) break;
        }
    }

    public static final void shuffle(Tokens tokens, boolean hardShuffle)
    {
        // Breaks up runs of three already on the board. Starting at index 0, it asks getMatchOn
        // about the token at i. While that token is still in a run, one of the three run members
        // is chosen at random and given a new id, and the same i is checked again. i moves on only
        // once token i is in no run, and the method returns after the last index. The list must
        // hold at least one token, since index 0 is read before any size check.
        int i = 0;
        while (true)
        {
            getMatchOn(tokens.tokens.get(i), tokens);
            if (tempMatch.size > 0)
            {
                Token token = tempMatch.get(MathUtils.random(tempMatch.size - 1));
                boolean canChange = true;
                // On the first shuffle, a cell forced by a string such as t-3 keeps its id. The
                // next pass over the same index then draws again from the run, until a member that
                // may change is picked.
                if(tokens.firstShuffle){
                	int col = Me.getCol(token.x);
        			int row = Me.getRow(token.y);
        			String str = tokens.level.ids[col][row];
        			if (str.startsWith("t"))
        			{
        				String[] ts = str.split("-");
        				if (ts.length>1)
        				{
        					if (Integer.parseInt(ts[1])>0)
        					{
        						canChange = false;
        					}
        				}
        			}
                }
                if(canChange){
                int random_id = 0;
                // The new id is drawn from 0 to numTokens - 1 and redrawn until it differs from
                // the current id, so numTokens must be at least 2 for a different id to exist. For
                // example, with numTokens 5 and current id 2, a draw of 2 is thrown away and a
                // draw of 4 is kept.
                random_id = MathUtils.random(tokens.level.numTokens - 1);
                while (random_id == token.id)
                {
                    random_id = MathUtils.random(tokens.level.numTokens - 1);
                }
                int tmpTier = token.tier;
                // A hard shuffle resets the changed token's tier to 0; a soft shuffle keeps it.
                if (hardShuffle) tmpTier = 0;
                token.setId(random_id, tmpTier);
                }
                tempMatch.clear();
            }
            else
            {
                // the same index is checked again until it no longer matches
                if (i >= tokens.tokens.size - 1) return;
                i++;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Combo">
    public static final boolean match(Token token, Tokens tokens)
    {
        // Tests the shapes that token forms with same-id tokens around it, largest first, and
        // applies the first one found. The other cells get status 4, combo records a combo type on
        // token, and token is upgraded in place. Returns false when token is outside the board or
        // no shape fits. Lines of five turn token into id 7 with combo type 1. Other five-cell
        // shapes give tier 2 with type 2. Four in a line gives tier 1 with type 3 or 4. Three in a
        // line only sets status 4 on all three tokens, token included.
        if (outOfBounds(token.x, token.y, tokens)) return false;

        // Name key: token1A* are west of token, token2A* east, token3A* north and token4A* south,
        // and the last digit counts the cells away. The B parts add an offset on the other axis;
        // for example, token1A1B1 is one column west and one row north. Several names refer to the
        // same cell, such as token1A1B1 and token1B1A3, or token1A2B3 and token1B1A4B.
        Token token1A1 = getToken(token.x - Dgm.boardSize, token.y, tokens, true);
        Token token1A2 = getToken(token.x - Dgm.boardSize * 2, token.y, tokens, true);
        Token token1A3 = getToken(token.x - Dgm.boardSize * 3, token.y, tokens, true);
        Token token1A4 = getToken(token.x - Dgm.boardSize * 4, token.y, tokens, true);
        Token token1A1B1 = getToken(token.x - Dgm.boardSize, token.y - Dgm.boardSize, tokens, true);
        Token token1A1B2 = getToken(token.x - Dgm.boardSize, token.y - Dgm.boardSize * 2, tokens, true);
        Token token2A1B1 = getToken(token.x - Dgm.boardSize * 2, token.y - Dgm.boardSize, tokens, true);
        Token token2A1B2 = getToken(token.x - Dgm.boardSize * 2, token.y - Dgm.boardSize * 2, tokens, true);
        Token token1A1B3 = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize, tokens, true);
        Token token1A1B4 = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize * 2, tokens, true);
        Token token2A1B3 = getToken(token.x - Dgm.boardSize * 2, token.y + Dgm.boardSize, tokens, true);
        Token token2A1B4 = getToken(token.x - Dgm.boardSize * 2, token.y + Dgm.boardSize * 2, tokens, true);

        Token token2A1 = getToken(token.x + Dgm.boardSize, token.y, tokens, true);
        Token token2A2 = getToken(token.x + Dgm.boardSize * 2, token.y, tokens, true);
        Token token2A3 = getToken(token.x + Dgm.boardSize * 3, token.y, tokens, true);
        Token token2A4 = getToken(token.x + Dgm.boardSize * 4, token.y, tokens, true);

        Token token1A2B1 = getToken(token.x + Dgm.boardSize, token.y - Dgm.boardSize, tokens, true);
        Token token1A2B2 = getToken(token.x + Dgm.boardSize, token.y - Dgm.boardSize * 2, tokens, true);
        Token token2A2B1 = getToken(token.x + Dgm.boardSize * 2, token.y - Dgm.boardSize, tokens, true);
        Token token2A2B2 = getToken(token.x + Dgm.boardSize * 2, token.y - Dgm.boardSize * 2, tokens, true);
        Token token1A2B3 = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize, tokens, true);
        Token token1A2B4 = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize * 2, tokens, true);
        Token token2A2B3 = getToken(token.x + Dgm.boardSize * 2, token.y + Dgm.boardSize, tokens, true);
        Token token2A2B4 = getToken(token.x + Dgm.boardSize * 2, token.y + Dgm.boardSize * 2, tokens, true);

        Token token3A1 = getToken(token.x, token.y - Dgm.boardSize, tokens, true);
        Token token3A2 = getToken(token.x, token.y - Dgm.boardSize * 2, tokens, true);
        Token token3A3 = getToken(token.x, token.y - Dgm.boardSize * 3, tokens, true);
        Token token3A4 = getToken(token.x, token.y - Dgm.boardSize * 4, tokens, true);
        Token token1B1A3 = getToken(token.x - Dgm.boardSize, token.y - Dgm.boardSize, tokens, true);
        Token token2B1A3 = getToken(token.x - Dgm.boardSize * 2, token.y - Dgm.boardSize, tokens, true);
        Token token1B2A3 = getToken(token.x - Dgm.boardSize, token.y - Dgm.boardSize * 2, tokens, true);
        Token token2B2A3 = getToken(token.x - Dgm.boardSize * 2, token.y - Dgm.boardSize * 2, tokens, true);
        Token token1B1A3B = getToken(token.x + Dgm.boardSize, token.y - Dgm.boardSize, tokens, true);
        Token token2B1A3B = getToken(token.x + Dgm.boardSize * 2, token.y - Dgm.boardSize, tokens, true);
        Token token1B2A3B = getToken(token.x + Dgm.boardSize, token.y - Dgm.boardSize * 2, tokens, true);
        Token token2B2A3B = getToken(token.x + Dgm.boardSize * 2, token.y - Dgm.boardSize * 2, tokens, true);

        Token token4A1 = getToken(token.x, token.y + Dgm.boardSize, tokens, true);
        Token token4A2 = getToken(token.x, token.y + Dgm.boardSize * 2, tokens, true);
        Token token4A3 = getToken(token.x, token.y + Dgm.boardSize * 3, tokens, true);
        Token token4A4 = getToken(token.x, token.y + Dgm.boardSize * 4, tokens, true);
        Token token1B1A4 = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize, tokens, true);
        Token token2B1A4 = getToken(token.x - Dgm.boardSize * 2, token.y + Dgm.boardSize, tokens, true);
        Token token1B2A4 = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize * 2, tokens, true);
        Token token2B2A4 = getToken(token.x - Dgm.boardSize * 2, token.y + Dgm.boardSize * 2, tokens, true);
        Token token1B1A4B = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize, tokens, true);
        Token token2B1A4B = getToken(token.x + Dgm.boardSize * 2, token.y + Dgm.boardSize, tokens, true);
        Token token1B2A4B = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize * 2, tokens, true);
        Token token2B2A4B = getToken(token.x + Dgm.boardSize * 2, token.y + Dgm.boardSize * 2, tokens, true);

        // five in a line: the token becomes id 7
        if (token1A1 != null && token1A2 != null && token2A1 != null && token2A2 != null && token1A1.id == token.id && token1A2.id == token.id && token2A1.id == token.id && token2A2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token2A1.canMatch() && token2A2.canMatch() && token.canMatch()) //check 2 on both sides of Token1
        {
            // In this case token is the middle of the five, with two same-id tokens on each side.
            // Those four get status 4, while token itself stays and becomes id 7 with tier 0.
            token1A1.status = 4;
            token1A2.status = 4;
            token2A1.status = 4;
            token2A2.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token2A2 != null && token2A3 != null && token1A1.id == token.id && token2A1.id == token.id && token2A2.id == token.id && token2A3.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token2A2.canMatch() && token2A3.canMatch() && token.canMatch())
        {
            // The following horizontal cases place the five as one west and three east, three west
            // and one east, four east, and four west. The vertical cases then repeat the pattern:
            // centered, one north and three south, one south and three north, four south, and four
            // north.
            token1A1.status = 4;
            token2A1.status = 4;
            token2A2.status = 4;
            token2A3.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token1A1 != null && token1A2 != null && token1A3 != null && token2A1.id == token.id && token1A1.id == token.id && token1A2.id == token.id && token1A3.id == token.id && token2A1.canMatch() && token1A1.canMatch() && token1A2.canMatch() && token1A3.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token1A1.status = 4;
            token1A2.status = 4;
            token1A3.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token2A3 != null && token2A4 != null && token2A1.id == token.id && token2A2.id == token.id && token2A3.id == token.id && token2A4.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token2A3.canMatch() && token2A4.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token2A3.status = 4;
            token2A4.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token1A3 != null && token1A4 != null && token1A1.id == token.id && token1A2.id == token.id && token1A3.id == token.id && token1A4.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token1A3.canMatch() && token1A4.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token1A3.status = 4;
            token1A4.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token4A1 != null && token4A2 != null && token3A1.id == token.id && token3A2.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token4A1 != null && token4A2 != null && token4A3 != null && token3A1.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token4A3.id == token.id && token3A1.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token4A3.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            token4A3.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token3A1 != null && token3A2 != null && token3A3 != null && token4A1.id == token.id && token3A1.id == token.id && token3A2.id == token.id && token3A3.id == token.id && token4A1.canMatch() && token3A1.canMatch() && token3A2.canMatch() && token3A3.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token3A1.status = 4;
            token3A2.status = 4;
            token3A3.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token4A3 != null && token4A4 != null && token4A1.id == token.id && token4A2.id == token.id && token4A3.id == token.id && token4A4.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token4A3.canMatch() && token4A4.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token4A3.status = 4;
            token4A4.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token3A3 != null && token3A4 != null && token3A1.id == token.id && token3A2.id == token.id && token3A3.id == token.id && token3A4.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token3A3.canMatch() && token3A4.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token3A3.status = 4;
            token3A4.status = 4;
            combo(token, 1, tokens);
            token.setId(7, 0);
            token.bouncer.bounce();
            return true;
        }
        // other five-token shapes: tier 2
        else if (token1A1 != null && token2A1 != null && token4A1 != null && token4A2 != null && token1A1.id == token.id && token2A1.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            // Each of these shapes has five cells: a run of three through token plus two more
            // cells that form a crossing run of three sharing one cell with it. Here west1 and
            // east1 put token in the middle of a horizontal three, and south1 and south2 continue
            // down from token, forming a T. Token keeps its id and rises to tier 2.
            token1A1.status = 4;
            token2A1.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token1A2B3 != null && token1A2B4 != null && token2A1.id == token.id && token2A2.id == token.id && token1A2B3.id == token.id && token1A2B4.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token1A2B3.canMatch() && token1A2B4.canMatch() && token.canMatch())
        {
            // Token need not be on the crossing. Here token is the west end of a horizontal three,
            // and the second run goes down from east1 through the cells one column east and one
            // and two rows south.
            token2A1.status = 4;
            token2A2.status = 4;
            token1A2B3.status = 4;
            token1A2B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token1A1B3 != null && token1A1B4 != null && token1A1.id == token.id && token1A2.id == token.id && token1A1B3.id == token.id && token1A1B4.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token1A1B3.canMatch() && token1A1B4.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token1A1B3.status = 4;
            token1A1B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token1B2A3 != null && token1B2A3B != null && token3A1.id == token.id && token3A2.id == token.id && token1B2A3.id == token.id && token1B2A3B.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token1B2A3.canMatch() && token1B2A3B.canMatch() && token.canMatch())
        {
            // A T seen from its stem: north1 and north2 run up from token, and the bar crosses at
            // two rows north, one column each side.
            token3A1.status = 4;
            token3A2.status = 4;
            token1B2A3.status = 4;
            token1B2A3B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token3A1 != null && token1B1A3 != null && token1B1A3B != null && token4A1.id == token.id && token3A1.id == token.id && token1B1A3.id == token.id && token1B1A3B.id == token.id && token4A1.canMatch() && token3A1.canMatch() && token1B1A3.canMatch() && token1B1A3B.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token3A1.status = 4;
            token1B1A3.status = 4;
            token1B1A3B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token3A1 != null && token3A2 != null && token1A1.id == token.id && token2A1.id == token.id && token3A1.id == token.id && token3A2.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token3A1.canMatch() && token3A2.canMatch() && token.canMatch())
        {
            // West1 and east1 make token the middle of a horizontal three, and north1 and north2
            // rise from it, forming the upward form of the first T.
            token1A1.status = 4;
            token2A1.status = 4;
            token3A1.status = 4;
            token3A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token1A2B1 != null && token1A2B2 != null && token2A1.id == token.id && token2A2.id == token.id && token1A2B1.id == token.id && token1A2B2.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token1A2B1.canMatch() && token1A2B2.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token1A2B1.status = 4;
            token1A2B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token1A1B1 != null && token1A1B2 != null && token1A1.id == token.id && token1A2.id == token.id && token1A1B1.id == token.id && token1A1B2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token1A1B1.canMatch() && token1A1B2.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token1A1B1.status = 4;
            token1A1B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token1B2A4 != null && token1B2A4B != null && token4A1.id == token.id && token4A2.id == token.id && token1B2A4.id == token.id && token1B2A4B.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token1B2A4.canMatch() && token1B2A4B.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token1B2A4.status = 4;
            token1B2A4B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token4A1 != null && token1B1A4 != null && token1B1A4B != null && token3A1.id == token.id && token4A1.id == token.id && token1B1A4.id == token.id && token1B1A4B.id == token.id && token3A1.canMatch() && token4A1.canMatch() && token1B1A4.canMatch() && token1B1A4B.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token4A1.status = 4;
            token1B1A4.status = 4;
            token1B1A4B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token3A1 != null && token4A1 != null && token1A1.id == token.id && token1A2.id == token.id && token3A1.id == token.id && token4A1.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token3A1.canMatch() && token4A1.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token3A1.status = 4;
            token4A1.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token2A2B1 != null && token2A2B3 != null && token2A1.id == token.id && token2A2.id == token.id && token2A2B1.id == token.id && token2A2B3.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token2A2B1.canMatch() && token2A2B3.canMatch() && token.canMatch())
        {
            // The stem can also lie on the row: east1 and east2 lead to a vertical three at two
            // columns east, from one row north to one row south of token.
            token2A1.status = 4;
            token2A2.status = 4;
            token2A2B1.status = 4;
            token2A2B3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token1A2B1 != null && token1A2B3 != null && token1A1.id == token.id && token2A1.id == token.id && token1A2B1.id == token.id && token1A2B3.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token1A2B1.canMatch() && token1A2B3.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token2A1.status = 4;
            token1A2B1.status = 4;
            token1A2B3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token1B1A4 != null && token2B1A4 != null && token4A1.id == token.id && token4A2.id == token.id && token1B1A4.id == token.id && token2B1A4.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token1B1A4.canMatch() && token2B1A4.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token1B1A4.status = 4;
            token2B1A4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token1B1A3 != null && token2B1A3 != null && token3A1.id == token.id && token3A2.id == token.id && token1B1A3.id == token.id && token2B1A3.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token1B1A3.canMatch() && token2B1A3.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token1B1A3.status = 4;
            token2B1A3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token3A1 != null && token4A1 != null && token2A1.id == token.id && token2A2.id == token.id && token3A1.id == token.id && token4A1.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token3A1.canMatch() && token4A1.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token3A1.status = 4;
            token4A1.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token2A1B1 != null && token2A1B3 != null && token1A1.id == token.id && token1A2.id == token.id && token2A1B1.id == token.id && token2A1B3.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token2A1B1.canMatch() && token2A1B3.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token2A1B1.status = 4;
            token2A1B3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token1A1B1 != null && token1A1B3 != null && token1A1.id == token.id && token2A1.id == token.id && token1A1B1.id == token.id && token1A1B3.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token1A1B1.canMatch() && token1A1B3.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token2A1.status = 4;
            token1A1B1.status = 4;
            token1A1B3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token1B1A4B != null && token2B1A4B != null && token4A1.id == token.id && token4A2.id == token.id && token1B1A4B.id == token.id && token2B1A4B.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token1B1A4B.canMatch() && token2B1A4B.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token1B1A4B.status = 4;
            token2B1A4B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token1B1A3B != null && token2B1A3B != null && token3A1.id == token.id && token3A2.id == token.id && token1B1A3B.id == token.id && token2B1A3B.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token1B1A3B.canMatch() && token2B1A3B.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token1B1A3B.status = 4;
            token2B1A3B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token4A1 != null && token4A2 != null && token2A1.id == token.id && token2A2.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token2A1B3 != null && token2A1B4 != null && token1A1.id == token.id && token1A2.id == token.id && token2A1B3.id == token.id && token2A1B4.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token2A1B3.canMatch() && token2A1B4.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token2A1B3.status = 4;
            token2A1B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token1A1 != null && token1A1B3 != null && token1A1B4 != null && token2A1.id == token.id && token1A1.id == token.id && token1A1B3.id == token.id && token1A1B4.id == token.id && token2A1.canMatch() && token1A1.canMatch() && token1A1B3.canMatch() && token1A1B4.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token1A1.status = 4;
            token1A1B3.status = 4;
            token1A1B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token1B2A3B != null && token2B2A3B != null && token3A1.id == token.id && token3A2.id == token.id && token1B2A3B.id == token.id && token2B2A3B.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token1B2A3B.canMatch() && token2B2A3B.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token1B2A3B.status = 4;
            token2B2A3B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token3A1 != null && token1B1A3B != null && token2B1A3B != null && token4A1.id == token.id && token3A1.id == token.id && token1B1A3B.id == token.id && token2B1A3B.id == token.id && token4A1.canMatch() && token3A1.canMatch() && token1B1A3B.canMatch() && token2B1A3B.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token3A1.status = 4;
            token1B1A3B.status = 4;
            token2B1A3B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token4A1 != null && token4A2 != null && token1A1.id == token.id && token1A2.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            // An L with its corner on token: two cells west and two cells south.
            token1A1.status = 4;
            token1A2.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token2A2B3 != null && token2A2B4 != null && token2A1.id == token.id && token2A2.id == token.id && token2A2B3.id == token.id && token2A2B4.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token2A2B3.canMatch() && token2A2B4.canMatch() && token.canMatch())
        {
            // An L with its corner away from token: the row runs two cells east, then the column
            // drops two rows from east2.
            token2A1.status = 4;
            token2A2.status = 4;
            token2A2B3.status = 4;
            token2A2B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token1A2B3 != null && token1A2B4 != null && token1A1.id == token.id && token2A1.id == token.id && token1A2B3.id == token.id && token1A2B4.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token1A2B3.canMatch() && token1A2B4.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token2A1.status = 4;
            token1A2B3.status = 4;
            token1A2B4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token1B2A3 != null && token2B2A3 != null && token3A1.id == token.id && token3A2.id == token.id && token1B2A3.id == token.id && token2B2A3.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token1B2A3.canMatch() && token2B2A3.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token1B2A3.status = 4;
            token2B2A3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token3A1 != null && token1B1A3 != null && token2B1A3 != null && token4A1.id == token.id && token3A1.id == token.id && token1B1A3.id == token.id && token2B1A3.id == token.id && token4A1.canMatch() && token3A1.canMatch() && token1B1A3.canMatch() && token2B1A3.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token3A1.status = 4;
            token1B1A3.status = 4;
            token2B1A3.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token3A1 != null && token3A2 != null && token2A1.id == token.id && token2A2.id == token.id && token3A1.id == token.id && token3A2.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token3A1.canMatch() && token3A2.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token3A1.status = 4;
            token3A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token1B2A4B != null && token2B2A4B != null && token4A1.id == token.id && token4A2.id == token.id && token1B2A4B.id == token.id && token2B2A4B.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token1B2A4B.canMatch() && token2B2A4B.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token1B2A4B.status = 4;
            token2B2A4B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token4A1 != null && token1B1A4B != null && token2B1A4B != null && token3A1.id == token.id && token4A1.id == token.id && token1B1A4B.id == token.id && token2B1A4B.id == token.id && token3A1.canMatch() && token4A1.canMatch() && token1B1A4B.canMatch() && token2B1A4B.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token4A1.status = 4;
            token1B1A4B.status = 4;
            token2B1A4B.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token2A1B1 != null && token2A1B2 != null && token1A1.id == token.id && token1A2.id == token.id && token2A1B1.id == token.id && token2A1B2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token2A1B1.canMatch() && token2A1B2.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token2A1B1.status = 4;
            token2A1B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token1A1 != null && token1A1B1 != null && token1A1B2 != null && token2A1.id == token.id && token1A1.id == token.id && token1A1B1.id == token.id && token1A1B2.id == token.id && token2A1.canMatch() && token1A1.canMatch() && token1A1B1.canMatch() && token1A1B2.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token1A1.status = 4;
            token1A1B1.status = 4;
            token1A1B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token3A1 != null && token3A2 != null && token1A1.id == token.id && token1A2.id == token.id && token3A1.id == token.id && token3A2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token3A1.canMatch() && token3A2.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token3A1.status = 4;
            token3A2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token1B2A4 != null && token2B2A4 != null && token4A1.id == token.id && token4A2.id == token.id && token1B2A4.id == token.id && token2B2A4.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token1B2A4.canMatch() && token2B2A4.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token1B2A4.status = 4;
            token2B2A4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token4A1 != null && token1B1A4 != null && token2B1A4 != null && token3A1.id == token.id && token4A1.id == token.id && token1B1A4.id == token.id && token2B1A4.id == token.id && token3A1.canMatch() && token4A1.canMatch() && token1B1A4.canMatch() && token2B1A4.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token4A1.status = 4;
            token1B1A4.status = 4;
            token2B1A4.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token2A2B1 != null && token2A2B2 != null && token2A1.id == token.id && token2A2.id == token.id && token2A2B1.id == token.id && token2A2B2.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token2A2B1.canMatch() && token2A2B2.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token2A2B1.status = 4;
            token2A2B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token2A1 != null && token1A2B1 != null && token1A2B2 != null && token1A1.id == token.id && token2A1.id == token.id && token1A2B1.id == token.id && token1A2B2.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token1A2B1.canMatch() && token1A2B2.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token2A1.status = 4;
            token1A2B1.status = 4;
            token1A2B2.status = 4;
            combo(token, 2, tokens);
            token.setId(token.id, 2);
            token.bouncer.bounce();
            return true;
        }
        // four in a line: tier 1
        else if (token1A1 != null && token2A1 != null && token2A2 != null && token1A1.id == token.id && token2A1.id == token.id && token2A2.id == token.id && token1A1.canMatch() && token2A1.canMatch() && token2A2.canMatch() && token.canMatch())
        {
            // A run of four with token inside calls combo with 4 when the run is horizontal, as
            // here and in the next case, and with 3 when it is vertical.
            token1A1.status = 4;
            token2A1.status = 4;
            token2A2.status = 4;
            combo(token, 4, tokens);
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token2A1 != null && token1A1.id == token.id && token1A2.id == token.id && token2A1.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token2A1.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token2A1.status = 4;
            combo(token, 4, tokens);
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token2A1 != null && token2A2 != null && token2A3 != null && token2A1.id == token.id && token2A2.id == token.id && token2A3.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token2A3.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token2A2.status = 4;
            token2A3.status = 4;
            // When token is at one end of a run of four, the combo type depends on token.sx
            // equalling token.x (4) and token.sy equalling token.y (3). If both hold, combo runs
            // twice: starting from type 0, the first call sets 4, and the second, with matchId 3,
            // merges it into 8 because the wrapper passes adjacent as true. If neither holds, no
            // combo type is recorded, but the tier still rises to 1.
            if (token.sx == token.x)
            {
                combo(token, 4, tokens);
            }
            if (token.sy == token.y)
            {
                combo(token, 3, tokens);
            }
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token1A3 != null && token1A1.id == token.id && token1A2.id == token.id && token1A3.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token1A3.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token1A3.status = 4;
            if (token.sx == token.x)
            {
                combo(token, 4, tokens);
            }
            if (token.sy == token.y)
            {
                combo(token, 3, tokens);
            }
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token4A1 != null && token4A2 != null && token3A1.id == token.id && token4A1.id == token.id && token4A2.id == token.id && token3A1.canMatch() && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token4A1.status = 4;
            token4A2.status = 4;
            combo(token, 3, tokens);
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token4A1 != null && token3A1.id == token.id && token3A2.id == token.id && token4A1.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token4A1.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token4A1.status = 4;
            combo(token, 3, tokens);
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token4A3 != null && token4A1.id == token.id && token4A2.id == token.id && token4A3.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token4A3.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token4A3.status = 4;
            if (token.sx == token.x)
            {
                combo(token, 4, tokens);
            }
            if (token.sy == token.y)
            {
                combo(token, 3, tokens);
            }
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token3A3 != null && token3A1.id == token.id && token3A2.id == token.id && token3A3.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token3A3.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token3A3.status = 4;
            if (token.sx == token.x)
            {
                combo(token, 4, tokens);
            }
            if (token.sy == token.y)
            {
                combo(token, 3, tokens);
            }
            token.setId(token.id, 1);
            token.bouncer.bounce();
            return true;
        }
        // plain three in a line
        else if (token2A1 != null && token2A2 != null && token2A1.id == token.id && token2A2.id == token.id && token2A1.canMatch() && token2A2.canMatch() && token.canMatch())
        {
            // Three in a line changes no tier and records no combo. Token itself gets status 4
            // here, whereas the larger shapes change token's status only through combo.
            token2A1.status = 4;
            token2A2.status = 4;
            token.status = 4;
            return true;
        }
        else if (token2A1 != null && token1A1 != null && token2A1.id == token.id && token1A1.id == token.id && token2A1.canMatch() && token1A1.canMatch() && token.canMatch())
        {
            token2A1.status = 4;
            token1A1.status = 4;
            token.status = 4;
            return true;
        }
        else if (token1A1 != null && token1A2 != null && token1A1.id == token.id && token1A2.id == token.id && token1A1.canMatch() && token1A2.canMatch() && token.canMatch())
        {
            token1A1.status = 4;
            token1A2.status = 4;
            token.status = 4;
            return true;
        }
        else if (token4A1 != null && token4A2 != null && token4A1.id == token.id && token4A2.id == token.id && token4A1.canMatch() && token4A2.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token4A2.status = 4;
            token.status = 4;
            return true;
        }
        else if (token4A1 != null && token3A1 != null && token4A1.id == token.id && token3A1.id == token.id && token4A1.canMatch() && token3A1.canMatch() && token.canMatch())
        {
            token4A1.status = 4;
            token3A1.status = 4;
            token.status = 4;
            return true;
        }
        else if (token3A1 != null && token3A2 != null && token3A1.id == token.id && token3A2.id == token.id && token3A1.canMatch() && token3A2.canMatch() && token.canMatch())
        {
            token3A1.status = 4;
            token3A2.status = 4;
            token.status = 4;
            return true;
        }
        // No same-id run of three or more passes through token.
        return false;
    }

    /**
     * Records or merges a combo type on token. With comboType 0, token takes matchId as its type
     * and a sound plays, one for matchId 1 and another for the rest. Otherwise the current type
     * and matchId pick a merged type from the switch, adjacent chooses between two results, and
     * token gets status 4. With toMatchToken, the token is also recorded as a Combo with tier 0,
     * removed from the token list and freed to Dgm.tokenPool, so callers must not go on using it.
     */
    public static final void combo(Token token, int matchId, boolean adjacent, Tokens tokens, boolean toMatchToken)
    {
        if (token.comboType == 0)
        {
            token.comboType = matchId;
            if (matchId == 1)
            {
                SoundManager.playSound("tier macaron", 1);
            }
            else
            {
                SoundManager.playSound("tier 1", 1);
            }
            if (toMatchToken)
            {
                addToCombo(token.id, 0, token.region, token.x, token.y, token.comboType, tokens);
                // removeValue with false compares by equals. The token is then handed back to the
                // pool, after the Combo has already copied its id, region and position.
                tokens.tokens.removeValue(token, false);
                Dgm.tokenPool.free(token);
            }
        }
        else
        {
            SoundManager.playSound("tier 1", 1);
            // Worked example: type 3 hit by matchId 2 becomes 9 when adjacent and 6 when not, and
            // getBonus later scores those at 800 and 500. Pairs with no entry, such as type 1 with
            // matchId 2, leave the type unchanged but still set status 4.
            switch (matchId)
            {
                // matchId 1 merges types 3, 4, 2 and 1 into 12, 13, 14 and 15; any other current
                // type is reset to 1.
                case 1:
                {
                    if (token.comboType == 3)
                    {
                        token.comboType = 12;
                    }
                    else if (token.comboType == 4)
                    {
                        token.comboType = 13;
                    }
                    else if (token.comboType == 2)
                    {
                        token.comboType = 14;
                    }
                    else if (token.comboType == 1)
                    {
                        token.comboType = 15;
                    }
                    else
                    {
                        token.comboType = 1;
                    }
                }
                break;
                case 2:
                {
                    if (token.comboType == 3)
                    {
                        if (adjacent)
                        {
                            token.comboType = 9;
                        }
                        else
                        {
                            token.comboType = 6;
                        }
                    }
                    else if (token.comboType == 4)
                    {
                        if (adjacent)
                        {
                            token.comboType = 10;
                        }
                        else
                        {
                            token.comboType = 7;
                        }
                    }
                    else if (token.comboType == 2)
                    {
                        if (adjacent)
                        {
                            token.comboType = 11;
                        }
                        else
                        {
                            token.comboType = 8;
                        }
                    }
                }
                break;
                // matchIds 3 and 4 treat a current type of 3 or 4 alike, giving 8 when adjacent
                // and 5 otherwise. They differ only for type 2: 9 or 6 with matchId 3, and 10 or 7
                // with matchId 4.
                case 3:
                {
                    if (token.comboType == 3 || token.comboType == 4)
                    {
                        if (adjacent)
                        {
                            token.comboType = 8;
                        }
                        else
                        {
                            token.comboType = 5;
                        }
                    }
                    else if (token.comboType == 2)
                    {
                        if (adjacent)
                        {
                            token.comboType = 9;
                        }
                        else
                        {
                            token.comboType = 6;
                        }
                    }
                }
                break;
                case 4:
                {
                    if (token.comboType == 3 || token.comboType == 4)
                    {
                        if (adjacent)
                        {
                            token.comboType = 8;
                        }
                        else
                        {
                            token.comboType = 5;
                        }
                    }
                    else if (token.comboType == 2)
                    {
                        if (adjacent)
                        {
                            token.comboType = 10;
                        }
                        else
                        {
                            token.comboType = 7;
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Status 4 is set only on this merging path. The three-argument combo tests for it
            // before calling checkObstacle.
            token.status = 4;
            if (toMatchToken)
            {
                addToCombo(token.id, 0, token.region, token.x, token.y, token.comboType, tokens);
                tokens.tokens.removeValue(token, false);
                Dgm.tokenPool.free(token);
            }
        }
    }

    /**
     * Shortcut used by match. It merges as adjacent, keeps token in the list, and checks the
     * obstacles around token only when token's status is 4 afterwards, which the first-combo path
     * does not set by itself.
     */
    public static final void combo(Token token, int matchId, Tokens tokens)
    {
        combo(token, matchId, true, tokens, false);

        if (token.status == 4)
        {
            checkObstacle(token, tokens);
        }
    }

    /**
     * Records token's current id, tier, region, position and combo type as a new Combo.
     */
    public static final void addToCombo(Token token, Tokens tokens)
    {
        addToCombo(token.id, token.tier, token.region, token.x, token.y, token.comboType, tokens);
    }

    /**
     * Takes a Combo from Dgm.comboPool, fills it through reset with the given values and appends
     * it to tokens.combos. The pooled object may be a reused one, so every value it needs is
     * passed in here.
     */
    public static final void addToCombo(int id, int tier, TextureRegion region, int x, int y, int comboType, Tokens tokens)
    {
        Combo combo = null;
        combo = Dgm.comboPool.obtain(Combo.class);
        combo.reset(id, tier, region, x, y, comboType);
        tokens.combos.add(combo);
    }


    /**
     * Like addToCombo, but fills the pooled Combo straight from the token and appends it to
     * tokens.combineCombos instead.
     */
    public static final void addToCombineCombo(Token token, Tokens tokens)
    {
        Combo newCombo = Dgm.comboPool.obtain(Combo.class);
        newCombo.reset(token);
     	tokens.combineCombos.add(newCombo);
    }

    //</editor-fold>

    //<editor-fold desc="Drop">
    public static final int getObstacle(int col, int row, Tokens tokens)
    {
        // Returns the obstacleId of the first token, in list order, whose position falls in the
        // given cell and whose obstacleId is 0 or more. Returns -1 when there is no such token, or
        // when col or row lies outside the board's column and row counts. dropingDir treats any
        // result of 0 or more as a blocked cell.
        if (col >= 0 && col < tokens.level.board.cols && row >= 0 && row < tokens.level.board.rows)
        {
            for (int i = 0; i < tokens.tokens.size; i++)
            {
                Token token = tokens.tokens.get(i);
                if (token.obstacleId >= 0)
                {
                    int tokenCol = getCol(token.x);
                    int tokenRow = getRow(token.y);
                    if (tokenCol == col && tokenRow == row)
                    {
                        return token.obstacleId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Tries to give each token a drop move and reports whether any got one. Rows run from the
     * bottom row up to row -1, one cell above the board, so lower tokens take their cells before
     * the tokens above them are tested. The tokens above then see those moves through the dropDir
     * of the token below and through getDestinationToken. Only tokens at exact grid positions are
     * found, since getToken compares positions exactly, and only those for which canMove holds are
     * moved.
     */
    public static final boolean dropping(Tokens tokens)
    {
        boolean isDropping = false;
        for (int row = tokens.level.board.rows - 1; row >= -1; row--)
        {
            for (int col = 0; col < tokens.level.board.cols; col++)
            {
                // checkOutOfBounds is false so that tokens at row -1 are found even though that
                // row is not part of the board.
                Token token = getToken(Dgm.boardX + Dgm.boardSize * col, Dgm.boardY + Dgm.boardSize * row, tokens, false);
                if (token != null && token.canMove() && dropingDir(token, tokens))
                {
                    isDropping = true;
                }
            }
        }
        return isDropping;
    }

    /**
     * Picks one move for token and starts it with setDestination and setDropDir, returning true
     * when one was set. Straight down is tried first; then, when there is no cell below, a warp
     * from a cell with board id 3; then a diagonal step left or right. A drop-quota item on a
     * bottom cell gets status 6 and a half-cell move, but that does not count as a move in the
     * result, and the diagonal tests still run after it.
     */
    private static final boolean dropingDir(Token token, Tokens tokens)
    {
        int col = getCol(token.x);
        int row = getRow(token.y);

        // straight down
        Token belowToken = getToken(token.x, token.y + Dgm.boardSize, tokens, false);
        boolean belowFree;
        if (belowToken == null)
        {
            belowFree = true;
        }
        else
        {
            // An occupied cell below still counts as free when its token has dropDir 0, 1 or 2,
            // and token then copies that token's speed. The speed is copied even if the straight
            // move is refused afterwards.
            belowFree = belowToken.dropDir == 0 || belowToken.dropDir == 1 || belowToken.dropDir == 2;
            token.speed = belowToken.speed;
        }
        int nextRow = row + 1;
        boolean noObstacleBelow = getObstacle(col, nextRow, tokens) < 0;
        // A board id above 0 means a cell exists below. Whether a row past the bottom counts is
        // left to board.getId.
        boolean cellBelow = tokens.level.board.getId(col, nextRow) > 0;
        boolean destinationFree = getDestinationToken(token.x, token.y + Dgm.boardSize, tokens, false) == null;
        // All four must hold: the token below is absent or moving, no obstacle token is in that
        // cell, the cell exists, and no token has that position as dx and dy. For example, a token
        // in row 4 moves to row 5 when row 5 is an empty playable cell that no other token has as
        // its dx and dy.
        if (belowFree && noObstacleBelow && cellBelow && destinationFree)
        {
            token.setDestination(token.x, token.y + Dgm.boardSize);
            token.setDropDir(0);
            return true;
        }
        if (!cellBelow)
        {
            // cell id 3 warps the token to the cell stored in the board's ps table
            if (tokens.level.board.getId(col, row) == 3)
            {
                // board.ps holds the target column and row for this cell. The token gets dest at
                // that cell's pixel position and warping set, while setDestination still gets the
                // position one cell down. The warp happens only when the target cell holds no
                // token and no token has the position below as dx and dy.
                int warpCol = tokens.level.board.ps[col][row][0];
                int warpRow = tokens.level.board.ps[col][row][1];
                int warpX = Dgm.boardX + warpCol * Dgm.boardSize;
                int warpY = Dgm.boardY + warpRow * Dgm.boardSize;
                Token warpToken = getToken(warpX, warpY, tokens, false);
                Token destinationToken = getDestinationToken(token.x, token.y + Dgm.boardSize, tokens, false);
                if (warpToken == null && destinationToken == null)
                {
                    token.dest = Dgm.pointPool.obtain(Point.class);
                    token.dest.x = warpX;
                    token.dest.y = warpY;
                    token.warping = true;
                    token.copyTextureCoor();
                    token.setDestination(token.x, token.y + Dgm.boardSize);
                    token.setDropDir(0);
                    return true;
                }
            }
            else if (token.isDropQuotaItem() && tokens.level.board.isBottom(col, row) && token.status != 6)
            {
                // Status 6 is set once, and the status test keeps the half-cell move from
                // repeating. The method does not return here, so a diagonal move found below can
                // replace this destination.
                token.status = 6;
                token.setDestination(token.x, token.y + Dgm.boardSize / 2);
                token.setDropDir(0);
            }
        }

        // A token above the spawn row of its column never moves diagonally. getRealRow is used so
        // rows above the board compare by their truncated value instead of all being -1.
        int realRow = getRealRow(token.y);
        int spawnRow = tokens.level.board.getSpawnRow(col);
        boolean aboveSpawn = spawnRow != -1 && realRow < spawnRow;

        // diagonal to the left, only when that column cannot be refilled from above
        int leftCol = col - 1;
        boolean noObstacleLeft = getObstacle(leftCol, nextRow, tokens) < 0;
        int leftId = tokens.level.board.getId(leftCol, nextRow);
        // A diagonal target must be a cell with board id 1 or 3. Other positive ids allow a
        // straight drop into them but not a diagonal one.
        boolean leftCell = leftId == 1 || leftId == 3;
        int leftRow = getRow(token.y);
        // getEmptyRowAtThisColMaxThisRow returns -3, -2 or a row index, and each case decides
        // leftFilled differently. leftFilled true blocks the left diagonal.
        int leftEmptyRow = tokens.level.board.getEmptyRowAtThisColMaxThisRow(leftCol, leftRow);
        boolean leftFilled;
        if (leftEmptyRow == -3)
        {
            // A result of -3 always blocks the left diagonal.
            leftFilled = true;
        }
        else if (leftEmptyRow == -2)
        {
            // For -2, the first token found going up the left column from this row to the spawn
            // row decides. No token at all, or a token without an obstacle, blocks the diagonal;
            // only an obstacle token found first allows it.
            Token aboveToken = null;
            for (int r = leftRow; r >= spawnRow; r--)
            {
                aboveToken = getToken(token.x - Dgm.boardSize, Dgm.boardY + Dgm.boardSize * r, tokens, true);
                if (aboveToken != null) break;
            }
            leftFilled = aboveToken == null || aboveToken.obstacleId < 0;
        }
        else
        {
            leftFilled = false;
            // Otherwise, the lowest token in the left column between the returned row and the row
            // below token decides: an obstacle token there allows the diagonal, and any other
            // token blocks it.
            Token aboveToken = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize, Dgm.boardY + Dgm.boardSize * leftEmptyRow, tokens);
            if (aboveToken != null)
            {
                leftFilled = aboveToken.obstacleId < 0;
            }
            else
            {
                // With no such token, the column may be fed from a linked cell. getOutRow gives a
                // row, and getPairCol and getPairRow name that cell. A token sitting in the linked
                // cell blocks the diagonal unless it is an obstacle, and an outRow of -1 leaves
                // the diagonal allowed.
                int outRow = tokens.level.board.getOutRow(leftCol, leftRow, leftEmptyRow);
                if (outRow != -1)
                {
                    int pairCol = tokens.level.board.getPairCol(leftCol, outRow);
                    int pairRow = tokens.level.board.getPairRow(leftCol, outRow);
                    Token pairToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                    if (pairToken == null)
                    {
                        int pairEmptyRow = tokens.level.board.getEmptyRowAtThisColMaxThisRow(pairCol, pairRow);
                        if (pairEmptyRow == -3)
                        {
                            leftFilled = true;
                        }
                        else if (pairEmptyRow == -2)
                        {
                            Token pairAboveToken = null;
                            for (; pairRow >= spawnRow; pairRow--)
                            {
                                pairAboveToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                                if (pairAboveToken != null) break;
                            }
                            leftFilled = pairAboveToken == null || pairAboveToken.obstacleId < 0;
                        }
                        else
                        {
                            // When the linked column gives a row index, the nearest token at or
                            // above the linked cell blocks only if it has no obstacle and the cell
                            // under it has a nonzero board id. If no token is found there, the
                            // diagonal stays allowed.
                            Token pairAboveToken = null;
                            for (; pairRow >= 0; pairRow--)
                            {
                                pairAboveToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                                if (pairAboveToken != null) break;
                            }
                            if (pairAboveToken != null)
                            {
                                int aboveCol = getCol(pairAboveToken.x);
                                int aboveRow = getRow(pairAboveToken.y);
                                boolean noCellBelow = tokens.level.board.getId(aboveCol, aboveRow + 1) == 0;
                                leftFilled = pairAboveToken.obstacleId < 0 && !noCellBelow;
                            }
                        }
                    }
                    else
                    {
                        leftFilled = pairToken.obstacleId < 0;
                    }
                }
            }
        }
        Token leftDestination = getDestinationToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize, tokens, false);
        // The left diagonal also needs no obstacle token in the target cell, no token with that
        // position as dx and dy, and a token that is not above the spawn row.
        boolean canDropLeft = !leftFilled && noObstacleLeft && leftCell && leftDestination == null && !aboveSpawn;

        // diagonal to the right, same rules
        int rightCol = col + 1;
        boolean noObstacleRight = getObstacle(rightCol, nextRow, tokens) < 0;
        int rightId = tokens.level.board.getId(rightCol, nextRow);
        boolean rightCell = rightId == 1 || rightId == 3;
        int rightRow = getRow(token.y);
        int rightEmptyRow = tokens.level.board.getEmptyRowAtThisColMaxThisRow(rightCol, rightRow);
        boolean rightFilled;
        if (rightEmptyRow == -3)
        {
            rightFilled = true;
        }
        else if (rightEmptyRow == -2)
        {
            Token aboveToken = null;
            // leftRow and rightRow are both getRow(token.y), so this upward scan covers the same
            // rows as the left one, only one column east.
            for (int r = leftRow; r >= spawnRow; r--)
            {
                aboveToken = getToken(token.x + Dgm.boardSize, Dgm.boardY + Dgm.boardSize * r, tokens, true);
                if (aboveToken != null) break;
            }
            rightFilled = aboveToken == null || aboveToken.obstacleId < 0;
        }
        else
        {
            rightFilled = false;
            Token aboveToken = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize, Dgm.boardY + Dgm.boardSize * rightEmptyRow, tokens);
            if (aboveToken != null)
            {
                rightFilled = aboveToken.obstacleId < 0;
            }
            else
            {
                int outRow = tokens.level.board.getOutRow(rightCol, rightRow, rightEmptyRow);
                if (outRow != -1)
                {
                    int pairCol = tokens.level.board.getPairCol(rightCol, outRow);
                    int pairRow = tokens.level.board.getPairRow(rightCol, outRow);
                    Token pairToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                    if (pairToken == null)
                    {
                        int pairEmptyRow = tokens.level.board.getEmptyRowAtThisColMaxThisRow(pairCol, pairRow);
                        if (pairEmptyRow == -3)
                        {
                            rightFilled = true;
                        }
                        else if (pairEmptyRow == -2)
                        {
                            Token pairAboveToken = null;
                            for (; pairRow >= spawnRow; pairRow--)
                            {
                                pairAboveToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                                if (pairAboveToken != null) break;
                            }
                            rightFilled = pairAboveToken == null || pairAboveToken.obstacleId < 0;
                        }
                        else
                        {
                            Token pairAboveToken = null;
                            for (; pairRow >= 0; pairRow--)
                            {
                                pairAboveToken = getToken(Dgm.boardX + Dgm.boardSize * pairCol, Dgm.boardY + Dgm.boardSize * pairRow, tokens, true);
                                if (pairAboveToken != null) break;
                            }
                            if (pairAboveToken != null)
                            {
                                int aboveCol = getCol(pairAboveToken.x);
                                int aboveRow = getRow(pairAboveToken.y);
                                boolean noCellBelow = tokens.level.board.getId(aboveCol, aboveRow + 1) == 0;
                                rightFilled = pairAboveToken.obstacleId < 0 && !noCellBelow;
                            }
                        }
                    }
                    else
                    {
                        rightFilled = pairToken.obstacleId < 0;
                    }
                }
            }
        }
        Token rightDestination = getDestinationToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize, tokens, false);
        boolean canDropRight = !rightFilled && noObstacleRight && rightCell && rightDestination == null && !aboveSpawn;

        // 1 = left, 2 = right, random when both are possible
        int dropDir;
        if (canDropLeft && !canDropRight)
        {
            dropDir = 1;
        }
        else if (canDropRight && !canDropLeft)
        {
            dropDir = 2;
        }
        else if (canDropRight && canDropLeft)
        {
            dropDir = MathUtils.randomBoolean() ? 1 : 2;
        }
        else
        {
            dropDir = 0;
        }

        if (dropDir == 1)
        {
            // Same free test as for straight down: an empty target, or one whose token has dropDir
            // 0, 1 or 2, whose speed is then copied. A target holding a token with any other
            // dropDir leaves token where it is, and the method returns false.
            Token diagonalToken = getToken(token.x - Dgm.boardSize, token.y + Dgm.boardSize, tokens, false);
            boolean diagonalFree;
            if (diagonalToken == null)
            {
                diagonalFree = true;
            }
            else
            {
                diagonalFree = diagonalToken.dropDir == 0 || diagonalToken.dropDir == 1 || diagonalToken.dropDir == 2;
                token.speed = diagonalToken.speed;
            }
            if (diagonalFree)
            {
                token.setDestination(token.x - Dgm.boardSize, token.y + Dgm.boardSize);
                token.setDropDir(1);
                return true;
            }
        }
        else if (dropDir == 2)
        {
            Token diagonalToken = getToken(token.x + Dgm.boardSize, token.y + Dgm.boardSize, tokens, false);
            boolean diagonalFree;
            if (diagonalToken == null)
            {
                diagonalFree = true;
            }
            else
            {
                diagonalFree = diagonalToken.dropDir == 0 || diagonalToken.dropDir == 1 || diagonalToken.dropDir == 2;
                token.speed = diagonalToken.speed;
            }
            if (diagonalFree)
            {
                token.setDestination(token.x + Dgm.boardSize, token.y + Dgm.boardSize);
                token.setDropDir(2);
                return true;
            }
        }
        // No straight, warp or diagonal move was set. The status 6 half-cell move for a drop-quota
        // item also ends here with false.
        return false;
    }

    /**
     * Points for a combo: getBonus(comboType) plus 20 per mod, or 25 with eggwardOn. For example,
     * type 9 with mod 3 and eggwardOn false gives 800 + 60 = 860. The floating number is centered
     * on the cell using Dgm.boardHalfSize. Types 1 and 15 are drawn with all of Token.colors, and
     * any other type in white with Token.colors[color], so color must be a valid index for those.
     * The points go to Dgm.move and to the score quota.
     */
    public static final void addComboPoint(int comboType, int color, int mod, float x, float y, Tokens tokens)
    {
        int sum = getBonus(comboType);
        int pointX = (tokens.eggwardOn) ? 25 : 20;
        int point = sum + (pointX * mod);
        ComboPointFont pFont = Dgm.comboPointFontPool.obtain(ComboPointFont.class);
        if (comboType == 1 || comboType == 15)
        {
            pFont.set(point, x + Dgm.boardHalfSize, y + Dgm.boardHalfSize, Token.colors);
        }
        else
        {
            pFont.set(point, x + Dgm.boardHalfSize, y + Dgm.boardHalfSize, Color.WHITE, Token.colors[color]);
        }
        tokens.comboPointFonts.add(pFont);
        Dgm.move.addScore(point);
        tokens.level.objective.updateScoreQuota(point, x, y, tokens);
    }

    /**
     * Points for one cleared token: 10, or 15 with eggwardOn, times dropMatch + 1. With dropMatch
     * 2 and eggwardOn set this gives 15 × 3 = 45. Besides the score quota, it counts the token's
     * id and tier toward the clear quota and, when isDestroyableObstacle holds, its obstacleId
     * toward the destroy quota.
     */
    public static final void addPoint(Token token, Tokens tokens)
    {
        PointFont pFont = Dgm.pointFontPool.obtain(PointFont.class);
        int pointX = (tokens.eggwardOn) ? 15 : 10;
        int point = pointX * (tokens.dropMatch + 1);
        pFont.set(point, token.x + Dgm.boardHalfSize, token.y + Dgm.boardHalfSize);
        tokens.pointFonts.add(pFont);
        Dgm.move.addScore(point);
        tokens.level.objective.updateScoreQuota(point, token.x, token.y, tokens);
        tokens.level.objective.updateClearQuota(token.id, token.tier, token.x, token.y, tokens);
        if(token.isDestroyableObstacle()){
        	tokens.level.objective.updateDestroyQuota(token.obstacleId, token.x, token.y, tokens);
        }
    }

    /**
     * Adds a fixed number of points at the token's cell. Unlike addPoint, it ignores dropMatch and
     * eggwardOn and never touches the destroy quota, but it still counts the token toward the
     * clear quota.
     */
    public static final void addBonusComboPoint(Token token, Tokens tokens, int bonusPoints)
    {
        PointFont pFont = Dgm.pointFontPool.obtain(PointFont.class);
        pFont.set(bonusPoints, token.x + Dgm.boardHalfSize, token.y + Dgm.boardHalfSize);
        tokens.pointFonts.add(pFont);
        Dgm.move.addScore(bonusPoints);
        tokens.level.objective.updateScoreQuota(bonusPoints, token.x, token.y, tokens);
        tokens.level.objective.updateClearQuota(token.id, token.tier, token.x, token.y, tokens);
    }

    public static final void checkObstacle(Token token, Tokens tokens)
    {
        // Called by the three-argument combo. Each other token directly next to token with
        // obstacleId 0, 2, 3 or 4 gets checkAsObstacle; other obstacle ids, diagonal tokens and
        // tokens off the grid step are left alone. Returns at once when isToken is false for
        // token.
        if (!token.isToken()) return;
        for (int i = 0; i < tokens.tokens.size; i++)
        {
            Token token1A = tokens.tokens.get(i);
            if (token.equals(token1A)) continue;
            if (Me.neighbor(token, token1A))
            {
            	if (token1A.obstacleId == 0 || (token1A.obstacleId >= 2 && token1A.obstacleId <= 4))
            	{
				token1A.checkAsObstacle(tokens);
	            }
            }
        }
    }

    public static final Token getRandomToken(Tokens tokens)
    {
        // Picks a random tier 0 token that can match, taken from cells with a board id above 0 and
        // scanned column by column. Cells with no token are skipped. It refills the shared
        // tempMatch, so any array an earlier getMatchOn returned is overwritten. Returns null when
        // no cell qualifies.
        tempMatch.clear();
        for (int col = 0; col < tokens.level.board.ids.length; col++)
        {
            for (int row = 0; row < tokens.level.board.ids[col].length; row++)
            {
                int id = tokens.level.board.ids[col][row];
                if (id > 0)
                {
                    Token token = Me.getToken(Dgm.boardX + col * Dgm.boardSize, Dgm.boardY + row * Dgm.boardSize, tokens, true);
                    if (token == null) continue;
                    if (!token.canMatch()) continue;
                    if (token.tier > 0) continue;
                    tempMatch.add(token);
                }
            }
        }
        if (tempMatch.size > 0)
        {
            return tempMatch.get(MathUtils.random(tempMatch.size - 1));
        }
        return null;
    }

    public static final int getBonus(int comboType)
    {
        // Fixed bonus per combo type: 1 gives 400, 2 gives 300, 3 and 4 give 200, and the merged
        // types 5 to 15 give 400 to 1000, with 15 the highest. An adjacent merge scores 200 or 300
        // more than the non-adjacent result of the same pair, for example 9 at 800 against 6 at
        // 500. Type 0 and any unknown type give 0.
        if (comboType == 1)
        {
            return 400;
        }
        if (comboType == 2)
        {
            return 300;
        }
        if (comboType == 3)
        {
            return 200;
        }
        if (comboType == 4)
        {
            return 200;
        }

        if (comboType == 5)
        {
            return 400;
        }
        if (comboType == 6)
        {
            return 500;
        }
        if (comboType == 7)
        {
            return 500;
        }
        if (comboType == 8)
        {
            return 700;
        }
        if (comboType == 9)
        {
            return 800;
        }
        if (comboType == 10)
        {
            return 800;
        }
        if (comboType == 11)
        {
            return 900;
        }
        if (comboType == 12)
        {
            return 600;
        }
        if (comboType == 13)
        {
            return 600;
        }
        if (comboType == 14)
        {
            return 700;
        }
        if (comboType == 15)
        {
            return 1000;
        }
        else return 0;
    }
    //</editor-fold>

}
