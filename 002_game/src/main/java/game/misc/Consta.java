/*
 * Plays a connection game on a topology with eight-direction adjacency: player 1 links region W to
 * region E and player 2 links S to N. Player 2 opens with a single placement, and every later turn
 * has two. A DoubleAdd puts a height-2 stone that uses both placements at once. generateActions
 * filters empty cells with canAdd, and applyAction counts placements down in qtyToAdd and advances
 * the player when none remain. It then runs checkForWin from the finished player's start region. A
 * diagonal link counts only when an opposing crosscut does not outweigh it in summed stone
 * heights.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.Domain;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import world.piece.skin.BasePieceSkin;
import world.piece.skin.RoundCounterSkin;

public class Consta extends BaseGame {
	/**
	 * Direction indices into each row of topology.adjacencies(); a negative entry there means no
	 * cell in that direction.
	 */
	protected static final int NW=0;
	static final int N=1, NE=2, E=3;
	protected static final int SE=4, S=5, SW=6, W=7;
	protected static final int [] ORTH_DIRNS = {N, E, S, W};
	/**
	 * Each row is a diagonal direction followed by the two orthogonal directions flanking it.
	 */
	protected static final int [][] CROSSCUTS = {
		{NW, N, W},
		{NE, N, E},
		{SE, S, E},
		{SW, S, W}
	};
	
	public static class ConstaPieceSkin extends BasePieceSkin {
		protected static final int MAX_COUNT = 2;

		@Override
		public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
			AgentColour [] agents = AgentColour.values();
			int maxAgents = (numPlayers > 0) ? numPlayers : (agents.length-1);
			for (int who = 1; who <= maxAgents; ++who) {
				for (int ct = 1; ct <= MAX_COUNT; ++ct) {
					int w = width;
					BufferedImage imgSquare = new DiscImage(w, who);
					
					if (ct > 1) {
						Graphics2D g2d = (Graphics2D)imgSquare.getGraphics();
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						BufferedImage number = FontUtilities.createTextImage(""+ct, 0.9, agents[who].fgColour(), width, height);
						g2d.drawImage(number, 0, 0, null);
						g2d.dispose();
					}		
					
					ImageSet imgSetA = new ImageSet(-w/2, -w/2, ImageSet.PIECE_LAYER, imgSquare);
					imageSets.put(key(ct,who), imgSetA);	
					
					ImageSet imgSetB = new ImageSet(-w/2, -w/2, ImageSet.PIECE_LAYER, ImageProcessing.shrimpify(imgSquare, 50));
					imageSets.put(key(ct,who)+"x", imgSetB);
				}
			}
			return width;
		}
		
		/**
		 * Produces e.g. RoundCounterSkin#1@2 for key(2, 1): owner first, then height.
		 */
		public static String key(int countValue, int co) { return RoundCounterSkin.class.getSimpleName() + "#" + co + "@" + countValue; }		
	}
	
	/**
	 * Places a height-2 stone; applyAction recognises it by type and its notation gains a /2
	 * suffix.
	 */
	public class DoubleAdd extends Add {
		public DoubleAdd(long relhash, int cell) {
			super(relhash, cell);
		}
		
		@Override
		public String notation(Domain resolver) {
			return super.notation(resolver) + "/2";
		}
	}
	
	protected boolean [][] endPositions;	// end position locations for each side
	protected int [][] startPositions;		// start position locations for each side
	
	/**
	 * Scratch stack for the depth-first search in checkForWin; sized to the cell count, so every
	 * cell can be pushed at most once.
	 */
	protected int [] stack;
	protected int [] cellOwner;
	/**
	 * 0 for an empty cell, otherwise 1 or 2; connected() and canAdd compare these heights across
	 * crosscuts.
	 */
	protected int [] cellHeight;
	
	/**
	 * Placements left in the current turn: 1 for the opening turn, then 2.
	 */
	protected int qtyToAdd;

	public Consta(Consta target) {
		super(target);
		cellOwner = Arrays.copyOf(target.cellOwner, target.cellOwner.length);
		cellHeight = Arrays.copyOf(target.cellHeight, target.cellHeight.length);
		
		qtyToAdd = target.qtyToAdd;
		
		endPositions = target.endPositions; // read only
		startPositions = target.startPositions; // read only
		// Each copy gets its own scratch stack so searches on different copies never share it.
		stack = new int[target.stack.length];
	}

	public Consta() {
	}

	@Override
	public Consta deepCopy() {
		return new Consta(this);
	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		final int numCells = topology.cellCount();
		cellOwner = new int[numCells];
		cellHeight = new int[numCells];
		
		qtyToAdd = 1;
		// Player 2 moves first, with one placement.
		mover = 2;
		
		endPositions = new boolean[numPlayers+1][numCells+1];
		startPositions = new int[numPlayers+1][];
		stack = new int [numCells];
		
		startPositions[1] = topology.findRegion("W").cellIds;
		for (int cell : topology.findRegion("E").cellIds) endPositions[1][cell] = true;
		System.out.println("White connects "+Arrays.toString(topology.findRegion("W").cellIds)+" to "+Arrays.toString(topology.findRegion("E").cellIds));
		
		startPositions[2] = topology.findRegion("S").cellIds;
		for (int cell : topology.findRegion("N").cellIds) endPositions[2][cell] = true;
		System.out.println("Black connects "+Arrays.toString(topology.findRegion("S").cellIds)+" to "+Arrays.toString(topology.findRegion("N").cellIds));

	}
	
	@Override
	public void initHashes() {
		initHashes(numPlayers*2+1, topology.cellCount(), numPlayers*2+1);
	}
	
	@Override
	public void applyAction(ActionInstance ai) {
		// Passing ends the game in the opponent's favour.
		if (ai.isPass()) {
			winner = mover ^ 3;
			return;
		}
		final int to = ai.toCell(this);
		cellOwner[to] = mover;
		cellHeight[to] = (ai instanceof DoubleAdd) ? 2 : 1;
		// A DoubleAdd subtracts 2 and so ends a two-placement turn at once. A single Add with 2
		// left leaves 1, and the same player places again.
		qtyToAdd -= cellHeight[to];
		
		if (qtyToAdd == 0) {
			qtyToAdd = 2;
			
			advancePlayer();
			
			// the player who has just completed the turn is the one who may have connected
			if (histCount >= 2*topology.dimensions()[0] - 2) {
				// The search is skipped until histCount reaches twice the first topology dimension
				// minus 2, e.g. 18 for a dimension of 10.
				if (checkForWin(lastPlayer) != null) winner = lastPlayer;
			}
		}
	}

	/**
	 * Runs a depth-first search from the player's stones in its start region. Orthogonal
	 * neighbours always join the chain, while diagonal ones join only when connected() allows. It
	 * returns the visited array as soon as a newly reached cell lies in the end region, and null
	 * otherwise.
	 */
	protected boolean[] checkForWin(int player) {
		final boolean [] connected = new boolean [cellHeight.length];
		
		int ptr = 0;
		
		for (int cell : startPositions[player]) {
			if (cellOwner[cell] == player) {
				connected[cell] = true;
				stack[ptr++] = cell;
			}
		}
		
		while (ptr > 0) {
			final int cell = stack[--ptr];
			final int [] adj = topology.adjacencies()[cell];
			
			for (int d: ORTH_DIRNS) {
				int ncell = adj[d];
				if (ncell >= 0 && cellOwner[ncell] == player && !connected[ncell]) {
					connected[ncell] = true;
					stack[ptr++] = ncell;
					if (endPositions[player][ncell]) {
						return connected;	// win!
					}
				}
			}
			
			for (int [] cut : CROSSCUTS) {
				int ncell = topology.adjacencies()[cell][cut[0]];
				if (ncell >= 0 && cellOwner[ncell] == player && !connected[ncell] && connected(player, cell, ncell, cut)) {
					connected[ncell] = true;
					stack[ptr++] = ncell;
					if (endPositions[player][ncell]) {
						return connected;	// win!
					}
				}				
			}
		}
		
		return null; // no win yet
	}

	/**
	 * A diagonal step fails only when both flanking cells belong to the opponent and their heights
	 * are at least the two own heights. For example, own 2 and 1 against 1 and 1 sums to 1 and
	 * links, while 1 and 1 against 1 and 1 sums to 0 and does not.
	 */
	protected boolean connected(int player, int cell, int xpos, int[] cut) {
		final int lpos = topology.adjacencies()[cell][cut[1]];
		final int rpos = topology.adjacencies()[cell][cut[2]];
		// Connected if one of the two side cells is not the opponent's:
		// i.e. not cellOwner[bi] == player ^ 3
		if ((cellOwner[lpos] == (player ^ 3)) && (cellOwner[rpos] == (player ^ 3))) {
			final int sum = cellHeight[cell] + cellHeight[xpos] - cellHeight[lpos] - cellHeight[rpos];
			if (sum > 0) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0) return actions;
		
		for (int cell = 0; cell < cellHeight.length; ++cell) {
			if (cellHeight[cell] == 0) {
				// A double stone is offered only while two placements remain, so never on the
				// opening turn.
				if (qtyToAdd > 1 && canAdd(cell, 2)) {
					// Single stones hash through hashes[mover], and double stones through
					// hashes[2+mover], rows 3..4. A double stone always ends the turn, hence
					// nextPhash(0). A single stone ends it only when qtyToAdd-1 is 0.
					long relhash = hashes[2+mover][cell] ^ nextPhash(0);
					actions.add(new DoubleAdd(relhash, cell));
				}
				if (canAdd(cell, 1)) {
					long relhash = hashes[mover][cell] ^ nextPhash(qtyToAdd-1);
					actions.add(new Add(relhash, cell));
				}
			}
		}
		
		if (actions.size() == 0) {
			// no legal placement: the mover must pass, which loses the game
			ActionInstance aiPass = new ForcedPass(nextPhash(0));			
			actions.add(aiPass);
		}

		return actions;
	}

	/**
	 * An argument of 0 means the action ends the turn, and any other value means the same player
	 * continues. For example, mover 1 with qtyToAdd 2 ending the turn gives phashes[1] ^
	 * phashes[3], and mover 2 continuing gives phashes[3] ^ phashes[2].
	 */
	protected long nextPhash(int next) {
		if (next == 0) {
			return phashes[mover*2+qtyToAdd-3] ^ phashes[5-mover*2]; // store 2nd move in hash, and quant. played so far
		} else {
			return phashes[mover*2-1] ^ phashes[mover*2-2];
		}
	}

	/**
	 * A placement is legal only if no one of the four diagonals rejects it.
	 */
	protected boolean canAdd(int cell, int count) {
		for (int [] cut : CROSSCUTS) {
			if (!canAdd(cell, count, cut)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rejects a stone of height count when the diagonal cell is the mover's, both flanking cells
	 * are the opponent's, and the heights balance exactly. For example, count 1 diagonal to an own
	 * 1 against 1 and 1 gives 1+1-1-1 = 0 and is rejected, while count 2 gives 1 and is allowed.
	 */
	protected boolean canAdd(int cell, int count, int [] cut) {
		final int xpos = topology.adjacencies()[cell][cut[0]];
		if (xpos < 0) return true; // off board so always fine
		if (cellOwner[xpos] != mover) return true; // not your cell, so always fine
		final int lpos = topology.adjacencies()[cell][cut[1]];
		final int rpos = topology.adjacencies()[cell][cut[2]];
		// Ok if one of the two side cells is not the opponent's:
		// i.e. not cellOwner[bi] == mover ^ 3
		if ((cellOwner[lpos] == (mover ^ 3)) && (cellOwner[rpos] == (mover ^ 3))) {
			final int sum = count + cellHeight[xpos] - cellHeight[lpos] - cellHeight[rpos];
			if (sum != 0) {
				return true;
			}
		} else { // not in it, so just check this one
			return true;
		}
		return false;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);

		if (winner > 0) {
			// The winning chain is recomputed, so its stones draw normally and all others use the
			// "x" images. If no chain is found, for instance after a pass, every stone gets "x".
			boolean [] connected = checkForWin(winner);
			for (int cell = 0; cell < cellHeight.length; ++cell) {
				if (connected != null && connected[cell]) {
					results.add(new DrawableItem(cell, ConstaPieceSkin.key(cellHeight[cell], cellOwner[cell])));
				} else if (cellHeight[cell] != 0) {
					results.add(new DrawableItem(cell, ConstaPieceSkin.key(cellHeight[cell], cellOwner[cell])+"x"));					
				}
			}
		} else {
			for (int cell = 0; cell < cellHeight.length; ++cell) {
				if (cellHeight[cell] != 0) {
					results.add(new DrawableItem(cell, ConstaPieceSkin.key(cellHeight[cell], cellOwner[cell])));
				}
			}
		}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		return super.countPieces(cellOwner);
	}
	
	@Override
	public List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new ConstaPieceSkin());
		return skins;
	}

	@Override
	public void nullMove() {
		// Uses up one placement without a stone and XORs in the matching nextPhash term. Once the
		// turn is spent it resets to 2, advances the player and mixes in phashes[0]. It also bumps
		// histCount and drops the cached actions.
		--qtyToAdd;
		hash ^= nextPhash(qtyToAdd); // undo hash
		if (qtyToAdd == 0) {
			qtyToAdd = 2;
			advancePlayer();
			hash ^= phashes[0];
		}
		++histCount;
		actions.clear();
	}
}
