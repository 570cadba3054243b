package game.st.four;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import game.RulesTesting;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

/**
 * Each orientation lays a piece over as many cells as its size, in the directions it names; the
 * answer may not repeat the colour or size just played (FourPieces, FourPieceOrientation and
 * FourPiece through FourGame).
 */
public class FourGameTest
{
	@Test
	public void orientationsCoverTheirCellsAndEmbargoApplies() throws Exception
	{
		FourGame g = (FourGame) new DomainWrapper("mgl/ST/Four.mgl", -1, 1L, null, false).domain();
		int start = Constants.XYtoCell(8, 8);
		// The first piece goes on the start cell as it lies in the store: 16 choices.
		assertEquals(16, g.generateActions().size());
		g.applyNthAction(indexOf(g, FourPieces.BLUE_DOT, FourPieceOrientation.DOT, start));
		assertEquals(Constants.BLUE | Constants.DOT, g.boardStates[start]);

		// Black may not answer with blue or with a dot; every other piece turns every way it fits.
		EnumSet<FourPieceOrientation> seen = EnumSet.noneOf(FourPieceOrientation.class);
		List<ActionInstance> answers = g.generateActions();
		for (int i = 0; i < answers.size(); i++)
		{
			FourAction a = (FourAction) answers.get(i);
			assertFalse(a.notation(g), (a.piece.pieceDetails.flags() & (Constants.BLUE | Constants.DOT)) != 0);
			seen.add(a.dirn);
			// Laying it fills its key cell and one cell per direction of the orientation: as many
			// cells as the piece's size.
			FourGame copy = g.deepCopy();
			copy.applyNthAction(i);
			assertEquals(a.notation(g), 1 + a.piece.pieceDetails.size + 1, filled(copy));
		}
		assertEquals(EnumSet.complementOf(EnumSet.of(FourPieceOrientation.DOT)), seen);
		// A piece must touch one already laid: a red line may stand up from (7,8), beside the dot,
		// but not from (6,8).
		assertTrue(indexOf(g, FourPieces.RED_LINE, FourPieceOrientation.V, Constants.XYtoCell(7, 8)) >= 0);
		assertEquals(-1, indexOf(g, FourPieces.RED_LINE, FourPieceOrientation.V, Constants.XYtoCell(6, 8)));

		// A green L pointing NE west of the dot covers its key cell and the cells north and east;
		// the east one is the dot's, so it cannot go there, but pointing NW from one cell further
		// it covers the key cell and the cells north and west.
		int w1 = Constants.XYtoCell(7, 8), w2 = Constants.XYtoCell(6, 8);
		assertEquals(-1, indexOf(g, FourPieces.GREEN_L, FourPieceOrientation.NE, w1));
		g.applyNthAction(indexOf(g, FourPieces.GREEN_L, FourPieceOrientation.NW, w1));
		int flags = Constants.GREEN | Constants.EL;
		assertEquals(flags, g.boardStates[w1]);
		assertEquals(flags, g.boardStates[Constants.XYtoCell(7, 9)]);
		assertEquals(flags, g.boardStates[w2]);
		assertEquals(0, g.boardStates[Constants.XYtoCell(6, 9)]);
		// White's green pieces and Ls are now barred, the rest free again.
		for (FourPiece p : g.pieces)
			if (p.owner == 1)
				assertEquals(p.pieceDetails.toString(), (p.pieceDetails.flags() & flags) != 0, p.isEmbargoed);
		assertTrue(g.pieces[FourPieces.BLUE_DOT.ordinal()].owner == 0);
		for (ActionInstance a : g.generateActions())
			assertEquals(a.notation(g), 0, ((FourAction) a).piece.pieceDetails.flags() & flags);
		// Nor may a piece touch one of its colour: from (8,9), beside the blue dot, a red line may
		// stand up but not a blue one.
		int n1 = Constants.XYtoCell(8, 9);
		assertTrue(indexOf(g, FourPieces.RED_LINE, FourPieceOrientation.V, n1) >= 0);
		assertEquals(-1, indexOf(g, FourPieces.BLUE_LINE, FourPieceOrientation.V, n1));
	}

	@Test
	public void aPlayerWhoCannotLayAPieceLoses() throws Exception
	{
		DomainWrapper dw = RulesTesting.play("mgl/ST/Four.mgl", -1, "R3NE-c3", "G2H-a4", "B4BOX-b5", "Y3NW-b6", "G2H-i2",
				"B4BOX-g2", "G3SW-f3", "Y1DOT-d4", "B3NE-d2", "G4BOX-h9", "R2H-c6", "G3SE-b7", "Y1DOT-k7", "R2V-e8", "Y3NE-i3",
				"R1DOT-d11", "Y2H-c4", "B1DOT-e7");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(2));
	}

	private static int filled(FourGame g)
	{
		int n = 0;
		for (int s : g.boardStates)
			if (s != 0)
				n++;
		return n;
	}

	private static int indexOf(FourGame g, FourPieces piece, FourPieceOrientation dirn, int to)
	{
		List<ActionInstance> actions = g.generateActions();
		for (int i = 0; i < actions.size(); i++)
		{
			FourAction a = (FourAction) actions.get(i);
			if (a.piece.pieceDetails == piece && a.dirn == dirn && a.to == to)
				return i;
		}
		return -1;
	}

	/**
	 * The nine by nine grid's inner lines run across the whole wooden board, up to its last row
	 * and column.
	 */
	@Test
	public void gridCoversTheWholeBoard() throws Exception
	{
		FourGame g = (FourGame) new DomainWrapper("mgl/ST/Four.mgl", -1, 1L, null, false).domain();
		BufferedImage img = new BufferedImage(900, 600, BufferedImage.TYPE_INT_ARGB);
		g.getDrawer(900, 600, DisplayFlag.uncluttered()).render(img.createGraphics(), g, DisplayFlag.uncluttered());
		FourBoard board = null;
		for (Skin s : g.skins())
			if (s instanceof FourBoard)
				board = (FourBoard) s;
		int cell = board.getCellSize();
		int x0 = board.tlX + cell / 4, y0 = board.tlY + cell / 4, last = 8 * cell + cell / 2;
		for (int i = 1; i < 9; i++)
		{
			assertTrue("column line " + i, darkest(img, x0 + i * cell, y0 + last) < 100);
			assertTrue("row line " + i, darkest(img, x0 + last, y0 + i * cell) < 100);
		}
	}

	/**
	 * @return the least brightness of the pixels within one of (x, y)
	 */
	private static int darkest(BufferedImage img, int x, int y)
	{
		int least = 255;
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
			{
				int rgb = img.getRGB(x + dx, y + dy);
				least = Math.min(least, (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3);
			}
		return least;
	}
}
