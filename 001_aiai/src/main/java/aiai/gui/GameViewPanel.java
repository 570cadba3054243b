package aiai.gui;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel that shows a visual rendering of the state of a game.
 */
public class GameViewPanel extends JPanel
{
    /**
     * Panels narrower or shorter than this many pixels are not drawn at all, by both
     * prepareGraphics and paintComponent.
     */
    private static final int MIN_DIMENSION = 100;
    private static final long serialVersionUID = -1893714857076634383L;

    /** Flags whether to redraw the background and action images */
    public boolean redrawGraphics = true;
    /** Last known width */
    protected int width = 0;
    /** Last known height */
    protected int height = 0;
    /** Image buffer that holds the entire rendered board with empty cells */
    protected BufferedImage imgBackground = null;
    /** Image buffer that holds the empty board */
    protected BufferedImage imgBase = null;
    /** Wrapper for the moves that have been made in the currently viewed game */
    protected DomainWrapper wrapper = null;
    /** List of moves leading to the displayed state */
    String[] moveList;
    /** Count of moves made from the initial state */
    int moveCount;
    /** Textual description of the current state */
    String outcome;
    /** Flags whether the outcome should be displayed, or just used internally */
    private final boolean showGameState;
    /** Copy of the domain read for rendering actions, etc. */
    Domain movementDomain = null;
    /** Index of the action to highlight (if any) */
    int actionIndex = -1;
    /** Drawer which actually draws our game */
    Drawer drawer;
    /** Flags for the display options used to show this panel */
    final EnumSet<DisplayFlag> displayFlags;
    /** Width and height at last render, allowing us to decide whether we can reuse a drawer */
    int lastW = -1, lastH = -1; String lastDom = "";
    /** Should we draw index numbers for the move sequence? */
    public boolean moveNumbers = false;
    /** Option chosen over action highlighting */
    final Drawer.ActionDisplayOption option;
    
    /**
     * @param width Width of panel
     * @param height Height of panel
     * @param showMove Whether to display the state below the domain
     * @param option Option for how to display actions
     */
    public GameViewPanel(int width, int height, boolean showMove, Drawer.ActionDisplayOption option, EnumSet<DisplayFlag> flags)
    {
        this.showGameState = showMove;
        this.displayFlags = flags;
        this.option = option;
        
        Dimension dim;
        // A width or height of -1 means the size is taken from the "domainView" panel held in
        // Context.
        if (width == -1 || height == -1)
        {
            JPanel frame = Context.get("domainView");
            dim = new Dimension(frame.getWidth(), frame.getHeight());
        }
        else
        {
            dim = new Dimension(width, height);
        }

        this.width = dim.width;
        this.height = dim.height;

        // Minimum, preferred and maximum sizes are all equal, so layouts keep the panel at this
        // fixed size.
        this.setMinimumSize(dim);
        this.setPreferredSize(dim);
        this.setMaximumSize(dim);
    }
    
