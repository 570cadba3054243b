/*
 * Wraps a game Domain built from a JSON-style configuration map, and holds what the domain does
 * not: move history, annotations, any early-end result and chosen parameter values. The
 * constructors merge the definition file with its "extends" chain, apply size, seed and parameter
 * overrides, build the domain through GenericFactory, and keep a deep copy as initialState; saved
 * games then replay their "actions" list. Every move goes through applyAction, which records the
 * move's text and index in parallel arrays. Undo, previousState, keyCellHistory, GIF export and
 * opening learning rebuild positions by replaying those indices on a fresh deep copy of
 * initialState. fullMglDescription writes this state back into a map that the loading constructor
 * reads again.
 */
package aiai.core.domain;

import aiai.core.Definitions;
import aiai.core.MglCompliant;
import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.GifSequenceWriter;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.logging.GameLogger;
import aiai.core.logging.LearnedOpenings;
import aiai.core.logging.PlayedGameHistory;
import aiai.core.logging.StatsLogger;
import aiai.core.skin.DisplayFlag;
import aiai.core.statistics.ELO;
import aiai.core.utility.DomainNotifier;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastRandom;
import aiai.core.utility.FileUtils;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JOptionPane;

public class DomainWrapper
{
    /**
     * Saved-map key holding historyCount() at save time; on load, moves past this index are undone
     * but stay available for redo.
     */
    private final static String CURRENT_MOVE_INDEX = "currentMoveIndex";
    /**
     * Saved-map key for the path-to-value map chosen in the parameters dialog; on load each entry
     * is written back into domConfig by its path.
     */
    private final static String SAVED_PARAMETER_VALUES = "savedParameterValues";
    /**
     * Suffix given to written save files; isSaveGame itself only checks that the lower-cased name
     * ends in "mgs".
     */
    public final static String SAVE_GAME_FILE_SUFFIX = ".mgs";
    /**
     * Relative to FileUtils.getAppLocation(); saveToLogFile writes under logs/<domain name>/ here,
     * and listLogs reads under the same base.
     */
    public final static String BASE_SAVE_GAME_FOLDER = "mgs/";

    /**
     * Snapshot taken right after the domain is built and before any move; within this class it is
     * only deep-copied, and every replay starts from such a copy.
     */
    private Domain initialState;
    /**
     * The live game state; undo, playForward and the constructors replace this reference rather
     * than mutating a shared object.
     */
    Domain domain;
    /**
     * Parallel to moveIndices: entry i is the text of move i; both start at 100 slots and
     * updateHistory doubles them together.
     */
    private String[] moves = new String[100];
    private int[] moveIndices = new int[100];
    /**
     * Number of moves applied to the live domain; entries below it in moves and moveIndices
     * describe the current position.
     */
    private int histCount;
    /**
     * End of the recorded line: entries from histCount up to maxMoves-1 are undone moves that
     * redoMove can reapply. applyAction resets it to histCount, and undoMove and redoMove save and
     * restore it around their calls.
     */
    private int maxMoves = 0;
    /**
     * Indexed by position: entry i belongs to the position after i moves, so entry 0 is the start
     * position; the GIF export and annotation() both read it that way.
     */
    private String[] annotation = new String[100];

    private String fileName;
    /**
     * The first constructor stores a top-level copy of its map; the seven-argument constructor
     * stores the caller's map itself, so the overrides written below land in that map.
     */
    private final Map<String,Object> domConfig;
    /**
     * Set by endGame or restored from a save; while non-null, isTerminal returns true and
     * stateDescription reports it, whatever the domain says.
     */
    private Result gameResult;
    /**
     * The player that gameResult refers to; playerScore reads wins and losses relative to this
     * player.
     */
    private int gameResultPlayer;
    private String gameResultReason = "";
    /**
     * Counts offers logged by logOfferMade; canOfferToResign allows an offer only while this is
     * zero.
     */
    private int resignOffers = 0;
    /**
     * Path-to-value map from the parameters dialog or a save; copy constructors share the same map
     * object, and fullMglDescription writes it out.
     */
    private Map<String,Object> savedParameterValues;

    /**
     * Created on first use by persistFinishedGame or getPlayStats, then reused by both.
     */
    private PlayedGameHistory playedGameHistory;


    /**
     * Passing -1 for size and seed leaves the definition's own board size and randomSeed in place.
     */
    public DomainWrapper(Map<String, Object> gameDef) throws FactoryException
    {
        this(gameDef, -1, -1, null);
    }


    public DomainWrapper(Map<String, Object> gameDef, DomainNotifier notifier) throws FactoryException
    {
        this(gameDef, -1, -1, notifier);
    }




    /**
     * Main game constructor
     *
     * @param gameDef  definition of the game
     * @param boardSize   note; boardSize over-rides the in-file values
     * @param seed  random seed
     * @param notifier  told about the domain change, if given
     * @throws FactoryException
     */
    public DomainWrapper(Map<String, Object> gameDef, int boardSize, long seed, DomainNotifier notifier) throws FactoryException
    {
        // HashMap's copy constructor copies only the top level: new keys such as randomSeed stay
        // out of gameDef, but nested maps such as topology are still shared with it.
        this.domConfig = new HashMap<>(gameDef);
        // Only a positive size overrides; -1 or 0 keeps the size given in the definition.
        if (boardSize>0)
            JSONUtilities.setParameter(domConfig, "size", boardSize);
        // Both 0 and -1 mean "no seed". For example, seed 42 is stored as randomSeed, while seed
        // -1 keeps whatever the definition holds.
        if (seed!=0 && seed!=-1)
            domConfig.put("randomSeed", seed);
        // The factory receives this wrapper along with the config, so the domain is built knowing
        // its wrapper.
        domain = (Domain)GenericFactory.instance(this, domConfig, null);
        // Must be taken before any move is applied, because undo and every other replay rebuild
        // positions from this copy.
        initialState = domain.deepCopy();
        // Empty when the config has no "file" key; hasFileName and fullMglDescription depend on
        // that.
        fileName = JSONUtilities.findString(domConfig, "file", "");
        if (notifier!=null)
            notifier.domainChange(fileName);
    }



    public DomainWrapper(DomainWrapper original) throws FactoryException
    {
        this(original, null);
    }


    public DomainWrapper(DomainWrapper original, DomainNotifier notifier) throws FactoryException
    {
        // Reuses the original's current seed, so the copy is built with the same seed as the live
        // game.
        this(original, original.domain().getSeed(), notifier);
    }


    public DomainWrapper(DomainWrapper original, long seed, DomainNotifier notifier) throws FactoryException
    {
        // Builds from the original's config, so the new wrapper starts at the initial position
        // with no history; the history is not carried over.
        this(original.domConfig,-1,seed,notifier);
        // The same map object is assigned, so later edits through either wrapper are seen by both.
        this.savedParameterValues = original.savedParameterValues;
        // Overrides the value read from the "file" key, so the copy keeps the original's file
        // reference even when that key is absent.
        this.fileName = original.fileName;
    }


    public static DomainWrapper rewrapDomain(DomainWrapper oldWrapper, int[] history) throws FactoryException
    {
        //make a new instance, so the old wrapper's domain is left unchanged
        DomainWrapper dw = new DomainWrapper(oldWrapper);
        // Each index is chosen against the position reached by the moves before it, so history
        // must be in play order; an index the domain does not accept fails inside applyAction.
        if (history!=null)
            for (int id: history)
                dw.applyAction(id);
        return dw;
    }


