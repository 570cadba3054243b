/*
 * Draws a board game whose row and column counts can change, fitting a grid of square cells
 * centred in a window of fixed size. reset(game) recomputes cellSize, offX, offY and the grid
 * image only when rows or cols differ from the last call, and it regenerates the skin images only
 * when the cell size also changed. Most drawing methods call reset first, so the geometry always
 * matches the game passed in. render layers the game's drawables by sorting ImageStack entries.
 * The highlight and action methods turn cell ids into pixel centres through VariableUtils.location
 * and paint outlines, arrows, dots or numbers over the board.
 */
package game.variable;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Heuristics;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ImageStack;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import world.board.skin.components.Grids;

/**
 * Drawing class for variable-size boards.
 */
public final class VariableBoardDrawer implements Drawer
{
    /**
     * Maps a drawable's key to its image set. The map is handed to each skin's createGraphics and
     * can also be filled through add(). It is cleared whenever the cell size changes, so entries
     * added through add() do not survive a resize.
     */
    private final Map<String, ImageSet> imageSets = new HashMap<>();

    /**
     * background is built once at window size in the constructor. grid is rebuilt by reset on
     * every change of board dimensions.
     */
    private BufferedImage background, grid;
    /**
     * Window size in pixels, fixed for the life of the drawer; all layout is derived from it.
     */
    private final int width, height;
    private final EnumSet<DisplayFlag> displayFlags;

    private int cellSize;               // Size (in pixels) of each cell.
    private int offX;                   // Offset of top-left corner (x).
    private int offY;                   // Offset of top-left corner (y).

    /**
     * lastRows, lastCols and lastCellSize record what reset last saw. They start at zero, so the
     * first reset with a real board always computes geometry and builds the skins.
     */
    private int lastRows;
    private int lastCols;
    private int lastCellSize;

    /**
     * @param game The game being drawn.
     * @param w Pixel width of the (top-level) window.
     * @param h Pixel height of the (top-level) window.
     * @param flags Bit-flags that govern how skins are initially set up.
     */
    public VariableBoardDrawer(final VariableBoardGame game, final int w, final int h, final EnumSet<DisplayFlag> flags)
    {
        // width, height and displayFlags must be assigned before reset runs, because reset reads
        // all three.
        width = w;
        height = h;
        displayFlags = flags;
        background = FeltTexture.createFeltBackground(width, height);
        reset(game);
    }

    /**
     * Recalculate geometry if the board dimensions have changed.
     * @param game The game being drawn.
     */
    public void reset(final VariableBoardGame game)
    {
        final int rows = game.rows();
        final int cols = game.cols();

        // With unchanged dimensions nothing can move, since the window size is final, so the grid
        // image and skins are kept.
        if (rows == lastRows && cols == lastCols)
            return;
        lastRows = rows;
        lastCols = cols;
        // Dividing by 2 and multiplying by 2 rounds each candidate down to an even number, so
        // cellSize/2 centres exactly. Example: a window of 800x600 with 8 rows and 10 cols gives
        // min(74, 80) = 74, offX = (800-740)/2 = 30 and offY = (600-592)/2 = 4. Rows and cols must
        // be positive, otherwise the integer division throws.
        cellSize = Math.min(height/rows/2*2, width/cols/2*2);
        offX = (width - cellSize*cols)/2;
        offY = (height - cellSize*rows)/2;

        // A transparent ARGB image the size of the whole window, so it can be drawn at 0,0 over
        // the felt background.
        grid = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = grid.createGraphics();

        // Draws cols by rows cells of cellSize starting at (offX, offY). Passing null as the
        // background colour leaves the felt visible between the lines.
        Grids.rectangleGrid(g2d, width, height, offX, offY, cols, rows, cellSize, cellSize, null, // No background colour
                new Color(25,10,0), new Color(255,250,125), false);
        g2d.dispose();

        // The grid is redrawn even when the cell size stays the same, because the offsets can
        // still shift. For example, going from 8x8 to 8x9 in an 800x600 window keeps cellSize at
        // 74 but moves offX.
        if (cellSize == lastCellSize)
            return;     // No point re-generating skins if the cell size hasn't changed.

        lastCellSize = cellSize;

        // Clearing before regeneration drops images made at the old size, so no stale entry can be
        // drawn at the wrong scale.
        imageSets.clear();

        final java.util.List<Skin> skins = game.skins();

        for (final Skin skin : skins)
            skin.createGraphics(game.topology(), cellSize, cellSize, imageSets, game.numAgents(), displayFlags);
    }

