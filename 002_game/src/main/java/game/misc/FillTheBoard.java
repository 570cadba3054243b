package game.misc;

import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.StrictPlacementGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;

/**
 * Fill the Board: the players take turns placing a stone on any empty cell, and whoever fills the
 * last cell wins. The smallest complete game, and so the size reference of
 * KolmogorovComplexityInfo.
 */
public class FillTheBoard extends StrictPlacementGame
{
	protected int[] board;

	public FillTheBoard()
	{
	}

	public FillTheBoard(FillTheBoard target)
	{
		super(target);
		board = Arrays.copyOf(target.board, target.board.length);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		board = new int[topology.cellCount()];
	}

	@Override
	public FillTheBoard deepCopy()
	{
		return new FillTheBoard(this);
	}

	@Override
	public void applyActionForCell(int cell)
	{
		board[cell] = mover;
		if (numEmpties() == 0)
			winner = mover;
		else
			advancePlayer();
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells())
			if (board[cell] != 0)
				results.add(new DrawableItem(cell, GoStoneSkin.key(board[cell])));
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		return countPieces(board);
	}
}