    public static DomainWrapper rewrapDomain(DomainWrapper oldWrapper, String[] moves) throws FactoryException
    {
        //make a new instance, so the old wrapper's domain is left unchanged
        DomainWrapper dw = new DomainWrapper(oldWrapper);
        // Each move text is looked up in the current position; a text with no match makes
        // applyAction(String) throw IllegalArgumentException, and the rest of the moves are then
        // not applied.
        if (moves!=null)
            for (String mv: moves)
                dw.applyAction(mv);
        return dw;
    }




    public static DomainWrapper defaultForTesting(String fileName) throws FactoryException, IOException
    {
        // No notifier, and the parameters dialog is disabled, so the load needs no user input.
        return new DomainWrapper(fileName, -1, -1, null, false);
    }


    public static DomainWrapper defaultForTesting(String fileName, long seed) throws FactoryException, IOException
    {
        return new DomainWrapper(fileName, -1,seed,null, false);
    }


    /**
     * Alternative constructor, takes explicit parameters and changeable fields
     *
     * @param config
     * @param fileName
     * @param hasParameters
     * @param size - the size of the game board, typically.
     * @param seed
     * @param notifier
     * @throws FactoryException
     */
    public DomainWrapper(Map<String,Object> config, String fileName, boolean hasParameters, int size, long seed, DomainNotifier notifier, boolean enableParameters) throws FactoryException
    {
        // The caller's map is kept as is, so the size, parameter and seed overrides below edit it
        // in place.
        this.domConfig = config;

        boolean isSaveGame = isSaveGame(fileName);

        // Size overrides must be written into the config before GenericFactory builds the domain.
        updateWithBoardSizeOverride(size);

        // The file-loading constructor passes isSaveGame(fileName) here and the online one passes
        // true; in either case a parameterised save has its stored values applied instead of
        // opening the dialog.
        updateWithParametersOrAsk(hasParameters, enableParameters);

        // For a save, the stored name becomes the definition referenced by "file", so later saves
        // point at the definition rather than at the save itself.
        this.fileName = isSaveGame ? JSONUtilities.findString(this.domConfig, "file", "") : fileName;

        // The seed also has to be in domConfig before the domain is built.
        updateRandomSeed(seed);

        this.domain = (Domain)GenericFactory.instance(this, this.domConfig, null);
        this.initialState = domain.deepCopy();

        //now check for actions and annotations
        Map<String,Object> defaults = new HashMap<>();
        defaults.put("actions", Collections.emptyList());
        defaults.put("annotations", Collections.emptyList());

        updateWithActions(JSONUtilities.findList(this.domConfig, "actions", defaults));

        // Annotations, and then the saved result, are applied after the moves, because the
        // undoMove calls in updateWithActions set gameResult back to null; restoring the result
        // first would lose it.
        updateWithAnnotations(JSONUtilities.findList(this.domConfig, "annotations", defaults));

        //if there is a result saved, restore it
        updateWithResults(JSONUtilities.findString(this.domConfig, "gameResult", ""));

        // Reports the fileName argument as passed, which for a save is the save file's name rather
        // than this.fileName.
        if (notifier!=null)
            notifier.domainChange(fileName);
    }


    /**
     * Load new game from file or resource, expanding inheritance if needed
     *
     * @param fileName
     * @param size
     * @param seed
     * @param notifier
     * @throws FactoryException
     * @throws IOException
     */
    public DomainWrapper(String fileName, int size, long seed, DomainNotifier notifier, boolean enableParameters) throws FactoryException, IOException
    {
        // fromFile runs before the constructor body, so the definition's inheritance chain is
        // already merged when overrides and moves are applied.
        this(fromFile(fileName),
             fileName, isSaveGame(fileName),
             size,
             seed,
             notifier,
             enableParameters);
    }


    /**
     * Load new game as part of online game
     *
     * @param fileName
     * @param onlineInstance
     * @throws IOException
     */
    public DomainWrapper(String fileName, Map<String,Object> onlineInstance) throws JSONParserException, IOException, Exception
    {
        // Passing true treats the online instance like a save, so parameter values stored in it
        // are applied rather than asked for.
        this(expandOnlineGameConfig(fileName, onlineInstance),
            fileName, true,
            -1,
            -1,
            null,
            true);
    }


    //Expand extended game definition files when loading a game online
    private static Map<String, Object> expandOnlineGameConfig(String fileName, Map<String,Object> onlineInstance) throws IOException, JSONParserException
    {
        // Starts from fileName and follows each "extends" reference, merging every file found into
        // a copy of onlineInstance.
        String gameFile = fileName;

        Set<String> filesLoaded = new HashSet<String>();
        Map<String,Object> defaults = new HashMap<>();
        defaults.put("file", null);

        // Top-level copy, so keys merged in below do not appear in the caller's onlineInstance
        // map.
        Map<String,Object> config = new HashMap<>(onlineInstance);

        String lastFile = null;
        // filesLoaded stops the walk when a name repeats, so a cycle of "extends" references ends
        // instead of looping forever; an empty "extends" also ends it.
        while (gameFile != null && !gameFile.isEmpty() && !filesLoaded.contains(gameFile))
        {
            // A "./" name is resolved against the folder of the previously loaded file. For
            // example, after "games/base.mgl", "./variant.mgl" becomes "games/variant.mgl"; if
            // that file has no parent folder, the prefix is simply dropped.
            if (gameFile.startsWith("./") && lastFile != null) {
                File tf = new File(lastFile);
                String current = tf.getParent();
                gameFile = gameFile.replace("./", current == null ? "" : current + "/");
            }
            filesLoaded.add(gameFile);

            try
            {
                String mglDefinitionString = FileUtils.loadResFile(gameFile);

                System.out.println("parsing " + gameFile);
                final Map<String, Object> json = JSONUtilities.stringToMap(mglDefinitionString);
                lastFile = gameFile;
                gameFile = JSONUtilities.findString(json, "extends", "");
                // The accumulated config from the more specific files is passed as merge's second
                // argument, with each ancestor file as the first.
                config = JSONUtilities.merge(json, config);
            }
            catch (JSONParserException t)
            {
                System.out.println("error parsing " + gameFile + ": " + t.getMessage());
                JOptionPane.showMessageDialog(
                        null,
                        "Error loading " + gameFile + ":\n" + t.getMessage(),
                        "Dialog",
                        JOptionPane.ERROR_MESSAGE);

                // The user is shown a dialog and the parse error is still rethrown, so the
                // caller's load fails.
                throw t;
            }
            catch (Exception t)
            {
                System.out.println("error loading " + gameFile + ": " + t.getMessage());
                JOptionPane.showMessageDialog(
                        null,
                        "Can't load " + gameFile + "\nCheck you have the latest version of Ai Ai and/or the challenger has shared this file with you.",
                        "Dialog",
                        JOptionPane.ERROR_MESSAGE);

                throw t;
            }
        }

        return config;
    }


    /**
     * If the saved game has a random seed specified, then keep it (don't overwrite).
     * Otherwise use the seed given to the constructor.
     *
     * @param seed
     */
    private void updateRandomSeed(long seed)
    {
        // A seed saved with the game wins. For example, a saved 7 stays 7; with no saved seed and
        // seed 42, 42 is stored; when both are 0 or -1, nothing is written.
        long savedSeed = JSONUtilities.findLong(domConfig, "randomSeed", -1);
        if (savedSeed==0 ||savedSeed==-1)
            savedSeed = seed;
        if (savedSeed!=0 && savedSeed!=-1)
            this.domConfig.put("randomSeed", savedSeed);
    }


