/*
 * Common contract for game actions: change an AcnosGame state and report the piece involved.
 */
package game.Acnos.actions;

import aiai.core.action.ActionInstance;

import game.Acnos.AcnosGame;
import game.Acnos.piece.AcnosPiece;

public interface AcnosAction extends ActionInstance
{
    public void apply(AcnosGame game);
    public AcnosPiece getPiece(AcnosGame game);
}