    /**
     * Render the game graphically.
     */
    @Override
    public void render(final Graphics2D g2d, final Domain domain, final EnumSet<DisplayFlag> flags)
    {
        // The domain must be a VariableBoardGame. Anything else throws a ClassCastException here,
        // outside any catch.
        final VariableBoardGame game = (VariableBoardGame)domain;
        reset(game);

        final java.util.List<DrawableItem> drawables = game.drawables(this);
        // Each drawable adds at most one entry, so this array never overflows. stackPtr counts the
        // slots actually filled.
        final ImageStack[] stack = new ImageStack[drawables.size()*2];
        int stackPtr = 0;

        // Determine locations of the image centres etc.
        for (int i=0; i < drawables.size(); i++)
        {
            final DrawableItem item = drawables.get(i);
            // Drawables whose key has no image set are skipped silently.
            final ImageSet imgSet = imageSets.get(item._key);

            if (imgSet != null)
            {
                final int itemLayer = imgSet.getLayer();
                final BufferedImage img = imgSet.getImages();
                final Point off = imgSet.getOffset();

                // A negative cell id means the item is not tied to a cell. It is placed at the
                // image set's offset in window coordinates, with depth 0.
                if (item._cellId < 0)
                    stack[stackPtr++] = new ImageStack(itemLayer, 0, img, off.x, off.y);
                else if (item._cellId < game.size())
                {
                    // The location gives the cell's centre in x and y and a depth in z. The image
                    // offset is added to that centre, and a null location drops the item.
                    final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, item._cellId);

                    if (posn != null)
                        stack[stackPtr++] = new ImageStack(itemLayer, posn.z, img, posn.x + off.x, posn.y + off.y);
                }
            }
        }

        // The array is trimmed to the filled slots before sorting, because Arrays.sort would hit
        // the unused null slots. ImageStack's natural ordering decides which image is painted over
        // which.
        final ImageStack[] sorted = Arrays.copyOf(stack, stackPtr);
        Arrays.sort(sorted);

        // Draw the background, the grid and the pieces.
        g2d.drawImage(background, 0, 0, null);
        g2d.drawImage(grid, 0, 0, null);

