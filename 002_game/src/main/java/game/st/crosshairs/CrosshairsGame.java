/*
 * Holds the full state of a turn-based air-combat game: planes with a cell, facing and height,
 * plus clouds and crash sites, on a board supplied by the inherited topology. Clouds are either
 * scattered at init or placed one per move as opening actions. After that, generateActions lists
 * moves for the mover's planes that have not yet moved this turn, or only the follow-ups of a dive
 * in progress. applyAction then moves the plane, repeatedly resolves crossfire kills, checks for a
 * last survivor and hands over the turn. The planesMoved bitmask, divingPlane, movesRemaining and
 * moveCount are the shared state tying these steps together, and hash() folds in most of that
 * state.
 */
package game.st.crosshairs;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.action.standard.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import game.BaseGame;
import game.HeuristicGame;
import game.st.crosshairs.actions.PlaneActionImpl;
import game.st.crosshairs.actions.PlaneActions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CrosshairsGame extends HeuristicGame {
	static final int MAX_PLAYERS=6;
	/**
	 * Every movement action is offered once per rotation here: straight ahead, one step left or
	 * one step right.
	 */
	private final static Rotations[] ROTATIONS = { Rotations.AHEAD, Rotations.LEFT_1, Rotations.RIGHT_1 };
	private final static PlaneActions[] PLANE_MOVEMENT = { PlaneActions.CLIMB, PlaneActions.LEVEL, PlaneActions.SWOOP, PlaneActions.POWER_DIVE, PlaneActions.IMMELMANN };
	/**
	 * Rows are indexed by player count and columns by player id, so HOME_SPACES_NAMES[3][2] names
	 * the home region of player 2 in a three-player game; column 0 is never used because player
	 * ids start at 1.
	 */
	private final static String[][] HOME_SPACES_NAMES = {
		{}, {}, // Just to ensure the indices in the next rows match the number of players
		{"", "SE-SW-side", "NW-NE-side"},
		{"", "SE-SW-side","W-NW-side","NE-E-side"},
		{"", "SE-SW-side","SW-W-side","NW-NE-side","NE-E-side"},
		{"", "SE-SW-side","SW-W-side","NW-NE-side","NE-E-side","E-SE-side"},
		{"", "SE-SW-side","SW-W-side","W-NW-side","NW-NE-side","NE-E-side","E-SE-side"},
	};
	private final static String[] PLAYER_NAMES = { "", "Green", "Red", "Yellow", "Blue", "Grey", "Camo" };
	
	// Instance data
	private int maxHeight;
	/**
	 * Planes per player; player p owns the piece indices (p-1)*pieceCount through p*pieceCount-1.
	 */
	int pieceCount;
	/**
	 * A cell holds the occupying plane's piece index plus one, or 0 when empty, so a lookup of a
	 * plane from a cell subtracts one.
	 */
	protected int[]	board;					// Contents of each cell
	boolean[] isCloud;						// Is there a cloud in this cell?
	boolean[] isCrash;						// Has a plane been shot down or crashed here?
	public Plane[] pieces;					// Array of planes and their attributes

	// Mechanism for generating moves
	protected int planesMoved;
	/**
	 * Number of plane moves in a full turn; it starts at 1 and grows by one per turn change until
	 * it reaches pieceCount.
	 */
	protected int moveCount;
	/**
	 * Moves left in the current turn; a move made while a dive continues does not consume one.
	 */
	protected int movesRemaining;
	/**
	 * Piece index of a plane that may keep diving in this same move, or -1.
	 */
	protected int divingPlane;
	
	protected int achievements[];
	/**
	 * Planes left per player, indexed from 1; a player whose count falls to one loses all planes
	 * and is set to 0.
	 */
	protected int[] planeCounts;
	/**
	 * Clouds still to be placed as actions; while above zero, only cloud placements are generated.
	 */
	protected int remainingClouds;

	private CrosshairsHeuristics heuristics;

	private long[] dhashes;
	private long[] cloudHashes;
	/**
	 * XOR of cloudHashes for every cloud placed through a CLOUD action.
	 */
	private long cumulo;
	
	public CrosshairsGame() {}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		// Plane settings
		maxHeight = JSONUtilities.findInt(json, "maxHeight", 6);
		pieceCount = JSONUtilities.findInt(json, "pieceCount",6);

		// Basic defaults
		moveCount = 1;
		movesRemaining = 1;
		divingPlane = -1;

		super.init(resolver, json);

		int numCells = topology.cellCount();
		board = new int[numCells];
		// Index i belongs to player 1+i/pieceCount, so with pieceCount 6 indices 6 to 11 belong to
		// player 2.
		pieces = new Plane[pieceCount*numPlayers];
		for (int i=0; i<pieces.length; ++i) {
			int owner = 1+(i/pieceCount);
			pieces[i] = new Plane(owner);
		}
		isCrash = new boolean[numCells];
		isCloud = new boolean[numCells];

		// Set up clouds
		boolean placeClouds = JSONUtilities.findBoolean(json, "placeClouds", false);
		// With the flag off, clouds are scattered now from a seeded permutation, so the same seed
		// always gives the same layout; with it on, players place them as moves.
		if (!placeClouds) {
			// Randomly place clouds on the board, avoiding adjacency, and making sure there are lines of sight
			int[] scramble = FastMaths.randomPermutation(new Random(seed), numCells);
			int toPlace = JSONUtilities.findInt(json, "numClouds", 16);
			// Up to seven passes, each looser than the last, are tried until numClouds cells are
			// filled or the passes run out.
			for (int pass = 0; pass<=6 && toPlace>0; ++pass) {
				for (int s : scramble) {
					if (isGoodCloudPosition(s,pass)) {
						isCloud[s] = true;
						if (--toPlace<=0)
							break;
					}
				}
			}
		} else {
			// Do it incrementally in the first few moves of the game.
			remainingClouds = JSONUtilities.findInt(json, "numClouds", 16);			
		}

		achievements = new int[numPlayers+1];
		planeCounts = new int[numPlayers+1];
		for (int i=1; i<=numPlayers; ++i)
			planeCounts[i] = pieceCount;
		heuristics = new CrosshairsHeuristics(json);
	}

	// Early passes avoid adjacent clouds; each pass allows one more direction whose line of sight is
	// already blocked by a cloud.
	private boolean isGoodCloudPosition(int cell, int pass) {
		if (cell<0)
			return false;
		if (topology.deadCells()[cell])
			return false;
		if (isCloud[cell])
			return false;
		if (pass<=3) { // No neighbouring clouds in the early passes
			for (int c : topology.neighbours()[cell])
				if (isCloud[c])
					return false;
		}
		int blocks = 0;
		for (int d=0; d<topology.numDirections(); ++d) {
			int pos = topology.adjacencies()[cell][d];
			boolean rowBlocked = false;
			while (pos>=0) {
				if (isCloud[pos]) {
					rowBlocked = true;
					break;
				}
				pos = topology.adjacencies()[pos][d];
			}
			if (rowBlocked)
				++blocks;
			if (blocks>pass)
				return false;
		}
		return true;
	}
	
	/**
	 * Copy for search: board, cloud, crash and count arrays and each plane are copied, while
	 * heuristics and the hash tables are shared by reference.
	 */
	public CrosshairsGame(CrosshairsGame target) {
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
		isCloud = Arrays.copyOf(target.isCloud, target.isCloud.length);
		isCrash = Arrays.copyOf(target.isCrash, target.isCrash.length);
		achievements = Arrays.copyOf(target.achievements, target.achievements.length);
		planeCounts = Arrays.copyOf(target.planeCounts, target.planeCounts.length);
		maxHeight = target.maxHeight;
		pieceCount = target.pieceCount;
		pieces = new Plane[target.pieces.length];
		for (int i=0; i<target.pieces.length; ++i) if (target.pieces[i]!=null)
			pieces[i] = target.pieces[i].copy();
		planesMoved = target.planesMoved;
		moveCount = target.moveCount;
		movesRemaining = target.movesRemaining;
		divingPlane = target.divingPlane;
		remainingClouds = target.remainingClouds;
		heuristics = target.heuristics;
		dhashes = target.dhashes;
		cloudHashes = target.cloudHashes;
		cumulo = target.cumulo;
	}

	@Override
	public Map<String,Object> mglDefaults() {
	    Map<String,Object> defaults = super.mglDefaults();
	    defaults.put("size", 6);
	    return defaults;
	}
	
	@Override
	public String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		// Moves this turn are limited by the number of planes the mover still has
		int numMoves = Math.min(moveCount,planeCounts[mover]);
		// With moveCount 3, three planes left and movesRemaining 2, this reads "(2/3)".
		return new StringBuilder(PLAYER_NAMES[mover]).append(" to move (").append(numMoves-movesRemaining+1).append("/").append(numMoves).append(")").append(divingPlane>=0?" continued":"").toString();
	}

	@Override
	public String getPlayerName(int playerId) { return PLAYER_NAMES[playerId]; }

	@Override
	public List<ActionInstance> generateActions() {
		// The list is cached; it is only rebuilt after nullMove, or whatever else, clears it.
		if (actions.size()>0)
			return actions;
		if (remainingClouds>0) {
			for (int cell : topology.liveCells())
				if (!isCloud[cell])
					actions.add(PlaneActions.CLOUD.toAction(this,cell,-1,null));
		} else if (divingPlane<0) {
			boolean[] isDead = topology.deadCells();
			// Moves for each of the mover's planes that hasn't moved yet this turn
			boolean isOffboard = false;
			for (int pid=0; pid<pieceCount; ++pid) {
				int planeIndex = pid + (mover-1)*pieceCount;
				// Planes already used this turn are skipped via their bit in planesMoved.
				if (((1<<planeIndex)&planesMoved)!=0)
					continue;
				Plane active = pieces[planeIndex];
				
				// Destroyed planes count as moved
				if (active==null) {
					planesMoved |= 1<<planeIndex;
					continue;
				}
				if (active.location<0) {
					isOffboard = true;
					continue; // Off-board planes join from the home region
				}

				boolean thisPlaneHasActions = false;
				// Negative when the plane faces off the board edge; each branch tests that before
				// using it.
				int nextCell = topology.adjacencies()[active.location][active.direction];
				for (PlaneActions a : PLANE_MOVEMENT) {
					switch (a) {
					case CLIMB:
						// Every forward move needs its landing cell on the board, empty and live;
						// LEVEL checks both the passed and the final cell two steps ahead.
						if (nextCell>=0 && board[nextCell]==0 && !isDead[nextCell]) {
							for (Rotations r : ROTATIONS)
								actions.add(a.toAction(this,planeIndex, nextCell, r));
							thisPlaneHasActions = true;
						}
						break;
					case LEVEL:
						if (nextCell>=0 && board[nextCell]==0 && !isDead[nextCell]) {
							int finalCell = topology.adjacencies()[nextCell][active.direction];
							if (finalCell>=0 && board[finalCell]==0 && !isDead[finalCell]) {
								for (Rotations r : ROTATIONS)
									actions.add(a.toAction(this,planeIndex, finalCell, r));
								thisPlaneHasActions = true;
							}
						}						
						break;
					case POWER_DIVE:
						// Dives and the Immelmann stay in place, so they depend only on height
						// (and ace status), not on free cells ahead.
						if (active.height>=2) {
							for (Rotations r : ROTATIONS)
								actions.add(a.toAction(this,planeIndex, active.location, r));
							thisPlaneHasActions = true;
						}
						break;
					case IMMELMANN:
						if (active.height>=3 && active.isAce) {
							actions.add(a.toAction(this,planeIndex, active.location, Rotations.UTURN));
							thisPlaneHasActions = true;
						}
						break;
					case SWOOP:
						if (active.height<1)
							break;
						//$FALL-THROUGH$
					default: // reached by SWOOP: one step ahead
						if (nextCell>=0 && board[nextCell]==0 && !isDead[nextCell]) {
							for (Rotations r : ROTATIONS)
								actions.add(a.toAction(this,planeIndex, nextCell, r));
							thisPlaneHasActions = true;
						}
						break;
					}
				}
				// A plane with no legal manoeuvre still gets exactly one action, which destroys
				// it.
				if (!thisPlaneHasActions) // Throw in a crash move
					actions.add(PlaneActions.CRASH.toAction(this, planeIndex, -1, null));
			}

			if (isOffboard) {
				// Bring a new plane onto a free home cell, facing any valid direction
				Region r = topology.findRegion(HOME_SPACES_NAMES[numPlayers][mover]);
				for (int cell : r.cellIds) {
					if (board[cell]==0)
						for (int d : topology.validDirections()[cell])
							actions.add(PlaneActions.ADD.toAction(this,d,cell,null));
				}
			}
		}
		else
		{
			// The diving plane may keep diving, or stop.
			Plane active = pieces[divingPlane];
			// Only the diving plane can act: one more swoop forward, a further power dive, or a
			// pass that ends the dive.
			if (active.height>0) {
				int nextCell = topology.adjacencies()[active.location][active.direction];
				if (nextCell>=0 && board[nextCell]==0 && !topology.deadCells()[nextCell])
					for (Rotations r : ROTATIONS)
						actions.add(PlaneActions.SWOOP.toAction(this, divingPlane, nextCell, r));
			}
			if (pieces[divingPlane].height>1) {
				for (Rotations r : ROTATIONS)
					actions.add(PlaneActions.POWER_DIVE.toAction(this,divingPlane,active.location,r));
			}
			
			actions.add(new VoluntaryPass(-1L));
		}

		// Ensures the list is never empty; applyAction treats a ForcedPass as ending the whole
		// turn.
		if (actions.size()==0)
			actions.add(new ForcedPass(-1L));		
		return actions;
	}

	// A plane in the line of fire of two of the mover's planes is shot down.
	// Return true if something was shot.
	private boolean processAttacks()
	{
		// Sized for the largest player count, so any piece index can be used directly as a counter
		// slot.
		int[] planeCaptures = new int[pieceCount*(MAX_PLAYERS+1)];
		boolean[] isDead = topology.deadCells();
		for (int newPid=0; newPid<pieceCount; ++newPid) {
			int planeIndex = newPid + (mover-1)*pieceCount;
			Plane active = pieces[planeIndex];
			if (active==null || active.location<0)
				continue;
			if (isCloud[active.location])
				continue; // Planes in a cloud cannot fire
			int cell=active.location;
			cell = topology.adjacencies()[cell][active.direction];
			// The ray stops at the first occupied, cloud, dead or off-board cell; only an occupied
			// cell passes the next test.
			while (cell>=0 && board[cell]==0 && !isCloud[cell] && !isDead[cell])
				cell=topology.adjacencies()[cell][active.direction];
			if (cell>=0 && !isCloud[cell] && !isDead[cell] && pieces[board[cell]-1].owner!=mover) {
				int target = board[cell]-1;
				// A second hit on the same target kills it and returns at once; the caller reruns
				// the scan because the freed cell can open new lines of fire.
				if (++planeCaptures[target]>=2) {
					killPlane(target);
					return true;
				}
			}
		}
		return false;
	}

	// Kill this plane, and if that leaves its owner one plane or none, remove all of the owner's planes
	private void killPlane(int pid) {
		Plane p = pieces[pid];
		// The post-decrement yields the old count, so newCount 2 means one plane survives, and
		// that survivor is removed too.
		int newCount = planeCounts[p.owner]--;
		isCrash[p.location] = true;
		board[p.location] = 0;
		pieces[pid] = null;
		// All of the owner's remaining planes, including off-board ones, are removed; board cells
		// are cleared and marked as crashes.
		if (newCount<=2) {
			for (int newPid=0; newPid<pieceCount; ++newPid) {
				int planeIndex = newPid + (p.owner-1)*pieceCount;
				Plane active = pieces[planeIndex];
				if (active==null)
					continue;
				if (active.location>=0) {
					isCrash[active.location] = true;
					board[active.location] = 0;
				}
				pieces[planeIndex] = null;
			}
			planeCounts[p.owner] = 0;
		}
	}
	
	private void checkWin() {
		// The last remaining pilot
		int activeCount = 0;
		int lastActive = -1;
		for (int i=1; i<=numPlayers; ++i) {
			// Only players with more than one plane are still in play; if none remain, winner
			// becomes -1.
			if (planeCounts[i]>1) {
				if (++activeCount>1)
					return;
				lastActive = i;
			}
		}
		winner = lastActive;
	}
	
	@Override
	public void applyAction(ActionInstance ai) {
		boolean needToCheck = false;
		// Cleared on every action, so a dive continues only if this action sets it again.
		divingPlane = -1;
		boolean isAddCloud= false;
		if (ai instanceof ForcedPass)
			movesRemaining = 0;
		else if (!ai.isPass()) {
			PlaneActionImpl act = (PlaneActionImpl)ai;
			PlaneActions type = act.actionType;
			int pid = act.planeId;
			
			if (! (type==PlaneActions.ADD || type==PlaneActions.CLOUD)) 
				planesMoved |= 1<<pid;
				
			// A dive that leaves height to spare lets the plane continue diving
			switch (type) {
			case SWOOP:
				// When the plane's height exceeds the action's height value, the same plane keeps
				// the move, and movesRemaining is not decremented below.
				if (pieces[pid].height>type.height)
					divingPlane = pid;
				//$FALL-THROUGH$
			case LEVEL:
			case CLIMB:
				board[pieces[pid].location] = 0;
				pieces[pid].location = act.destination;
				board[pieces[pid].location] = pid+1;
				// The rotation's twist table maps the old facing to the new one.
				pieces[pid].direction = act.rotation.twist[pieces[pid].direction];
				pieces[pid].height += type.height;
				if (pieces[pid].height> maxHeight)
					pieces[pid].height = maxHeight;
				break;
			case POWER_DIVE:
				if (pieces[pid].height>type.height)
					divingPlane = pid;
				//$FALL-THROUGH$
			case IMMELMANN:
				// Turn and change height without leaving the cell
				pieces[pid].direction = act.rotation.twist[pieces[pid].direction];
				pieces[pid].height += type.height;
				break;
			case CRASH:
				killPlane(pid);
				needToCheck = true;
				break;
			case ADD:
				// Places the first of the mover's live off-board planes and marks it as moved.
				for (int newPid=0; newPid<pieceCount; ++newPid) {
					int planeIndex = newPid + (mover-1)*pieceCount;
					Plane newPlane = pieces[planeIndex];
					if (newPlane!=null && newPlane.location<0) {
						newPlane.direction = act.planeId;
						newPlane.location = act.destination;
						board[act.destination] = planeIndex+1;
						planesMoved |= 1<<planeIndex;
						break;
					}
				}
				break;
			case CLOUD:
				isCloud[act.planeId] = true;
				remainingClouds--;
				isAddCloud = true;
				// Keeps the incremental cloud hash in step with isCloud, since hash() does not
				// scan the clouds.
				cumulo ^= cloudHashes[act.planeId];
				break;
			default:
				break;
			}
		}
		// More than one plane can be shot down at a time
		boolean killedSomething = true;
		while (killedSomething) {
			killedSomething = processAttacks();
			needToCheck |= killedSomething;
		}
		if (needToCheck)
			checkWin();
		if (isAddCloud)
			advancePlayer();
		else {
			if (divingPlane<0) {
				--movesRemaining;
				if (movesRemaining<=0) {
					advancePlayer();
					planesMoved = 0;
					divingPlane = -1;
					// moveCount is shared by all players: the first mover gets 1 move, the next 2,
					// and so on up to pieceCount.
					if (moveCount<pieceCount)
						++moveCount; // Do 1 plane first, then 2, then 3, and so on up to the piece count
					// A player with fewer planes than moveCount gets one move per remaining plane.
					movesRemaining = Math.min(moveCount,planeCounts[mover]); // but there can be fewer subsequently
				}
			}
		}
	}

	@Override
	public CrosshairsGame deepCopy() {
		return new CrosshairsGame(this);
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new PlaneSkin());
		skins.add(new ShotSkin());
		skins.add(new CloudSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells())
			if(isCloud[cell])
				results.add(new DrawableItem(cell,CloudSkin.class.getSimpleName()));
		boolean[] isDead = topology.deadCells();
		for (int i=0; i<pieces.length; ++i) {
	        Plane p = pieces[i];
	        if (p!=null && p.location>=0) {
        		if (isTerminal())
    	          	results.add(new DrawableItem(p.location,p.imageKey()));
        		else if (i==divingPlane)
        			results.add(new DrawableItem(p.location,p.imageKey()));
        		else if (((1<<i)&planesMoved)==0 && divingPlane<0) // Possible to make more moves
        			results.add(new DrawableItem(p.location,p.imageKey()));
        		else
        			results.add(new DrawableItem(p.location,p.imageKey()+"x")); // Already moved
        		// Line of fire, unless in a cloud or the game is over
        		if (!isCloud[p.location] && !isTerminal()) {
	        		int cell=p.location;
					cell = topology.adjacencies()[cell][p.direction];
					// Traces the same ray as processAttacks and draws each empty cell it crosses.
					while (cell>=0 && board[cell]==0 && !isCloud[cell] && !isDead[cell]) {
						results.add(new DrawableItem(cell,ShotSkin.key(p.owner, p.direction)));
						cell=topology.adjacencies()[cell][p.direction];
					}
	        	}
	        }
		}
        return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// Slot 0 counts clouds; the other slots count only on-board planes.
		int[] count = new int[numPlayers+1];
		for (int cell : topology.liveCells())
			if(isCloud[cell])
				++count[0];
		for (int i=0; i<pieces.length; ++i) {
	        Plane p = pieces[i];
	        if (p!=null && p.location>=0) {
				++count[p.owner];
	        }
		}
		return count;
	}


	@Override
	public int[] calcHeuristics()
	{
		return heuristics.calcHeuristics(this);
	}

	@Override
	public void nullMove() {
		// Skipping a cloud placement just passes control and leaves remainingClouds unchanged.
		if (remainingClouds>0)
			advancePlayer(); // If you don't play a cloud, move on
		else {
			movesRemaining = 0;
			advancePlayer();
			planesMoved = 0; // All planes can move again
			divingPlane = -1;
			if (moveCount<pieceCount)
				++moveCount; // Do 1 plane first, then 2, then 3, and so on up to the piece count
			movesRemaining = Math.min(moveCount,planeCounts[mover]);
		}
		// Unlike applyAction, this also advances histCount and clears the cached action list.
		++histCount;
		actions.clear();
	}


	@Override
	public boolean isStable() { return true; }

	@Override
	public void initHashes() {
		Random r = HashGenerator.classRng(this.getClass());
		// Locked on BaseGame.class so concurrent games fill the shared tables once; each table is
		// only rebuilt when its size no longer fits.
		synchronized(BaseGame.class) {
			int numCells = topology.cellCount();
			int dim1 = Plane.MAX_PIECE_VAL*numPlayers;
			initHashes(dim1, numCells, numPlayers*pieceCount); 
		
			if (dhashes==null || dhashes.length!=numPlayers*(pieceCount+1))
				dhashes = HashGenerator.hashArray1D(r, numPlayers*(pieceCount+1));
			if (cloudHashes==null || cloudHashes.length!=numCells)
				cloudHashes = HashGenerator.hashArray1D(r, numCells);
			// Resets the cloud hash, so only clouds placed as actions after this call contribute.
			cumulo = 0L;
		}
	}

	@Override
	public long hash() {
		long newHash = 0L;
		for (Plane p : pieces)
			if (p!=null && p.location>=0)
				newHash ^= hashes[p.hashIndex()][p.location];
		for (int i=1; i<=numPlayers; ++i)
			newHash ^= dhashes[planeCounts[i]+(i-1)*(pieceCount+1)];
		for (int pid=0; pid<pieceCount; ++pid) {
			int planeIndex = pid + (mover-1)*pieceCount;
			if (((1<<planeIndex)&planesMoved)!=0)
				continue;
			// The mover's unmoved planes are hashed, so states differing only in which planes
			// already moved get different hashes.
			newHash ^= phashes[planeIndex];
		}
		newHash ^= cumulo;
		return newHash;
	}
	
	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		// The search arguments are ignored; the order depends on the current state alone.
		return heuristics.recommendedMoveOrder(this);
	}
}
