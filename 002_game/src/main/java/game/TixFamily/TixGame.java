/*
 * Holds the state and rules of a two-player tile game on a grid: each cell stores a signed piece
 * orientation, and each player keeps reserve counts of three piece kinds. init or the copy
 * constructor fills the board, reserves and heuristic weights. generateActions builds drops,
 * slides, rotations, removals and passes from the current state, and applyAction changes the board
 * and reserves and passes the turn on. A slide that leaves a piece in an inactive orientation
 * stores its cell in lastPieceCell and keeps the same mover, which opens a bonus turn. Fit checks
 * go through TixPiece, and calcHeuristics scores reserves, active pieces and covered rows and
 * columns.
 */
package game.TixFamily;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.HeuristicGame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*-----------------------------------------------------------------------------
    A Tix-like game using Tix, Tixel and Regatta pieces.

    Pieces can be dropped, slid, rotated and removed.
-----------------------------------------------------------------------------*/
public class TixGame extends HeuristicGame 
{
	public int[] board;			///< cells 0..size-1 contain the board (positive player 1, negative player 2), 0 blank
	/**
	 * Row 0 stays unused because players are numbered from 1; column 0 is Tix, 1 is Tixel and 2 is
	 * Regatta, as init's switch and generateDrop show.
	 */
	public int[][]	off;		///< [player][pieceType]
	/**
	 * -1 outside a bonus turn; otherwise the cell where a slide left a piece inactive. That piece
	 * may not be rotated or removed in the bonus turn, and the cell is XORed into hash.
	 */
	public int lastPieceCell;
	public boolean solidBorder = false;
	