    /**
     * @param width Width of panel
     * @param height Height of panel
     * @param showMove Whether to display the state below the domain
     * @param useGameSettings If true use the current settings from MGL, or use
     *  the appearance settings we would choose in a text file comparison (no
     *  glyphs, no additional labelling)
     */
    public GameViewPanel(int width, int height, boolean showMove, boolean useGameSettings, Drawer.ActionDisplayOption option)
    {
    	this(width, height, showMove, option, useGameSettings ? DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys())) : DisplayFlag.uncluttered());
    }

    /**
     * @param showMove Whether to display the state below the domain
     * @param useGameSettings If true use the current settings from MGL, or use
     *  the appearance settings we would choose in a text file comparison (no
     *  glyphs, no additional labelling)
     * @param option Option for how to display the actions
     */
    public GameViewPanel(boolean showMove, boolean useGameSettings, Drawer.ActionDisplayOption option)
    {
        this(-1, -1, showMove, option, useGameSettings ? DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys())) : DisplayFlag.uncluttered());
    }
    
    /**
     * @param showMove Whether to display the state below the domain
     * @param option Option for how to display an action
     * @param flags Flags for display
     */
    public GameViewPanel(boolean showMove, Drawer.ActionDisplayOption option, EnumSet<DisplayFlag> flags)
    {
        this(-1, -1, showMove, option, flags);
    }

    public void loadGame(String input)
    {
        try
        {
        	wrapper = DomainWrapper.defaultForTesting(input);
        	actionIndex = -1;
        	movementDomain = wrapper.domain().deepCopy();

        	moveList = wrapper.movesSoFar();
        	moveCount = moveList.length;
        	// Terminal states show the state description. Otherwise the summary is followed by "to
        	// move".
        	outcome = wrapper.isTerminal() ? wrapper.stateDescription() : wrapper.summary() + "to move";
        	redrawGraphics = true;
            
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Display the game history from this game's DomainWrapper, then render the
     * outcome of playing the move string onto it.
     * 
     * @param dw DomainWrapper whose history we want to duplicate
     * @param move Next Move to display (any move that has not been played on the original move)
     */
    public void loadGame(DomainWrapper dw, String move)
    {
        try
        {
        	wrapper = DomainWrapper.rewrapDomain(dw, dw.actionHistory());
        	// The action index and movementDomain are both taken before the previewed move is
        	// applied. The highlighted action is then drawn on the state it is played from.
        	actionIndex = DomainUtils.actionIndex(wrapper.domain(), move);
        	movementDomain = wrapper.domain().deepCopy();

        	// Apply the move being previewed, if any
        	if (move != null)
        	{
        		wrapper.applyAction(move);
        	}
        	moveList = wrapper.movesSoFar();
        	moveCount = moveList.length;
        	
        	if (wrapper.isTerminal())
        	{
        		outcome = wrapper.stateDescription();
        	}
        	else
        	{
        		// Make annotation be displayed for the decision taken at this move,
        		// if one is available
        		String[] annotation = wrapper.annotation();

        		// Shows the annotation of the latest move when it is non-empty. An empty history
        		// skips the lookup, since index length-1 would be -1.
        		if (moveList.length > 0 && annotation[moveList.length-1] != null && annotation[moveList.length-1].length() > 0)
        		{
        			outcome = annotation[moveList.length-1];
        		}
        		else
        		{
        			outcome = wrapper.summary() + "to move";
        		}        		        		
        	}
        	redrawGraphics = true;

            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Loads the game whose state we want to display, using a previously loaded wrapper.
     * 
     * @param dw DomainWrapper whose state we want to display.
     */
    public void loadGame(DomainWrapper dw)
    {
        try
        {
        	wrapper = new DomainWrapper(dw);
        	String[] movesSoFar = dw.movesSoFar();
        	wrapper.playForward(movesSoFar, movesSoFar.length);
        	actionIndex = -1;
        	movementDomain = wrapper.domain().deepCopy();

        	moveList = wrapper.movesSoFar();
        	moveCount = moveList.length;
        	
        	if (wrapper.isTerminal())
        	{
        		outcome = wrapper.stateDescription();
        	}
        	else
        	{
        		// Make annotation be displayed for the decision taken at this move,
        		// if one is available
        		String[] annotation = wrapper.annotation();

        		if (movesSoFar.length > 0 && annotation[movesSoFar.length-1] != null && annotation[movesSoFar.length-1].length() > 0)
        		{
        			outcome = annotation[movesSoFar.length-1];
        		}
        		else
        		{
        			outcome = wrapper.summary() + "to move";
        		}        		        		
        	}
        	// Unlike the other loaders, this also discards the cached background, so the board and
        	// drawer are rebuilt even when the size is unchanged.
        	forceRedraw(true);

            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }    	
    }
    
    /**
     * Loads a previous game we want to display
     * 
     * @param dw DomainWrapper that contains the game we want to display
     * @param moves Sequence of moves defining the state, as move strings
     */
    public void loadGame(DomainWrapper dw, List<String> moves)
    {
        try
        {
        	wrapper = new DomainWrapper(dw);
        	wrapper.playForward(moves.toArray(new String[0]), moves.size());
        	actionIndex = -1;
        	movementDomain = wrapper.domain().deepCopy();
        	moveList = wrapper.movesSoFar();
        	moveCount = moveList.length;
        	// An empty outcome means showGameState draws no visible text for these replayed
        	// positions.
        	outcome = "";
        	redrawGraphics = true;

            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }    	
    }
    
    /**
     * Loads a previous game we want to display
     * 
     * @param dw DomainWrapper that contains the game we want to display
     * @param moves Sequence of moves defining the state, as numeric indices
     */
    public void loadGame(DomainWrapper dw, int[] moves)
    {
        try
        {
        	wrapper = new DomainWrapper(dw);
        	wrapper.playForward(moves, moves.length);
        	actionIndex = -1;
        	movementDomain = wrapper.domain().deepCopy();
        	moveList = wrapper.movesSoFar();
        	moveCount = moveList.length;
        	outcome = "";
        	redrawGraphics = true;

            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.out.println("moves: " + Arrays.toString(moves));
        }    	
    }
    
    /* Next 5 methods step through the move list by replaying it on the wrapper */

    public int up()
    {
        try
        {
            if (moveCount == 0)
            {
                return moveCount;
            }

            moveCount--;
            // Replays the first moveCount entries of moveList from the start. moveList itself is
            // kept, so down() and end() can step forward again.
            wrapper.playForward(moveList, moveCount);
            refreshAfterStep();
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moveCount;
    }

    public int down()
    {
        try
        {
            if (moveCount == moveList.length)
            {
                return moveCount;
            }

            moveCount++;
            wrapper.playForward(moveList, moveCount);
            refreshAfterStep();
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moveCount;
    }
    
    public int start()
    {
        try
        {
            if (moveCount == 0)
            {
                return moveCount;
            }

            moveCount = 0;
            wrapper.playForward(moveList, moveCount);
            refreshAfterStep();
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moveCount;
    }
    
    public int end()
    {
        try
        {
            // The null check lets end() be called before any game has been loaded.
            if (moveList == null || moveCount == moveList.length)
            {
                return moveCount;
            }

            moveCount = moveList.length;
            wrapper.playForward(moveList, moveCount);
            refreshAfterStep();
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moveCount;
    }

    public int setIndex(int newIndex)
    {
        try
        {
            if (moveCount == newIndex)
            {
                return moveCount;
            }

            moveCount = newIndex;
            // The position shown is the first newIndex moves of moveList. Nothing is replayed when
            // the index is unchanged.
            wrapper.playForward(moveList, moveCount);
            refreshAfterStep();
            repaint();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return moveCount;
    }

    private void refreshAfterStep()
    {
        redrawGraphics = true;
        if (outcome != null && !outcome.isEmpty())
        {
            outcome = wrapper.isTerminal() ? wrapper.stateDescription() : wrapper.summary() + "to move";
        }
    }

    /**
     * Drawing code
     */
    public void prepareGraphics()
    {
    	if (wrapper == null)
    	{
    		return;
    	}
    	
    	int w = this.getWidth();
    	int h = this.getHeight();
    	
    	if (w < MIN_DIMENSION || h < MIN_DIMENSION)
    	{
    		return;
    	}
    	
        Domain domain = wrapper.domain();
    		        
        Graphics2D g2d;
        int tryCount = 0;
        do
        {
	        // A new drawer is made only when the size or domain name changed, or when the
	        // background was discarded. Nulling imgBackground, through forceRedraw(true) or the
	        // retry below, therefore also forces a fresh drawer.
	        if (this.imgBackground == null ||
	        	w != lastW ||
	        	h != lastH ||
	        	!lastDom.equals(domain.name()))
	        {
	            drawer = domain.getDrawer(w, h, displayFlags);
	            lastW = w;
	            lastH = h;
	            lastDom = domain.name();
	        }

	        imgBackground = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	        g2d = (Graphics2D) imgBackground.getGraphics();
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	        
	        try
	        {
	            drawer.render(g2d, domain, displayFlags);
	        }
	        catch (IllegalArgumentException ex)
	        {
	        	tryCount++;
	        	g2d.dispose();

	        	if (tryCount >= 2)
	        	{
	        		throw(ex);
	        	}
	        	else
	        	{
	        		// Discarding the image both repeats the loop and forces a new drawer on the
	        		// next pass. A second IllegalArgumentException is rethrown instead.
	        		this.imgBackground = null;
	        	}
	        }
        } while (this.imgBackground == null);
        
        
        try
        {         
	        if (moveNumbers)
	        {
	        	drawer.renderActionHistory(wrapper.domain(), wrapper.keyCellHistory(), g2d, displayFlags);
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }        
        finally
        {
            g2d.dispose();
        }
    }
    
    @Override
    public void paintComponent(Graphics g)
    {    	
    	if (this.wrapper == null)
    	{
    		return;
    	}
    	
    	int w = this.getWidth();
    	int h = this.getHeight();
    	
    	if (w < MIN_DIMENSION || h < MIN_DIMENSION)
    	{
    		return;
    	}
    	
        Graphics2D g2d = (Graphics2D) g;        
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        int tryCount = 0;
        // The loop runs again while redrawGraphics is still set. This happens when drawState fails
        // once and asks for a rebuilt background. A second IllegalArgumentException propagates to
        // the caller.
        do
        {
	        // The background is rebuilt when a redraw was requested, when no background exists, or
	        // when the size changed since the last paint. Otherwise the cached image is reused.
	        if (this.redrawGraphics || this.imgBackground == null || this.width != this.getWidth() || this.height != this.getHeight())
	        {
	            this.width = this.getWidth();
	            this.height = this.getHeight();
	
	            this.prepareGraphics();
	
	            this.redrawGraphics = false;
	        }
	
	        // Draw the background
	        g2d.drawImage(this.imgBackground, 0, 0, null);
	        
	        try
	        {
		        // Now draw any parts of the state that need special attention 
	        	this.drawState(g2d);
	        }
	        catch (IllegalArgumentException ex)
	        {
	        	tryCount++;

	        	if (tryCount >= 2)
	        	{
	        		throw(ex);
	        	}
	        	else
	        	{
	        		this.redrawGraphics = true;
	        	}
	        }
	        // If a graphics refresh has been requested, repeat until it actually happens
        } while (this.redrawGraphics);

        if (this.showGameState)
        {
	        Font font = new Font("Arial", Font.PLAIN, 36);
	        g2d.setFont(font);
	        FontMetrics fm = g2d.getFontMetrics();
	        g2d.setColor(Color.BLACK);
	        Rectangle2D rect = fm.getStringBounds(outcome, g2d);
	        // Centres the text horizontally, with its baseline at the text height so it sits at
	        // the top edge. For example, a 300 px string on an 800 px panel starts at x = 250.
	        g2d.drawString(outcome, ((int) (this.getWidth() - rect.getWidth()))/2, (int) rect.getHeight());
	        System.out.println("Writing text " + outcome + " at (" +
	        		((int) (this.getWidth() - rect.getWidth()))/2 + "," + (rect.getHeight()) + ")");
        }
    }
    
    /**
     * Render any important information about the state that we want to show
     * 
     * @param g2d Graphics2D context
     */
    void drawState(Graphics2D g2d)
    {    	
    	if (wrapper == null)
    	{
    		return;
    	}
    	
    	Domain dom = wrapper.domain();
    		    	
    	// Render the current state
        drawer.render(g2d, dom, displayFlags);
    	    	
        if (this.imgBase != null)
        {
        	System.out.println("Applying overlay image...");
            g2d.drawImage(this.imgBase, 0, 0, null);
        }
        
        try
        { 
            dom.prepareForSearch();
	        if (this.moveNumbers)
	        {
	        	// Move numbers and the highlighted action use movementDomain, the state before any
	        	// previewed move, rather than the state after it. prepareForSearch runs first.
	        	// Failures here are only printed, so the board itself still shows.
	        	drawer.renderActionHistory(movementDomain, wrapper.keyCellHistory(), g2d, displayFlags);
	        }
	        if (actionIndex >= 0)
	        {
	        	drawer.renderAction(g2d, movementDomain, displayFlags, actionIndex, option);
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public Domain domainCopy()
    {
    	return wrapper.domain().deepCopy();
    }
    
    public void forceRedraw(boolean redrawBackground)
    {
    	this.redrawGraphics = true;
    	
    	if (redrawBackground)
    	{
    		this.imgBackground = null;
    	}
    }
}
