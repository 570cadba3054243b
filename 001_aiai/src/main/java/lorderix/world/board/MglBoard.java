package lorderix.world.board;

import aiai.core.utility.HashGenerator;
import aiai.core.world.topology.Topology;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import lorderix.Stateful;
import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.world.piece.Piece;

/**
 * The board of an MglGameImplementation: a piece (or none) per topology cell, the owner per cell and
 * a Zobrist hash of the pieces, keyed by piece class, owner and cell.
 */
public class MglBoard implements Board, Stateful
{
	private static final int MAX_OWNERS = 9;

	private final Topology topology;
	private final Piece[] pieces;
	private final int[] owners;
	/** keys per piece class: [owner][cell]; shared by the copies of a board */
	private final Map<Class<?>, long[][]> keys;
	private long hash;

	public MglBoard(Topology topology)
	{
		this.topology = topology;
		this.pieces = new Piece[topology.cellCount()];
		this.owners = new int[topology.cellCount()];
		this.keys = new HashMap<Class<?>, long[][]>();
	}

	public MglBoard(MglBoard that)
	{
		this.topology = that.topology;
		this.owners = that.owners.clone();
		this.pieces = new Piece[that.pieces.length];
		for (int i = 0; i < pieces.length; i++)
			if (that.pieces[i] != null)
				pieces[i] = (Piece) that.pieces[i].deepCopy();
		this.keys = that.keys;
		this.hash = that.hash;
	}

	@Override
	public Stateful deepCopy()
	{
		return new MglBoard(this);
	}

	@Override
	public int cellOwner(int cell)
	{
		return owners[cell];
	}

	@Override
	public int[] cells()
	{
		return owners;
	}

	@Override
	public Piece pieceAt(int cell)
	{
		return pieces[cell];
	}

	@Override
	public Topology topology()
	{
		return topology;
	}

	@Override
	public int nextCell(int cell, int dir)
	{
		int next = topology.adjacencies()[cell][dir];
		return next < 0 ? -1 : next;
	}

	@Override
	public long hash()
	{
		return hash;
	}

	private long key(Piece p, int cell)
	{
		if (p == null)
			return 0L;
		long[][] k;
		synchronized (keys)
		{
			k = keys.get(p.getClass());
			if (k == null)
			{
				Random r = HashGenerator.classRng(p.getClass());
				k = HashGenerator.hashArray2D(r, MAX_OWNERS + 1, pieces.length);
				keys.put(p.getClass(), k);
			}
		}
		return k[Math.min(p.owner(), MAX_OWNERS)][cell] ^ p.hash();
	}

	/** @return the change to the hash made by moving the piece on from to to */
	public long translateHash(int from, int to)
	{
		if (from == to)
			return 0L;
		return key(pieces[from], from) ^ key(pieces[to], to) ^ key(pieces[from], to);
	}

	/** @return the change to the hash made by exchanging the pieces on a and b */
	public long swapHash(int a, int b)
	{
		return key(pieces[a], a) ^ key(pieces[b], b) ^ key(pieces[a], b) ^ key(pieces[b], a);
	}

	/**
	 * Puts the piece on the cell, replacing (capturing) any piece there.
	 */
	public void add(Piece p, int cell)
	{
		remove(cell);
		pieces[cell] = p;
		owners[cell] = p.owner();
		p.setCell(cell);
		hash ^= key(p, cell);
	}

	/**
	 * @return the piece taken off the cell, or null if it was empty
	 */
	public Piece remove(int cell)
	{
		Piece p = pieces[cell];
		if (p != null)
		{
			hash ^= key(p, cell);
			p.setCell(-1);
			pieces[cell] = null;
			owners[cell] = 0;
		}
		return p;
	}

	/**
	 * Moves the piece on from to to, capturing any piece there.
	 */
	public void translate(int from, int to)
	{
		if (from == to)
			return;
		Piece p = remove(from);
		if (p != null)
			add(p, to);
	}

	/**
	 * Exchanges the pieces on the two cells.
	 */
	public void swap(int a, int b)
	{
		Piece pa = remove(a);
		Piece pb = remove(b);
		if (pa != null)
			add(pa, b);
		if (pb != null)
			add(pb, a);
	}

	/**
	 * Gives the piece on the cell to another agent.
	 */
	public void changeOwner(int cell, int owner)
	{
		Piece p = remove(cell);
		if (p != null)
		{
			p.setOwner(owner);
			add(p, cell);
		}
	}

	/**
	 * Applies every step of an action chain, in order.
	 */
	public void apply(ActionInstanceImpl action)
	{
		for (ActionInstanceImpl s = action; s != null; s = s.next)
		{
			if (!(s.actionType instanceof BoardActionType))
				throw new IllegalArgumentException("Not a board action: " + s.actionType);
			switch ((BoardActionType) s.actionType)
			{
				case ADD:
				case SET:
					add((Piece) s.piece.deepCopy(), s.p1);
					break;
				case REMOVE:
					remove(s.p1);
					break;
				case TRANSLATE:
					translate(s.p1, s.p2);
					break;
				case SWAP:
					swap(s.p1, s.p2);
					break;
				case CHANGE_OWNER:
					changeOwner(s.p1, s.p2);
					break;
				case SWAP_SIDES:
					for (int cell = 0; cell < owners.length; cell++)
						if (owners[cell] == s.p1)
							changeOwner(cell, s.p2);
						else if (owners[cell] == s.p2)
							changeOwner(cell, s.p1);
					break;
			}
		}
	}
}