	public TixGame()	{}

	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);

		// One extra row so off can be indexed directly by player number 1..numPlayers.
		off = new int[numPlayers+1][3];
		board = new int[topology.cellCount()];

        // Any value other than "solid" (case-insensitive) leaves the border open, so off-board
        // sides always fit in validate.
        String temp = JSONUtilities.findString(json, "outside", "none");
        if (temp.equalsIgnoreCase("solid"))
        	solidBorder = true;

        // rules:
		List<Map<String, Object>> counts = (List<Map<String, Object>>) JSONUtilities.searchValueForKey(json, "start");
		// Each entry sets one pool. A later entry for the same player and kind overwrites an
		// earlier one, and an unrecognised "what" falls through the switch without effect.
		for (Map<String, Object> defn : counts)
		{
			int player = JSONUtilities.findInt(defn, "who", -1);
			int qty = JSONUtilities.findInt(defn, "count", 8);           
			String type = JSONUtilities.findString(defn, "what", "TIXEL");
			// A "who" of zero or less (the default is -1) applies to every player: for example
			// {"count":5,"what":"TIX"} sets off[1][0] and off[2][0] to 5 in a two-player game.
			for (int p=player <=0 ? 1 : player; p<=(player <=0 ? numPlayers : player); p++)
			{
				switch(type)
				{
					case "TIX":			off[p][0] = qty; break;
					case "TIXEL":		off[p][1] = qty; break;
					case "REGATTA":		off[p][2] = qty; break;
				}
			}
		}

		coverWt = JSONUtilities.findInt(json, "coverWt", 1);
		onTixWt = JSONUtilities.findInt(json, "onTixWt", 1);
		onTixelWt = JSONUtilities.findInt(json, "onTixelWt", 1);
		onRegattaWt = JSONUtilities.findInt(json, "onRegattaWt", 1);
		offTixWt = JSONUtilities.findInt(json, "offTixWt", 1);
		offTixelWt = JSONUtilities.findInt(json, "offTixelWt", 1);
		offRegattaWt = JSONUtilities.findInt(json, "offRegattaWt", 1);

        // end rules
        
        lastPieceCell = -1;
	}

	/**************************************************************************************************
        TixGame copy constructor.
            @param target is the TixGame to copy.
     ***********************************************************************************************/
    public TixGame(TixGame target)
    {
		super(target);
	
        board = Arrays.copyOf(target.board, target.board.length);
        off = new int[target.off.length][3];
        // Only rows 1..numPlayers are copied; row 0 stays zero, as in init.
        for (int i=1; i<=numPlayers; i++)
        {
        	off[i][0] = target.off[i][0];
        	off[i][1] = target.off[i][1];
        	off[i][2] = target.off[i][2];
        }

		lastPieceCell = target.lastPieceCell;
		solidBorder = target.solidBorder;
        coverWt = target.coverWt;
		onTixWt = target.onTixWt;
		onTixelWt = target.onTixelWt;
		onRegattaWt = target.onRegattaWt;
		offTixWt = target.offTixWt;
		offTixelWt = target.offTixelWt;
		offRegattaWt = target.offRegattaWt;
    }
    
	public String stateDescription()
	{
		if (isTerminal())
			return super.stateDescription();
		StringBuilder sb = new StringBuilder();
		sb.append("Pools:");
		// Assumes two players. With off[1]={2,3,0} and off[2]={1,0,4} this writes
		// "Pools:2,3,0:1,0,4. ", followed by the first letter of the owner's name.
		for (int p=1; p<=2; p++)
		{
			if (p==2)
				sb.append(':');
			for (int i=0; i<3; i++)
			{
				if (i>0)
					sb.append(',');
				sb.append(off[p][i]);
			}
		}
		sb.append(". ");
		sb.append(getOwnerName().substring(0, 1));
		
		if (lastPieceCell >= 0)
			sb.append(" bonus move.");
		else
			sb.append(" to move/drop.");
		return sb.toString();
	}

	public List<ActionInstance> generateActions() 
    {
        // Returns the cached list if it has already been filled for this state; isTerminal also
        // fills it.
        if (actions.size() > 0) 
            return actions;
        
        // During the first round and during a bonus turn, drops are allowed without a slide;
        // otherwise a drop is offered only if some own active piece can slide.
        boolean hasActiveMove = histCount < numPlayers || lastPieceCell >= 0;

    	for (int cell=0; cell<board.length; cell++)
        {
            int cellValue = board[cell];

            // A positive value belongs to player 1 and a negative one to player 2, so this selects
            // only the mover's own pieces.
            if ((cellValue > 0 && mover == 1) || (cellValue < 0 && mover == 2))
            {
            	// create move actions
            	int piece = Math.abs(cellValue);
            	if (TixPiece.isActive(piece))
            		hasActiveMove |= generateSlides(cell, piece);

            	// create rotate and remove actions here
            	if (lastPieceCell >= 0 && cell != lastPieceCell)
	            {
	             	generateRotates(cell, piece);
	            	actions.add(new TixRemove(cell));
	            }
            }
        }

        // only drop if an active move is available	
    	for (int cell=0; cell<board.length && hasActiveMove; cell++)
        {
            if (board[cell] == 0)
            	generateDrop(cell);
        }

    	// A pass is offered only in a bonus turn, so that turn can always end without moving.
    	if (lastPieceCell >= 0)
        	actions.add(new TixPass());
    	
    	return actions;
    }

	private void generateRotates(int cell, int... pieces)
	{
		for (int piece : pieces)
		{
		   	// Turns left step by step while each new orientation fits in place, and stops at the
		   	// first that does not. Inactive orientations can be passed through but do not become
		   	// actions.
		   	int newLPiece = TixPiece.rotateLeft(piece);
        	while (newLPiece != piece && doesItFit(cell, newLPiece, -1))
     		{
     			if (TixPiece.isActive(newLPiece))
     				actions.add(new TixRotate(cell, newLPiece));
        		newLPiece = TixPiece.rotateLeft(newLPiece);
     		}
     		
        	// check for second set of rotations
        	if (newLPiece != piece)
        	{
	        	int newRPiece = TixPiece.rotateRight(piece);
	        	while (newRPiece != piece && newRPiece != newLPiece && doesItFit(cell, newRPiece, -1))
	     		{
	     			if (TixPiece.isActive(newRPiece))
	     				actions.add(new TixRotate(cell, newRPiece));
	        		newRPiece = TixPiece.rotateRight(newRPiece);
	     		}
        	}
		}
	}

	private boolean generateSlides(int cell, int piece)
	{
		boolean hasSlides = false;
		int[][] adj = topology.adjacencies();
		int numDirns = topology.numDirections();
		
		// piece type 2 is a Regatta
		if (TixPiece.pieceType(piece) == 2)
		{
			// Starting orientations for a Regatta: the piece as it stands if it fits, plus the
			// inactive orientations it can reach by turning in place.
			Set<Integer> rotations = rotationsInPlace(cell, piece, -1, false);
        	for (int d=0; d<numDirns; d++)
        	{
        		int pos = adj[cell][d];
	        	// Walks outward over empty cells only, and stops at the board edge or before the
	        	// first occupied cell; each empty cell passed becomes a possible destination.
	        	while (pos >= 0 && board[pos] == 0)
	            {
        			// A set, so that an orientation reached from two starting orientations gives
        			// only one TixTranslate.
        			Set<Integer> dests = new HashSet<Integer>();
	        		for (Integer ir : rotations)
	        		{
	        			// Active orientations at the stop are preferred; inactive ones, including
	        			// the unturned orientation, are used only when no active one fits.
	        			Set<Integer> active = rotationsInPlace(pos, ir, d, true);
	        			dests.addAll(active);
	        			if (active.size() == 0) 
	        				dests.addAll(rotationsInPlace(pos, ir, d, false));
	        		}
	        		for (Integer rot : dests)
	        		{
	        			hasSlides = true;
        				actions.add(new TixTranslate(cell, pos, d, rot));
	        		}

	            	pos = adj[pos][d];
	            }			
            }
		}
		else
		{		
	    	for (int d=0; d<numDirns; d++)
	    	{
	    		int pos = adj[cell][d];
	        	while (pos >= 0 && board[pos] == 0)
	            {
	        		int count = getValidRotations(pos, piece, d);
	        		for (int i=0; i<count; i++)
	        		{
	        			hasSlides = true;
	        			actions.add(new TixTranslate(cell, pos, d, validRotations[i]));
	        		}
	            	
	            	pos = adj[pos][d];
	            }
	    	}
		}
		return hasSlides;
	}

	Set<Integer> rotationsInPlace(int cell, int piece, int d, boolean isActive)
	{
		Set<Integer> rotations = new HashSet<Integer>();

		// The unturned piece is included only when inactive orientations are being collected.
		if (doesItFit(cell, piece, d) && !isActive)
			rotations.add(piece);

		int rl = TixPiece.rotateLeft(piece);
    	// Uses the same blocked left-then-right sweep as generateRotates, but applies the fit test
    	// for direction d.
    	while (rl != piece && doesItFit(cell, rl, d))
 		{
    		if (isActive == TixPiece.isActive(rl))
    			rotations.add(rl);
    		rl = TixPiece.rotateLeft(rl);
 		}
    	
    	// check for second set of rotations
    	if (rl != piece)
    	{
			int rr = TixPiece.rotateRight(piece);
	    	while (rr != piece && rr != rl && doesItFit(cell, rr, d))
	 		{
	    		if (isActive == TixPiece.isActive(rr))
	    			rotations.add(rr);
	    		rr = TixPiece.rotateRight(rr);
	 		}
    	}
    	
    	return rotations;
	}
	
	/**
	 * Shared scratch buffer for up to eight orientations, filled by getValidRotations. Each call
	 * overwrites it, so callers read the first count entries before the next call.
	 */
	private final int[] validRotations = new int[8];

	/**
	 * Heuristic weights, read from JSON in init (default 1) and copied by the copy constructor.
	 */
	private int coverWt = 1;
	private int onTixWt = 1;
	private int onTixelWt = 1;
	private int onRegattaWt = 1;
	private int offTixWt = 1;
	private int offTixelWt = 1;
	private int offRegattaWt = 1;
	
    /**
     * Unlike rotationsInPlace, this goes through the full left-turn cycle and is not stopped by an
     * orientation that does not fit; it returns how many entries of validRotations were filled.
     */
    private int getValidRotations(int pos, int piece, int d)
    {
    	int count = 0;
		int rotation = piece;
		do {
			if (TixPiece.isActive(rotation) && doesItFit(pos, rotation, d))
				validRotations[count++] = rotation;
			rotation = TixPiece.rotateLeft(rotation);
		} while (rotation != piece);
		
		// Fitting active orientations win; the inactive pass runs only if none fit.
		if (count > 0)
			return count;
				
		rotation = piece;
		do {
			if (!TixPiece.isActive(rotation) && doesItFit(pos, rotation, d))
				validRotations[count++] = rotation;
			rotation = TixPiece.rotateLeft(rotation);
		} while (rotation != piece);
		
		return count;
    }
    
	/**************************************************************************************************
         Check that piece will fit at pos, given that we arrived by moving in direction d.
            @param pos is the cell to drop to
            @param piece is the piece orientation to drop
            @param d is the direction of movement for a slide, or -1 for a drop
    ***********************************************************************************************/
    private boolean doesItFit(int pos, int piece, int d)
    {
     	int[][] adj = topology.adjacencies();

     	// A drop or an in-place turn has all four neighbours to match.
     	if (d == -1)
     	{
         	if (!validate(piece, adj[pos][N], N))
    			return false;
         	if (!validate(piece, adj[pos][E], E))
    			return false;
         	if (!validate(piece, adj[pos][S], S))
    			return false;
         	if (!validate(piece, adj[pos][W], W))
    			return false;
     		return true;
     	}

     	// A slide checks the cell ahead and both sides, but not the cell behind, which on the
     	// first step still holds the moving piece itself.
     	if (!validate(piece, adj[pos][d], d))
			return false;
     	
     	// L and R
     	if (!validate(piece, adj[pos][L[d]], L[d], ANTICLOCKWISE))
			return false;
     	if (!validate(piece, adj[pos][R[d]], R[d], CLOCKWISE))
			return false;

     	return true;
     }

    private boolean validate(int piece, int pos, int d)
    {
     	// A negative position means the side faces off the board.
     	if (pos < 0)
     	{
     		if (!solidBorder)
     			return true;
     		else
     			return TixPiece.isEdgeFit(piece, d);
     	}
     	
     	int neighbour = Math.abs(board[pos]);
    	if (neighbour == 0)
			return true;
    	
    	// Compares this piece's side d with the neighbour's side facing back, OPP[d].
    	return TixPiece.isFit(piece, d, neighbour, OPP[d]);
    }

	/**
	 * Opposite of each direction, indexed by N=0, E=1, S=2, W=3.
	 */
	private static final int[] OPP = {TixGame.S, TixGame.W, TixGame.N, TixGame.E};
	
    /**
     * Like validate, but a neighbour pointing a corner at the path is first turned one step in
     * direction rot, as the slide past it turns it.
     */
    private boolean validate(int piece, int pos, int d, int rot)
    {
     	if (pos < 0)
     	{
     		if (!solidBorder)
     			return true;
     		else
     			return TixPiece.isEdgeFit(piece, d);
     	}
     	
     	int neighbour = Math.abs(board[pos]);
    	if (neighbour == 0)
			return true;

    	// rotate the neighbouring piece before checking the fit
    	if (TixPiece.isCorner(neighbour, OPP[d]))
    		neighbour = rot == ANTICLOCKWISE ? TixPiece.rotateLeft(neighbour) : TixPiece.rotateRight(neighbour);
    	
    	return TixPiece.isFit(piece, d, neighbour, OPP[d]);
    }

    private void generateDrop(int cell)
    {
 		// Both Regatta forms draw on reserve slot 2.
 		int[] pieceTypeList = new int[]{TixPiece.TIX_PIECE, TixPiece.TIXEL_PIECE, TixPiece.REGATTA_PIECE_L, TixPiece.REGATTA_PIECE_R};
 		int[] pieceCountEntry = new int[] {0, 1, 2, 2};
 		
 		for (int t=0; t<pieceTypeList.length; t++)
     	{
     		if (off[mover][pieceCountEntry[t]] > 0)
     		{
        		int count = getValidRotations(cell, pieceTypeList[t], -1);
        		for (int i=0; i<count; i++)
        		{
        			actions.add(new TixAdd(pieceCountEntry[t], cell, validRotations[i]));
        		}
     		}
     	}
	}
    
	public void initHashes()
	{
		// Sizes the piece-hash table as numPlayers*9^4 rows by cellCount columns, and the player
		// hashes as numPlayers+1.
		initHashes(numPlayers*9*9*9*9, topology.cellCount(), numPlayers + 1);
	}

	public long hash()
	{
		// Recomputed from scratch on each call by XORing one key per occupied cell.
		hash = 0;
		for (int cell=0; cell<board.length; cell++)
	    {
	        int cellValue = board[cell];
	
	        if (cellValue > 0)
	        	hash ^= hashes[TixPiece.hashIdx(1, cellValue)][cell];        
	        else if (cellValue < 0)
	        	hash ^= hashes[TixPiece.hashIdx(2, -cellValue)][cell];        
	    }
		// Row 0 of hashes marks the bonus-turn cell, so the same board with and without a pending
		// bonus turn hashes differently.
		if (lastPieceCell >= 0)
			hash ^= hashes[0][lastPieceCell];
		
		hash ^= phashes[mover];
		
		return hash;
    }

    private int cellValueForPiece(int value)
    {
    	int piece = Math.abs(value);
    	// Gives the orientation the mover's sign: orientation 5 played by player 2 is stored as
    	// -5.
    	return piece * SIGN[mover];
    }
    
	private static final int SIGN[] = {0, 1, -1}; 
	
	public void applyAction(ActionInstance ai)
	{
		// Any action ends a bonus turn unless the slide below opens a new one.
		lastPieceCell = -1;
	    if (!ai.isPass()) 
	    {
	    	if (ai instanceof TixRotate)
	    	{
	    		TixRotate tr = (TixRotate)ai;
	    		board[tr.cell] = cellValueForPiece(tr.orientation);
	    	}
	    	else if (ai instanceof TixTranslate)
	    	{
	    		TixTranslate tt = (TixTranslate)ai;
	    		int d = tt.direction;
	    		int to = tt.to;
	    		int from = tt.from;
	    		int pieceValue = tt.orientation;
				int[][] adj = topology.adjacencies();
	    		
				// rotate neighbouring pieces whose corners lie along the slide path
				int pos = from;
				// Steps from from towards to along d, so to must lie on that line or adj[-1] is
				// read. At each cell passed, side pieces with a corner pointing into the path are
				// turned, matching the check in the four-argument validate.
				do {
					pos = adj[pos][d];
					int lcell = adj[pos][L[d]];
					if (lcell >= 0)
					{
						int lp = board[lcell];			
						// For a left-hand neighbour, the side facing the path is R[d], and the
						// piece is turned left (anticlockwise).
						if (TixPiece.isCorner(lp, R[d]))
							board[lcell] = TixPiece.rotateLeft(lp);		
					}
					int rcell = adj[pos][R[d]];
					if (rcell >= 0)
					{
						int rp = board[rcell];			
						if (TixPiece.isCorner(rp, L[d]))	
							board[rcell] = TixPiece.rotateRight(rp);
					}
				} while (pos != to);

	    		board[from] = 0;
	    		board[to] = cellValueForPiece(pieceValue);
	    		
	    		// A slide that lands inactive keeps the same mover for a bonus turn by skipping
	    		// advancePlayer.
	    		if (!TixPiece.isActive(pieceValue))
	    			lastPieceCell = to;
	    	}
	    	else if (ai instanceof TixAdd)
	    	{
	    		TixAdd ta = (TixAdd)ai;
	    		board[ta.cell] = cellValueForPiece(ta.orientation);
				// ta.type is the reserve slot 0..2, so both Regatta forms use slot 2.
				off[mover][ta.type]--;
	    	}
	    	else if (ai instanceof TixRemove)
	    	{
	    		int cell = ((TixRemove)ai).cell();	    		
	    		int piece = board[cell];
	    		// The removed piece goes back into the mover's reserve.
	    		off[mover][TixPiece.pieceType(piece)]++;
	    		board[cell] = 0;
	    	}
	    }
	    
	    if (lastPieceCell < 0)
	    	advancePlayer();
	}

	public boolean isTerminal()
    {
        if (winner != 0) 
        	return true;

        // check if there are no moves left
        if (generateActions().size() == 0)
        {
	       	// When the mover has no actions, the mover loses: XOR with 3 maps 1 to 2 and 2 to 1.
	       	winner = mover ^ 3;
	        return true;
        }

        // too many moves: stalemate
        if (maxMoves > 0 && histCount >= maxMoves)
        {
        	// -4 marks a stalemate once a positive maxMoves is reached.
        	winner = -4;
        	return true;
        }        
        
        return false;
    }
    
	public TixGame deepCopy()  {return new TixGame(this);}
	
	protected String pre()
	{
		// Marks states inside a bonus turn with a leading "-".
		return lastPieceCell >= 0 ? "-" : "";
	}
	
	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new TixImageSkin());
		skins.add(new TixelImageSkin());
		skins.add(new RegattaImageSkin());				
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);

    	for (int cell : topology.liveCells())
        {
            if (board[cell] != 0)
            {
            	// The sign of the cell picks the owner used in the image key.
            	int who = board[cell] > 0 ? 1 : 2;
                int piece = Math.abs(board[cell]);

                String key = null;
                switch(TixPiece.pieceType(piece))
                {
                	case 0:
                		key = TixImageSkin.key(who, piece); break;
                	case 1:
                		key = TixelImageSkin.key(who, piece); break;
                	case 2:
                		key = RegattaImageSkin.key(who, piece); break;
                }
                
                if (key != null)
                	results.add(new DrawableItem(cell, key));
            } 
        }
		return results;
	}
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers+1];
    	for (int cell : topology.liveCells())
        {
            if (board[cell] != 0)
            {
            	int who = board[cell] > 0 ? 1 : 2;
            	// Counts only pieces on live cells, one per occupied cell, under their owner.
            	count[who]++;
            }
        }
    	
    	return count;
	}
	
	@Override
	public int[] calcHeuristics()
	{
		// dimensions()[0] is the column count and [1] the row count.
		int ROWS = topology.dimensions()[1], COLS = topology.dimensions()[0];
		int[] scores = new int[numPlayers+1];
		int[] cover = new int[numPlayers+1];
		boolean[][] rowsCovered = new boolean[numPlayers+1][ROWS];
		boolean[][] colsCovered = new boolean[numPlayers+1][COLS];
				
		// add up value of remaining pieces
    	for (int who=1; who<=2; who++)
    	{
			// Reserve pieces count toward the score through their off weights.
			scores[who] += off[who][0] * offTixWt;
			scores[who] += off[who][1] * offTixelWt;
			scores[who] += off[who][2] * offRegattaWt;
    	}
    	
		int numCells = topology.cellCount();
    	for (int cell=0; cell<numCells; cell++)
        {
            // Empty cells give who = 2 here, but the check below skips them.
            int who = board[cell] > 0 ? 1 : 2;
            int piece = Math.abs(board[cell]);
            boolean isActive = TixPiece.isActive(piece);
            
        	// update the scores
            if (board[cell] != 0 && isActive)
            {
    			int[] coords = topology.getCell(cell).gridPos;
            	
	    		int[] points = TixPiece.toPoints(piece);
	    		// Values 2 at points 1, 5, 3 and 7 mark the row above or below, or the column to
	    		// the right or left. Each row and column counts once per player: two pieces at
	    		// (3,4) and (6,4) with points[1]==2 both mark row 5, but cover goes up by only 1.
	    		if (points[1] == 2 && coords[1]+1 < ROWS && !rowsCovered[who][coords[1]+1])  
    			{
	    			rowsCovered[who][coords[1]+1] = true;
	    			cover[who] ++;
	    		}
	    		if (points[5] == 2 && coords[1]-1 >= 0 && !rowsCovered[who][coords[1]-1]) 
    			{
	    			rowsCovered[who][coords[1]-1] = true;
 	    			cover[who] ++;
	    		}
	    		if (points[3] == 2 && coords[0]+1 < COLS && !colsCovered[who][coords[0]+1])  
    			{
	    			colsCovered[who][coords[0]+1] = true;
	    			cover[who] ++;
	    		}
	    		if (points[7] == 2 && coords[0]-1 >= 0 && !colsCovered[who][coords[0]-1]) 
    			{
	    			colsCovered[who][coords[0]-1] = true;
 	    			cover[who] ++;
	    		}
	    		
				// Only active pieces on the board add their kind's weight.
				switch(TixPiece.pieceType(piece))
				{
					case 0:
						scores[who] += onTixWt; break;
					case 1:
						scores[who] += onTixelWt; break;
					case 2:
						scores[who] += onRegattaWt; break;
				}
            }
        }

    	// Coverage is weighted once, after all cells are scanned.
    	scores[1] += cover[1] * coverWt;
    	scores[2] += cover[2] * coverWt;
    	
		return scores;
	}
	
	/*------------------------------------------------------------------------
		Direction information - used when checking how pieces fit.
	-------------------------------------------------------------------------*/
	static final int N = 0;
	static final int E = 1;
	static final int S = 2;
	static final int W = 3;
	
	static final int ANTICLOCKWISE = -1;
	static final int CLOCKWISE = +1;
	
    static final int[] L 				= new int[] {W, N ,E, S};
    static final int[] R 			= new int[] {E, S, W, N};

}
