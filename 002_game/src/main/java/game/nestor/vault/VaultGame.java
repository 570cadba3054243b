/*
 * Plays a two-player game on a rectangular grid where each side starts with a full row of pieces
 * on its home row, player 1 on y=0 and player 2 on the last row. generateActions builds and caches
 * the mover's steps, jumps and captures, applyAction plays one and checks for a winner, and
 * calcHeuristics scores each side from the same geometry with JSON-configured weights. board holds
 * the owner per cell (0 empty, 1 or 2), while pieceX and pieceY hold per-piece coordinates. All
 * three arrays must be kept in step by every method that changes them.
 */
package game.nestor.vault;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import game.HeuristicGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.DiscSkin;

public class VaultGame extends HeuristicGame {
	
	/**
	 * Summed per move in generateActions to give VaultMove its priority, e.g. a capture landing on
	 * the mover's goal row gets 1 + (-1000) = -999, and a step onto the middle row gets 100 - 5 =
	 * 95.
	 */
	private static final int CAPTURE_PRIORITY=1;
	private static final int JUMP_PRIORITY=100;
	private static final int MOVE_PRIORITY=100;
	private static final int HOME_CAPTURE_PRIORITY=-10_000;
	private static final int BACK_ROW_PRIORITY=-1_000;
	private static final int MID_ROW_PRIORITY=-5;
	
	int[] board;
	/**
	 * Indexed by piece id: ids 0..cols-1 belong to player 1 and cols..2*cols-1 to player 2; a
	 * captured piece has -1 in both pieceX and pieceY.
	 */
	int[] pieceX;
	int[] pieceY;
	
	/**
	 * init overwrites every weight from JSON, and a missing key gives 0 rather than these field
	 * defaults.
	 */
	int stepWeight=1;
	int pieceWeight=16;
	int goalWeight=10;
	int goalBlockedWeight=goalWeight/3;
	int guardWeight=goalBlockedWeight;
	int jumpWeight=2*stepWeight;
	int attackWeight=pieceWeight/2;
	int rankWeight=0;
	int rankStepWeight=0;
	int rankJumpWeight=0;
	int oddRankWeight=0;
	int centreWeight=0;
	
