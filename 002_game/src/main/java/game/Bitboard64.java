/*
 * Static helpers for boards stored as one 64-bit mask per player, where cell n is bit n and rows
 * of cols cells are laid out in order. Callers own the long array: add, remove, flip and swap edit
 * it in place, and owner reads it. The connectivity tests flood-fill a single mask, using the
 * column masks from the static block to keep sideways shifts inside a row.
 */
package game;

public class Bitboard64 {

    /**
     * Indexed by column count from 0 to 16, so a board of up to 16 columns can use these masks.
     */
    final static long[] FLAGS_LEFT = new long[16 + 1];
    final static long[] FLAGS_RIGHT = new long[16+1];

    final static long[] MASK_LEFT = new long[16 + 1];
    final static long[] MASK_RIGHT = new long[16+1];

    static {
        // FLAGS_LEFT[cols] marks every cell whose index is a multiple of cols, which is column 0.
        // FLAGS_RIGHT is that pattern moved up cols-1 cells. For cols 8, left is bits 0,8,..,56 and
        // right is bits 7,15,..,63. The MASK values are their complements and stop one-cell shifts
        // from wrapping between rows.
        for (int cols = 0; cols < FLAGS_LEFT.length; cols++) {
            switch (cols) {
                case 0: FLAGS_LEFT[cols] = 0; break;
                // With one column, every cell is both the first and the last column.
                case 1: FLAGS_LEFT[cols] = -1; break;

                default: {
                    for (int cell = 0; cell < 64; cell += cols) {
                        FLAGS_LEFT[cols] |= (1L << cell);
                    }
                }
            }
            FLAGS_RIGHT[cols] = (FLAGS_LEFT[cols] << (cols - 1));

            MASK_LEFT[cols] = ~FLAGS_LEFT[cols];
            MASK_RIGHT[cols] = ~FLAGS_RIGHT[cols];
        }
    }

    public static void add( long[] board, int cell, int player )
    {
        long flag = 1L << cell;
        board[player] |= flag;
    }

    public static void remove( long[] board, int cell, int player )
    {
        long flag = 1L << cell;
        board[player] &= ~flag;
    }

    /**
     * Sets the cell in p2's mask and clears it in p1's mask.
     */
    public static void flip( long[] board, int cell, int p1, int p2 )
    {
        long flag = 1L << cell;
        board[p2] |= flag;
        board[p1] &= ~flag;
    }

    // return -1 if not found.
    public static int owner( long[] board, int cell, int player )
    {
        long flag = 1L << cell;
        for (int p=board.length - 1; p >= 0; --p)
        {
            if ((flag & board[p]) != 0) return p;
        }
        return -1;
    }

    public static void swap( long[] board, int p1, int p2 )
    {
        long temp = board[p1];
        board[p1] = board[p2];
        board[p2] = temp;
    }

    /**
     * True when all set bits form one group under eight-way adjacency; zero bits or a single bit
     * counts as connected.
     */
    public static boolean connectedGroupwiseAll( long bits, int cols ) {
        // bits & (bits-1) clears the lowest set bit; a result of zero means at most one bit was
        // set.
        long temp = (bits & (bits-1));
        if (temp == 0) return true;

        // The lowest set bit seeds the fill; for example, bits 0b1011 give temp 0b1010 and seed
        // 0b0001.
        long test = bits ^ temp;

        long last = 0;

        // Stops when a round adds nothing new or the fill covers every set bit.
        while (test != last && test != bits) {
            last = test;

            // Spreading up and down first and then shifting that band sideways also reaches the
            // diagonal neighbours.
            long topToBottom = ((test << cols) | test | (test >>> cols));

            // else, continue flood fill
            test |= (topToBottom & bits);

            // A left shift moves one column right; cells that wrapped from a row's last column
            // land in column 0 and are masked out.
            test |= ((topToBottom << 1) & bits & MASK_LEFT[cols]);
            // A right shift moves one column left; cells that wrapped from column 0 land in the
            // last column and are masked out.
            test |= ((topToBottom >> 1) & bits & MASK_RIGHT[cols]);
        }

        if (test == bits) return true;

        return false;
    }



    /**
     * Four-way version. Each round is ANDed with bits, so the fill only grows through set cells.
     */
    public static boolean connectedGroupwiseOrth( long bits, int cols ) {
        long temp = (bits & (bits-1));
        if (temp == 0) return true;

        long test = bits ^ temp;
        long last = 0;

        while (test != last && test != bits) {
            last = test;

            test |= (last << cols);
            test |= (last >>> cols);

            test |= ((last << 1)  & MASK_LEFT[cols]);
            test |= ((last >> 1) & MASK_RIGHT[cols]);

            test &= bits;
        }

        if (test == bits) return true;

        return false;
    }

    /**
     * Adds the neighbours at plus and minus cols+1 to the four orthogonal ones, giving six
     * neighbours in all; the column masks again block wrapping across rows.
     */
    public static boolean connectedGroupwiseHex( long bits, int cols ) {
        long temp = (bits & (bits-1));
        if (temp == 0) return true;

        long test = bits ^ temp;
        long last = 0;

        while (test != last && test != bits) {
            last = test;

            test |= (last << cols);
            test |= (last >>> cols);

            test |= ((last << 1)  & MASK_LEFT[cols]);
            test |= ((last >> 1) & MASK_RIGHT[cols]);

            test |= ((last << (cols+1))  & MASK_LEFT[cols]);
            test |= ((last >>> (cols+1)) & MASK_RIGHT[cols]);

            test &= bits;
        }

        if (test == bits) return true;

        return false;
    }
}
