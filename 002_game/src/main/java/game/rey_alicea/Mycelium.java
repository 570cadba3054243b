/*
 * Runs a two-player placement game on a six-direction grid with Go-like area scoring. A move puts
 * a stone on an empty cell that would not close a triangle of the mover's stones. After the
 * opening, the cell must also touch a friendly stone, and passing becomes possible. applyAction
 * keeps the incremental hash in step and decides the winner by enclosed area after a run of
 * passes.
 */
package game.rey_alicea;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Mycelium extends BaseGame {
	
	private int[] board;

	public Mycelium() {
	}
	
	@Override
	public Mycelium deepCopy() {
		return new Mycelium(this);
	}

	public Mycelium(Mycelium that) {
		super(that);
		board = that.board.clone();
	}
	
	@Override
	public void init(Object system, Object settings) throws FactoryException {
		super.init(system, settings);
		board = new int[topology.cellCount()];
	}
	
	@Override
	public List<ActionInstance> generateActions() {
		if (!actions.isEmpty())
			return actions;
		// The first six placements may go on any empty cell that avoids a triangle, and no pass is
		// offered yet.
		if (histCount < 6) {
			for (int cell : topology.liveCells())
				if (board[cell] == 0 && !triangle(cell))
					actions.add(new Add(-1L, cell));
		} else {
			for (int cell : topology.liveCells())
				if (board[cell] == 0 && hasFriend(cell) && !triangle(cell))
					actions.add(new Add(-1L, cell));
			actions.add(new VoluntaryPass(-1L));
		}
		return actions;
	}
	
	private boolean hasFriend(int cell) {
		for (int ncell : topology.neighbours()[cell])
			if (board[ncell] == mover)
				return true;
		return false;
	}

	/**
	 * True when the mover owns the neighbours in two adjacent directions, so a stone here would
	 * form a solid triangle of three; a negative neighbour id never counts.
	 */
	private boolean triangle(int cell) {
		for (int d = 0; d < 6; ++d) {
			int d1 = (d+1) % 6;
			int c1 = topology.adjacencies()[cell][d];
			int c2 = topology.adjacencies()[cell][d1];
			if (c1 >= 0 && c2 >= 0)
				if (board[c1] == mover && board[c2] == mover)
					return true;
		}
		return false;
	}
	
	@Override
	public int peekNextPlayer() {
		// Gives the player after the current position: 2 after histCount 0 and 1, 1 after 2 and 3,
		// 2 after 4, then 1,1,2,2 repeating from 5, so players mostly place twice in a row.
		if (histCount < 5)
			return (histCount & 2) == 0 ? 2 : 1;
		else
			return ((histCount - 5) & 2) == 0 ? 1 : 2;
	}

	@Override
	public void applyAction(ActionInstance ai) {
		if (ai.isPass()) {
			hash ^= chashes[consecutivePasses];
			// The post-increment tests the old count, so the game ends on a pass made when two
			// passes already stand; an equal score sets winner to -1.
			if (consecutivePasses++ >= 2) {
				int[] scores = countCells();
				if (scores[1] > scores[2])
					winner = 1;
				else if (scores[2] > scores[1])
					winner = 2;
				else
					winner = -1;
			}
			hash ^= chashes[consecutivePasses];
		}
		else {
			// pop key
			hash ^= chashes[consecutivePasses];
			// A placement breaks any pass run, so the key for the old pass count is xored out and
			// the key for zero is xored in.
			consecutivePasses = 0;
			hash ^= chashes[consecutivePasses];
			hash ^= hashes[mover][ai.toCell(this)];
			board[ai.toCell(this)] = mover;
		}
		// The player key is toggled out before advancePlayer and back in after it, so the hash
		// tracks whose turn it is.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}
	
	private int[] countCells() {
		// normal go scoring of empty cells bordered by colour, 
		// -ve points for white, +ve points for black
		int[] stack = new int[board.length];
		int[] scores = new int[numPlayers + 1];
		boolean[] isCounted = new boolean[board.length];
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] == 0 && !isCounted[cell]) {
				// This is reset for each region, so a stone bordering two separate regions votes
				// in each, but only once per region.
				boolean[] edgeCounted = new boolean[board.length];
				int top = 0;
				stack[top++] = cell;
				isCounted[cell] = true;
				int groupCount = 0; // presence of both types cancels out
				int emptyCount = 1;
				for (int ptr = 0; ptr < top; ++ptr)
					for (int ncell : topology.neighbours()[stack[ptr]])
						switch (board[ncell]) {
							case 0:
								if (!isCounted[ncell]) {
									isCounted[ncell] = true;
									stack[top++] = ncell;
									++emptyCount;
								}
								break;
							case 1:
								if (!edgeCounted[ncell]) {
									edgeCounted[ncell] = true;
									++groupCount;
								}
								break;
							case 2:
								if (!edgeCounted[ncell]) {
									edgeCounted[ncell] = true;
									--groupCount;
								}
								break;
						}
				// For example, a 3-cell region touching two distinct black stones and one white
				// gives groupCount 1, so Black gains 3; a tie scores nobody.
				if (groupCount > 0)
					scores[1] += emptyCount;
				if (groupCount < 0)
					scores[2] += emptyCount;
			}
		return scores;
	}

	@Override
	public List<DrawableItem> drawables(Object renderer) {
		List<DrawableItem> results = super.drawables(renderer);
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] != 0)
				results.add(new DrawableItem(cell, GoStoneSkin.key(board[cell] == 1 ? 2 : 1)));
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(board);
	}
	
	@Override
	public String getPlayerName(int playerId) {
		return playerId == 1 ? "Black" : "White";
	}

	@Override
	public String stateDescription() {
		int[] scores = countCells();
		return super.stateDescription() + "\n" +
				"Black: " + scores[1] + "\n" +
				"White: " + scores[2];
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	
	@Override
	public void nullMove() {
		defaultNullMove();
	}

}
