/*
 * Static glue between the current DomainWrapper and the Swing window, reached through Context,
 * which holds the wrapper and the on-screen components under string keys such as "domainView" or
 * "passButton". Loading a position or a wrapper funnels into changeDomainWrapper, which stores it,
 * picks the AI line-up and then refreshes every view and control. enableDisableControls and
 * refreshView are also called on their own after moves or searches. Most lookups skip a component
 * that is not registered, so the same code works whichever buttons the window created.
 */
package aiai;

import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.action.standard.Option;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.gui.DomainView;
import aiai.gui.MainWindow;
import aiai.gui.PlayerPositionManager;
import aiai.gui.StatusBar;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.GameMenu;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Role;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.sidebar.GameInfo;
import aiai.gui.sidebar.MoveAnalysisJTree;
import aiai.gui.sidebar.MoveAnalysisTreeView;
import aiai.gui.sidebar.MoveHistoryTable;
import aiai.gui.sidebar.TabbedSideBar;
import aiai.gui.utility.GuiDomainNotifier;
import aiai.gui.utility.ScoreClassification;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import search.Search;
import search.node.DisplayNode;

public final class DisplayController {
	
	private DisplayController()
	{
		throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
	}
	
	/**
	 * Builds a wrapper from a position file with a GUI notifier, installs it, and returns it as
	 * read back from Context.
	 */
	public static DomainWrapper setDomainWrapperFromPos( String filename ) throws Exception
	{
		changeDomainWrapper( new DomainWrapper( filename, -1, -1l, new GuiDomainNotifier(), true ) );
		return Context.getDomainWrapper();
	}

	public static DomainWrapper setDomainWrapper( DomainWrapper dw ) throws Exception
	{
		// Installs a new wrapper built from dw and a fresh GuiDomainNotifier, not dw itself, so
		// callers must use the returned object.
		changeDomainWrapper( new DomainWrapper( dw, new GuiDomainNotifier() ) );
		return Context.getDomainWrapper();
	}

	public static DomainWrapper setDomainWrapper( String filename, int size ) throws Exception
	{
		changeDomainWrapper( new DomainWrapper( filename, size, -1l, new GuiDomainNotifier(), true ) );
		return Context.getDomainWrapper();
	}

	public static void changeDomainWrapper( DomainWrapper dw )
	{
		// The wrapper must be in Context before anything below, since refreshView,
		// enableDisableControls and the title all read it back from there.
		Context.put( "domainWrapper", dw );
		Context.setTogglesFromMgl( dw.domConfig() );

		String roleName = (String) Context.get( "userRole" );
		// A missing or empty "userRole" counts as USER; any other value must match a Role constant
		// name exactly, or valueOf throws.
		Role r = ( roleName == null || roleName.isEmpty() ) ? Role.USER : Role.valueOf( roleName );
		
		// Roles with AI_DEV access go through ensureEnoughAIsForDomain, and all others go through
		// setAIsForDomain.
		if ( r.canAccess( OptionAccessType.AI_DEV) )
			ActorManager.ensureEnoughAIsForDomain( dw );
		else
			ActorManager.setAIsForDomain( dw );

		// The AI menu is rebuilt after the actor change so that it lists the actors just chosen.
		AIMenu.updateAIs();
		
		refreshView( dw.domain().name() );
		enableDisableControls();
		
		MainWindow.setTitle(  Context.getDomainWrapper().titleDescription() );
		
		// Each remaining listener is told that the game changed, so the menus, sidebar, seat
		// positions, player info and favourites match the new domain.
		GameMenu.gameChanged();
		TabbedSideBar.gameChanged();
		PlayerPositionManager.aiChange();
		GameInfo.playersChanged();
		AddRemoveFavourite.refresh();
	}

	// General purpose - used when the domain is known and we just want to modify the buttons on screen
	public static void enableDisableControls()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		Domain dom = Context.getDomainWrapper().domain();

		dom.generateActions();
		
