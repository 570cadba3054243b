/*
 * A from-to move whose notation names the moving piece. If the from cell holds a single god flag,
 * the god's name is used; otherwise the text of the cell.
 */
package game.st.geniusloci;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

public class GeniusLociAction extends Translate
{
    public GeniusLociAction(long relhash, int from, int to)
    {
        super(relhash, from, to);
    }
    
    @Override
    public String notation(Domain resolver)
    {
        StringBuilder sb = new StringBuilder(16);
        GeniusLociGame game = (GeniusLociGame)resolver;
        // Only exact single-flag values reach a named case; men, empty and dead cells print a cell
        // description, so a Tractor going to some cell reads "Tractor-" plus that cell's text.
        switch(game.board[getFrom()])
        {
        default: 
        	sb.append(game.topology().cellToDescription(getFrom())); 
        	break;
        case Constants.FLAG_SCYLLA: 
        	sb.append(Constants.NAME_SCYLLA); 
        	break;
        case Constants.FLAG_CHARYBDIS: 
        	sb.append(Constants.NAME_CHARYBDIS); 
        	break;
        case Constants.FLAG_SALTATOR: 
        	sb.append(Constants.NAME_SALTATOR); 
        	break;
        case Constants.FLAG_TRACTOR: 
        	sb.append(Constants.NAME_TRACTOR); 
        	break;
        case Constants.FLAG_PULSOR: 
        	sb.append(Constants.NAME_PULSOR); 
        	break;
        }
        sb.append('-');
        sb.append(game.topology().cellToDescription(getTo()));
        return sb.toString();
    }
    
}
