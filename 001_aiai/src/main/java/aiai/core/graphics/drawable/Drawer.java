/*
 * Defines what a board view asks of a game renderer: drawing the position, overlays for actions
 * and history, the cell size, the image-set registry and the image under a clicked cell. Action
 * indices refer to the list the domain's own action generator returns.
 */
package aiai.core.graphics.drawable;

import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;

import java.awt.Graphics2D;
import java.util.EnumSet;

public interface Drawer
{
	/**
	 * Selects the number renderAction writes on the action's cell: a signed heuristic change, the
	 * heuristic after the move, the action's priority, or nothing.
	 */
	enum ActionDisplayOption
	{
		HEURISTIC_DELTA, HEURISTIC_ABSOLUTE, PRIORITY, NONE
	}
	
	void  render(Graphics2D g2d, 
			     Domain domain, 
			     EnumSet<DisplayFlag> displayFlags);
	
	void  renderActionHistory(Domain dom,
			                  int[][] positionHistory,
			                  Graphics2D g2d, 
			                  EnumSet<DisplayFlag> flags);
	
	void  renderAction(Graphics2D g2d, 
			           Domain dom,
			           EnumSet<DisplayFlag> flags,
			           int n,
			           ActionDisplayOption seeHeuristics);
	
	void  renderActionsForPiece(Graphics2D g2d, 
			                    int w, int h,
			                    Domain dom,
			                    EnumSet<DisplayFlag> flags,
			                    int from);
	
	

	int 			 cellSize();
	/**
	 * Returns the image to drag from a clicked cell, or null when nothing there can move.
	 */
	ImageSet         getDraggableImage(Domain domain, Controller controller, int pos, int clickX, int clickY);
	void             add(String key, ImageSet image);
	boolean          containsKey(String key);

	
	void 			 highlightLastMove(Domain dom, Graphics2D g2d, EnumSet<DisplayFlag> flags, int moveId);
	void             highlightLastTurn(DomainWrapper dw, Graphics2D g2d, EnumSet<DisplayFlag> flags);
	void             highlightDestinations(Domain dom, Graphics2D g2d, int from);
	void             highlightMoves(Domain dom, Graphics2D g2d);
	
	boolean 		 geometryHasChanged();
}
