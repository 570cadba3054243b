/*
 * Implements a two-player stacking game in which each board entry is a signed stack height:
 * positive for player 1, negative for player 2, and 0 for empty. Play alternates between two
 * phases driven by piecesToAdd. generateActions offers Translate captures while it is zero; after
 * applyAction captures a stack, that stack's height becomes the number of Add moves the same
 * player must make before advancePlayer runs. Reaching winningHeight through an Add wins unless
 * isSuicide is set. A forced pass ends the game for the opponent, or for the passer in suicide
 * mode.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import world.piece.skin.MonoStackSkin;

public class RapidCooling extends BaseGame
{
	private static final String IS_SUICIDE = "isSuicide";
	static final String WINNING_HEIGHT = "winningHeight";
	protected int [] board;
	/**
	 * Additions the mover still owes after a capture; while positive the mover keeps the turn and
	 * only Add moves are offered.
	 */
	int piecesToAdd = 0;
	int winningHeight = 5;
	boolean isSuicide = false;
	BoardSkin boardImage;
	
	public RapidCooling() {}

	@Override
	public void init(Object parent, Object mglData) throws FactoryException {
		super.init(parent, mglData);
		int numCells = topology.cellCount();
		board = new int[numCells];
		for(int i = 0; i < numCells; i++)
		{
			if(topology.getCell(i).isDead) continue;
			int [] coords = topology.getCell(i).gridPos;
			// With an odd cell count the middle index stays empty and the two halves use opposite
			// parities, mirroring the layout; with an even count a plain checkerboard gives player
			// 2 the cells whose coordinates sum to an even number.
			if((board.length & 1) == 1) // odd-sized board
			{
				if(i == board.length >> 1)
					continue;
				else if(i < board.length >> 1) // bottom half
					board[i] = (coords[0] + coords[1])%2 == 0 ? -1 : 1;
				else // top half
					board[i] = (coords[0] + coords[1])%2 == 0 ? 1 : -1;
			}
			else // even-sized board
				board[i] = (coords[0] + coords[1])%2 == 0 ? -1 : 1;
		}
		Map<String, Object> defaults = mglDefaults();
		// The map from mglDefaults supplies the fallback values, 5 and false.
		winningHeight = JSONUtilities.findInt(mglData,  WINNING_HEIGHT, defaults);
		isSuicide = JSONUtilities.findBoolean(mglData, IS_SUICIDE, defaults);
	}
	
	public RapidCooling(RapidCooling other)
	{
		super(other);
		board = Arrays.copyOf(other.board, other.board.length);
		piecesToAdd = other.piecesToAdd;
		winningHeight = other.winningHeight;
		isSuicide = other.isSuicide;
		boardImage = other.boardImage;
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 6);
		defaults.put(WINNING_HEIGHT, 5);
		defaults.put(IS_SUICIDE, Boolean.FALSE);
		return defaults;
	}
	
	@Override
	public String stateDescription()
	{
		if(isTerminal()) return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append(mover == 1 ? "White to " : "Black to ");
		sb.append(piecesToAdd > 0 ? ("add " + piecesToAdd + " pieces") : "move");
		return sb.toString();
	}
	
	private static final int hindex(int mover, int height)
	{
		// Player 1 gets odd table indices and player 2 even ones, e.g. (1,1)→1, (2,1)→2, (1,3)→5;
		// the largest index is 2*winningHeight, inside the winningHeight*2+1 tables made by
		// initHashes.
		return 2*height+mover-2;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if(actions.size() > 0) return actions;
		if(piecesToAdd <= 0)
		{
			for(int cell = 0; cell < board.length; cell++)
			{
				if(board[cell] == 0) continue;
				int owner = (board[cell] > 0 ? 1 : 2);
				if(owner != mover) continue; // may only move own towers
				int height = Math.abs(board[cell]);
				for(int d = 0; d < topology.numDirections(); d++)
				{
					int pos = cell; 
					int i = 0;
					// Walks exactly as many cells as the stack is high in one straight line,
					// ignoring what lies between; stepping off the board gives -1 and stops the
					// walk.
					for(; (i < height) && (pos >= 0); i++)
						pos = topology.adjacencies()[pos][d];
					// The product is negative only for heights of opposite sign, so the landing
					// cell must hold an enemy stack; empty cells give 0 and no move.
					if((pos>= 0) && ((board[pos] * board[cell]) < 0)) // if on the board and landing on an enemy tower
					{
						// Moves the mover's stack from cell to pos and removes the captured stack;
						// empty cells have no key, so nothing is added for the vacated cell.
						long relhash = 
							hashes[hindex(mover,Math.abs(board[cell]))][cell]
								^ hashes[hindex(mover,Math.abs(board[cell]))][pos]
								^ hashes[hindex(mover ^ 3,Math.abs(board[pos]))][pos];
						actions.add(new Translate(relhash, cell, pos));
					}
				}
			}
		}
		else
		{
			// Adds go only to the mover's shortest stacks: heights are tried from 1 upward, the
			// search stops at the first height with a match, and stacks at winningHeight are never
			// offered. For example, player 2 with stacks -2 and -4 but no -1 may only add to the
			// -2 stacks.
			int search = mover == 1 ? 1 : -1; // first enumerate all cells containing single pieces belonging to mover
			while((actions.size() == 0) && (Math.abs(search) < winningHeight))
			{
				for(int cell = 0; cell < board.length; cell++)
				{
					if(board[cell] == search)
					{
						long relhash = 
							hashes[hindex(mover,Math.abs(search))][cell] 
								^ hashes[hindex(mover,Math.abs(search)+1)][cell];
						actions.add(new Add(relhash, cell));
					}
				}
				if(mover == 1) search += 1;
				else
					search -= 1;
			}
			
		} // adding pieces to newly created tower
		if(actions.size() == 0)
			actions.add(new ForcedPass(nextPlayerHash()));
		return actions;
	} // generate all actions for the moving player, which is either to form a larger tower or move an
	// existing one.
	
	@Override
	public void applyAction(ActionInstance ai)
	{
		if(ai.isPass())
		{
			// A pass means the mover had no move: normally the opponent wins, and in suicide mode
			// the passer wins.
			winner = isSuicide ? mover : peekNextPlayer();
		}
		else if(ai instanceof Add)
		{
			int cell = ((Add)ai).cell();
			if(mover == 1) board[cell]++;
			else board[cell]--;
			piecesToAdd--;
			// In suicide mode reaching winningHeight sets no winner here.
			if(!isSuicide && (Math.abs(board[cell]) >= winningHeight)) winner = mover;
		}
		else
		{
			Translate tr = (Translate) ai;
			int from = tr.getFrom();
			int to = tr.getTo();
			// The captured height becomes the debt, e.g. taking a height-2 stack gives the mover
			// two Add moves before the turn passes.
			piecesToAdd = Math.abs(board[to]);
			board[to] = board[from];
			board[from] = 0;
		}
		
		// The turn passes only when no additions are owed, so after a capture the same player
		// moves again in the add phase.
		if(piecesToAdd == 0)
			advancePlayer();
	}
	
	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new MonoStackSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object skinNames)
	{
		List<DrawableItem> results = super.drawables(skinNames);
		for(int cell : topology.liveCells())
		{
			int value = board[cell];
			if(value != 0)
			{
				int owner = value>0 ? 1 : 2;
				int height = Math.abs(value);
				results.add(new DrawableItem(cell, MonoStackSkin.key(owner,  height)));
			}
		}
   		return results;
	}
	
	@Override
	public int [] getOwnedPieceCounts()
	{
		int [] count = new int[numPlayers+1];
		for(int cell : topology.liveCells())
		{
			int value = board[cell];
			if(value != 0)
			{
				// Counts stacks rather than pieces.
				int owner = value>0 ? 1 : 2;
				count[owner]++;
			}
		}
		return count;	
	}

	@Override
	public RapidCooling deepCopy() {
		return new RapidCooling(this);
	}

	@Override
	public void initHashes()
	{
		initHashes(winningHeight*2+1, topology.cellCount(), numPlayers+1);
	}
	
	@Override
	public void nullMove()
	{
		// Uses up one owed addition, passes the turn when the count reaches zero, and clears the
		// cached actions so that the next generateActions call recomputes them.
		piecesToAdd -= 1;
		if(piecesToAdd == 0)
			advancePlayer();
		histCount++;
		actions.clear();
	}

}
