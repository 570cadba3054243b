/*
 * Maps each named glyph to one or more PNG resource names, smallest first, and builds GlyphIcon
 * objects from them on demand. toIcon loads every file listed for the constant from the drawable
 * resource folder, corrects its transparency, and may highlight or lowlight it. It then hands the
 * whole array to GlyphIcon, which, when the device transform is unscaled, draws the first image
 * unchanged at 32 pixels or the second at 64, and otherwise scales the last one. The finished icon
 * is kept in a per-constant slot indexed by decoration, so later calls for the same size reuse it.
 */
package aiai.core.graphics;

import aiai.core.utility.ResourceUtilities;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * <p>
 * An enumeration representing the current set of font icon resources (usually 3 of each, at different scales).
 * </p>
 * 
 */
public enum GlyphImages
{
  //
  // position
  //
  TO_START("toStart32.png", "toStart64.png", "toStart200.png"),
  TO_END("toEnd32.png", "toEnd64.png", "toEnd200.png"),
  //
  // actions
  //
  SAVE_PICTURE("picture.png", "picture64.png", "picture200.png"),  
  NUMBERING("number.png","number64.png","number200.png"),
  ANNOTATE("hand.png", "hand64.png", "hand200.png"),
  SAVE_MOVIE("animation.png","animation64.png","animation200.png"),
  EXAMINE_AI_CHOICES("magnify.png", "magnify64.png", "magnify200.png"),
  INTERNET("internet.png","internet64.png","internet200.png"),
  RESIGN("resign32.png","resign64.png","resign200.png"),
  RULES("book.png","book64.png","book200.png"),
  CLOSE("close.png", "close64.png", "close200.png"),
  //
  // what
  //
  ENVELOPE("envelope.png", "envelope64.png", "envelope200.png"),
  CLAIM("claim.png","claim64.png","claim200.png"),
  UPLOAD_CLOSE("move-close32.png", "move-close64.png", "move-close200.png"),
  MOVE_SELECT("move32.png", "move64.png", "move200.png"),
  FAVOURITE("favourite.png","favourite64.png","favourite200.png"),
  NOT_FAVOURITE("unfavourite.png","unfavourite64.png","unfavourite200.png"),
  HINT("hint32.png", "hint64.png", "hint200.png"),
  THINK("think.png","think64.png","think200.png"),
  RESTART("restart.png","restart64.png","restart200.png"),
  RESEED("reseed.png","reseed64.png","reseed200.png"),
  UNDO("undo.png","undo64.png","undo200.png"),
  REDO("redo.png","redo64.png","redo200.png"),
  PASS("pass.png", "pass64.png", "pass200.png"),
  SWAP("swap.png", "swap64.png", "swap200.png"),
  FORCED("forced.png", "forced64.png", "forced200.png"),
  STOP("stop.png", "stop64.png", "stop200.png"),

  //
  // direction
  //
  UP("up.png", "up64.png", "up200.png"),
  DOWN("down.png", "down64.png", "down200.png"),
  LEFT("left.png", "left64.png", "left200.png"),
  RIGHT("right.png", "right64.png", "right200.png"),
      
  DELETE("dustbin.png", "dustbin64.png", "dustbin200.png"),

  //
  // Graphic icon (result)
  //
  WON("win.png", "win64.png", "win200.png"),
  V_HAPPY("winning.png", "winning64.png", "winning200.png"),
  HAPPY("happy.png", "happy64.png", "happy200.png"),
  NEUTRAL("even.png", "even64.png", "even200.png"),
  SAD("sad.png", "sad64.png", "sad200.png"),
  V_SAD("losing.png", "losing64.png", "losing200.png"),
  LOST("lost.png", "lost64.png", "lost200.png"),
  DRAWN("confused.png", "confused64.png", "confused200.png"),
  UNKNOWN_OR_ILLEGAL("astonished.png", "astonished64.png", "astonished200.png"),
  
  //
  // GlyphImages when opening or saving files
  //
  SAVE_AS("save.png", "save64.png", "save200.png"),
  OPEN("open.png", "open64.png", "open200.png"),
  FOLDER_CLOSED("closed.png", "closed64.png", "closed200.png"),
  /**
   * Lists the same three files as OPEN but has its own cache, so each of the two constants loads
   * and decorates those files separately.
   */
  FOLDER_OPEN("open.png", "open64.png", "open200.png"),
  GAME_FILE("mgl_file.png", "mgl_file_64.png", "mgl_file_200.png"),
  
  //
  // Player setup
  //
  RANDOM("random.png", "random64.png", "random200.png"),
  PLAY_FIRST("play_first.png", "play_first64.png", "play_first200.png"),
  PLAY_SECOND("play_second.png", "play_second64.png", "play_second200.png"),
  ALL_HUMAN("no_ai.png", "no_ai64.png", "no_ai200.png"),
  ALL_AI("ai_only.png", "ai_only64.png", "ai_only200.png"),  
  //
  // Application icon
  //
  APP_ICON("icon128.png");

  /**
   * Cached icons, one per decoration
   */
  private GlyphIcon[] myIcons = new GlyphIcon[3];
  /**
   * File names as given to the constructor; APP_ICON holds a single entry, so for it the first and
   * last images seen by GlyphIcon are the same image.
   */
  private final String[] resources;

  // Image resource names, smallest first
  GlyphImages (String... files) 
  {
    // Order matters: GlyphIcon draws the first entry unchanged at 32, the second at 64, and scales
    // the last for every other case, such as HUGE at 96.
    resources = files;
  }

  /**
   * Icons are cached per constant by decoration ordinal; asking for a size other than the cached
   * icon's width rebuilds the icon. The cache has three slots, so
   * ordinals must stay below 3.
   */
  public Icon toIcon (ScaleFactor size, IconDecorations decoration)
  {
    final int iconIndex = decoration.ordinal();
    
    // Already computed?
    if (myIcons[iconIndex] != null && myIcons[iconIndex].getIconWidth() == size.iconSize) return myIcons[iconIndex];

    // Reaching here means the slot is empty or holds another size. Only the width is checked
    // because every icon is built square from size.iconSize, so switching one decoration between
    // NORMAL and LARGE, 32 then 64, misses each time and reloads all files.
    BufferedImage images [] = new BufferedImage [resources.length];

    // Load original images
    for (int i=0; i < resources.length; i++)
    {
      try
      {
        // Files are read again on every cache miss; the decoded images survive only inside the
        // finished icon.
        URL url = ResourceUtilities.locateResource ("/res/drawable/", resources[i]);
        images [i] = ImageIO.read(url);
  
        // Fix up the transparency
        ImageProcessing.fixTransparency (images[i]);
        
        // Add highlights and lowlights
        switch (decoration)
        {
          // Decoration runs after the transparency fix, so highlight and lowlight see corrected
          // pixels and their result replaces the array entry; any other decoration leaves the
          // image as read.
          case HIGHLIGHT: images[i] = ImageProcessing.highlight (images[i]); break;
          case LOWLIGHT: images[i] = ImageProcessing.lowlight (images[i]); break;
          default: break;
        }
      }
      catch (Exception e)
      {
        // A failure on one file is only printed, that entry stays null, and the loop goes on with
        // the remaining files.
        e.printStackTrace ();
      }
    }
    
    // Create icon
    myIcons[iconIndex] = new GlyphIcon(images, size.iconSize, size.iconSize);       

    // Return icon
    return myIcons[iconIndex];    
  }
}
