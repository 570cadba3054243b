/*
 * Generates the legal actions for five gods on a cell graph, each god with its own rule for
 * pairing a friendly piece with a man somewhere around it. moveOrSelect is the entry point. For
 * each cell the god could move to, it calls canActivate on that hypothetical position and adds a
 * move action when it passes. It also adds an in-place action when the god can act where it
 * stands. activate reads the god's stored cell from game.godCells and appends the matching
 * friend-to-man actions to game.actions. It therefore only makes sense once the god actually
 * stands where it acts.
 */
package game.st.geniusloci;

public enum Gods
{
    /**
     * Pairs each neighbour slot idx with the slot Constants.CW[idx]; a friend in the first and a
     * man in the second yields an action from the friend's cell to the man's cell.
     */
    SCYLLA(Constants.INDEX_SCYLLA, Constants.FLAG_SCYLLA, "Scylla"){
        @Override
        public boolean canActivate(GeniusLociGame game, int currentCell, int priestCell)
        {
            // The adjacency row of a cell lists its neighbours by direction slot, so slot
            // positions are what CW maps between.
            int[] orderedCells = game.topology().adjacencies()[currentCell];
            // A negative priestCell means any friendly piece may be the source; otherwise only the
            // priest's own cell may be.
            if(priestCell < 0) {
                for (int idx = 0; idx < orderedCells.length; idx++) {
                    int testCell = orderedCells[idx];
                    if (game.isFriend(testCell)) {
                        int nextCell = orderedCells[Constants.CW[idx]];
                        if (game.isMan(nextCell)) {
                            return true;
                        }
                    }
                }
            }
            else {
                for (int idx = 0; idx < orderedCells.length; idx++) {
                    int testCell = orderedCells[idx];
                    // The priest sits in at most one slot, so the first match decides the answer
                    // and no other slot is tried.
                    if (testCell == priestCell) {
                        int nextCell = orderedCells[Constants.CW[idx]];
                        return game.isMan(nextCell);
                    }
                }
            }
            return false;
        }

        @Override
        public void activate(GeniusLociGame game, int priestCell)
        {
            // The god's position comes from game state, not from a parameter, unlike canActivate,
            // which can test a cell the god has not reached yet.
            int currentCell = game.godCells[index];
            int[] orderedCells = game.topology().adjacencies()[currentCell];
            if(priestCell < 0) {
                for (int idx = 0; idx < orderedCells.length; idx++) {
                    int testCell = orderedCells[idx];
                    if (game.isFriend(testCell)) {
                        int nextCell = orderedCells[Constants.CW[idx]];
                        if (game.isMan(nextCell)) {
                            // The move hash is XORed with hashes[mover ^ 3][target], the other
                            // side's key on the target cell; mover ^ 3 turns 1 into 2 and 2 into
                            // 1.
                            long relhash = game.nextHash(testCell, nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                            game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                        }
                    }
                }
            }
            else {
                for (int idx = 0; idx < orderedCells.length; idx++) {
                    int testCell = orderedCells[idx];
                    if (testCell == priestCell) {
                        int nextCell = orderedCells[Constants.CW[idx]];
                        if (game.isMan(nextCell)) {
                            long relhash = game.nextHash(testCell, nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                            game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                        }
                        // Returning here, whether or not an action was added, ends the search once
                        // the priest's slot is handled.
                        return;
                    }
                }
            }
        }
    },
    /**
     * Same rule as SCYLLA but pairs slot idx with Constants.WS[idx] and scans slots from last to
     * first, so actions are appended in descending slot order.
     */
    CHARYBDIS(Constants.INDEX_CHARYBDIS, Constants.FLAG_CHARYBDIS,"Charybdis"){
        @Override
        public boolean canActivate(GeniusLociGame game, int currentCell, int priestCell)
        {
            int[] orderedCells = game.topology().adjacencies()[currentCell];
            if(priestCell < 0) {
                for (int idx = orderedCells.length - 1; idx >= 0; idx--) {
                    int testCell = orderedCells[idx];
                    if (game.isFriend(testCell)) {
                        int nextCell = orderedCells[Constants.WS[idx]];
                        if (game.isMan(nextCell)) {
                            return true;
                        }
                    }
                }
            }
            else {
                for (int idx = orderedCells.length - 1; idx >= 0; idx--) {
                    int testCell = orderedCells[idx];
                    if (testCell == priestCell) {
                        int nextCell = orderedCells[Constants.WS[idx]];
                        return game.isMan(nextCell);
                    }
                }
            }
            return false;
        }

        @Override
        public void activate(GeniusLociGame game, int priestCell)
        {
            int currentCell = game.godCells[index];
            int[] orderedCells = game.topology().adjacencies()[currentCell];
            if(priestCell < 0) {
                for (int idx = orderedCells.length - 1; idx >= 0; idx--) {
                    int testCell = orderedCells[idx];
                    if (game.isFriend(testCell)) {
                        int nextCell = orderedCells[Constants.WS[idx]];
                        if (game.isMan(nextCell)) {
                            long relhash = game.nextHash(testCell, nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                            game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                        }
                    }
                }
            }
            else {
                for (int idx = orderedCells.length - 1; idx >= 0; idx--) {
                    int testCell = orderedCells[idx];
                    if (testCell == priestCell) {
                        int nextCell = orderedCells[Constants.WS[idx]];
                        if (game.isMan(nextCell)) {
                            long relhash = game.nextHash(testCell, nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                            game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                        }
                        return;
                    }
                }
            }
        }
    },
    /**
     * Looks along each line through the god at two cells the same distance away on opposite sides:
     * a friend on one side and a man on the other give an action from the friend to the man.
     */
    SALTATOR(Constants.INDEX_SALTATOR, Constants.FLAG_SALTATOR, "Saltator"){
        @Override
        public boolean canActivate(GeniusLociGame game, int currentCell, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            // Ray d is paired with ray d + DIRECTION_OFFSET, so running d only up to
            // DIRECTION_OFFSET covers each line once rather than twice.
            for (int d = 0; d < Constants.DIRECTION_OFFSET; d++) {
                int testCell = adjacencies[currentCell][d];
                int oppCell = adjacencies[currentCell][d+Constants.DIRECTION_OFFSET];
                // Both cursors advance together and stop as soon as either leaves the board. For
                // example, with two cells on one side and four on the other, only distances 1 and
                // 2 are compared.
                while (testCell >= 0 && oppCell >= 0) {
                    if (priestCell < 0) {
                        if (game.isFriend(testCell)) {
                            if (game.isMan(oppCell)) {
                                return true;
                            }
                        }
                        // Both orientations are checked at each distance, since the friend may be
                        // on either side of the god.
                        if (game.isFriend(oppCell)) {
                            if (game.isMan(testCell)) {
                                return true;
                            }
                        }
                    }
                    else {
                        // In priest mode the first distance at which the priest appears decides
                        // the result, whichever side it is on.
                        if (testCell == priestCell) {
                            return game.isMan(oppCell);
                        }
                        if (oppCell == priestCell) {
                            return game.isMan(testCell);
                        }
                    }
                    // Each cursor keeps stepping along its own ray, keeping the two cells
                    // symmetric about the god.
                    testCell = adjacencies[testCell][d];
                    oppCell = adjacencies[oppCell][d+Constants.DIRECTION_OFFSET];
                }
            }
            return false;
        }

        @Override
        public void activate(GeniusLociGame game, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            int currentCell = game.godCells[index];
            for(int d=0;d<Constants.DIRECTION_OFFSET;d++) {
                int testCell = adjacencies[currentCell][d];
                int oppCell = adjacencies[currentCell][d+Constants.DIRECTION_OFFSET];
                while(testCell >= 0 && oppCell >= 0) {
                    if(priestCell < 0) {
                        if (game.isFriend(testCell)) {
                            if (game.isMan(oppCell)) {
                                long relhash = game.nextHash(testCell, oppCell, false) ^ game.hashes[game.mover ^ 3][oppCell];
                                game.actions.add(new GeniusLociAction(relhash, testCell, oppCell));
                            }
                        }
                        if (game.isFriend(oppCell)) {
                            if (game.isMan(testCell)) {
                                // Mirror of the case above, with source and target swapped, so the
                                // hash is keyed on testCell as the target.
                                long relhash = game.nextHash(oppCell, testCell, false) ^ game.hashes[game.mover ^ 3][testCell];
                                game.actions.add(new GeniusLociAction(relhash,oppCell, testCell));

                            }
                        }
                    }
                    else {
                        if (testCell == priestCell) {
                            if (game.isMan(oppCell)) {
                                long relhash = game.nextHash(testCell, oppCell, false) ^ game.hashes[game.mover ^ 3][oppCell];
                                game.actions.add(new GeniusLociAction(relhash,testCell, oppCell));
                            }
                            // The priest occupies one cell, so after its pairing is handled
                            // nothing else on any line can qualify.
                            return;
                        }
                        if (oppCell == priestCell) {
                            if (game.isMan(testCell)) {
                                long relhash = game.nextHash(oppCell, testCell, false) ^ game.hashes[game.mover ^ 3][testCell];
                                game.actions.add(new GeniusLociAction(relhash,oppCell, testCell));
                            }
                            return;
                        }
                    }
                    testCell = adjacencies[testCell][d];
                    oppCell = adjacencies[oppCell][d+Constants.DIRECTION_OFFSET];
                }
            }
        }
    },
    /**
     * Walks outward along each ray and looks at consecutive cells: a man at testCell with a friend
     * just beyond it gives an action from the friend's cell inward to the man's cell.
     */
    TRACTOR(Constants.INDEX_TRACTOR, Constants.FLAG_TRACTOR, "Tractor"){
        @Override
        public boolean canActivate(GeniusLociGame game, int currentCell, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            for (int d = 0; d < Constants.NUM_DIRECTIONS; d++) {
                int testCell = adjacencies[currentCell][d];
                while (testCell >= 0) {
                    // nextCell is the cell one step farther from the god; at the board edge it is
                    // negative, and the loop ends after that step.
                    int nextCell = adjacencies[testCell][d];
                    if (priestCell < 0) {
                        if (game.isFriend(nextCell)) {
                            if (game.isMan(testCell)) {
                                return true;
                            }
                        }
                    }
                    else {
                        // In priest mode the priest must be the farther cell of the pair, i.e. the
                        // piece being drawn toward the god.
                        if (nextCell == priestCell) {
                            return game.isMan(testCell);
                        }
                    }
                    testCell = nextCell;
                }
            }
            return false;
        }

        @Override
        public void activate(GeniusLociGame game, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            int currentCell = game.godCells[index];
            for(int d=0;d<Constants.NUM_DIRECTIONS;d++) {
                int testCell = adjacencies[currentCell][d];
                while(testCell >= 0) {
                    int nextCell = adjacencies[testCell][d];
                    long relhash = game.nextHash(nextCell, testCell, false) ^ game.hashes[game.mover ^ 3][testCell];
                    if(priestCell < 0) {
                        if (game.isFriend(nextCell)) {
                            if (game.isMan(testCell)) {
                                // Source is the farther friend and target the nearer man, the
                                // reverse of the scan order.
                                game.actions.add(new GeniusLociAction(relhash, nextCell, testCell));
                            }
                        }
                    }
                    else {
                        if(nextCell == priestCell) {
                            if(game.isMan(testCell)) {
                                game.actions.add(new GeniusLociAction(relhash, nextCell, testCell));
                            }
                            // Stops after the priest's pair, since the priest appears only once
                            // along all rays.
                            return;
                        }
                    }
                    testCell = nextCell;
                }
            }
        }
    },
    /**
     * Opposite of TRACTOR: a friend at testCell with a man just beyond it gives an action from the
     * friend outward to the farther man's cell.
     */
    PULSOR(Constants.INDEX_PULSOR, Constants.FLAG_PULSOR, "Pulsor"){
        @Override
        public boolean canActivate(GeniusLociGame game, int currentCell, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            for (int d = 0; d < Constants.NUM_DIRECTIONS; d++) {
                int testCell = adjacencies[currentCell][d];
                while (testCell >= 0) {
                    int nextCell = adjacencies[testCell][d];
                    if (priestCell < 0) {
                        if (game.isFriend(testCell)) {
                            if (game.isMan(nextCell)) {
                                return true;
                            }
                        }
                    }
                    else {
                        // In priest mode the priest must be the nearer cell, the piece pushing
                        // away from the god.
                        if (testCell == priestCell) {
                            return game.isMan(nextCell);
                        }
                    }
                    testCell = nextCell;
                }
            }
            return false;
        }

        @Override
        public void activate(GeniusLociGame game, int priestCell)
        {
            int[][] adjacencies = game.topology().adjacencies();
            int currentCell = game.godCells[index];
            for(int d=0;d<Constants.NUM_DIRECTIONS;d++) {
                int testCell = adjacencies[currentCell][d];
                while(testCell >= 0) {
                    int nextCell = adjacencies[testCell][d];
                    if(priestCell < 0) {
                        if (game.isFriend(testCell)) {
                            if (game.isMan(nextCell)) {
                                long relhash = game.nextHash(testCell,nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                                game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                            }
                        }
                    }
                    else {
                        if(testCell == priestCell) {
                            if(game.isMan(nextCell)) {
                                long relhash = game.nextHash(testCell,nextCell, false) ^ game.hashes[game.mover ^ 3][nextCell];
                                game.actions.add(new GeniusLociAction(relhash, testCell, nextCell));
                            }
                            return;
                        }
                    }
                    testCell = nextCell;
                }
            }
        }
    }
    ;

    /**
     * Index of this god in per-god arrays such as game.godCells.
     */
    public final int index;
    /**
     * Flag constant for this god, mapped back by flagToIndex and flagToGod.
     */
    public final int flag;
    public final String displayName;
    Gods(int idx, int flg, String name)
    {
        index = idx;
        flag = flg;
        displayName = name;
    }

    /**
     * Returns the god index for a flag, or -1 when the value matches none of the five flags.
     */
    public static int flagToIndex(int flag)
    {
        switch (flag) {
            case Constants.FLAG_SCYLLA: return SCYLLA.index;
            case Constants.FLAG_CHARYBDIS: return CHARYBDIS.index;
            case Constants.FLAG_SALTATOR: return SALTATOR.index;
            case Constants.FLAG_TRACTOR: return TRACTOR.index;
            case Constants.FLAG_PULSOR: return PULSOR.index;
            default: return -1;
        }
    }

    /**
     * Same mapping but returns the constant itself; unknown flags give null, so callers must check
     * before calling its methods.
     */
    public static Gods flagToGod(int flag)
    {
        switch (flag) {
            case Constants.FLAG_SCYLLA: return SCYLLA;
            case Constants.FLAG_CHARYBDIS: return CHARYBDIS;
            case Constants.FLAG_SALTATOR: return SALTATOR;
            case Constants.FLAG_TRACTOR: return TRACTOR;
            case Constants.FLAG_PULSOR: return PULSOR;
            default: return null;
        }
    }

    /**
     * Reports whether activate would find at least one action if the god stood on currentCell;
     * priestCell < 0 allows any friend, otherwise only the priest's cell counts as the source.
     */
    public abstract boolean canActivate(GeniusLociGame game, int currentCell, int priestCell);

    /**
     * Appends this god's actions from its current cell in game.godCells to game.actions,
     * restricted to the priest's cell when priestCell is non-negative.
     */
    public abstract void activate(GeniusLociGame game, int priestCell);

    // Adds a move to every empty cell in line from which the god could act, plus acting in place
    public void moveOrSelect(GeniusLociGame game, int priestCell)
    {
        for (int d=0;d<Constants.NUM_DIRECTIONS;d++) {
            // The cursor is reset to the god's cell for each direction because the while loop
            // below consumes it.
            int currentCell = game.godCells[index];
            // The walk continues past occupied cells; only the empty-cell test decides which cells
            // get an action.
            while(currentCell >= 0) {
                currentCell = game.topology().adjacencies()[currentCell][d];
                if(currentCell >= 0 && game.board[currentCell] == 0 && canActivate(game, currentCell, priestCell)) {
                    // A move action carries the hash of moving the god from its cell to the
                    // target.
                    long relhash = game.nextHash(game.godCells[index], currentCell, false);
                    game.actions.add(new GeniusLociAction(relhash, game.godCells[index], currentCell));
                }
            }
        }
        if (canActivate(game, game.godCells[index], priestCell)) {
            // Acting in place has the god's cell as both source and target, and only the
            // player-to-move part of the hash changes.
            long relhash = game.nextPlayerHash();
            game.actions.add(new GeniusLociAction(relhash, game.godCells[index], game.godCells[index]));
        }
    }
}