    /*
        Parameters are either set to the values saved with the game,
        or the user is asked for them when that is enabled.
     */
    private void updateWithParametersOrAsk(boolean isSaveGame, boolean enableParameters)
    {
        // Nothing happens unless the config has a "parameters" entry, and the dialog opens only
        // for non-saves when enableParameters is true.
        if (JSONUtilities.containsKey(this.domConfig,  "parameters"))
        {
            if (isSaveGame)
                applySavedParameterValues();
            else
            {
                if (enableParameters)
                    requestParameters();
            }
        }
    }


    private void updateWithBoardSizeOverride(int size)
    {
        // The "sizeOverride" key, written by fullMglDescription, is copied into the topology map,
        // and 8 is used if it cannot be read as an int.
        if (JSONUtilities.containsKey(this.domConfig, "sizeOverride"))
        {
            Map<String, Object> topology = (Map<String, Object>) JSONUtilities.searchValueForKey(this.domConfig, "topology");
            if (topology != null)
                topology.put("size", JSONUtilities.findInt(this.domConfig, "sizeOverride", 8));
        }

        // Applied after sizeOverride, so an explicit positive size wins; this branch expects the
        // config to contain a "topology" map.
        if (size>0)
        {
            Map<String,Object> topology = (Map<String, Object>)JSONUtilities.searchValueForKey(this.domConfig, "topology");
            topology.put("size", size);
        }
    }


    private void updateWithResults(String resultDescription)
    {
        if (resultDescription != null && !resultDescription.isEmpty())
        {
            // Enum valueOf needs the exact constant name that fullMglDescription wrote with
            // name(); any other text throws IllegalArgumentException.
            gameResult = Result.valueOf(resultDescription);
            gameResultPlayer = JSONUtilities.findInt(this.domConfig, "gameResult.player", 0);
            gameResultReason = JSONUtilities.findString(this.domConfig, "gameResult.reason", "");
        }
    }


    /**
     * Accepts two list formats: a plain string, whose list position is the move index, or a map
     * holding annotationIndex and annotationValue, which is the format fullMglDescription writes.
     */
    private void updateWithAnnotations(List<Object> annotations)
    {
        if (annotations!=null)
        {
            for (int i = 0; i < annotations.size(); i++) {
                Object o = annotations.get(i);
                if (o instanceof String) {
                    String a = (String) o;
                    // In the string format, empty entries are skipped; in the map format, only a
                    // negative or missing index is skipped, so an empty value is still stored.
                    if (!a.isEmpty()) {
                        System.out.println("Annotating move#" + i + ": " + a);
                        annotate(i, a);
                    }
                } else if (o != null) {
                    int idx = JSONUtilities.findInt(o, "annotationIndex", -1);
                    String val = JSONUtilities.findString(o, "annotationValue", "");
                    if (idx >= 0){
                        System.out.println("Annotating move#" + idx + ": " + val);
                        annotate(idx, val);
                    }
                }
            }
        }
    }


    /*
        constructor needs to find the actions part of the game config and apply those.
    */
    private void updateWithActions(List<String> actions)
    {
        // Replays the saved actions in order, then undoes back to the saved currentMoveIndex. For
        // example, 10 actions with index 6 take four undos, leaving histCount 6 and maxMoves 10,
        // so the four undone moves can be redone.
        if (actions!=null)
        {
            try
            {
                for (String action : actions) {
                    applyAction(action);
                }

                //now undo to where we were up to when this game was saved.
                int currentMoveIndex = JSONUtilities.findInt(this.domConfig, CURRENT_MOVE_INDEX, -1);
                // A currentMoveIndex of -1, or a missing one, keeps every replayed move applied.
                while (currentMoveIndex>=0 && historyCount()>currentMoveIndex)
                    undoMove();

            }
            catch (Exception e)
            {
                //Don't let the saved moves stop the game being loaded.
                System.out.println("Not all moves could be applied.  Applied " + historyCount() + "/" + actions.size() + ", remaining: " + actions.subList(historyCount(), actions.size()));
                e.printStackTrace();
            }
        }
    }


    private void requestParameters()
    {
        // The dialog is given domConfig itself together with the "parameters" list; its selections
        // are read as soon as setVisible returns.
        ParametersDialog pd = new ParametersDialog(this.domConfig, JSONUtilities.findList(this.domConfig, "parameters", null));
        pd.setVisible(true);
        this.savedParameterValues = pd.selections;
    }


    /**
     * Asks for parameters again and rebuilds the domain and initialState from the updated config;
     * histCount and the move arrays are not reset here.
     */
    public void updateParameters() throws FactoryException
    {
        requestParameters();
        this.domain = (Domain)GenericFactory.instance(this, this.domConfig, null);
        this.initialState = domain.deepCopy();
    }


    //update with saved parameters
    private void applySavedParameterValues()
    {
        // Each key is a path into domConfig, and a failed set is only logged, so the remaining
        // overrides are still applied.
        savedParameterValues = (Map) JSONUtilities.searchValueForKey(this.domConfig, SAVED_PARAMETER_VALUES);
        if (savedParameterValues!=null)
        {
            for (Map.Entry<String,Object> entry: savedParameterValues.entrySet())
            {
                boolean success = JSONUtilities.setOjectByPath(this.domConfig, entry.getKey(), entry.getValue());
                System.out.println("Parameter overrrides. Set " + entry.getKey() + " to " + entry.getValue() + (success?" succeeded":" failed"));
            }
        }
    }


    /**
     * Case-insensitive check on the name's ending, so "game.MGS" counts as a save.
     */
    private static boolean isSaveGame(String fileName)
    {
        String lcFilename = fileName.toLowerCase();
        return lcFilename.endsWith("mgs");
    }



    /**
     * True when the config has a "parameters" entry, checked the same way
     * updateWithParametersOrAsk does.
     */
    public boolean isParameterised()
    {
        return JSONUtilities.containsKey(domConfig, "parameters");
    }


