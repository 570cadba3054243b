package game.st.four;

import java.awt.Color;

/**
 * The sixteen pieces of a set: each colour in each size (a dot of one cell, a line of two, an L
 * of three and a box of four). Values come in blocks of four colours (blue, green, red, yellow)
 * per size, dots first, then lines, Ls and boxes, the order FourGame indexes its pieces in.
 * <p>
 * A piece's flags() are its size bit OR its colour bit. Its startLocation is the internal cell of
 * its key cell in a player's store, which the game shifts into that player's store on the display:
 * each colour has two columns of five rows holding, from the bottom, its box, its L (key cell
 * bottom-left, pointing NE) beside its dot, and its horizontal line, so a set fills 8 x 5 cells.
 */
public enum FourPieces
{
	BLUE_DOT(Constants.I_DOT, 0, new Color(40, 90, 220)),
	GREEN_DOT(Constants.I_DOT, 1, new Color(40, 170, 60)),
	RED_DOT(Constants.I_DOT, 2, new Color(210, 40, 40)),
	YELLOW_DOT(Constants.I_DOT, 3, new Color(235, 205, 30)),
	BLUE_LINE(Constants.I_LINE, 0, new Color(40, 90, 220)),
	GREEN_LINE(Constants.I_LINE, 1, new Color(40, 170, 60)),
	RED_LINE(Constants.I_LINE, 2, new Color(210, 40, 40)),
	YELLOW_LINE(Constants.I_LINE, 3, new Color(235, 205, 30)),
	BLUE_L(Constants.I_EL, 0, new Color(40, 90, 220)),
	GREEN_L(Constants.I_EL, 1, new Color(40, 170, 60)),
	RED_L(Constants.I_EL, 2, new Color(210, 40, 40)),
	YELLOW_L(Constants.I_EL, 3, new Color(235, 205, 30)),
	BLUE_BOX(Constants.I_BOX, 0, new Color(40, 90, 220)),
	GREEN_BOX(Constants.I_BOX, 1, new Color(40, 170, 60)),
	RED_BOX(Constants.I_BOX, 2, new Color(210, 40, 40)),
	YELLOW_BOX(Constants.I_BOX, 3, new Color(235, 205, 30)),
	;

	/** Size index: Constants.I_DOT, I_LINE, I_EL or I_BOX. */
	public final int size;
	/** Colour flag: Constants.BLUE, GREEN, RED or YELLOW (the colour part of the skins' keys). */
	public final int pieceColour;
	public final Color colourPalette;
	/** Orientation of the piece in the store. */
	public final FourPieceOrientation storeOrientation;
	/** Internal cell of the piece's key cell in the store. */
	public final int startLocation;
	private final int colourIndex;

	private FourPieces(int size, int colourIndex, Color colour)
	{
		this.size = size;
		this.colourIndex = colourIndex;
		this.pieceColour = Constants.BLUE << colourIndex;
		this.colourPalette = colour;
		int x = 2 * colourIndex;
		switch (size)
		{
			case Constants.I_DOT:
				storeOrientation = FourPieceOrientation.DOT;
				startLocation = Constants.XYtoCell(x + 1, 3);
				break;
			case Constants.I_LINE:
				storeOrientation = FourPieceOrientation.H;
				startLocation = Constants.XYtoCell(x, 4);
				break;
			case Constants.I_EL:
				storeOrientation = FourPieceOrientation.NE;
				startLocation = Constants.XYtoCell(x, 2);
				break;
			default:
				storeOrientation = FourPieceOrientation.BOX;
				startLocation = Constants.XYtoCell(x, 0);
				break;
		}
	}

	/**
	 * @return the size bit OR the colour bit
	 */
	public int flags()
	{
		return (1 << size) | pieceColour;
	}

	/**
	 * @return colour letter and size digit, e.g. "B1" for the blue dot
	 */
	public String displayName()
	{
		return Constants.COLOURS[colourIndex] + Constants.SIZE[size];
	}

	/**
	 * @return the key of this piece's image lying in the orientation, faded if embargoed
	 */
	public String imageKey(FourPieceOrientation orientation, boolean isEmbargoed)
	{
		switch (size)
		{
			case Constants.I_DOT:
				return DotSkin.key(pieceColour, isEmbargoed);
			case Constants.I_LINE:
				return LineSkin.key(pieceColour, orientation.toString(), isEmbargoed);
			case Constants.I_EL:
				return ElSkin.key(pieceColour, orientation.toString(), isEmbargoed);
			default:
				return BoxSkin.key(pieceColour, isEmbargoed);
		}
	}
}
