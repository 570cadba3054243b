package lorderix.world.piece;

import aiai.core.MglCompliant;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;

import java.util.List;

import lorderix.Stateful;
import lorderix.action.ActionGenerator;

/**
 * A piece of an MGL game: it sits on a board cell, belongs to an agent, generates its own actions
 * and draws itself.
 */
public interface Piece extends ActionGenerator, Stateful, MglCompliant
{
	/** @return the owning agent (0 = neutral) */
	int owner();

	void setOwner(int owner);

	void setCell(int cell);

	/** @return a hash mixed into the board key of this piece, 0 if the piece has no inner state */
	long hash();

	/** @return the skins that draw this piece */
	List<Skin> skins();

	/** @return the items to draw for this piece */
	List<DrawableItem> drawables(Object state);
}
