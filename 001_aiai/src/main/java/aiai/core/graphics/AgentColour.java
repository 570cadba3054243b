package aiai.core.graphics;

import java.awt.Color;

/**
 * <p>
 * The colours that stand for the agents of a game, indexed by agent (player) id: index 0 is the
 * neutral agent, then player 1 (White), player 2 (Black), and further colours for more players or
 * extra agents. The ordinal is the index, and each name is also a {@link Colours} constant.
 * </p>
 */
public enum AgentColour
{
  GRAY("Neutral", new Color(150, 150, 150)),
  WHITE("White", new Color(240, 240, 232)),
  BLACK("Black", new Color(30, 30, 30)),
  RED("Red", new Color(200, 40, 40)),
  BLUE("Blue", new Color(40, 90, 210)),
  GREEN("Green", new Color(40, 160, 60)),
  YELLOW("Yellow", new Color(235, 200, 30)),
  ORANGE("Orange", new Color(240, 130, 20)),
  PURPLE("Purple", new Color(150, 60, 190)),
  ;

  /** The name shown for a player of this colour (e.g. "White"). */
  public final String displayName;

  /** The colour of this agent's pieces. */
  public final Color pieceColour;

  AgentColour(String displayName, Color pieceColour)
  {
    this.displayName = displayName;
    this.pieceColour = pieceColour;
  }

  /**
   * @return the colour of the agent with the given index; indices beyond the last colour wrap round
   *         over the player colours (1 onwards)
   */
  public static AgentColour forIndex(int index)
  {
    AgentColour[] all = values();
    if (index >= 0 && index < all.length)
      return all[index];
    return all[1 + Math.floorMod(index - 1, all.length - 1)];
  }

  /**
   * @return a colour that stands out on this agent's pieces, for text and marks drawn on them:
   *         near black on light pieces, near white on dark ones
   */
  public Color fgColour()
  {
    int lum = (pieceColour.getRed() * 299 + pieceColour.getGreen() * 587 + pieceColour.getBlue() * 114) / 1000;
    return lum > 128 ? new Color(20, 20, 20) : new Color(235, 235, 235);
  }
}
