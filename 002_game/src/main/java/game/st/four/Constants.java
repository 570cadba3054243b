/*
 * Gathers shared constants for the game in this package: shape bit indexes and masks, colour
 * flags, board and display sizes, eight direction indexes ordered clockwise from NW, flag bits for
 * cell tests, and one-letter codes for colours and sizes.
 */
package game.st.four;

public final class Constants
{
	private Constants() { }
	public static final int I_DOT = 0;
	public static final int I_LINE = 1;
	public static final int I_EL = 2;
	public static final int I_BOX = 3;
	
	/**
	 * Shape masks are 1, 2, 4 and 8, and the colour flags 16 to 128 sit on bits 4 to 7, so one
	 * shape and one colour can be OR-ed into a value without overlap.
	 */
	public static final int DOT = 1<<I_DOT;
	public static final int LINE = 1<<I_LINE;
	public static final int EL = 1<<I_EL;
	public static final int BOX = 1<<I_BOX;
	public static final int BLUE = 16;
	public static final int GREEN = 32;
	public static final int RED = 64;
	public static final int YELLOW= 128;
	
	public static final int NO_DIRECTION = -1;
	
	public static final int WIDTH = 17;
	public static final int HEIGHT = 17;
	public static final int DISPLAY_WIDTH = 20;
	public static final int DISPLAY_HEIGHT = 14;
	public static final int TRANSLUCENCY = 20;
	
	public final static int I_NW = 0;
	public final static int I_NORTH = 1;
	public final static int I_NE = 2;
	public final static int I_EAST = 3;
	public final static int I_SE = 4;
	public final static int I_SOUTH = 5;
	public final static int I_SW = 6;
	public final static int I_WEST = 7;

	
	/**
	 * Cells are numbered row by row on the 17-wide board, e.g. (3,2) gives 2*17+3 = 37; x must
	 * stay in 0..16 or the number falls in another row.
	 */
	static public final int XYtoCell(int x,int y)
	{
		return y*WIDTH + x;
	}
	
	public static final int[] ORTH_DIRNS = new int[] { I_NORTH,I_EAST,I_SOUTH,I_WEST};
	
	public final static int I_IN_BOUNDS=9;
	public final static int I_EMPTY=10;
	public final static int I_NOT_ANCHORED=11;
	
	/**
	 * These flags occupy bits 9 to 11 (512, 1024, 2048), clear of the shape and colour bits;
	 * F_LEGAL, 1536, has both the in-bounds and empty bits set.
	 */
	public final static int F_IN_BOUNDS=(1<<I_IN_BOUNDS);
	public final static int F_EMPTY=(1<<I_EMPTY);
	public final static int F_LEGAL=F_EMPTY|F_IN_BOUNDS;
	public final static int F_NOT_ANCHORED=(1<<I_NOT_ANCHORED);
	
	public final static String COLOURS[] = new String[] {
			Character.toString('B'),
			Character.toString('G'),
			Character.toString('R'),
			Character.toString('Y')

	};

	public final static String SIZE[] = new String[] {
			Character.toString('1'),
			Character.toString('2'),
			Character.toString('3'),
			Character.toString('4')
	};
}