		// allMovesCovered becomes true once some control already accounts for the turn, and every
		// later move button is then hidden. For example, a non-terminal, non-random turn with
		// exactly one action shows the forced button labelled with action 0 and hides the option,
		// pass and swap buttons.
		boolean allMovesCovered = dw.isTerminal();

		JButton randomMoveButton = (JButton) Context.get( "randomMoveButton" );
		if ( randomMoveButton != null )
		{
			randomMoveButton.setVisible( !allMovesCovered && dom.getTurnType() == TurnType.RANDOM );
			if ( !allMovesCovered && dom.getTurnType() == TurnType.RANDOM )
				randomMoveButton.setText( dom.getTurnTypeDescription() );

			// A random turn only suppresses later buttons when the random button exists, because
			// this update sits inside the null check; the same holds for the forced button below.
			allMovesCovered |= ( dom.getTurnType() == TurnType.RANDOM );
		}
		
		JButton forcedButton = (JButton) Context.get( "forcedButton" );
		if ( forcedButton != null )
		{
			forcedButton.setVisible( !allMovesCovered && dom.numActions() == 1 );
			if ( !allMovesCovered && dom.numActions() == 1 )
				forcedButton.setText( dom.actionDescription( 0 ) );

			allMovesCovered |= ( dom.numActions() == 1 );
		}
		
		// Slots are indexed by each OptionOptions' choice(), so choice() must lie in 0 to
		// MAX_OPTIONS-1; an empty slot hides its button.
		OptionOptions[] options = new OptionOptions[ Option.MAX_OPTIONS ];
		
		if ( !allMovesCovered )
		{
			for ( ActionInstance ai : dom.generateActions() )
				if ( ai instanceof OptionOptions )
				{
					OptionOptions opt = (OptionOptions) ai;
					options[ opt.choice() ] = opt;

					System.out.println( opt.notation( dom ) );
				}
		}
		
		for ( int i = 0 ; i < Option.MAX_OPTIONS ; i++ )
		{
			// Each option button is registered in Context under Option.nthContext(i).
			JButton opt = (JButton) Context.get( Option.nthContext( i ) );
			if ( opt != null )
				if ( options[ i ] != null )
				{
					opt.setText( options[ i ].notation( dom ) );
					opt.setVisible( true );
				}
				else
					opt.setVisible( false );
		}
		
		Component passButton = (Component) Context.get( "passButton" );

		if ( passButton != null )
			passButton.setVisible( !allMovesCovered && dom.canPass() );
		
		Component swapButton = (Component) Context.get( "swapButton" );

		if ( swapButton != null )
			swapButton.setVisible( !allMovesCovered && dom.canSwap() );
		
		Component undoButton = (Component) Context.get( "undoButton" );
		Component restartButton = (Component) Context.get( "restartButton" );

		// Undo, restart and redo ignore allMovesCovered, so they stay usable after the game ends.
		if ( undoButton != null )
			undoButton.setVisible( dw.historyCount() > 0 );

		if ( restartButton != null )
			restartButton.setVisible( dw.historyCount() > 0 );
		
		Component redoButton = (Component) Context.get( "redoButton" );

