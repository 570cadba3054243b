/*
 * Draws the game held by the parent dialog and turns mouse presses and releases into game actions.
 * paintComponent rebuilds the drawer and controller through invalidateDomain when the device-pixel
 * size or the assembled display flags change. drawState then renders into an off-screen image,
 * rotates it when the board is flipped, and draws it back at the panel's scale. A press asks the
 * controller for a cell and may start a drag image. A release asks it for matching actions and
 * hands the chosen one to parent.applyAction. Painting and mouse handling share the drawer,
 * controller, stored size, selected cell and click positions.
 */
package gui.game;

import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.Environment;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class RemoteGameViewOrEdit extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = -165998590298428380L;

    // Width and height are stored here _once_ - no need to be calling getWidth/getHeight all over the place
	private int width = -1, height = -1;
	/**
	 * Press position in panel coordinates; -1 means no press is recorded. It is reset after every
	 * release and whenever the history length changes.
	 */
	private int cellDownX, cellDownY;
	/**
	 * Previous release position, passed to the controller as the third point of a click; -1 means
	 * none.
	 */
	private int lastUpX, lastUpY;
	
	/**
	 * Built by invalidateDomain together with the controller for the stored width and height; null
	 * until a paint first reaches a size above 100 by 100.
	 */
	private Drawer drawer;
	private Controller controller;

	/**
	 * History count seen by the last draw; the initial -1 makes the first draw reset the click
	 * positions.
	 */
	private int lastCount = -1;
	/**
	 * Cell chosen by the last press, or -1 for none; mouseReleased clears it.
	 */
	private int selectedCell = -1;
	
	// Display flags used for the last rendering; a change forces a new drawer.
	private EnumSet<DisplayFlag> flags = null;
	
	
	private final ViewOrEditGameDlg parent;

	/**
	 * The panel starts at 60% of the scaled screen width and 80% of its height, e.g. 1920x1080
	 * gives 1152x864.
	 */
	public RemoteGameViewOrEdit(ViewOrEditGameDlg parent) {
		super();
		Dimension dm = Environment.getScaledScreenResolution();			
		Dimension scaled = new Dimension( dm.width * 6/10, dm.height*8/10 );
		setSize(scaled);
		setPreferredSize(scaled);			
		this.parent = parent;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**
	 * Starts from the uncluttered set and lets each flag whose mglName is a key in the domain
	 * config override it: true adds the flag, false removes it. INNER_LABELS is then forced on
	 * when the parent asks for labelled cells. Called on every paint, so a config change is
	 * noticed at the next repaint.
	 */
	final EnumSet<DisplayFlag> assembleDisplayFlags()
	{
		final EnumSet<DisplayFlag> results = DisplayFlag.uncluttered();
		final Map<String,Object> conf = parent.dw().domConfig();
		for ( DisplayFlag df : DisplayFlag.values() )
		{
			if ( JSONUtilities.containsKey(conf,df.mglName) )
			{				
				boolean show = JSONUtilities.findBoolean(conf, df.mglName, true);
				if ( show )
					results.add(df);
				else
					results.remove(df);
			}
		}
		
		if ( parent.labelCells() )
		{
			System.out.println("Labelling inner cells (hopefully");
			results.add(DisplayFlag.INNER_LABELS);
		}
		
		return results;
	}
	
	/**
	 * Component height in device pixels, truncated; e.g. 600 at a transform scale of 1.5 gives
	 * 900.
	 */
	private final int getScaledHeight(Graphics2D g2d)
	{
		AffineTransform t = g2d.getTransform();
		double scaleY = t.getScaleY();
		return (int)(scaleY * getHeight());
	}
    
	/**
	 * Component width in device pixels, truncated; e.g. 800 at scale 1.5 gives 1200.
	 */
	private final int getScaledWidth(Graphics2D g2d)
	{
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		return (int)(scaleX * getWidth());
	}
	
	/**
	 * Converts a panel y into off-screen image y and mirrors it when flipped. Values of zero or
	 * less, such as the -1 "no position" marker, pass through unchanged. Example: stored height
	 * 900, scale 1.5, y 100 gives 150, or 900 - 150 = 750 when flipped.
	 */
	private final int getScaledY(Graphics2D g2d, int y)
	{
		if ( y <= 0 )
			return y;
		
		AffineTransform t = g2d.getTransform();
		double scaleY = t.getScaleY();
		
		return parent.isFlip() ? height - scale(scaleY,y) : scale(scaleY,y);
	}
	
	/**
	 * Same conversion as getScaledY for x, mirrored against the stored width.
	 */
	private final int getScaledX(Graphics2D g2d, int x)
	{
		if ( x <= 0 )
			return x;
		
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		
		return parent.isFlip() ? width - scale(scaleX,x) : scale(scaleX,x);
	}
	
	private static final int scale(double scale, int val)
	{
		return (int)(scale * val);
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);						
		Graphics2D g2d = (Graphics2D)g;
	
		int w = getScaledWidth(g2d);
		int h = getScaledHeight(g2d);

		EnumSet<DisplayFlag> newFlags = assembleDisplayFlags();
		
		// Rebuild when nothing has been built yet, the device size changed, or the display flags
		// differ from those used last time.
		if ( drawer == null
			 || (width != w) || (height != h)
			 || !newFlags.equals(flags) )
		{
			width = w;
			height = h;
			
			flags = newFlags;
					
			// At 100 pixels or less in either direction this paint draws nothing, though the new
			// size and flags are already stored.
			if ( width > 100 && height > 100 )
			{
				Domain domain = parent.dw().domain();
				invalidateDomain(domain);
			}
			else
				return;
		}
		
		drawState(g2d);
	}

	/**
	 * Renders at full device resolution so nothing is lost to scaling. The inverse scale then maps
	 * each image pixel onto one device pixel; e.g. at 1.5 a 1200-pixel-wide image covers 800 user
	 * units. The flip is applied to the finished image, after everything drawToScale has drawn.
	 */
	private final void drawState(Graphics2D g2d)
	{
		BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D tempG2D = bi.createGraphics();			
		drawToScale(g2d,tempG2D);	
		tempG2D.dispose();
		
		if ( parent.isFlip() )
			bi = ImageProcessing.rotate180(bi);

		// bi is now a bufferedImage to the size of our widget			
		// We want to draw it so that it fills our widget, taking
		// account of any scaling (e.g. because of Windows' DPI, or maybe some
		// intentional zoom).
		
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		double scaleY = t.getScaleY();
		if ( scaleX != 1 || scaleY != 1 )
		{
			AffineTransform xform = AffineTransform.getScaleInstance(1/scaleX,1/scaleY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(bi,xform,null);
		}
		else
			g2d.drawImage(bi,0,0,null);
	}
		
	/**
	 * Draws layers in order: board, then last-turn highlight or the selected piece's actions, move
	 * highlights, drag image, and finally a terminal or random-turn message. trueG2d is used only
	 * to read the on-screen transform for the drag position; g2d paints the off-screen image.
	 */
	private final void drawToScale(Graphics2D trueG2d, Graphics2D g2d)
	{
		Domain dom = parent.dw().domain();
		
		drawer.render(g2d, dom, flags);
		
		// With no cell selected and some history, the last turn is highlighted.
		if ( selectedCell < 0 )
		{
			if ( parent.showLast() )
			{
				try
				{
					// A failure while highlighting the last turn is printed and the remaining
					// layers still draw.
					int[] hist = parent.dw().actionHistory();
					if ( hist.length > 0 )
						this.drawer.highlightLastTurn(parent.dw(),g2d,flags);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		
		// Available actions from the selected cell are shown if required
		if ( selectedCell >= 0 )
			if ( parent.showAvailableFromPos() )
				drawer.renderActionsForPiece(g2d,width,height,dom,flags,selectedCell);
			
		// During play, highlight possible moves.
		if ( parent.showAvailable() )
		{
			if ( selectedCell >= 0 )		            
				drawer.highlightDestinations(dom, g2d, selectedCell);
			else
				drawer.highlightMoves(dom, g2d);
		}
		
		// The drag image is placed at the scaled drag position shifted by its own offset, so it
		// follows the pointer in image coordinates.
		if ( dragImage != null && parent.animateDragAndDrop() )
		{
			g2d.drawImage(dragImage.getImages(),
						  getScaledX(trueG2d,dragX)+dragImage.getOffset().x,
						  getScaledY(trueG2d,dragY)+dragImage.getOffset().y,null);
		}
		

		// Reset the click positions whenever the history length changes.
		if ( lastCount != dom.historyCount() )
		{
			lastCount = dom.historyCount();
			lastUpX = -1; lastUpY = -1;
			cellDownX = -1; cellDownY = -1;
		}
		try
		{
			if ( parent.showTerminal() )
			{
				if ( parent.dw().isTerminal() )
				{
					// A finished game shows its state description in red, fitted to two thirds of
					// the width and height and trimmed to its content.
					BufferedImage message = ImageProcessing.trim(renderText(parent.dw().stateDescription(), 
		   					  				Colours.RED.getColour(), (2*width)/3, (2*height)/3));
					overlayMessage(g2d, message);
				}
				else if ( parent.isPresentOrFuture() && dom.getTurnType() == TurnType.RANDOM )
				{
					// When viewing the present or a later position on a random turn, a gold notice
					// explains that the random action happens on upload.
					BufferedImage message = ImageProcessing.trim(renderText(dom.getTurnTypeDescription()
							+ "\n(Next action is random, and will be applied on upload.)", 
							Colours.GOLD.getColour(), (2*width)/3, (2*height)/3));
					overlayMessage(g2d, message);
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overlay a message image at the bottom of the panel, on a translucent black band.
	 */
	private void overlayMessage(Graphics2D g2d, BufferedImage message) {
		// An alpha of 150 out of 255 gives a translucent band exactly as tall as the message, with
		// the message centred horizontally on it.
		g2d.setColor(new Color(0,0,0,150));
		g2d.fillRect(0, height - message.getHeight(),width,message.getHeight());
		g2d.drawImage(message,(width-message.getWidth())/2,height - message.getHeight(),null);
	}
	
	
	// Render text as multiple lines, as HTML, or as a single line, depending on its content.
	
	private static BufferedImage renderText(String message, Color colour, int width, int height)
	{
		// Text with line breaks is split and centred in a font chosen to fit. Text starting with
		// <html>, in any case, is laid out by a JEditorPane. Other non-empty text becomes a single
		// line in a fitting font, and an empty string returns null.
		if ( message.contains("\n") )
		{
			String[] lines = message.split("\n");
			Font f = FontUtilities.bestFontForPrewrappedText(lines,width,height); 
			return FontUtilities.renderLines(lines,f,colour,width,height,FontUtilities.Justification.CENTRE_X);
		}			
		else
		if ( message.toLowerCase().startsWith("<html>") )
		{
		    // TYPE_INT_RGB has no alpha channel, so HTML messages sit on an opaque image of the
		    // full requested size.
		    BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);		    
		    Graphics2D graphics = image.createGraphics();
		    graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		    graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		    graphics.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		    graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		    graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		    graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		  
		    JEditorPane jep = new JEditorPane("text/html",message);
		    jep.setSize(width,height);
		    jep.print(graphics);
		    
		    return image;
		}
		else if ( !message.isEmpty() )
		{
			Font f = FontUtilities.bestFontForLinearText(message,width,height);
			return FontUtilities.createTextImage(message,f,colour);
		}
		
		return null;
	}
			
	
	/*
	 * Interaction handling
	 */
	
	
	public void mouseClicked(MouseEvent e) {			
	}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mouseMoved(MouseEvent e) {}
	
	/**
	 * Only records the pointer and repaints; the drag image appears only if a press created one.
	 */
	public void mouseDragged(MouseEvent e)
	{
		dragX = e.getX();
		dragY = e.getY();
		repaint();
	}

	/**
	 * Set by a press on a choice turn and cleared on release; dragX and dragY are in panel
	 * coordinates.
	 */
	private ImageSet dragImage = null;
	private int dragX=-1, dragY=-1;
	
	/**
	 * Does nothing when the parent disallows moves. The press is converted to image coordinates
	 * and a cell is selected only when the controller returns exactly one non-negative cell. A
	 * drag image is created only when the game is not over and the turn is a choice.
	 */
	public void mousePressed(MouseEvent me)
	{
		try
		{
			if ( !parent.canMove() ) return;

			Domain dom = parent.dw().domain();
			
			cellDownX = me.getX();
			cellDownY = me.getY();
			
			// A fresh graphics context is fetched only to read the current transform for scaling,
			// and is disposed straight after.
			Graphics2D g2d =	(Graphics2D)getGraphics();
			
			int[] cells = controller.closestCell(dom,getScaledX(g2d,cellDownX),getScaledY(g2d,cellDownY),true);
			g2d.dispose();
			
			if ( cells != null && cells.length == 1 && cells[0] >= 0 )
				selectedCell = cells[0];
			
			if ( selectedCell >= 0 )
			{
                if ( !parent.dw().isTerminal() && dom.getTurnType()==TurnType.CHOICE )
                {
                	dragImage = drawer.getDraggableImage(dom, controller, selectedCell,cellDownX,cellDownY);
                	dragX = cellDownX;
                	dragY = cellDownY;
                }
			}
			
			repaint();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Drag and selection are cleared before the move check, so they clear even when moves are not
	 * allowed. The controller receives the press, release and previous release positions, all
	 * scaled, with -1 markers passed through. One match is applied directly; several open a
	 * chooser, and cancelling it applies nothing.
	 */
	public final void mouseReleased(MouseEvent me)
	{
		try
		{
			dragImage = null;
			selectedCell = -1;
			
			if ( !parent.canMove() ) return;

			Domain dom = parent.dw().domain();
			
			Graphics2D g2d = (Graphics2D)getGraphics();
			
			String[] options = controller.clickActions(dom,getScaledX(g2d,cellDownX),getScaledY(g2d,cellDownY),getScaledX(g2d,me.getX()),getScaledY(g2d,me.getY()),getScaledX(g2d,lastUpX),getScaledY(g2d,lastUpY));
			g2d.dispose();
			
			// With no matching action nothing is applied, but the finally block still updates
			// positions and repaints.
			if ( options == null || options.length == 0 ) return;
			
			String action = options[0];

			if ( options.length > 1 )
			{
				String moveLabel = (String) JOptionPane.showInputDialog(this,"Several moves match your criteria:","Select move", 
																		JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
				if ( moveLabel == null ) return;
				action = moveLabel;

			}

			parent.applyAction(action);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{				
			// The press position is reset after every release, including early returns and failures;
			// the release position is kept for the next click.
			cellDownX = cellDownY = -1;
			lastUpX = me.getX(); lastUpY = me.getY();
			repaint();
		}
		
	}

	/**
	 * Uses the stored device width and height and freshly assembled flags, so it matches what
	 * paintComponent has just stored when called from there.
	 */
	public void invalidateDomain(Domain dom) {
		drawer = dom.getDrawer(width,height,assembleDisplayFlags());
		controller = dom.getController(width,height);
	}
}
