package lorderix.world.piece.webofflies;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.GenericFactory;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.BasePiece;

/**
 * Base for the pieces of this game. A piece may land only on an owned piece whose power is no
 * greater than its own.
 */
public abstract class WOFPieceCommon extends BasePiece
{
  public int power;
  
  protected char glyph;
  
  public WOFPieceCommon(String name)
  {
    super(name);
  }
  
  public WOFPieceCommon(WOFPieceCommon target)
  {
    super(target);
    this.power = target.power;
    this.glyph = target.glyph;
  }
  
  @Override
  public void init(Object obj, Object json) throws FactoryException
  {
    // get the owner from the "who" entry
    owner = getOwnerId(obj, json, "who");
    
    // look for optional renderer entry
    Object drawOverride = JSONUtilities.searchValueForKey(json, "renderer");
    if (drawOverride != null)
      renderer = (PieceSkin) GenericFactory.instance(obj, drawOverride, null,
          null);
  }
  
  // add the forward moves
  @Override
  public void addActions(List<ActionInstance> actions, Domain d)
  {
    // A piece with a negative cell is off the board and gets no moves.
    if (cell < 0) return;
    
    MglGame game = (MglGame) d;
    MglBoard mb = (MglBoard) game.board();
    int dirn = mb.topology().numDirections();
    int[] cells = mb.cells();
    int player = game.getOwner();
    
    // movement phase of the game
    if (game.historyCount() >= game.numAgents() - 1)
    {
      // add translate actions
      for (int j = 0; j < dirn; j++)
      {
        // search ahead for first non-empty cell, skipping our own pieces
        int to = mb.nextCell(cell, j);
        // This slides past empty cells (0) and our own pieces, and stops when nextCell goes
        // negative at the edge.
        while (to >= 0 && (cells[to] == owner || cells[to] == 0))
          to = mb.nextCell(to, j);
        
        // if piece is another player's and our power is >= its power then we
        // can indeed move
        if (to >= 0 && cells[to] > 0 && power >= ((WOFPieceCommon) mb.pieceAt(
            to)).power)
        {
          ActionInstance ai = BoardActions.translate(mb, true, cell, to);
          actions.add(ai);
        }
      }
    }
    else
    {
      // placement phase: swap any two of the player's pieces
      if (actions.isEmpty())
      {
        for (int i = 0; i < cells.length; i++)
          for (int j = i + 1; j < cells.length; j++)
          {
            // Only i < j is tried, so each pair of cells is listed once.
            if (cells[i] == player && cells[j] == player)
            {
              ActionInstance ai = BoardActions.swap(mb, true, i, j);
              actions.add(ai);
            }
          }
      }
    }
  }
  
  // any translate action available for this piece i.e. would currently be
  // added to the list by addActions()
  @Override
  public boolean hasActions(Domain d)
  {
    // This checks movement only. Placement swaps and the phase are not considered.
    MglGame g = (MglGame) d;
    Board mb = g.board();
    int dirn = mb.topology().numDirections();
    int[] cells = mb.cells();
    
    // add translate actions
    for (int j = 0; j < dirn; j++)
    {
      // search ahead for first non-empty cell, skipping our own pieces
      int to = mb.nextCell(cell, j);
      while (to >= 0 && (cells[to] == owner || cells[to] == 0))
        to = mb.nextCell(to, j);
      
      // if piece is another player's and our power is >= its power then we
      // can indeed move
      if (to >= 0 && cells[to] > 0
          && power >= ((WOFPieceCommon) mb.pieceAt(to)).power)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Writes the spider, fly and rock PNGs that WOFDrawables loads. It throws IOException if a file
   * cannot be written.
   */
  public static void imageFromGlyph(int w, int h) throws IOException
  {
    // create the piece images
    int glyph = 0x1F577;
    Color dodgyColour = new Color(0x1F, 0x29, 0x3b, 0x1A);
    for (int who = 1; who <= 4; who++)
    {
      AgentColour ac = AgentColour.forIndex(who);
      
      for (int n = 1; n <= 8; n++)
      {
        char abbr = (who == 1) ? 'C':'D';
        BufferedImage imgPiece = FontUtilities.createPieceImage(glyph, abbr,
            1.0, dodgyColour, ac.pieceColour, w, h);

        // 48 + n is the character code of digit n, so n = 3 draws '3'.
        BufferedImage imgNumber = FontUtilities.createPieceImage(48 + n, abbr,
            0.7, dodgyColour, ac.fgColour(), w, h);
        
        // draw the number over the piece
        Graphics2D gptr = imgPiece.createGraphics();
        gptr.drawImage(imgNumber, 0, 0, null);
        
        // The name must match WOFDrawables: the colour's display name plus the power, for example
        // displayName + "3.png".
        final File outputfile = new File(FileUtils.getAppLocation()
            + "res/drawable/WebOfFlies/" + ac.displayName + n + ".png");
        ImageIO.write(imgPiece, "png", outputfile);
        
      }
    }
    
    // also create rock and fly
    AgentColour ac = AgentColour.forIndex(5);
    BufferedImage imgPiece = FontUtilities.createPieceImage(0x1F41D, 'F', 0.9,
        ac.fgColour(), ac.pieceColour, w, h);
    
    File outputfile = new File(FileUtils.getAppLocation()
        + "res/drawable/WebOfFlies/Fly.png");
    ImageIO.write(imgPiece, "png", outputfile);
    
    imgPiece = FontUtilities.createPieceImage(0x2620, 'R', 0.9, ac.fgColour(),
        ac.pieceColour, w, h);

    outputfile = new File(FileUtils.getAppLocation()
        + "res/drawable/WebOfFlies/Rock.png");
    ImageIO.write(imgPiece, "png", outputfile);
  }
  
  @Override
  public long hash()
  {
    return 0;
  }
  
  @Override
  public List<Skin> skins()
  {
    List<Skin> skins = new ArrayList<Skin>();
    skins.add(new WOFDrawables());
    return skins;
  }
  
  @Override
  public List<DrawableItem> drawables(Object state)
  {
    List<DrawableItem> items = new ArrayList<DrawableItem>();
    // This uses the same key as WOFDrawables, so the fly and rock draw whatever their owner.
    items.add(new DrawableItem(this.cell, WOFDrawables.key(power, owner)));
    
    return items;
  }
}