		if ( redoButton != null )
			redoButton.setVisible( dw.canRedo() );
	}

	public static void markGameEnd()
	{
		// A finished game is persisted only when humans and AIs play together.
		if ( ActorManager.hasHumanPlayers() && ActorManager.hasAiPlayers() )
		{
			List<ActorInterface> actors = ActorManager.getActors();
			String playerNames[] = new String[ actors.size() ];
			
			// Names fill slots 1 to numAgents, matching positions in the actor list, and slot 0
			// stays null.
			for ( int p = 1 ; p <= Context.getDomainWrapper().domain().numAgents() ; p++ )
				playerNames[ p ] = actors.get( p ).getActorName();
			
			Context.getDomainWrapper().persistFinishedGame( playerNames );
		}

		( (DomainView) Context.get( "domainView" ) ).gameEndDisplay();
		String str = Context.getDomainWrapper().stateDescription();
		StatusBar.setMessage( str );
		
		JPanel visualiser = (JPanel) Context.get( "searchVisualiser" );
		if ( visualiser != null )
		{
			visualiser.removeAll();
			visualiser.validate();
			visualiser.repaint();
		}
		
		GameInfo pi = (GameInfo) Context.get( "playerInfo" );
		// An owner of -1 with empty feedback resets the player info panel for a finished game.
		pi.update( -1, "" );
	}
	
	/**
	 * Repaints the board and move list, then either shows a search's analysis or clears it. The
	 * message reaches the status bar only when optionalSearch is null.
	 */
	public static void refreshView( Domain searchContext, Search optionalSearch, String message )
	{
		DomainView dv = (DomainView) Context.get( "domainView" );
		if ( dv != null )
			dv.repaint();

		MoveHistoryTable moves = (MoveHistoryTable) Context.get( "moveHistoryList" );
		if ( moves != null )
			moves.updateList();

		DomainWrapper dw = Context.getDomainWrapper();

		if ( optionalSearch != null )
		{
			DisplayNode root = optionalSearch.rootNode();
			Map<String,? extends Object> stats = optionalSearch.stats();
			// The stats entry "SortedNodeList" supplies the display nodes, and its first element
			// is used as the best move for the feedback line.
			DisplayNode[] displayNodes = (DisplayNode[]) stats.get( "SortedNodeList" );
			
			MoveAnalysisJTree.updateIfEnabled( searchContext, root, displayNodes );
	
			MoveAnalysisTreeView visualiser = (MoveAnalysisTreeView) Context.get( "searchVisualiser" );
			if ( visualiser != null )
				visualiser.setRoot( optionalSearch, searchContext );
	
			try
			{
				GameInfo pi = (GameInfo) Context.get( "playerInfo" );
				
				if ( pi != null && displayNodes != null && displayNodes.length > 0 )
				{
					DisplayNode displayNode = displayNodes[ 0 ];
					String feedback = "";
					if ( displayNode != null )
						feedback = displayNode.description( searchContext, searchContext.actionDescription( displayNode.n() ) ) + " (" + ScoreClassification.classify( displayNode.meanValue() ).description + ")";
					
					pi.update( root.scoreOwner(), feedback );
				}
				else
					if ( pi != null )
						pi.update( dw.domain().getOwner(), "" );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			MoveAnalysisJTree.updateIfEnabled( null, null, null );

			// In this branch the "searchVisualiser" entry is used only as a JPanel, whereas the
			// search branch casts it to MoveAnalysisTreeView.
			JPanel visualiser = (JPanel) Context.get( "searchVisualiser" );
			if ( visualiser != null )
				visualiser.removeAll();
			
			GameInfo pi = (GameInfo) Context.get( "playerInfo" );
			if ( pi != null )
				pi.update( dw.domain().getOwner(), "" );

			StatusBar.setMessage( message );
		}
	}
	
	public static void refreshView( String message )
	{
		refreshView( null, null, message );
	}
	
	public static void refreshViewAndDomain( String message )
	{
		DomainView dv = (DomainView) Context.get( "domainView" );
		// forceRedraw is called on the board view before the ordinary refresh runs.
		dv.forceRedraw();
		
		refreshView( message );
	}

	protected void setBusy()
	{
	}
	
	protected void setReady()
	{
	}
	
	public static void setThinking( boolean isThinking )
	{
		// The "stopButton" component is visible exactly while isThinking is true.
		Component thinkButton = (Component) Context.get( "stopButton" );
		if ( thinkButton != null )
			thinkButton.setVisible( isThinking );
	}

	public static void actorChanged() 
	{
		// Runs the actor-related subset of the updates made by changeDomainWrapper, without
		// touching the domain or the controls.
		AIMenu.updateAIs();
		PlayerPositionManager.aiChange();
		GameInfo.playersChanged();
	}
}