    /**
     * For a save, the save file's map becomes the starting config and its "file" entry names the
     * definition to load; for a definition file, config starts as null and the first merge fills
     * it.
     */
    private static Map<String,Object> fromFile(String fileName) throws IOException
    {
        String gameFile = fileName;
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("file",null);

        Map<String, Object> config = null;

        if (isSaveGame(fileName))
        {
            try
            {
                String mglDefinitionString = FileUtils.loadResFile(fileName);
                config =  JSONUtilities.stringToMap(mglDefinitionString);
                gameFile = JSONUtilities.findString(config, "file", defaults);
            }
            catch (JSONParserException t)
            {
                System.out.println("error parsing " + fileName + ": " + t.getMessage());
                JOptionPane.showMessageDialog(
                        null,
                        "Error loading " + gameFile + ":\n" + t.getMessage(),
                        "Dialog",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        Set<String> filesLoaded = new HashSet<String>();

        String lastFile = null;
        while (gameFile != null && !gameFile.isEmpty() && !filesLoaded.contains(gameFile))
        {
            if (gameFile.startsWith("./") && lastFile != null) {
                File tf = new File(lastFile);
                String current = tf.getParent();
                gameFile = gameFile.replace("./", current == null ? "" : current + "/");
            }
            filesLoaded.add(gameFile);

            // Errors while loading the resource propagate directly as IOException, without the
            // dialog used for parse errors.
            String mglDefinitionString = FileUtils.loadResFile(gameFile);

            final Map<String, Object> json;

            try
            {
                System.out.println("parsing " + gameFile);
                json = JSONUtilities.stringToMap(mglDefinitionString);
                lastFile = gameFile;
                gameFile = JSONUtilities.findString(json, "extends", "");
                config = JSONUtilities.merge(json, config);
            }
            catch (JSONParserException t)
            {
                System.out.println("error parsing " + gameFile + ": " + t.getMessage());
                JOptionPane.showMessageDialog(
                        null,
                        "Error loading " + gameFile + ":\n" + t.getMessage(),
                        "Dialog",
                        JOptionPane.ERROR_MESSAGE);
                // Wraps the parse error with its cause, so this method throws only IOException.
                throw new IOException("Error parsing " + gameFile + ": " + t.getMessage(), t);
            }
        }
        return config;
    }


    /**
     * Uses the first "size" value found by searchValueForKey; returns -1 when there is none or it
     * is not a number, and truncates fractional numbers.
     */
    public int boardSize()
    {
        Object size = JSONUtilities.searchValueForKey(domConfig, "size");
        if (size instanceof Number)
            return ((Number)size).intValue();

       return -1;
    }



    /**
     * After this call isTerminal is true whatever the domain state; undoMove is what clears the
     * result again.
     */
    public void endGame(Result result, int player, String reason)
    {
        this.gameResultPlayer = player;
        this.gameResult = result;
        this.gameResultReason = reason;
        System.out.println("ending game prematurely: " + gameResult + ", player=" + gameResultPlayer + ", reason=" + gameResultReason);
    }



    public void logOfferMade()
    {
        this.resignOffers++;
    }


    /**
     * Allows only one offer, and only while neither the domain nor a recorded result has ended the
     * game.
     */
    public boolean canOfferToResign()
    {
        //only one offer, and only while the game is still running
        if (!isTerminal() && resignOffers == 0)
            return true;
        else
            return false;
    }

    public boolean isTerminal()
    {
        if (domain.isTerminal())
            return true;
        if (gameResult!=null)
            return true;
        return false;
    }



    /**
     * An early-ended game reports its result and reason rather than the domain's own description.
     */
    public String stateDescription()
    {
        //If game was ended by resignation, return that,
        if (gameResult!=null)
            return gameResult.description() + "\n" + gameResultReason;
        return domain.stateDescription();
    }


    /**
     * moveNumber must not be negative; when it is past the end, the array grows to twice
     * moveNumber, so move 150 with 100 slots gives 300 slots.
     */
    public void annotate(int moveNumber, String comment)
    {
        if (moveNumber>=annotation.length)
            annotation = Arrays.copyOf(annotation, moveNumber<<1);
        annotation[moveNumber] = comment;
    }


    /**
     * A positive size is written into the topology map, which must then exist; the domain and
     * initialState are rebuilt either way, while the move history is left untouched.
     */
    public void setBoardSize(int size) throws FactoryException
    {
        if (size>0)
        {
            Map<String, Object> topology = (Map<String, Object>) JSONUtilities.searchValueForKey(domConfig, "topology");
            topology.put("size", size);
        }

        domain = (Domain)GenericFactory.instance(this, domConfig, null);
        initialState = domain.deepCopy();
    }



    public Domain domain()
    {
        return domain;
    }


    /**
     * Returns the live map, so edits made through it affect the next domain built from it and any
     * later save.
     */
    public Map<String,Object> domConfig()
    {
        return domConfig;
    }

    /**
     * Returns the snapshot itself, not a copy, so changing it changes every later undo and replay.
     */
    public Domain initialState()
    {
        return initialState;
    }

    public boolean applyAction(String action)
    {
        // DomainUtils.actionIndex returns -1 when no action in the current position matches the
        // text; the exception message includes the history and a dump of the state.
        int n = DomainUtils.actionIndex(domain, action);
        if (n==-1)
            throw new IllegalArgumentException("Can't find move " + action + ", history: " + Arrays.toString(movesSoFar()) + ", state: " + ReflectionHelper.dumpDomain(domain));
        return applyAction(action, n);
    }


    public boolean applyAction(String action, int n)
    {
        // Both checks run before anything is recorded, so a rejected move leaves the history
        // unchanged.
        if (domain.isTerminal())
            throw new UnsupportedOperationException("Tried to make move in terminal state!");
        else if (domain.numActions()==0)
            throw new UnsupportedOperationException("No legal moves!");

        // The move is recorded before the domain applies it.
        updateHistory(action, n);
        domain.applyNthAction(n);
        domain.numActions();   //result unused
        if (domain.isTerminal())
            System.out.println("Domain now in terminal state");

        // A new move drops the redo line. For example, with histCount 5 and maxMoves 9, a move
        // gives 6 and 6; the old entries stay in the arrays but can no longer be reached.
        maxMoves = histCount;   //back to the edge
        return true;
    }


    /**
     * Searches the current position's generated actions for an OptionOptions whose choice equals
     * n, and returns that action's notation.
     */
    public String optionToNotation(int n)
    {
        for (ActionInstance ai: domain.generateActions())
        {
            if (ai instanceof OptionOptions)
            {
                OptionOptions opt = (OptionOptions)ai;
                if (opt.choice() == n)
                    return opt.notation(domain);
            }
        }
        throw new IllegalArgumentException("Option does not exist: " + n);
    }


    public boolean applyAction(int n)
    {
        // The domain's description of move n is stored as the move text, so index replays and text
        // replays record the same history.
        String action =  domain.actionDescription(n);
        return applyAction(action, n);
    }


    private void updateHistory(String action, int actionIdx)
    {
        // Capacity doubles when full: at 100 moves both arrays grow to 200, keeping them the same
        // length.
        if (histCount >= moves.length)
        {
            //double capacity!
            moves = Arrays.copyOf(moves, histCount << 1);
            moveIndices = Arrays.copyOf(moveIndices, histCount << 1);
        }

        moves[histCount] = action;
        moveIndices[histCount] = actionIdx;
        histCount++;
    }


    /**
     * With includeHistory false the result holds only the game setup; with it true it also holds
     * seeds, moves, annotations, result, parameters and the current move index.
     */
    public Map<String, Object> fullMglDescription(boolean includeHistory)
    {
        Map<String, Object> save = new HashMap<>();

        //If we know where the .mgl was loaded from, use that (might be a relative path)
        if (fileName!=null && !fileName.isEmpty())
            save.put("file", FileUtils.relativeFilename(fileName));
        else
            save.putAll(domConfig);

        // Records the current size, which updateWithBoardSizeOverride copies back into topology
        // when the save is loaded.
        save.put("sizeOverride", boardSize());

        if (includeHistory)
        {
            //Track the 'live' game seed
            save.put("randomSeed", domain.getSeed());

            //Track the runtime seed, if one was set
            if (JSONUtilities.containsKey(domConfig, "runtimeRandomSeed"))
                save.put("runtimeRandomSeed", domConfig.get("runtimeRandomSeed"));

            // Includes undone moves up to maxMoves; currentMoveIndex, written below, tells the
            // loader how many to keep. For example, 10 moves undone to 6 save all 10 actions with
            // index 6.
            List<String> actions = Arrays.asList(Arrays.copyOf(moves, maxMoves));
            save.put("actions", actions);

            //only annotations which correspond to an action.
            List<Map<String,Object>> annotations = new ArrayList<>();
            // Goes up to and including maxMoves, because entry i belongs to the position after i
            // moves, and the final position can carry a note.
            for (int idx=0; idx<annotation.length  && idx<=maxMoves; idx++)
            {
                if (annotation[idx] != null && !annotation[idx].isEmpty()) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("annotationIndex", idx);
                    map.put("annotationValue", annotation[idx]);
                    annotations.add(map);
                }
            }
            save.put("annotations", annotations);

            //if the game was ended early (e.g. by resignation), track that.
            if (gameResult != null)
            {
                // name() gives the exact enum constant text that updateWithResults turns back into
                // a Result with valueOf.
                save.put("gameResult", gameResult.name());
                save.put("gameResult.player", gameResultPlayer);
                save.put("gameResult.reason", gameResultReason);
            }

            if (savedParameterValues!=null)
                save.put(SAVED_PARAMETER_VALUES, savedParameterValues);

            save.put(CURRENT_MOVE_INDEX, historyCount());
        }

        return save;
    }


    public void save(File dest, boolean includeHistory, DomainNotifier notifier) throws IOException
    {
        Map<String, Object> save = fullMglDescription(includeHistory);

        String result = JSONUtilities.objectToString(save);
        // try-with-resources closes the writer even if printing fails; PrintWriter writes with the
        // platform's default charset.
        try (PrintWriter out = new PrintWriter(dest))
        {
            out.print(result);
            out.flush();
        }
        // The notifier receives the absolute path of the written file.
        if (notifier!=null)
            notifier.savedFile(dest.getAbsolutePath());
    }


    public void saveToLogFile() throws IOException
    {
        String baseFolder = FileUtils.getAppLocation();
        String saveFolder = baseFolder + DomainWrapper.BASE_SAVE_GAME_FOLDER + "logs/" + domain.name() + "/";
        File folder = new File(saveFolder);
        if (!folder.exists())
           Files.createDirectories(folder.toPath());
        // createTempFile picks a new unique "log…" name with the save suffix in the folder, so
        // earlier logs are never overwritten; the file is not deleted afterwards.
        File destination = File.createTempFile("log", DomainWrapper.SAVE_GAME_FILE_SUFFIX, folder);
        save(destination, true, null);
    }


    public void save(String filePath, boolean includeHistory, DomainNotifier notifier) throws IOException
    {
        File dest = new File(filePath);
        File folder = dest.getParentFile();
        // Creates missing parent folders first; a bare file name has no parent and is written
        // relative to the working directory.
        if (folder != null && !folder.exists())
            Files.createDirectories(folder.toPath());

        save(dest, includeHistory, notifier);
    }


    public List<String> listLogs(String subpath) throws IOException
    {
        List<String> logfiles = new ArrayList<>();

        String baseFolder = FileUtils.getAppLocation();
        // Builds base + "mgs/" + optional subpath + "/" + domain name; with subpath "logs" this is
        // the folder saveToLogFile writes to. A missing folder gives an empty list.
        String listPath = baseFolder + DomainWrapper.BASE_SAVE_GAME_FOLDER + (subpath.isEmpty()?"":"" + subpath + "/") + domain.name();
        File folder = new File(listPath);
        System.out.println("Looking for files in " + listPath);
        if (folder.exists())
        {
            File[] files = folder.listFiles();
            if (files != null)
            {
                for (final File fileEntry : files)
                {
                    // Only regular files with the save suffix are listed, as canonical paths.
                    if (fileEntry != null && !fileEntry.isDirectory() && fileEntry.getName().endsWith(SAVE_GAME_FILE_SUFFIX))
                        logfiles.add(fileEntry.getCanonicalPath());
                }
            }
        }

        return logfiles;
    }


    public String getFileName()
    {
        return FileUtils.relativeFilename(fileName);
    }


    public boolean hasFileName()
    {
        if (fileName==null || fileName.isEmpty())
            return false;
        return true;
    }


    /**
     * Only the domain is reset; histCount, maxMoves and the move arrays keep their values.
     */
    public void restoreInitialState()
    {
        domain = initialState.deepCopy();
    }



    public String[] movesSoFar()
    {
        return Arrays.copyOf(this.moves, historyCount());
    }


    /**
     * Includes undone moves up to maxMoves, unlike movesSoFar, which stops at historyCount().
     */
    public String[] pastAndFutureMoves()
    {
        return Arrays.copyOf(this.moves, maxMoves);
    }


    /**
     * Returns histCount+1 entries, one per position from the start through the current one; copyOf
     * pads with nulls if needed.
     */
    public String[] annotation()
    {
        return Arrays.copyOf(this.annotation, historyCount()+1);
    }


    /**
     * Rebuilds the state by replaying every recorded index except the last on a fresh copy of
     * initialState; applyAction records the history again as it goes. With no moves the loop does
     * nothing and the domain is just reset.
     */
    public String undoMove()
    {
        int[] actions = actionHistory();
        int temp = maxMoves;
        histCount = 0;  //wipe current state
        domain = initialState.deepCopy();

        //hist count will rise as moves applied
        for (int i=0; i<actions.length-1; i++)
            applyAction(actions[i]);

        // Restored because each applyAction during the replay set maxMoves to histCount, which
        // would otherwise erase the redo line.
        maxMoves = temp;

        //if we removed the resignation from history, then we reset gameResult
        gameResult = null;
        gameResultPlayer = 0;
        gameResultReason = "";

        return "Undo successful. Move " + histCount + " of " + maxMoves + ".";
    }



    /**
     * Works on a separate copy with applyNthAction, so the wrapper's domain and history stay
     * unchanged; with zero or one move it returns the initial position.
     */
    public Domain previousState()
    {
        int[] actions = Arrays.copyOf(moveIndices, histCount);
        Domain copy = initialState.deepCopy();
        for (int i=0; i<actions.length-1; i++)
            copy.applyNthAction(actions[i]);
        return copy;
    }





    public String redoMove()
    {
        if (!canRedo())
            return null;

        int temp = maxMoves;
        // moves[histCount] is the first undone move; applyAction looks it up by text and moves
        // histCount up by one.
        applyAction(moves[histCount]);
        // applyAction set maxMoves to histCount; restoring it keeps the remaining undone moves
        // redoable.
        maxMoves = temp;

        return "Redo successful. Move " + histCount + " of " + maxMoves + ".";
    }


    public boolean canRedo()
    {
        // if we are at the current max historical moves, we can't redo.
        return maxMoves > histCount;
    }


    /**
     * Resets the domain and replays the first moveIndex moves; each applyAction sets maxMoves to
     * histCount, so for moveIndex above 0 later redo entries are dropped, and gameResult is not
     * touched.
     */
    public void playForward(String[] actions, int moveIndex)
    {
        histCount = 0;  //wipe current state
        domain = initialState.deepCopy();

        for (int i=0; i<moveIndex; i++)
        {
            String action = actions[i];
            applyAction(action);
        }
    }


    public void playForward(int[] actions, int moveIndex)
    {
        histCount = 0;  //wipe current state
        domain = initialState.deepCopy();

        for (int i=0; i<moveIndex; i++)
        {
            applyAction(actions[i]);
        }
    }


    /**
     * Gives the number of the move about to be played, then the owner's name. After 4 moves this
     * is "5. " followed by the current owner's name and a space.
     */
    public String summary()
    {
        StringBuilder summary = new StringBuilder();
        summary.append(histCount+1);
        summary.append(". ");
        summary.append(domain.getOwnerName());
        summary.append(' ');
        return summary.toString();
    }


    /**
     * Produces "name by author (file)"; the author part is left out when empty, and the name falls
     * back to the domain's name.
     */
    public String titleDescription()
    {
        StringBuilder summary = new StringBuilder();

        Object detailConfig = JSONUtilities.valueForKey(domConfig, "detail");
        String gameName = JSONUtilities.findString(detailConfig, "name", domain().name());
        String author = JSONUtilities.findString(detailConfig, "author", "");

        summary.append(gameName);
        if (!author.isEmpty())
            summary.append(" by ").append(author);

        summary.append(" (").append(fileName).append(')');
        return summary.toString();
    }


    public String metadataAsHtml(int width, double scaleFactor)
    {
        return metadataAsHtml(width, scaleFactor, false);
    }


    /**
     * Builds a full HTML page from the "detail" entries and the logged stats; width is only
     * logged, and the config text is inserted into the HTML unchanged.
     */
    public String metadataAsHtml(int width, double scaleFactor, boolean addStyle)
    {
        System.out.println("Generating html description with maximum width " + width);

        Object detailConfig = JSONUtilities.valueForKey(domConfig, "detail");
        String gameName = JSONUtilities.findString(detailConfig, "name", domain().name());
        String author = JSONUtilities.findString(detailConfig, "author", "");
        String description = JSONUtilities.findString(detailConfig, "description", "");
        String instructions = JSONUtilities.findString(detailConfig, "instructions", "");
        String url = JSONUtilities.findString(detailConfig, "url", "");
        String bggurl = JSONUtilities.findString(detailConfig, "bgg_url", "");
        String impurl = JSONUtilities.findString(detailConfig, "implementor_url", "");
        String implementor = JSONUtilities.findString(detailConfig, "implementor", "");
        String impemail = JSONUtilities.findString(detailConfig, "implementor_email", "");
        String history = JSONUtilities.findString(detailConfig, "history", "");
        String controls = JSONUtilities.findString(detailConfig, "controls", "");
        String notes = JSONUtilities.findString(detailConfig, "implementationDetails", "");
        String artist = JSONUtilities.findString(detailConfig, "artist", "");
        String artistUrl = JSONUtilities.findString(detailConfig, "artist_url", "");
        String publisher = JSONUtilities.findString(detailConfig, "publisher", "");
        String publisherUrl = JSONUtilities.findString(detailConfig, "publisher_url", "");

        //use html to create something copyable, not a popup, with hypertext hyperlinks.
        StringBuilder sb = new StringBuilder();
        sb.append("<HTML>");
        sb.append("<HEAD>");

        // Font sizes scale from 16pt body text; with scaleFactor 1.5, body becomes 24pt and
        // headings 48, 42 and 36pt.
        if (addStyle)
        {
            sb.append("<STYLE>");
            sb.append("* { overflow-wrap: break-word; word-wrap: break-word; -ms-word-break: break-all; word-break: break-all; word-break: break-word; -ms-hyphens: auto; -moz-hyphens: auto; -webkit-hyphens: auto; hyphens: auto;}");

            //font sizes scaled by the given factor
            sb.append("body { font-size: ").append(Definitions.twodp.format(16 * scaleFactor)).append("pt; }");
            sb.append("table { font-size: ").append(Definitions.twodp.format(16 * scaleFactor)).append("pt; }");
            sb.append("div.content { font-size: ").append(Definitions.twodp.format(16 * scaleFactor)).append("pt; }");
            sb.append("p { font-size: ").append(Definitions.twodp.format(16 * scaleFactor)).append("pt; }");
            sb.append("h1 { font-size: ").append(Definitions.twodp.format(32 * scaleFactor)).append("pt; }");
            sb.append("h2 { font-size: ").append(Definitions.twodp.format(28 * scaleFactor)).append("pt; }");
            sb.append("h3 { font-size: ").append(Definitions.twodp.format(24 * scaleFactor)).append("pt; }");
            sb.append("</STYLE>");
        }
        sb.append("</HEAD>");
        sb.append("<BODY><div class=\"content\">");

        if (!gameName.isEmpty())
            sb.append("<H1>").append(gameName).append("</H1>");

        sb.append("<h2>Summary</h2>");

        sb.append("<TABLE RULES=\"all\">");

        sb.append(nameOrHyperlink("Author", author, "Author's web site", url));
        sb.append(nameOrHyperlink("Artist", artist, "Artist's web site", artistUrl));
        sb.append(nameOrHyperlink("Publisher", publisher, "Publisher's web site", publisherUrl));
        // Has no name, so the row shows the game's name as the link text when bgg_url is set.
        sb.append(nameOrHyperlink("BGG Entry", "", gameName, bggurl));

        sb.append("</TABLE>");

        if (!description.isEmpty())
        {
            // Text that starts with "<" is taken as ready-made HTML and inserted without the
            // emphasis wrapper.
            if (description.toLowerCase().startsWith("<"))
                sb.append(description);
            else
                sb.append("<P><EM>").append(description).append("</EM></P>");
        }

        if (!instructions.isEmpty())
        {
            if (instructions.startsWith("<"))
                sb.append(instructions);
            else
                sb.append("<H2>How to Play</H2><P>").append(instructions).append("</P>");
        }

        if (!controls.isEmpty())
        {
            sb.append("<P>").append(controls).append("</P>");
        }

        if (!history.isEmpty())
            sb.append("<H2>History</H2><P>").append(history).append("</P>");

        if (!notes.isEmpty())
            sb.append("<H2>Notes</H2><P>").append(notes).append("</P>");

        if (!implementor.isEmpty() || !impurl.isEmpty() || !impemail.isEmpty())
        {
            sb.append("<H2>Implementation details</H2>");
            sb.append("<TABLE RULES=\"all\">");
            if (!implementor.isEmpty())
                sb.append("<tr><th align=\"left\">Implemented by</th><td>").append(implementor).append("</td></tr>");
            if (!impurl.isEmpty())
                sb.append("<tr><th align=\"left\">Web site</th><td>").append(wrapUrl("Implementor's Web Site", impurl)).append("</td></tr>");
            if (!impemail.isEmpty())
                sb.append("<tr><th align=\"left\">Feedback to</th><td>").append(wrapEmail(impemail)).append("</td></tr>");
            sb.append("</TABLE>");
        }

        try
        {
            Map<String, Object> stats = StatsLogger.readStats(domain);
            sb.append("<H2>Stats</H2>");
            sb.append("<TABLE RULES=\"all\">");

            double ratio = StatsLogger.getMean(stats, "gameLength");
            if (ratio > 0)
                sb.append("<tr><th align=\"left\">Mean Game Length</th><td>").append(Definitions.twodp.format(ratio)).append("</td></tr>");

            ratio = StatsLogger.getMean(stats, "actionCount");
            if (ratio > 0)
                sb.append("<tr><th align=\"left\">Mean number of moves</th><td>").append(Definitions.twodp.format(ratio)).append("</td></tr>");

            double sspace = StatsLogger.getMean(stats, "stateSpaceEstimate");
            if (sspace > 0)
                sb.append("<tr><th align=\"left\">State space estimate</th><td>10^").append(Definitions.twodp.format(sspace)).append("</td></tr>");

            for (Map.Entry<String, Object> e : stats.entrySet())
            {
                if (e.getKey().contains("search."))
                {
                    Object sstats = e.getValue();
                    double secs = StatsLogger.getMean(sstats, "secs");
                    double its = StatsLogger.getMean(sstats, "its");
                    // Strength is log10 of iterations per second scaled by the state-space
                    // exponent: 10000 its/sec with an estimate of 10^40 gives 4 × 100 / 40 = 10.
                    ratio = its / secs;
                    if (ratio > 0)
                    {
                        sb.append("<tr><th align=\"left\">").append(e.getKey()).append(" speed</th><td>")
                                .append(Definitions.twodp.format(ratio)).append(" its/sec</td></tr>");
                        sb.append("<tr><th align=\"left\">").append(e.getKey()).append(" strength</th><td>")
                                .append(Definitions.twodp.format(Math.log10(ratio) * 100.0 / sspace)).append("</td></tr>");
                    }
                }
            }
            sb.append("</TABLE>");
        }
        catch (Exception e){}

        sb.append("</div></BODY></HTML>");



        return sb.toString();
    }


    /**
     * Returns an empty string when both name and link are empty; with only a link, defaultName
     * becomes the link text.
     */
    private static String nameOrHyperlink(String header, String name, String defaultName, String hyperlink)
    {
        if (name.isEmpty() && hyperlink.isEmpty())
            return "";

        if (name.isEmpty())
            name = defaultName;

        if (hyperlink.isEmpty())
            return "<tr><th align=\"left\">" + header + "</th><td>" + name + "</td></tr>";
        else
            return "<tr><th align=\"left\">" + header + "</th><td>" + wrapUrl(name, hyperlink) + "</td></tr>";
    }


    public static String wrapUrl(String name, String url)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<A href=\"").append(url).append("\">").append(name).append("</A>");
        return sb.toString();
    }


