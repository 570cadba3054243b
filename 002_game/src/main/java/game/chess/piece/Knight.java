/*
 * Builds, once per topology, a knight's jump table shared by all players: each destination is two
 * orthogonal steps followed by one sideways step.
 */
package game.chess.piece;

import aiai.core.world.topology.Topology;

import java.util.Arrays;

public class Knight extends Jumper {

    private final int[][] jumpMap;

    Knight(Topology t) {
        super();
        // Cells not in liveCells keep an empty destination array.
        jumpMap = new int[t.cellCount()][0];
        // Scratch buffer reused for every cell; Arrays.copyOf trims it to that cell's count.
        int temp[] = new int[t.cellCount()];
        int[] orthdirns = t.findDirections("orthogonal").directions;
        for (int cell : t.liveCells()) {
            boolean[] visited = new boolean[temp.length];
            int count = 0;
            for (int didx = 0; didx < orthdirns.length; didx++) {
                int dirn = orthdirns[didx];
                // Ensure step 1 is valid
                if (t.adjacencies()[cell][dirn]<0) continue;
                // Step 2
                int step1 = t.adjacencies()[cell][dirn];
                if (t.adjacencies()[step1][dirn]<0) continue;
                // Last 2 possible destinations
                int step2 = t.adjacencies()[step1][dirn];
                // Sideways steps use the direction values one below and one above dirn, wrapped
                // modulo the direction count; with four directions this gives up to eight
                // destinations.
                int shiftLeft = (dirn-1+orthdirns.length)%orthdirns.length;
                int dest = t.adjacencies()[step2][shiftLeft];
                // visited keeps a cell from being listed twice.
                if (dest >= 0 && !visited[dest]) {
                    visited[dest] = true;
                    temp[count++] = dest;
                }
                int shiftRight = (dirn+1)%orthdirns.length;
                dest = t.adjacencies()[step2][shiftRight];
                if (dest >= 0 && !visited[dest]) {
                    visited[dest] = true;
                    temp[count++] = dest;
                }
            }
            jumpMap[cell] = Arrays.copyOf(temp, count);
        }
    }

    @Override
    protected int[][] jumpMap(int who) {
        return jumpMap;
    }
}