        for (int i = 0; i < stackPtr; i++)
            g2d.drawImage(sorted[i].image, sorted[i].x, sorted[i].y, null);
    }

    /**
     * Render the history of the last move action using numbers.
     */
    @Override
    public void renderActionHistory(final Domain dom, final int[][] positionHistory, final Graphics2D g2d,
                                    final EnumSet<DisplayFlag> flags)
    {
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        // Entry i of the history is labelled i+1, and every cell listed in that entry gets the
        // same number.
        for (int i = 0; i < positionHistory.length; ++i)
        {
            final String label = ""+(i+1);
            // Three copies of the label in lighter, base and darker orange. They are drawn offset
            // by -1, +1 and 0, with the base copy last, so the number looks embossed.
            final BufferedImage high  = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.brighter(), cellSize, cellSize);
            final BufferedImage front = FontUtilities.createTextImage(label, 0.6, Color.ORANGE,            cellSize, cellSize);
            final BufferedImage low   = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.darker(),   cellSize, cellSize);

            // These hints are set on the caller's graphics context and are not restored
            // afterwards.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            for (final int cellId : positionHistory[i])
                if (cellId < game.size())
                {
                    final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, cellId);
                    if (posn == null)
                        continue;

                    g2d.drawImage(high,  posn.x - high.getWidth()/2  - 1, posn.y - high.getHeight()/2 - 1, null);
                    g2d.drawImage(low,   posn.x - low.getWidth()/2   + 1, posn.y - low.getHeight()/2  + 1, null);
                    g2d.drawImage(front, posn.x - front.getWidth()/2,     posn.y - front.getHeight()/2,    null);
                }
        }
    }

    /**
     * Outlines the from cell and the to cell of action moveId, using a pair of colours picked by
     * the domain's owner.
     */
    @Override
    public void highlightLastMove(final Domain dom, final Graphics2D g2d, final EnumSet<DisplayFlag> flags,
                                  final int moveId)
    {
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        final Color[][] HIGHLIGHTS = {
            {Colours.CYAN.getColour(), Colours.BLUE.getColour()},
            {Colours.YELLOW.getColour(), Colours.GREEN.getColour()},
            {Colours.MAGENTA.getColour(), Colours.RED.getColour()}
        };

        // The owner picks a colour pair modulo 3. For example, owner 4 gives index 1, which is
        // yellow for the from cell and green for the to cell.
        final int pIdx = dom.getOwner()%HIGHLIGHTS.length;
        final int cellCount = game.size();

        try
        {
            // moveId indexes the list of actions that are legal in this state. An index out of
            // range throws, and the catch below prints it and draws nothing.
            final ActionInstance last = dom.generateActions().get(moveId);
            final int from = last.fromCell(dom);
            final int to = last.toCell(dom);

            // Negative or off-board ids, such as placements with no origin, are skipped.
            if (from >= 0 && from < cellCount)
            {
                final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, from);

                // The rectangle covers the whole cell centred on posn. The glow width is
                // cellSize/20, which is 3 pixels for a cell size of 74.
                ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][0], new Rectangle2D.Double(posn.x - cellSize/2, posn.y - cellSize/2, cellSize, cellSize), 1, (cellSize/20), 2);
            }

            if (to >= 0 && to < cellCount)
            {
                final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, to);

                ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][1], new Rectangle2D.Double(posn.x - cellSize/2, posn.y - cellSize/2, cellSize, cellSize), 1, (cellSize/20), 2);
            }
        }
        catch (final Exception e)
        {
            // Any failure stops the rest of the highlight and is only printed, so rendering
            // carries on.
            e.printStackTrace();
        }
    }

    /**
     * Starts from a state one player-turn earlier and replays the recorded actions up to the
     * present history length. It highlights each move made by a player other than the current
     * owner, and stops at the first move made by the current owner.
     */
    @Override
    public void highlightLastTurn(final DomainWrapper domainWrapper, final Graphics2D g2d, final EnumSet<DisplayFlag> flags)
    {
        try
        {
            final int histCount = domainWrapper.historyCount();

            // With no history there is no earlier move to show.
            if (histCount == 0)
                return;

            final int[] hist = domainWrapper.actionHistory();
            final int currentPlayer = domainWrapper.domain().getOwner();
            final Domain dom = domainWrapper.onePlayerTurnBefore();

            // hist is indexed by the replay state's history count, so each loop pass takes the
            // action that was actually played at that point.
            while (dom.historyCount() < histCount)
            {
                if (dom.getOwner() != currentPlayer)
                {
                    // The highlight must come before the action is applied, because
                    // highlightLastMove looks moveId up among the actions legal before that move.
                    highlightLastMove(dom, g2d, flags, hist[dom.historyCount()]);
                    dom.applyNthAction(hist[dom.historyCount()]);
                }
                else
                {
                    break;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses an overlay from the action's display type. ADD uses only the destination and REMOVE
     * only the origin. TRANSLATE and EXCHANGE need both ends on the board, and COMPOSITE recurses
     * into its sub-actions, which requires such actions to be CompositeAction instances.
     */
    private void renderOneAction(final Graphics2D g2d, final Domain dom, final ActionInstance ai)
    {
        final VariableBoardGame game = (VariableBoardGame)dom;
        final XYZ from = VariableUtils.location(game, cellSize, offX, offY, ai.fromCell(dom));
        final XYZ to   = VariableUtils.location(game, cellSize, offX, offY, ai.toCell(dom));

        switch (ai.displayType())
        {
            case ADD:
                if (to != null) highlightAdd(g2d, to);
                break;

            case REMOVE:
                if (from != null) highlightRemove(g2d, from);
                break;

            case TRANSLATE:
                if (from != null && to != null)
                    highlightMove(g2d, ai.displayStyle(), from, to);
                break;

            case EXCHANGE:
                if (from != null && to != null)
                    highlightSwap(g2d, from, to);
                break;

            case COMPOSITE:
                for (final ActionInstance sub : ((CompositeAction)ai).actions())
                    renderOneAction(g2d, dom, sub);
                break;

            default:
                break;
        }
    }

    /**
     * Render an action on the screen (overview style, on top of board).
     * @param g2d The graphic content to be rendered.
     * @param dom The game state.
     * @param n The index of the action in question.
     * @param option The type of rendering being done.
     */
    @Override
    public void renderAction(final Graphics2D g2d, final Domain dom, final EnumSet<DisplayFlag> flags,
                             final int n, final ActionDisplayOption option)
    {
        // Draws the overlay for action n. Depending on option, it then writes a number on the
        // action's destination cell, or on its origin when the destination is negative.
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        try
        {
            final ActionInstance ai = dom.generateActions().get(n);
            renderOneAction(g2d, dom, ai);

            final int from = ai.fromCell(dom);
            final int to = ai.toCell(dom);
            // A null location, for example when neither end is a board cell, stops the method
            // before any number is drawn.
            final XYZ cell = VariableUtils.location(game, cellSize, offX, offY, ((to < 0) ? from : to));
            if (cell == null)
                return;

            switch (option)
            {
                case HEURISTIC_DELTA:
                {
                    if (dom.isHeuristic())
                    {
                        // The action is applied to a deep copy so that the shown state is left
                        // unchanged.
                        final Domain domCopy = dom.deepCopy();
                        domCopy.applyNthAction(n);

                        final int[] values1 = ((Heuristics)dom).calcHeuristics();
                        final int[] values2 = ((Heuristics)domCopy).calcHeuristics();

                        int total = 0;

                        // Index 0 is skipped. The owner's change counts as a gain and every other
                        // player's change as a loss. Example: owner 1, with values {0,10,5} before
                        // and {0,14,3} after, gives (14-10) - (3-5) = 6.
                        for (int p = 1; p < values1.length; ++p)
                            total += ((p == dom.getOwner()) ? 1 : -1)*(values2[p] - values1[p]);

                        drawString(g2d, cell, ""+total);
                    }

                    break;
                }

                case HEURISTIC_ABSOLUTE:
                {
                    if (dom.isHeuristic())
                    {
                        final Domain domCopy = dom.deepCopy();
                        domCopy.applyNthAction(n);

                        final int[] values2 = ((Heuristics)domCopy).calcHeuristics();

                        int total = 0;

                        // The same sign rule is applied to the values after the move alone. With
                        // owner 1 and {0,14,3}, the total is 14 - 3 = 11.
                        for (int p = 1; p < values2.length; ++p)
                            total += ((p == dom.getOwner()) ? 1 : -1)*values2[p];

                        drawString(g2d, cell, ""+total);
                    }

                    break;
                }

                // Any other option, such as NONE, adds no number beyond the overlay already drawn.
                case PRIORITY:
                    drawString(g2d, cell, ""+ai.priority());
                    break;
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Renders the label at 0.9 scale within a square the size of one cell, then centres the image
     * on posn.
     */
    private void drawString(final Graphics2D g2d, final XYZ posn, final String label)
    {
        final BufferedImage front = FontUtilities.createShadowedText(label, 0.9, Color.GRAY, cellSize, cellSize);
        g2d.drawImage(front,  posn.x - front.getWidth()/2,  posn.y - front.getHeight()/2, null);
    }

    /**
     * Draws the arrow three times: black shifted up-left, white shifted down-right, then the
     * coloured arrow in place, giving it a two-tone edge. The colour is blue when the style is
     * coloured and orange otherwise, and the final arrow is dashed 9-on, 3-off when the style is
     * dashed.
     */
    private void highlightMove(final Graphics2D g2d, final ActionDisplayStyle style, final XYZ p1, final XYZ p2)
    {
        // A stroke of width 5 is left set on the caller's graphics context.
        final Stroke stroke = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT);
        g2d.setStroke(stroke);

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;

        dx *= (cellSize/2)/Math.sqrt(dx*dx + dy*dy);
        dy *= (cellSize/2)/Math.sqrt(dx*dx + dy*dy);

        g2d.setColor(Color.BLACK);
        g2d.draw(Shapes.createArrowShape(p1.x - 1,  p1.y - 1,  p2.x - 1,  p2.y - 1));
        g2d.setColor(Color.WHITE);
        g2d.draw(Shapes.createArrowShape(p1.x + 1,  p1.y + 1,  p2.x + 1,  p2.y + 1));
        g2d.setColor(style.isColoured ? Color.BLUE : Color.ORANGE);

        if (style.isDashed)
        {
            final float[] dash = {9,3};
            final BasicStroke dashed =
                    new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, dash, 0);
            g2d.setStroke(dashed);
        }

        g2d.draw(Shapes.createArrowShape(p1.x,  p1.y,  p2.x,  p2.y));
    }

    /**
     * Uses the same black, white and centred layering as highlightMove, but with a double-headed
     * arrow that is always solid orange.
     */
    private void highlightSwap(final Graphics2D g2d, final XYZ p1, final XYZ p2)
    {
        final Stroke stroke = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.CAP_BUTT);
        g2d.setStroke(stroke);

        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;

        dx *= (cellSize/2)/Math.sqrt(dx*dx + dy*dy);
        dy *= (cellSize/2)/Math.sqrt(dx*dx + dy*dy);

        g2d.setColor(Color.BLACK);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x - 1,  p1.y - 1,  p2.x - 1,  p2.y - 1));
        g2d.setColor(Color.WHITE);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x + 1,  p1.y + 1,  p2.x + 1,  p2.y + 1));
        g2d.setColor(Color.ORANGE);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x,  p1.y,  p2.x,  p2.y));
    }

    /**
     * A removal is shown by drawing an "X" on the cell that was vacated.
     */
    private void highlightRemove(final Graphics2D g2d, final XYZ posn)
    {
        drawString(g2d, posn, "X");
    }

    private void highlightAdd(final Graphics2D g2d, final XYZ posn)
    {
        if (posn == null)
            return;

        // The dot is a third of a cell wide, which is 24 pixels for a cell size of 74. It is
        // layered black, white, then orange, just like the arrows.
        final int sz = cellSize/3;

        g2d.setColor(Color.BLACK);
        g2d.fillOval(posn.x - sz/2 - 1,  posn.y - sz/2 - 1,  sz, sz);
        g2d.setColor(Color.WHITE);
        g2d.fillOval(posn.x - sz/2 + 1,  posn.y - sz/2 + 1,  sz, sz);
        g2d.setColor(Color.ORANGE);
        g2d.fillOval(posn.x - sz/2,  posn.y - sz/2,  sz, sz);
    }

    /**
     * Render the set of actions for a given piece.
     *
     * @param g2d The graphic content to be rendered.
     * @param w Rendered width.
     * @param h Rendered height.
     * @param dom The game state.
     * @param from The position of the pieces in question.
     */
    @Override
    public void renderActionsForPiece(final Graphics2D g2d, final int w, final int h, final Domain dom,
                                      final EnumSet<DisplayFlag> flags, final int from)
    {
        // Darkens the w by h area, then draws the overlay of every legal action that starts at
        // from. If there are none, it draws those that end at from instead.
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        try
        {
            // Black at alpha 200 dims the board while leaving it faintly visible under the
            // overlays.
            g2d.setColor(new Color(0, 0, 0, 200));
            g2d.fillRect(0,0,w,h);

            final List<? extends ActionInstance> actions = dom.generateActions();

            boolean found = false;

            for (int i = 0; i < actions.size(); ++i)
            {
                if (actions.get(i).fromCell(dom) == from)
                {
                    final Domain domCopy = dom.deepCopy();
                    domCopy.applyNthAction(i);
                    // NONE draws only the overlay, with no number, and it uses the unmodified dom,
                    // so the action index still matches.
                    renderAction(g2d, dom, flags, i, ActionDisplayOption.NONE);
                    found = true;
                }
            }

            // This fallback covers cells where no action starts, such as targets of placements
            // whose origin is not a board cell.
            if (!found)
            {
                for (int i = 0; i < actions.size(); ++i)
                {
                    if (actions.get(i).toCell(dom) == from)
                    {
                        final Domain domCopy = dom.deepCopy();
                        domCopy.applyNthAction(i);
                        renderAction(g2d, dom, flags, i, ActionDisplayOption.NONE);
                        found = true;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return Current cell size in pixels.
     */
    @Override
    public int cellSize()
    {
        return cellSize;
    }

    /**
     * Add a key-value pair to our basic mapping.
     * @param key The key.
     * @param image The value.
     */
    @Override
    public void add(final String key, final ImageSet image)
    {
        // Entries stored here are cleared the next time reset regenerates skins.
        imageSets.put(key, image);
    }

    /**
     * Check if the respective key is in the system.
     * @param key Search key.
     * @return "true" if it is.
     */
    @Override
    public boolean containsKey(final String key)
    {
        return imageSets.containsKey(key);
    }

    /**
     * Return whatever should be drawn when a piece is being dragged on the screen.
     * @param domain Game state used to determined what should be drawn.
     * @param controller Current/target system controller.
     * @param cell The originating/occupied cell.
     * @param clickX Click x-coordinate.
     * @param clickY Click y-coordinate.
     * @return The image set to be drawn.
     */
    @Override
    public ImageSet getDraggableImage(final Domain domain, final Controller controller, final int cell,
                                      final int clickX, final int clickY)
    {
        // Returns the image to drag from cell. The result is null when the game is over, when no
        // legal action starts at cell, or when no drawable on that cell has an image set.
        final VariableBoardGame game = (VariableBoardGame)domain;
        reset(game);

        try
        {
            if (domain.isTerminal())
                return null;

            for (final ActionInstance ai : domain.generateActions())
            {
                final int from = ai.fromCell(domain);

                if (from == cell)
                {
                    final List<DrawableItem> items = game.drawables(this);

                    // Examine pieces in reverse order to establish top pieces.
                    for (int index=items.size()-1; index >= 0;  index--)
                    {
                        final DrawableItem d = items.get(index);

                        if (d._cellId == cell)
                        {
                            if (imageSets.containsKey(d._key))
                                return imageSets.get(d._key);
                            else
                                System.out.println("Image not found: " + d._key);
                        }
                    }

                    // Only the first action from this cell matters, because the drawables are
                    // checked once regardless of how many actions start there.
                    break;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Draw outline around potential destination squares.
     * @param dom Current game state.
     * @param g2d Graphic context.
     * @param from The cell id of selected piece.
     */
    @Override
    public void highlightDestinations(final Domain dom, final Graphics2D g2d, final int from)
    {
        // For each legal action starting at from, outlines its destination cell with a wide black
        // glow and then a narrower white one.
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        try
        {
            if (dom.isTerminal())
                return;

            for (final ActionInstance ai : dom.generateActions())
            {
                if (ai.fromCell(dom) == from)
                {
                    final int to = ai.toCell(dom);

                    // Destinations off the board have no cell to outline.
                    if (to >= 0 && to < game.size())
                    {
                        final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, to);
                        // For a cell size of 74, thickness is 3, so the outline is 71 pixels wide
                        // and the black glow is 7 pixels wide.
                        final int thickness = cellSize/20;
                        final int size = cellSize - thickness;

                        ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                                new Rectangle2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, thickness + 4, 2);
                        ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(),
                                new Rectangle2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, thickness, 2);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Display all moves.
     * @param dom Current game state.
     * @param g2d Graphics context.
     */
    @Override
    public void highlightMoves(final Domain dom, final Graphics2D g2d)
    {
        // Marks the origin cell of every legal action with the black and white outline. An action
        // with no on-board origin instead gets a small yellow-rimmed dot on its destination. A
        // cell reached by several actions is drawn once per action.
        final VariableBoardGame game = (VariableBoardGame)dom;
        reset(game);

        try
        {
            if (dom.isTerminal())
                return;

            for (final ActionInstance ai : dom.generateActions())
            {
                final int from = ai.fromCell(dom);
                final int to = ai.toCell(dom);

                if (from >= 0 && from < game.size())
                {
                    final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, from);
                    final int thickness = cellSize/20;
                    final int size = cellSize - thickness;

                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                            new Rectangle2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, thickness + 4, 2);
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(),
                            new Rectangle2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, thickness, 2);
                }
                else
                if (to >= 0 && to < game.size())
                {
                    final XYZ posn = VariableUtils.location(game, cellSize, offX, offY, to);
                    final int thickness = cellSize/20;
                    // The dot is four outline thicknesses wide, which is 12 pixels for a cell size
                    // of 74.
                    final int size = thickness*4;

                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                            new Ellipse2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, size/20 + 4, 2);
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.YELLOW.getColour(),
                            new Ellipse2D.Double(posn.x - size/2,  posn.y - size/2,  size, size), 1, size/20, 2);

                    g2d.fill(new Ellipse2D.Double(posn.x - size/2,  posn.y - size/2,  size, size));
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always reports a change, so callers treat the geometry as new on every query.
     */
    @Override
    public boolean geometryHasChanged()
    {
        return true;
    }
}