    /**
     * Adds a space after each slash so long paths can wrap: "a/b/c" becomes "a/ b/ c", and the
     * second replace keeps a double slash together, so "p//q" becomes "p// q".
     */
    public static String chopUrl(String url)
    {
        //add space after each forward slash, rather than have long strings with no where to wrap
        return url.replace("/", "/ ").replace("/ / ", "// ");
    }


    public static String wrapEmail(String email)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<A href=\"mailto:").append(email).append("\">").append(email).append("</A>");
        return sb.toString();
    }


    /**
     * Replays the history on a copy, and for each move takes the key cells of the nth generated
     * action in the position before that move; this relies on generateActions using the same order
     * as applyNthAction.
     */
    public int[][] keyCellHistory()
    {
        int[] moveHistory = actionHistory();
        int[][] results = new int[moveHistory.length][];
        Domain domCopy = initialState.deepCopy();
        int resultsCt = 0;
        for (int n : moveHistory)
        {
            ActionInstance ai = domCopy.generateActions().get(n);
            results[resultsCt++] = ai.keyCells(domCopy);
            domCopy.applyNthAction(n);
        }
        return results;
    }


    /**
     * Writes the game played so far as an animated gif, optionally with
     * annotations, move numbers, a prelude and an afterword.
     */

    public void saveGifAnimation(String outFile, int w, int h, EnumSet<DisplayFlag> flags, int aniSpeedMs, boolean loop, boolean moveNumbers, boolean compress, int repeatFirst, int repeatLast, boolean includeAnnotation, String prelude, String afterword, Color fgColour, Color bgColour, boolean[] pagelist)
    {
        try
        {
            try (ImageOutputStream output = new FileImageOutputStream(new File(outFile)))
            {
                GifSequenceWriter writer = new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, aniSpeedMs, loop, compress);
                Domain dom = initialState.deepCopy();
                Drawer drawer = dom.getDrawer(w, h, flags);

                //the last frame written
                BufferedImage last = null;

                //find the longest annotation, to size the caption font
                String longestText = null;
                // Only the longest annotation sets the caption font, so every caption uses one
                // size.
                if (includeAnnotation)
                {
                    for (int i = 0; i <= histCount && i < annotation.length; i++)
                        if (annotation[i] != null && !annotation[i].isEmpty())
                            if (longestText == null || longestText.length() < annotation[i].length())
                                longestText = annotation[i];
                }

                int tH = 0; //text height is 1/10 of image height when there is text
                Font font = null;
                if (longestText != null) {
                    // The caption strip is a tenth of the board height: for h 600, frames are 600
                    // by 660 pixels.
                    tH = h / 10;
                    font = FontUtilities.bestFontForWrappedText(longestText, w, tH);
                }


                if (prelude!=null && !prelude.isEmpty())
                {
                    last = new BufferedImage(w, h+tH, BufferedImage.TYPE_INT_ARGB);

                    Graphics2D g2d = last.createGraphics();
                    g2d.setColor(bgColour);
                    g2d.fillRect(0,0,w, h+tH);

                    //y is the top of the image
                    Font pfont = FontUtilities.bestFontForWrappedText(prelude, w, h+tH);
                    g2d.drawImage(FontUtilities.createWrappedTextImage(prelude, pfont, fgColour, w, h+tH), 0, 0, null);
                    writer.writeToSequence(last);

                    // repeatFirst holds the prelude on screen by writing a diff of the prelude
                    // with itself, and only when there is a prelude.
                    BufferedImage nullImage = ImageProcessing.diff(last, last);
                    for (int i = 0; i < repeatFirst; i++)
                        writer.writeToSequence(nullImage);
                }

                for (int i = 0; i <= histCount; i++)
                {
                    if (pagelist==null || pagelist[i])
                    {
                        BufferedImage boardImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                        drawer.render(boardImage.createGraphics(), dom, flags);
                        try {
                            if (moveNumbers)
                                drawer.renderActionHistory(dom, Arrays.copyOf(keyCellHistory(), i), boardImage.createGraphics(), flags);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        BufferedImage combined = new BufferedImage(w, h + tH, BufferedImage.TYPE_INT_ARGB);

                        Graphics2D g2d = combined.createGraphics();
                        g2d.setColor(bgColour);
                        g2d.fillRect(0,0,w, h + h/10);
                        g2d.drawImage(boardImage, 0, 0, null);
                        if (includeAnnotation && i < annotation.length && annotation[i] != null && !annotation[i].isEmpty()) {
                            //wrap the text lines and create the overlay to the right size
                            BufferedImage captionImage = FontUtilities.createWrappedTextImage(annotation[i], font, fgColour, w, tH);
                            g2d.drawImage(captionImage, 0, h, null);
                        }

                        if (last == null) {
                            writer.writeToSequence(combined);
                        } else {
                            writer.writeToSequence(ImageProcessing.diff(last, combined));
                        }
                        last = combined;
                    }

                    // The position advances after its frame is drawn, so frame i shows the board
                    // after i moves and is paired with annotation[i].
                    if (i<histCount)
                        dom.applyNthAction(moveIndices[i]);
                }


                if (afterword!=null && !afterword.isEmpty())
                {
                    BufferedImage endpiece = new BufferedImage(w, h+tH, BufferedImage.TYPE_INT_ARGB);

                    Graphics2D g2d = endpiece.createGraphics();
                    g2d.setColor(bgColour);
                    g2d.fillRect(0,0,w, h+tH);

                    //y is the top of the image
                    Font pfont = FontUtilities.bestFontForWrappedText(afterword, w, h+tH);
                    g2d.drawImage(FontUtilities.createWrappedTextImage(afterword, pfont, fgColour, w, h+tH), 0, 0, null);

                    if (last == null) {
                        writer.writeToSequence(endpiece);
                    } else {
                        writer.writeToSequence(ImageProcessing.diff(last, endpiece));
                    }
                    last = endpiece;
                }


                BufferedImage nullImage = ImageProcessing.diff(last, last);
                for (int i = 0; i < repeatLast && last!=null; i++)
                    writer.writeToSequence(nullImage);

                writer.close();

            }
        } catch (Exception e)
        {
            // Any error ends the export and is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /******************** AI functions  ********************
     *****************************************************
     */

    public boolean hasHeuristics()
    {
        return JSONUtilities.containsKey(this.domConfig,  "heuristics");
    }


    public String recommendSearch()
    {
        // Returns the "class" string from a "search" map ("" if that map has no class) or null
        // when there is no search map.
        Object o = JSONUtilities.searchValueForKey(this.domConfig, "search");
        if (o!=null && o instanceof Map)
        {
            Map<String,Object> srch = (Map<String,Object>)o;
            return JSONUtilities.findString(srch, "class", "");
        }

        return null;
    }


    public Object searchConfig()
    {
        // Returns the "config" value inside a "search" map, the search value itself when it is not
        // a map, or null.
        Object mgl = JSONUtilities.searchValueForKey(this.domConfig, "search");
        if (mgl instanceof Map)
            mgl = JSONUtilities.searchValueForKey((Map<String, Object>) mgl, "config");
        return mgl;
    }


    public Domain newInstance()
    {
        return this.newInstance(-1);
    }


    /**
     * Creates a new MglCompliant domain seeded with the given seed; on failure returns a deepCopy of
     * the initial state.
     *
     * @param seed
     * @return
     */
    public Domain newInstance(long seed)
    {
        try
        {
            // The config is deep-copied, so the seed written here does not reach this wrapper's
            // config.
            Map<String, Object> newConf  = JSONUtilities.deepCopy(domConfig);
            boolean success = JSONUtilities.setParameter(newConf, "randomSeed", seed);

            // When setParameter reports failure, the seed is put at the top level of the copy
            // instead.
            if (!success)
                newConf.put("randomSeed", seed);

            // Needs a no-argument constructor on the domain's class and an MglCompliant
            // implementation; otherwise the catch returns a copy of initialState, which ignores
            // the seed.
            Domain newDom = initialState.getClass().newInstance();
            ((MglCompliant)newDom).init(this, newConf);
            return newDom;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return initialState.deepCopy();
        }
    }


    public File getOpeningsFile()
    {
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/openings");
        if (!folder.exists())
            folder.mkdirs();

        // The name is the domain name plus the board size when positive, for example
        // "name_size_9.openings"; the analysis folder is created if missing.
        StringBuilder name = new StringBuilder();
        name.append(domain().name());
        if (this.boardSize()>0)
            name.append("_size_").append(Integer.toString(this.boardSize()));


        name.append(".openings");
        return new File(folder, name.toString());
    }


    public File getEndgameFile()
    {
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/endgame");
        if (!folder.exists())
            folder.mkdirs();

        // Built the same way as the openings file name, with an ".endgame" suffix in its own
        // folder.
        StringBuilder name = new StringBuilder();
        name.append(domain().name());
        if (this.boardSize()>0)
            name.append("_size_").append(Integer.toString(this.boardSize()));

        name.append(".endgame");
        return new File(folder, name.toString());
    }


    /**
     * A terminal domain's own score takes precedence; otherwise a recorded result gives +1, 0 or
     * -1. For example, with RESIGNED and gameResultPlayer 2, player 2 gets -1 and any other player
     * gets +1.
     */
    private final int playerScore(int player)
    {
        if (domain.isTerminal())
            return domain.mcScore(player);

        if (gameResult == null)
            throw new IllegalStateException("Player score not valid while game is in progress.");

        switch (gameResult)
        {
            case WIN_IN_N:
            case OPPONENT_RESIGNED:
            case TERMINAL_WIN:
                return player == gameResultPlayer? 1 : -1;

            case TERMINAL_DRAW:
            case DRAW_IN_N:
                return 0;

            case TERMINAL_LOSS:
            case RESIGNED:
            case LOSS_IN_N:
                return player == gameResultPlayer? -1 : 1;

            default:
                throw new IllegalStateException("Unknown game result");
        }
    }


    /**
     * Works only once the game has ended, since playerScore throws otherwise; the two try blocks
     * are independent, so a failure saving scores does not stop opening learning.
     */
    public void persistFinishedGame(String[] playerNames)
    {
        try
        {
            if (playedGameHistory==null)
                playedGameHistory = new PlayedGameHistory(this);
            System.out.println("Persisting to " + PlayedGameHistory.getLogFile(this).getAbsolutePath());

            //record scores for this game.
            for (int p=1; p<playerNames.length; p++)
                playedGameHistory.addScore(playerScore(p)+1, playerNames[p]);

            playedGameHistory.persist(this);
            System.out.println("Persisted to " +  PlayedGameHistory.getLogFile(this).getAbsolutePath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //record the opening moves of this game
        try
        {
            LearnedOpenings learnedOpenings = new LearnedOpenings(this);
            System.out.println("Persisting to " + LearnedOpenings.getLogFile(this).getAbsolutePath());

            // Each position reached is hashed and marked with the shifted score of the player who
            // moved into it.
            Domain dom = this.initialState.deepCopy();
            for (int mv : actionHistory())
            {
                int owner = dom.getOwner();
                dom.applyNthAction(mv);
                long hash = dom.hash();
                int score = playerScore(owner) + 1;
                int count = learnedOpenings.markMove(hash, score);

                //stop once the marked count is below the number of actions
                if (count < dom.numActions())
                    break;
            }

            learnedOpenings.persist(this);

            System.out.println("Persisted to " +  LearnedOpenings.getLogFile(this).getAbsolutePath());

            GameLogger.addToLog(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    public int[] actionHistory()
    {
        return Arrays.copyOf(this.moveIndices, histCount);
    }


    public int historyCount()
    {
        return histCount;
    }



    /**
     * The win ratio is shown as a truncated percentage, so 0.678 gives 67; the rating estimate is
     * 1450 plus half the integer difference from ELO.eloDiff.
     */
    public String getPlayStats(String playerName)
    {
        if (playedGameHistory==null)
            playedGameHistory = new PlayedGameHistory(this);

        double p1 = playedGameHistory.getWinRatio(playerName);
        double p2 = (1.0-p1);
        int diff = ELO.eloDiff(p1, p2);
        int elo = 1450 + (diff/2);

        StringBuilder sb = new StringBuilder();
        sb.append("Win %: ").append((int)(100*p1)).append(" (est. ELO ").append(elo).append(")");
        return sb.toString();
    }


    /*
     * Replays the history and returns the state at the last change of owner
     * to a player other than the current owner.
     */
    public final Domain onePlayerTurnBefore()
    {
        Domain dom = initialState.deepCopy();
        //Our reference layer
        int endPlayer = domain.getOwner();

        Domain result = initialState.deepCopy();
        // Starting at -1 makes the first move always count as an owner change.
        int lastPlayer = -1;
        for (int hidx=0; hidx<histCount; hidx++)
        {
            int mv = moveIndices[hidx];
            dom.applyNthAction(mv);
            if (dom.getOwner() != lastPlayer)
            {
                if (dom.getOwner() != endPlayer)
                    result = dom.deepCopy();
            }
            lastPlayer = dom.getOwner();
        }
        return result;
    }


    /**
     * Random generator that is the same for the same runtime seed and number of moves played
     */
    public final Random randomForOnline()
    {
        // A runtime seed is made once and stored in domConfig, where fullMglDescription saves it;
        // the generator is then advanced once per move played, so the same seed and move count
        // give the same sequence.
        long runtimeSeed = JSONUtilities.findLong(domConfig, "runtimeRandomSeed", -1);
        if (runtimeSeed==-1)
        {
            runtimeSeed = FastRandom.seed();
            domConfig.put("runtimeRandomSeed", runtimeSeed);
        }

        Random r = new Random(runtimeSeed);
        for (int i=0; i<histCount; i++)
            r.nextInt();

        return r;
    }


    public final int childFromRelativeHash(long hash)
    {
        // Delegates to DomainUtils, using the current live domain.
        return DomainUtils.childFromRelativeHash(domain, hash);
    }
}
