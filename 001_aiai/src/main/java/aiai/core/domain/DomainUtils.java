package aiai.core.domain;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.GifSequenceWriter;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/** Static methods that deal with Domains and are not in the Domain class itself. */
public class DomainUtils {

  /** Number of attempts to see if a game has randomized setup or not. */
  private static final int RANDOM_TEST_COUNT = 3;

  /**
   * Linear scan that returns the lowest index whose relative hash matches. It returns -1 when
   * nothing matches, which includes a state with no actions.
   */
  public static final int childFromRelativeHash(Domain dom, long relativeMoveChild) {
    for (int idx = 0; idx < dom.numActions(); idx++) {
      if (dom.relativeActionHash(idx) == relativeMoveChild) {
        return idx;
      }
    }
    return -1;
  }

  /**
   * Find the index of the specified action name. Case independent. Returns -1 is the action can't
   * be found.
   */
  public static final int actionIndex(Domain dom, String action) {
    int n = dom.numActions();
    for (int idx = 0; idx < n; idx++) {
      // Case is ignored; if two actions share a description the lower index wins.
      if (dom.actionDescription(idx).equalsIgnoreCase(action)) {
        return idx;
      }
    }
    return -1;
  }

  /** Find the index of the selected action or -1 if no match found. */
  public static final int actionFromKeyCode(Domain dom, int keyCode) {
    List<? extends ActionInstance> actions = dom.generateActions();
    // i tracks the position in the generated list, and that position is returned as the action
    // index.
    int i = 0;
    for (ActionInstance ai : actions) {
      if (ai.isKeyCode(dom, keyCode)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * Utility method to look for a specific move and apply it to the Domain in question.
   *
   * @param dom instance to apply a specific action to.
   * @param action description of the action being applied.
   */
  public static final void applyAction(Domain dom, String action) {
    int actionIndex = actionIndex(dom, action);
    if (actionIndex == -1) {
      throw new IllegalArgumentException(
          "Can't find move " + action + ", state: " + ReflectionHelper.dumpDomain(dom));
    }
    dom.applyNthAction(actionIndex);
  }

  /**
   * Create a new instance of the Domain from its initial state and move history.
   *
   * @param initialState initial state of the domain before any moves were made.
   * @param history list of moves, by index that have been made to reach the current state of the
   * Domain.
   * @return a domain state instance with all moves of the history applied.
   */
  public static Domain newFromHistory(Domain initialState, int[] history) {
    // Moves are applied to a copy, so initialState is left unchanged and can be reused for further
    // replays.
    Domain dom = initialState.deepCopy();
    for (int move : history) {
      dom.applyNthAction(move);
    }
    return dom;
  }

  /**
   * Quick helper to choose between hashing or serialization of game history.
   */
  public static boolean isHashSafe(Domain dom) {
    // Hashing is on unless the config explicitly sets useGuctHashing to false.
    boolean hashingEnabled =
        JSONUtilities.findBoolean(dom.config(), "useGuctHashing", true);
    if (!hashingEnabled) {
      return false;
    }
    // Only action 0 is probed, so this requires the domain to have at least one action.
    if (dom.relativeActionHash(0) == 0) {
      // A zero action hash means hashes can't be relied on
      return false;
    }
    return true;
  }

  @Deprecated
  public static boolean hasRandomSetup(DomainWrapper wrap) {
    // Plays RANDOM_TEST_COUNT (3) random games from two differently seeded instances in lockstep.
    // Any difference in action count, action descriptions or terminal status means the seed
    // changes the setup. nextInt throws if a non-terminal state has no actions.
    for (int i = 0; i < RANDOM_TEST_COUNT; i++) {
      Domain dom1 = wrap.newInstance(ThreadLocalRandom.current().nextLong());
      Domain dom2 = wrap.newInstance(ThreadLocalRandom.current().nextLong());
      while (!dom1.isTerminal() && !dom2.isTerminal()) {
        if (dom1.numActions() != dom2.numActions()) {
          // Action count differs, can't occur from identical setups
          return true;
        }
        for (int n = 0; n < dom1.numActions(); n++) {
          if (!dom1.actionDescription(n).equals(dom2.actionDescription(n))) {
            // Action desc differs, can't occur from identical setups
            return true;
          }
        }
        // The same index is applied to both copies, so identical setups stay in step.
        int n = ThreadLocalRandom.current().nextInt(dom1.numActions());
        dom1.applyNthAction(n);
        dom2.applyNthAction(n);
      }
      // The loop stops as soon as either game ends, so this only needs to check whether both ended
      // together.
      if (dom1.isTerminal() != dom2.isTerminal()) {
        // One terminal, one not, can't happen if both should have the same setup.
        return true;
      }
    }
    return false;
  }

  /** Simple hack to see if a Domain supports a specific query. */
  public static boolean supportsQuery(Domain dom, String query) {
    try {
      // A null result counts as unsupported, even though query() allows null as a valid answer.
      Object results = dom.query(query);
      if (results != null) {
        return true;
      }
      return false;
    } catch (UnsupportedOperationException e) {
      return false;
    }
  }

  /**
   * Max game length is used to ensure that games terminate in cases where infinite game play is
   * possible.
   */
  public static int maxGameLength(Domain dom, int fallback) {
    // The fallback is used when the config has no gameMoveLimit.
    return JSONUtilities.findInt(dom.config(), "gameMoveLimit", fallback);
  }

  /**
   * Renders the current state of the domain into a PNG file.
   *
   * @param f Output file.
   * @param dom Domain state to draw.
   * @param width Image width in pixels.
   * @param height Image height in pixels.
   */
  public static void drawBoard(
      File f, Domain dom,
      int width, int height
  ) {
    try {
      // getDrawer is handed this set before AVAILABLE_MOVE is added; the same set object, with the
      // flag added, is then passed to render.
      EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
      Drawer render = dom.getDrawer(width, height, flags);
      flags.add(DisplayFlag.AVAILABLE_MOVE);
      BufferedImage last = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      render.render(last.createGraphics(), dom, flags);
      ImageIO.write(last, "png", f);
    } catch (Exception e) {
      // Any failure is passed on to the caller as an unchecked exception.
      throw new RuntimeException("Failed to draw board to " + f, e);
    }
  }

  /**
   * Given a starting position and a list of moves, apply those moves in order to the
   * state, and output the final state hash.
   *
   * @param initialState Domain instance for the initial board before the moves were applied
   * @param moves Array of move indices.
   * @return Hash of the game state after move list applied.
   */
  public static long finalHash(Domain initialState, int[] moves) {
    // Moves are applied to a copy so initialState is not changed by the replay.
    Domain dom = initialState.deepCopy();
    for (int move : moves) {
      dom.applyNthAction(move);
    }
    return dom.hash();
  }

  /**
   * Writes an animated GIF of the moves, starting from the state reached after the first
   * {@code from} moves.
   *
   * @param f Output GIF file.
   * @param initialState Starting domain state.
   * @param mvs Move indices made to reach the state of interest.
   * @param from Number of moves applied before the first frame.
   * @param width Image width in pixels.
   * @param height Image height in pixels.
   */
  public static void animateMoves(
      File f, Domain initialState,
      int[] mvs, int from, int width, int height
  ) {
    try (ImageOutputStream output = new FileImageOutputStream(f)) {
      GifSequenceWriter writer =
          new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, 1000, true, true);
      EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
      Domain dom = initialState.deepCopy();
      // from must be between 0 and mvs.length. Moves before from are applied without producing
      // frames.
      for (int i = 0; i < from; i++) {
        dom.applyNthAction(mvs[i]);
      }
      Drawer render = dom.getDrawer(width, height, flags);
      flags.add(DisplayFlag.AVAILABLE_MOVE);
      BufferedImage last = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      render.render(last.createGraphics(), dom, flags);
      writer.writeToSequence(last);
      // Each later frame holds only the diff from the previous image, while last keeps the full
      // image so the next diff is taken against the real prior frame.
      for (int i = from; i < mvs.length; i++) {
        dom.applyNthAction(mvs[i]);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        render.render(img.createGraphics(), dom, flags);
        writer.writeToSequence(ImageProcessing.diff(last, img));
        last = img;
      }
      // After the last move, five copies of the final image diffed against itself are appended.
      BufferedImage nullImage = ImageProcessing.diff(last, last);
      for (int i = 0; i < 5; i++) {
        writer.writeToSequence(nullImage);
      }
      // The writer is closed inside the try, so it finishes before try-with-resources closes
      // output.
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes an animated GIF of the moves given by their descriptions. Each frame after the first
   * holds only the difference to the previous one.
   *
   * @param f Output GIF file.
   * @param initialState Starting domain state.
   * @param mvs Move descriptions.
   * @param width Image width in pixels.
   * @param height Image height in pixels.
   */
  public static void animateMoves(File f, Domain initialState, String[] mvs, int width, int height) {
    try (ImageOutputStream output = new FileImageOutputStream(f)) {
      GifSequenceWriter writer =
          new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, 1000, true, true);
      EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
      Domain dom = initialState.deepCopy();
      Drawer render = dom.getDrawer(width, height, flags);
      flags.add(DisplayFlag.AVAILABLE_MOVE);
      BufferedImage last = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      render.render(last.createGraphics(), dom, flags);
      writer.writeToSequence(last);
      for (int i = 0; i < mvs.length; i++) {
        // An unknown description makes applyAction throw. The exception is caught below, which
        // stops the animation at that move.
        applyAction(dom, mvs[i]);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        render.render(img.createGraphics(), dom, flags);
        writer.writeToSequence(ImageProcessing.diff(last, img));
        last = img;
      }
      BufferedImage nullImage = ImageProcessing.diff(last, last);
      for (int i = 0; i < 5; i++) {
        writer.writeToSequence(nullImage);
      }
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
