/*
 * A game skeleton that adds almost nothing to BaseGame. Its one legal action is a ForcedPass, and
 * applyAction changes no field. deepCopy goes through the copy constructor, so any field added
 * later has to be copied there as well. initHashes fills the piece, player and extra hash tables
 * from a random generator that HashGenerator derives from this class.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import java.util.List;
import java.util.Random;

/**
 * Minimal game skeleton: every overridden method defers to BaseGame or does nothing,
 * and the only action is a forced pass.
 */
public final class Template extends BaseGame {

    public Template() { }

    @Override
    final public Template deepCopy() {
        return new Template(this);
    }

    /**
     * Be sure to edit `that` explicitly when duplicating in the copy constructor!
     */
    public Template(Template that) {
        super(that);
    }
    @Override
    final public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
    }

    @Override
    final public List<ActionInstance> generateActions() {
        // The actions list serves as a cache until it is cleared. When it is empty, one ForcedPass
        // is added, so the result always holds exactly one action.
        if (!actions.isEmpty()) return actions;
        if (actions.isEmpty()) actions.add(new ForcedPass());
        return actions;
    }

    @Override
    final public void applyAction(ActionInstance ai) {}
    
    @Override
    final public List<Skin> skins() {
        List<Skin> skins = super.skins();
        return skins;
    }

    @Override
    final public String stateDescription() {
        return super.stateDescription();
    }

    @Override
    final public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        return super.countPieces(new int[0]);
    }

    @Override
    final public void initHashes(int pieceDim, int boardDim, int playerDim) {
        // hashes are seeded from this class
        Random r = HashGenerator.classRng(this.getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes gets two more entries than phashes, and it is filled from the same generator
        // after hashes and phashes.
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }

    @Override
    public void nullMove() { defaultNullMove(); }
}