	public VaultGame() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver,json);
		board = new int[topology.cellCount()];

		int rows = topology.dimensions()[1];
		int cols = topology.dimensions()[0];
		
		// Each side gets exactly one piece per column, so the piece count per player always equals
		// the column count.
		pieceX=new int[cols*2];
		pieceY=new int[cols*2];
		for (int i=0; i<cols; i++) {
			pieceX[i]=i;
			pieceY[i]=0;
			board[topology.calcCellId(pieceX[i], pieceY[i])]=1;
			pieceX[i+cols]=i;
			pieceY[i+cols]=rows-1;
			board[topology.calcCellId(pieceX[i+cols], pieceY[i+cols])]=2;
		}
		stepWeight=JSONUtilities.findInt(json, "stepWeight", 0);
		pieceWeight=JSONUtilities.findInt(json, "pieceWeight", 0);
		goalWeight=JSONUtilities.findInt(json, "goalWeight", 0);
		goalBlockedWeight=JSONUtilities.findInt(json, "goalBlockedWeight", 0);
		guardWeight=JSONUtilities.findInt(json, "guardWeight", 0);
		jumpWeight=JSONUtilities.findInt(json, "jumpWeight", 0);
		attackWeight=JSONUtilities.findInt(json, "attackWeight", 0);
		rankWeight=JSONUtilities.findInt(json, "rankWeight", 0);
		rankStepWeight=JSONUtilities.findInt(json, "rankStepWeight", 0);
		rankJumpWeight=JSONUtilities.findInt(json, "rankJumpWeight", 0);
		oddRankWeight=JSONUtilities.findInt(json, "oddRankWeight", 0);
		centreWeight=JSONUtilities.findInt(json, "centreWeight", 0);
		// Player 1 moves first.
		mover=1;
	}

	/**
	 * Copies the arrays so a search copy can be played on without changing this game's board or
	 * pieces.
	 */
	public VaultGame(VaultGame target) {
		super(target);
		pieceX = Arrays.copyOf(target.pieceX, target.pieceX.length);
		pieceY = Arrays.copyOf(target.pieceY, target.pieceY.length);
		board = Arrays.copyOf(target.board, target.board.length);
		stepWeight=target.stepWeight;
		pieceWeight=target.pieceWeight;
		goalWeight=target.goalWeight;
		goalBlockedWeight=target.goalBlockedWeight;
		guardWeight=target.guardWeight;
		jumpWeight=target.jumpWeight;
		attackWeight=target.attackWeight;
		rankWeight=target.rankWeight;
		rankStepWeight=target.rankStepWeight;
		rankJumpWeight=target.rankJumpWeight;
		oddRankWeight=target.oddRankWeight;
		centreWeight=target.centreWeight;
	}

	

	/**
	 * The eight (dx, dy) neighbour offsets, used for single steps and for scoring adjacent cells.
	 */
	static final int[][] DIRECTIONS = {
			{ -1, 1 },
			{ 0, 1 },
			{ 1, 1 },
			{ 1, 0 },
			{ 1, -1 },
			{ 0, -1 },
			{ -1, -1 },
			{ -1, 0 },
	};

	@Override
	public List<ActionInstance> generateActions() {
		
		// Reuses the list already built for this position; nullMove clears it before passing the
		// turn.
		if (actions.size()>0) return actions;
		
		int rows=topology.dimensions()[1];
		int cols=topology.dimensions()[0];
		int goalY=mover==1?rows-1:0;
		int homeY=mover==1?0:rows-1;
		// Middle row differs per side, e.g. with 8 rows it is y=4 for player 1 and y=3 for player
		// 2.
		int midY=rows/2+(mover==1?0:-1);
		
		int numPieces=cols;
		int pOffset=mover==1?0:numPieces;
		for (int p=0; p<numPieces; p++) {
			// Move or jump to capture
			int pX=pieceX[p+pOffset];
			if (pX==-1) continue;
			int pY=pieceY[p+pOffset];
			int from=topology.calcCellId(pX, pY);

			for (int d=0; d<DIRECTIONS.length; d++) {
				int newX=pX+DIRECTIONS[d][0];
				int newY=pY+DIRECTIONS[d][1];
				if (newX<0 || newX>=cols || newY<0 || newY>=rows) continue;
				int cell=topology.calcCellId(newX, newY);
				if (board[cell]==0) {
					long relHash=nextHash(from,cell,true);
					ActionInstance ai=new VaultMove(relHash,MOVE_PRIORITY+
							(newY==midY?MID_ROW_PRIORITY:0)+
							(newY==goalY?BACK_ROW_PRIORITY:0),
							from,cell,p+pOffset,newX,newY);
					actions.add(ai);
				}
			}

			for (int pj=0; pj<numPieces; pj++) {
				if (pj==p) continue;
				int jX=pieceX[pj+pOffset];
				if (jX==-1) continue;
				int jY=pieceY[pj+pOffset];
				// Landing cell is p reflected through friendly piece pj, e.g. p at (2,0) over pj
				// at (3,1) lands on (4,2); pj need not be adjacent, and cells in between are not
				// checked.
				int newX=(jX<<1)-pX;
				int newY=(jY<<1)-pY;
				if (newX<0 || newX>=cols || newY<0 || newY>=rows) continue;
				int cell=topology.calcCellId(newX, newY);
				// A landing cell held by the mover's own piece blocks the jump; an empty one gives
				// a plain jump, an enemy one a capture.
				if (board[cell]==mover) continue;
				long mhash=nextHash(from,cell,true);
				if (board[cell]==0) {
					ActionInstance ai=new VaultMove(mhash,JUMP_PRIORITY+
							(newY==midY?MID_ROW_PRIORITY:0)+
							(newY==goalY?BACK_ROW_PRIORITY:0),
							from,cell,p+pOffset,newX,newY);
					actions.add(ai);
				} else {
					// Also XORs out the opponent's hash at the landing cell (mover^3 maps 1 to 2
					// and 2 to 1), so the move hash reflects the removed piece.
					mhash^=hashes[mover^3][cell];
					ActionInstance ai=new VaultMove(mhash,CAPTURE_PRIORITY+
							(newY==homeY?HOME_CAPTURE_PRIORITY:0)+
							(newY==midY?MID_ROW_PRIORITY:0)+
							(newY==goalY?BACK_ROW_PRIORITY:0),
							from,cell,p+pOffset,newX,newY);
					actions.add(ai);
				}
			}
			
		}
		return actions;
	}
	
	

	@Override
	public void applyAction(ActionInstance rawAi) {
		VaultMove ai=(VaultMove)rawAi;
		int rows=topology.dimensions()[1];
		int cols=topology.dimensions()[0];
		int numPieces=cols;
		int eOffset=mover==1?numPieces:0;
		int enemyGoal=mover==1?0:rows-1;
		int from=ai.getFrom();
		board[from]=0;
		int to=ai.getTo();
		board[to]=mover;
		pieceX[ai.id]=ai.x;
		pieceY[ai.id]=ai.y;
		
		// Scans the opponent's pieces: the one on the landing cell is removed and the remaining
		// live ones are counted.
		int eCount=0;
		for (int p=eOffset; p<numPieces+eOffset; p++) {
			int pY=pieceY[p];
			if (pY<0) continue;
			if (pY==ai.y && pieceX[p]==ai.x) {
				pieceX[p]=-1;
				pieceY[p]=-1;
				continue;
			}
			// An opponent piece still standing on the mover's home row after this move wins the
			// game for the opponent; break ends the count early.
			if (pY==enemyGoal) {
				winner=mover^3;
				break;
			}
			eCount++;
		}
		// Mover wins only if no opponent win was found and no opponent pieces remain.
		if (winner==0 && eCount==0) winner=mover;
		advancePlayer();
	}


	@Override
	public VaultGame deepCopy() {
		return new VaultGame(this);
	}
	
	@Override
	public int[] calcHeuristics() {
		// Index 0 is unused; scores[1] and scores[2] hold each player's total.
		int[] scores=new int[numPlayers+1];
		int rows=topology.dimensions()[1];
		int cols=topology.dimensions()[0];
		int numPieces=cols;
		for (int who=1; who<=numPlayers; who++) {
			int pOffset=who==1?0:numPieces;
			int dest=who==1?rows-1:0;
			int home=who==1?0:rows-1;
			int enemy=who==1?2:1;
			int mid=rows/2+(who==1?0:-1);
			// These mark cells already credited, so each reachable cell earns stepWeight or
			// jumpWeight only once per player.
			boolean[] stepReach=new boolean[board.length];
			boolean[] jumpReach=new boolean[board.length];
			boolean[] isGuarded=new boolean[cols];
			int guards=0;
			int midCount=0;
			for (int p=0; p<numPieces; p++) {
				int pX=pieceX[p+pOffset];
				if (pX<0) continue;
				int pY=pieceY[p+pOffset];
				
				if (pY==dest) scores[who]+=goalWeight;
				scores[who]+=pieceWeight;
				scores[who]+=rankWeight*Math.abs(pY-home);
				// Subtraction binds tighter than &, so this tests whether the distance from home
				// is odd; it also works for player 2's negative distances.
				if ((pY-home&1)==1) scores[who]+=oddRankWeight;
				// Counts pieces on the middle row near the centre, e.g. with 8 columns only
				// columns 2 to 6 qualify.
				if (pY==mid && Math.abs(pX-(cols/2))<=(cols/2)-2) midCount++;

				// Valid moves
				for (int d=0; d<DIRECTIONS.length; d++) {
					int newX=pX+DIRECTIONS[d][0];
					int newY=pY+DIRECTIONS[d][1];
					if (newX<0 || newX>=cols || newY<0 || newY>=rows) continue;
					int cell=topology.calcCellId(newX, newY);
					// Unlike stepReach, this is added for every piece and direction, so several
					// pieces next to one goal-row cell each score it.
					if (newY==dest) scores[who]+=board[cell]==0?goalWeight:goalBlockedWeight;
					scores[who]+=rankStepWeight*Math.abs(newY-home);
					if (board[cell]==0 && !stepReach[cell]) {
						stepReach[cell]=true;
						scores[who]+=stepWeight;
					}
				}

				// Valid jumps
				for (int pj=0; pj<numPieces; pj++) {
					if (pj==p) continue;
					int jX=pieceX[pj+pOffset];
					if (jX==-1) continue;
					int jY=pieceY[pj+pOffset];
					int newX=(jX<<1)-pX;
					int newY=(jY<<1)-pY;
					if (newX<0 || newX>=cols || newY<0 || newY>=rows) continue;
					int cell=topology.calcCellId(newX, newY);
					if (newY==dest)scores[who]+=goalWeight;
					if (board[cell]==enemy) scores[who]+=attackWeight;
					scores[who]+=rankJumpWeight*Math.abs(newY-home);
					// Counts distinct home-row columns that some jump can land on; guardWeight is
					// paid once per column.
					if (newY==home && !isGuarded[newX]) {
						isGuarded[newX]=true;
						guards++;
					}
					if (!jumpReach[cell]) {
						jumpReach[cell]=true;
						scores[who]+=jumpWeight;
					}

				}
				
			}
			// At most two central pieces earn the centre bonus.
			scores[who]+=Math.min(2,midCount)*centreWeight;
			scores[who]+=guardWeight*guards;
			
		}
		
		return scores;
	}
	
	@Override
	public List<Skin> skins(){
		List<Skin> skins=super.skins();
		skins.add(new DiscSkin());
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver){
		List<DrawableItem> results=super.drawables(resolver);
		for (int p=0; p<pieceX.length; p++) {
			if (pieceX[p]<0) continue;
			int cell=topology.calcCellId(pieceX[p], pieceY[p]);
			// Owner is inferred from the id range, matching the layout set up in init.
			int owner=p<topology.dimensions()[0]?1:2;
			results.add(new DrawableItem(cell,DiscSkin.key(owner)));
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] count=new int[numPlayers+1];
		for (int p=0; p<pieceX.length; p++) {
			if (pieceX[p]<0) continue;
			int owner=p<topology.dimensions()[0]?1:2;
			count[owner]++;
		}
		return count;
	}
	
	@Override
	public void nullMove() {
		int rows=topology.dimensions()[1];
		int cols=topology.dimensions()[0];
		int numPieces=cols;
		int eOffset=mover==1?numPieces:0;
		int enemyGoal=mover==1?0:rows-1;
		int eCount=0;
		for (int p=0; p<numPieces; p++) {
			if (pieceY[p+eOffset]==enemyGoal) {
				winner=mover^3;
				break;
			}
			if (pieceX[p+eOffset]>=0) eCount++;
		}
		if (winner==0 && eCount==0) winner=mover;
		histCount++;
		actions.clear();
		advancePlayer();
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer,int maxDepth,int currentDepth,int numVisits) {
		// Order the generated actions by their move priority
		return FastMaths.priorityOrdering(generateActions());
	}


}
