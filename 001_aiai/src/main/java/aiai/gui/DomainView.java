/*
 * Shows the current domain from Context's domain wrapper and turns mouse input on it into actions.
 * paintComponent rebuilds a Drawer and a Controller from the domain whenever redrawGraphics is
 * set, either is missing, or the scaled panel size changes. It then renders the state into an
 * off-screen image at device-pixel size, rotating it when flipView is on. Mouse press, drag and
 * release points are kept as component coordinates, scaled (and mirrored) when handed to the
 * controller, and the matched action goes to DomainNotifier.applyAction. A daemon timer polls the
 * controller for tooltip text, and gameEndDisplay starts an animator that a Swing timer steps into
 * a shared frame image. That frame is painted instead of the state until it ends or a mouse
 * release interrupts it.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.gui.actor.ActorManager;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.animations.Animator;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.utility.DomainNotifier;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class DomainView extends JPanel implements MouseListener, MouseMotionListener, ActionListener {
	private static final long serialVersionUID = -165998590298428380L;

	/**
	 * Volatile because it is written from the animation scheduler thread and the Swing timer and
	 * read in paintComponent; true forces the drawer and controller to be rebuilt on the next
	 * paint.
	 */
	private volatile boolean redrawGraphics = true;
	
	// These fields should use the same unit as the controller uses
	protected int cellWidth = 30;
	/**
	 * Hold the scaled (device-pixel) size from the last rebuild; paintComponent compares them with
	 * the current scaled size to detect a resize, and they also size the off-screen image and
	 * serve as the mirror base when flipView is on.
	 */
	protected int width = 700;
	protected int height = 700;
	/**
	 * Component-space mouse points, with -1 meaning no point: cellDown from the last press, lastUp
	 * from a release that matched no action, mouseMoved from plain motion for hover text.
	 */
	int cellDownX, cellDownY, lastUpX, lastUpY, mouseMovedX, mouseMovedY;
	
	// Graphics renderer for current domain
	protected Drawer drawer;
	// Input handler for current domain
	protected Controller controller;
	
	// Used to detect history or domain changes, so that stale click points are reset
	protected int lastCount = -1;
	protected String lastName = "";
	/**
	 * -1 means no selection; set by mousePressed only when closestCell returns exactly one
	 * non-negative cell, and cleared on every release that gets past the busy check.
	 */
	private int selectedCell = -1;
	/**
	 * A daemon timer, so it does not keep the JVM alive.
	 */
	private Timer hoverTextTimer = new Timer("Hover text timer", true);
	
	// A singleton executor used to trigger animations with a delay
	private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			return new Thread(r, "Animation delayed start");
		}
	});
	
	/**
	 * Registers itself in Context under "domainView"; hover polling starts only if the
	 * ShowHoverText toggle is on when the view is built.
	 */
	public DomainView(int w, int h) {
		setSize(new Dimension(w, h));
		setPreferredSize(new Dimension(w, h));
		
		this.setDoubleBuffered(true); 
		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		Context.put("domainView", this);
		
		if (ToggleOption.ShowHoverText.getValue()) {
			startHoverThread();
		}
		
		System.out.println("Domain view - reported w,h="+this.getWidth()+","+this.getHeight());
	}

	private void startHoverThread() {
		System.out.println("Hover text is enabled");
		this.setToolTipText(null);
		ToolTipManager.sharedInstance().setInitialDelay(0);
		// Polls every 500 ms after a 500 ms delay. The tooltip is shown only when the same text is
		// computed on two ticks in a row: the first tick with "<html>A</html>" sets null and
		// remembers it, and the second identical tick sets it. Any change hides it again.
		hoverTextTimer.scheduleAtFixedRate(new TimerTask() {
			
			// Text computed on the previous tick, used for the stability check.
			private String hovertext = "";
			
			@Override
			public void run() {
				try {
					if (ActorManager.isBusy()) {
						return;
					}
					
					JFrame frame = (JFrame) Context.get("mainWindow");
					if (frame != null && frame.isActive() && frame.isFocused()) {
						StringBuilder sb = new StringBuilder();
						DomainWrapper dw  = Context.getDomainWrapper();
						Domain dom = dw.domain();
						if (controller == null || dw.isTerminal() ) {
							return;
						}
						
						// The panel's Graphics is fetched only to read its transform for scaling
						// and is disposed right after.
						Graphics2D g2d = (Graphics2D) getGraphics();
						// Passes the press point, the current hover point and the last unmatched
						// release point, all scaled.
						String[] options = controller.clickActions(dom,
									getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY), 
									getScaledX(g2d, mouseMovedX), getScaledY(g2d, mouseMovedY), 
									getScaledX(g2d, lastUpX),     getScaledY(g2d, lastUpY));
						g2d.dispose();
						
						if (options == null ) {
							return;
						}
						
						sb.append("<html>");
						for(String s : options) {
							// "<html>" is six characters, so a break is added only between
							// entries; an empty array yields "<html></html>".
							if (sb.length() > 6) sb.append("<br/>");
							sb.append(s);
						}
						sb.append("</html>");
						final String newText = sb.toString();
						if (newText.equals(hovertext)) {
							setToolTipText(newText);
						} else {
							setToolTipText(null);
						}
						// A synthetic mouseMoved is fed to ToolTipManager so the tooltip refreshes
						// without real pointer motion, but only while the pointer lies inside this
						// panel.
						final Point locationOnScreen = MouseInfo.getPointerInfo().getLocation();	
						Point locationOnComponent = new Point(locationOnScreen);
						SwingUtilities.convertPointFromScreen(locationOnComponent, DomainView.this);
						if (DomainView.this.contains(locationOnComponent) )
						{
							MouseEvent event = new MouseEvent(DomainView.this, -1, System.currentTimeMillis(), 0, mouseMovedX, mouseMovedY,
									locationOnScreen.x, locationOnScreen.y, 0, false, 0);
							ToolTipManager.sharedInstance().mouseMoved(event);
						}
						hovertext = newText;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500, 500);
	}
	
	/**
	 * A value in the domain's config wins and is cast to Boolean; otherwise the Context value is
	 * used, defaulting to true.
	 */
	public static boolean checkFlag(String key) {
		DomainWrapper dw = Context.getDomainWrapper();
		Object o = dw.domConfig().get(key);
		if (o != null) return (Boolean) o;
		return Context.get(key, true);
	}
	
	/**
	 * Identifies all the display flags currently requested by the UI
	 * @return - an EnumSet listing the display flags supported by the supporting Domain
	 */
	public static EnumSet<DisplayFlag> assembleDisplayFlags() {
		String[] keys = DisplayFlag.mglKeys();
		Map<String,Object> map = Context.get(keys);
		return DisplayFlag.flagsFromMgl(map);
	}
	
	/**
	 * Rebuilds the drawer, and controller, such that these are ready to render the domain
	 */
	private void prepareGraphics(Graphics2D g2d) {		
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		double scaleY = t.getScaleY();
		int w = (int)(scaleX * getWidth());
		int h = (int)(scaleY * getHeight());
		if (w <= 100 || h <= 100) {
			System.out.println("Window is too small - waiting for bigger view!");
			return;
		}
		long start = System.currentTimeMillis();
		Domain domain = Context.getDomainWrapper().domain();
		drawer = domain.getDrawer(w, h, assembleDisplayFlags());
		long gotDrawer = System.currentTimeMillis();
		System.out.println("Got drawer after "+(gotDrawer - start)+"ms");
		controller = domain.getController(w, h);
		long gotController = System.currentTimeMillis();
		System.out.println("Got controller after "+(gotController - gotDrawer)+"ms");
	}
	
	private int getScaledHeight(Graphics2D g2d) {
		AffineTransform t = g2d.getTransform();
		double scaleY = t.getScaleY();
		return (int)(scaleY * getHeight());
	}
	
	private int getScaledWidth(Graphics2D g2d) {
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		return (int)(scaleX * getWidth());
	}
	
	/**
	 * Multiplies by the transform scale and truncates, then mirrors against the stored scaled
	 * height when flipView is set. With scale 1.5 and y=100 the result is 150, or 750 if flipped
	 * with height 900. Values of 0 or below are returned unscaled and unflipped.
	 */
	int getScaledY(Graphics2D g2d, int y) {
		// Preserve -1 as a flag for no value
		if (y <= 0) return y;
		
		AffineTransform t = g2d.getTransform();
		double scaleY = t.getScaleY();
		return Context.get("flipView", false) ? height - scale(scaleY,y) : scale(scaleY,y);
	}
	
	int getScaledX(Graphics2D g2d, int x) {
		// Preserve -1 as a flag for no value
		if (x <= 0) return x;
		
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		return Context.get("flipView", false) ? width - scale(scaleX,x) : scale(scaleX,x);
	}
	
	private static int scale(double scale, int val) {
		return (int)(scale * val);
	}
	
	/**
	 * Generates a snapshot of the current appearance of the UI, as an <code>Image</code>.
	 * This can be used for exporting images. 
	 */
	public BufferedImage getImage() {
		// Uses the width and height from the last rebuild and the current drawer, so it needs a
		// prior paint that built the drawer.
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = result.createGraphics();
		drawState(g2d);
		g2d.dispose();
		return result;
	}
	
	/**
	 * Forces the UI to rebuild its renderer and controller, so that these are ready
	 * to illustrate the current domain.
	 */
	public void forceRedraw() {
		// Setting the flag alone is not enough; repaint triggers the paintComponent that performs
		// the rebuild.
		redrawGraphics = true;
		repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		int w = getScaledWidth(g2d);
		int h = getScaledHeight(g2d);
		
		// See if we need to rebuild the drawer (if the size of the UI has changed)
		boolean rebuild = redrawGraphics || drawer == null || width != w || height != h;
		if (rebuild) {
			width  = w;
			height = h;
			System.out.println("Rerendering at " + w + "," + h);
			// Abort build if the size of the display window is too small
			if (width <= 100 || height <= 100) {
				return;
			}

			prepareGraphics(g2d);
			
			redrawGraphics = false;
		}
		
		if (animator == null) {
			drawState(g2d);
		} else {
			drawFrame(g2d);
		}
		
	}
	
	/**
	 * The state is drawn into an image at device-pixel size, then painted back through the inverse
	 * scale. At scale 2, a 1600x1200 image lands in an 800x600 logical area, one image pixel per
	 * device pixel.
	 */
	private void drawState(Graphics2D g2d) {
		AffineTransform t = g2d.getTransform();
		double scaleX = t.getScaleX();
		double scaleY = t.getScaleY(); 
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D tempG2D = bi.createGraphics();
		
		drawToScale(g2d, tempG2D);
		
		tempG2D.dispose();
	
		// Flip the view if the option is set
		if (Context.get("flipView", false)) {
			// Rotating 180 degrees flips both axes, matching the mirroring that getScaledX and
			// getScaledY apply to mouse points.
			bi = ImageProcessing.rotate180(bi);
		}
		
		// Draw the image with high quality interpolation
		if (scaleX == 1.0 && scaleY == 1.0) {
			g2d.drawImage(bi, 0, 0, null);
		} else {
			AffineTransform xform = AffineTransform.getScaleInstance(1 / scaleX, 1 / scaleY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(bi, xform, null);
		}

	}
	
	/**
	 * trueG2d is used only to scale the drag point, since g2d draws into the unscaled off-screen
	 * image. The board is drawn first and overlays follow, ending with the dragged piece on top.
	 */
	private void drawToScale(Graphics2D trueG2d, Graphics2D g2d) {
		// Draw the main domain graphics content - board, pieces, text, etc
		EnumSet<DisplayFlag> flags = assembleDisplayFlags();
		DomainWrapper dw = Context.getDomainWrapper();
		Domain dom = dw.domain();
		drawer.render(g2d, dom, assembleDisplayFlags());
		
		// Update visual clues
		if (ToggleOption.ShowOrder.getValue()) {
			try {
				drawer.renderActionHistory(dom, dw.keyCellHistory(), g2d, flags);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The last move is highlighted from the previous state using the final entry of the action
		// history, and only when no cell is selected.
		if (selectedCell < 0 && ToggleOption.ShowLast.getValue()) {
			try {
				int[] hist = dw.actionHistory();
				if (hist != null && hist.length > 0) {
					drawer.highlightLastMove(dw.previousState(), g2d, flags, hist[hist.length-1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (selectedCell >= 0 && ToggleOption.ShowAvailableFromPos.getValue()) {
			drawer.renderActionsForPiece(g2d, width, height, dom, flags, selectedCell);
		}
		
		if (ToggleOption.ShowAvailable.getValue()) {
			if (selectedCell >= 0) {
				drawer.highlightDestinations(dom, g2d, selectedCell);
			} else {
				drawer.highlightMoves(dom, g2d);
			}
		}
		
		// Draw the dragged piece at the cursor position if drag-and-drop is enabled
		if (dragImage != null && ToggleOption.DragAndDrop.getValue()) {
			g2d.drawImage(dragImage.getImages(), getScaledX(trueG2d, dragX) + dragImage.getOffset().x, getScaledY(trueG2d, dragY) + dragImage.getOffset().y, null);

		}
		
		// If the history changes, then reset the click points so previous clicks are ignored
		if (lastCount != dw.historyCount() || !lastName.equals(dom.name())) {
			lastCount = dw.historyCount();
			lastName = dom.name();
			lastUpY = -1;
			lastUpX = -1;
			cellDownY = -1;
			cellDownX = -1;
		}
	}

	// MouseListener interface
	@Override
	public void mouseClicked(MouseEvent me) { }

	@Override
	public void mouseEntered(MouseEvent me) { }

	@Override
	public void mouseExited(MouseEvent me){ }

	@Override
	public void mouseMoved(MouseEvent me) {
		// Stored only for the hover-text poller.
		mouseMovedX = me.getX();
		mouseMovedY = me.getY();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// Each drag repaints so the dragged image follows the cursor.
		dragX = e.getX();
		dragY = e.getY();
		this.repaint();
	}
	
	private ImageSet dragImage = null;
	private int dragX = -1;
	private int dragY = -1;
	
	@Override
	public void mousePressed(MouseEvent me) {
		if (ActorManager.isBusy()) {
			return;
		}
		
        try {

	        DomainWrapper dw  = Context.getDomainWrapper();
	        Domain dom = dw.domain();

			cellDownX = me.getX();
			cellDownY = me.getY();
			
			Graphics2D g2d = (Graphics2D) getGraphics();
			int[] cells = controller.closestCell(dom, getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY), true);
			System.out.println("Clicked cells: " + Arrays.toString(cells));
			
			if ( cells != null && cells.length == 1 && cells[0] >= 0) {
				selectedCell = cells[0];
			}
			
			if (selectedCell >= 0 && !dw.isTerminal() && dom.getTurnType() == TurnType.CHOICE) {
				dragImage = drawer.getDraggableImage(dom, controller, selectedCell, cellDownX, cellDownY);
				dragX = cellDownX;
				dragY = cellDownY;
			}
        	this.repaint();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	@Override
	public void mouseReleased(MouseEvent me) {
		isInterrupted = true;
		dragImage = null;
		
		if (ActorManager.isBusy()) {
			return;
		}
		
		if (selectedCell != -1) {
			selectedCell = -1;
			this.repaint();
		}
		
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			Domain dom = dw.domain();
			
			if (dw.isTerminal()) {
				StatusBar.setMessage("Select Game > Restart to play again.");
				return;
			} else if (dom.getTurnType() != TurnType.CHOICE) {
				StatusBar.setMessage("No free choice of actions here.  Sorry.");
				return;
			}
			
			Graphics2D g2d = (Graphics2D) getGraphics();

			String[] options = controller.clickActions(dom,
					getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY), 
					getScaledX(g2d, me.getX()), getScaledY(g2d, me.getY()), 
					getScaledX(g2d, lastUpX),   getScaledY(g2d, lastUpY));
			if (options == null || options.length == 0) {
				// Kept as the previous release point, so a second click can complete a move from here.
				lastUpX = me.getX();
				lastUpY = me.getY();
				return; 
			}
			
			String action = options[0];
			
			// If two or more actions match the click, ask the user to pick from a combo box
			if (options.length > 1) {
				// Have the user select which one they want.
				String moveLabel = (String) JOptionPane.showInputDialog(null,
						"Several moves match your criteria:", 
						"Select move",                    // title of the window
						JOptionPane.PLAIN_MESSAGE,        // plain dialog, no icon
						null,                             // null - don't use custom icon
						options,                          // drop-down options
						options[0]);                      // default selection
			    // Cancelling leaves the click points untouched, so the next release is still
			    // matched against the same press.
			    if (moveLabel == null)                    // if user cancelled, then quit without playing anything 
			    	return;
			    
			    action = moveLabel;
			    
			} 	    

			DomainNotifier.applyAction(action, null);

	        // All points are cleared after applying an action, so the next move starts with no
	        // press or release.
	        cellDownX = -1;
	        cellDownY = -1;
	        lastUpX   = -1;
	        lastUpY   = -1;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
	}
	
	public void gameEndDisplay() {
		// activate runs after 300 ms on the scheduler's single thread, not on the Swing event
		// thread.
		scheduler.schedule(new Runnable() {
			public void run() {
				activate();
			}
		}, 300, TimeUnit.MILLISECONDS);
	}
	
	void activate() {
		// Without an animation, only the rebuild flag is set; no repaint is requested here.
		animator = AnimationFactory.getAnimation(getWidth(), getHeight());
		if (animator == null) {
			redrawGraphics = true;
			return;
		}

        // Cleared so a release from before the animation started does not cancel it.
        isInterrupted = false;
        // The Swing timer calls actionPerformed on the event thread every 20 ms.
        timer = new javax.swing.Timer(20, this); // 50 fps
        timer.setInitialDelay(20);
        timer.start();
	}
	
	Animator animator = null;
	private javax.swing.Timer timer = null;
	private BufferedImage animationFrame;
	private Object animationFrameLock = new Object();
	
	/**
	 * Set by mouseReleased and cleared by activate; read on each animation tick.
	 */
	public volatile boolean isInterrupted;
	
	private void setAnimationFrame(BufferedImage animationFrame) {
		synchronized (animationFrameLock) {
			this.animationFrame = animationFrame;
		}
	}
	
	/**
	 * Lazily creates one frame at the unscaled panel size and reuses it on every tick, so the
	 * animator draws into the same image in place.
	 */
	private BufferedImage getAnimationFrame() {
		if (animationFrame != null) return animationFrame;
		synchronized(animationFrameLock) {
			if (animationFrame != null) return animationFrame;
			animationFrame = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			return animationFrame;			
		}
	}

	/**
	 * When step returns false or a release interrupted it, the timer stops and the animator and
	 * frame are dropped. redrawGraphics is then set so the next paint rebuilds and draws the
	 * state. A repaint is requested on every tick.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		BufferedImage bi = getAnimationFrame();
		if (animator != null) {
			boolean hasSteps = animator.step(bi);
			if (!hasSteps || isInterrupted) {
				timer.stop();
				animator = null;
				redrawGraphics = true;
				setAnimationFrame(null);
			} else {
				setAnimationFrame(bi);
			}
		}
		repaint();
	}
	
	/**
	 * Held under the lock so the frame cannot be cleared mid-draw; it is drawn at 0,0 with no
	 * inverse scaling or flipping.
	 */
	private void drawFrame(Graphics2D g2d) {
		synchronized (animationFrameLock) {
			if (animationFrame != null) {
				g2d.drawImage(animationFrame, 0, 0, null);
			}
		}
    }
}
