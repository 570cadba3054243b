/*
 * Builds one horizontal status bar with three parts. On the left is a toolbar of file, favourite
 * and restart controls, in the middle a progress bar and a message label between glue, and on the
 * right a toolbar of option and move buttons. Many buttons are stored in Context under string
 * keys, and the bar registers itself as "statusBar", which the static setMessage looks up.
 * propertyChange takes search progress events by property name and updates the bar and the label.
 * A static initializer loads quotes from a resource, and setMessage shows a random one when given
 * an empty string.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.action.standard.Option;
import aiai.core.graphics.GlyphImages;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.menus.optionprovider.file.ChooseGameOption;
import aiai.gui.menus.optionprovider.file.LoadRandomOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionOption;
import aiai.gui.utility.ControlUtilities;
import aiai.gui.utility.Listeners;
import aiai.gui.utility.Scaling;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;

public class StatusBar extends JPanel implements PropertyChangeListener {
    private static final long serialVersionUID = -7523922118246738066L;
    /**
     * Starts with the range 0..100, but "upperBound" events replace the maximum.
     */
    private final JProgressBar progressBar;
    /**
     * Shows search feedback, the text of "finish" events, messages from setMessage and the random
     * quotes.
     */
    private final JLabel feelGood;
    /**
     * Never null: it stays an empty array when loading fails, and setMessage checks its length
     * before picking a quote.
     */
    private static final String[] proverbs;

    static {
        // Starting from an empty array means a failure at any step below still leaves proverbs
        // assigned and empty.
        String []temp=new String[0];
        try {
            // A missing resource or bad JSON is caught and printed, so class initialization never
            // fails because of the quotes.
            final String mglDefinitionString = FileUtils.loadResFile("proverbs.mgc");
            final Map<String, Object> allConfig = JSONUtilities.stringToMap(mglDefinitionString);
            temp = JSONUtilities.findStringArray(allConfig, "quotes");
        } catch (final Exception e) {
            System.out.println("Proverbs disabled: " + e.getMessage());
        }
        proverbs = temp;
    }

    /**
     * Creates this as a horizontal bar of game controls, progress and messages.
     */
    public StatusBar() {
        // All three heights come from predictHeight, so a BoxLayout parent keeps the bar at one
        // fixed height. The width may range from 100 up to the screen width.
        setMinimumSize(new Dimension(100, predictHeight()));
        setPreferredSize(new Dimension(-1, predictHeight()));
        setMaximumSize(new Dimension(Environment.screenWidth(), predictHeight()));

        // LINE_AXIS places children left to right in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        final JToolBar leftTools = new JToolBar("Permanent controls");
        leftTools.setFloatable(false);

        // Each option object's toListener result becomes the button's listener, so the button runs
        // that option.
        final Component randomButton =
                ControlUtilities.makeNavigationButton(GlyphImages.RANDOM, "RANDOM", "Start random game", "Random game",
                        new LoadRandomOption().toListener());
        leftTools.add(randomButton);
        final Component openButton =
                ControlUtilities.makeNavigationButton(GlyphImages.OPEN, "OPEN", "Choose game...", "Choose game",
                       new ChooseGameOption().toListener());
        leftTools.add(openButton);
        final Component saveButton =
                ControlUtilities.makeNavigationButton(GlyphImages.SAVE_AS, "SAVE", "Save...", "Save game",
                        new SaveGamePositionOption().toListener());

        leftTools.add(saveButton);

        final Component favButton =
                ControlUtilities.makeNavigationButton(GlyphImages.NOT_FAVOURITE, "FAVOURITE", "Add to favourites", "Add to favourites",
                        new AddRemoveFavourite().toListener());
        // Stored under a fixed key so the favourite button can be found later by that key.
        Context.put("statusBarFavourite",favButton);
        leftTools.add(favButton);
        AddRemoveFavourite.refresh(); // Bring the favourite button in line with the current game.

        // PlayerPositionManager adds its own controls to the same left toolbar.
        PlayerPositionManager.addToTools(leftTools);

        add(leftTools);

        // Glue on both sides of the progress bar and label takes up spare width and centres them
        // between the toolbars.
        add(Box.createHorizontalGlue());

        System.out.println("proverbs: ");
        System.out.println("proverbs: " + Arrays.toString(proverbs));
        System.out.println("==================================");

        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        add(progressBar);

        // Adds a 20-pixel gap, scaled for the display, between the progress bar and the label.
        add(Box.createHorizontalStrut( Scaling.scale(20)) );

        feelGood = new JLabel("                              \n                              \n                              \n"); // Trick to get height;
        add(feelGood);

        add(Box.createHorizontalGlue());

        final JToolBar toolBar = new JToolBar("Still draggable");
        toolBar.setFloatable(false);

        // Creates one blank button per option slot, 0 to MAX_OPTIONS-1. Each is bound to
        // Listeners.option(i) and stored under Option.nthContext(i), so a slot's button can be
        // fetched by index.
        for( int i=0;i<Option.MAX_OPTIONS;i++ ) {
            final JButton optionButton=new JButton();
            optionButton.addActionListener(Listeners.option(i));
            toolBar.add(optionButton);
            Context.put(Option.nthContext( i ), optionButton);
        }

        final Component passButton =
                ControlUtilities.makeNavigationButton(GlyphImages.PASS, "PASS", "Pass (special move)", "Pass",
                        Listeners.pass());
        toolBar.add(passButton);
        Context.put("passButton", passButton);

        final Component swapButton =
                ControlUtilities.makeNavigationButton(GlyphImages.SWAP, "SWAP", "Swap (special move)", "Swap",
                        Listeners.swap());
        toolBar.add(swapButton);
        Context.put("swapButton", swapButton);

        final Component forcedMoveButton =
                ControlUtilities.makeNavigationButton(GlyphImages.FORCED, "FORCED", "Forced move (only one available)", "Random",
                        Listeners.forced());
        toolBar.add(forcedMoveButton);
        Context.put("forcedButton", forcedMoveButton);


        final  JButton randomMoveButton=ControlUtilities
                .makeNavigationButton(GlyphImages.RANDOM, "RANDOM", "Random turn","Random",
                        Listeners.random());
        toolBar.add(randomMoveButton);
        // Overrides the text given to makeNavigationButton with "Random move".
        randomMoveButton.setText("Random move");
        Context.put("randomMoveButton",randomMoveButton);



        // The reseed and restart buttons go on the left toolbar, after a separator, even though
        // they are built after the right toolbar.
        leftTools.addSeparator();

        final Component reseedButton =
                ControlUtilities.makeNavigationButton(GlyphImages.RESEED, "RESEED", "Restart game (new seed)", "Reseed",
                        Listeners.reseed());
        leftTools.add(reseedButton);
        Context.put("reseedButton", reseedButton);

        final Component restartButton =
                ControlUtilities.makeNavigationButton(GlyphImages.RESTART, "RESTART", "Restart game (same seed)", "Restart",
                        Listeners.restart());
        leftTools.add(restartButton);
        Context.put("restartButton", restartButton);

        // Redo is added before undo, so it appears to the left of undo.
        final Component redoButton =
                ControlUtilities.makeNavigationButton(GlyphImages.REDO, "REDO", "redo one move", "Redo",
                        Listeners.redo());
        toolBar.add(redoButton);
        Context.put("redoButton", redoButton);

        final Component undoButton =
                ControlUtilities.makeNavigationButton(GlyphImages.UNDO, "UNDO", "undo one move", "Undo",
                        Listeners.undo());
        toolBar.add(undoButton);
        Context.put("undoButton", undoButton);


        toolBar.addSeparator();

        final Component stopButton =
                ControlUtilities.makeNavigationButton(GlyphImages.STOP, "STOP", "Stop thinking/move now", "Stop",
                        Listeners.stopThinking());
        toolBar.add(stopButton);
        Context.put("stopButton", stopButton);
        // The stop button starts hidden; it can be reached later under the key "stopButton".
        stopButton.setVisible(false);

        // The hint and play buttons are not put in Context, unlike the move buttons above.
        final Component hintButton =
                ControlUtilities.makeNavigationButton(GlyphImages.HINT, "HINT", "Hint/Analyse", "Hint",
                        Listeners.hint());
        toolBar.add(hintButton);

        final Component playButton =
                ControlUtilities.makeNavigationButton(GlyphImages.THINK, "PLAY", "make one move", "Play",
                        Listeners.moveOnce());
        toolBar.add(playButton);


        add(toolBar);

        // Registered last, so setMessage finds no bar and does nothing until this constructor has
        // finished.
        Context.put("statusBar", this); // Register for responding to events
    }

    /**
     * Gets notified of AI progress and displays it.
     *
     * @param event  Input event (with message).
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Both feelGood variants show the new value as text. lowerLimit, upperLimit and unknown
        // names are ignored.
        switch (event.getPropertyName()) {
            case "feelGoodUCT":
                feelGood.setText((String) event.getNewValue());
                break;
            case "feelGoodAB":
                feelGood.setText((String) event.getNewValue());
                break;
            case "lowerLimit":
            case "upperLimit":
                break;
            case "finish":
                // "finish" shows its message and resets the progress bar to 0 for the next search.
                feelGood.setText((String) event.getNewValue());
                progressBar.setValue(0);
                break;
            case "upperBound":
                // The new value must be an Integer, or the cast throws ClassCastException.
                progressBar.setMaximum((Integer) event.getNewValue());
                break;
            case "current":
                progressBar.setValue((Integer) event.getNewValue());
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if no bar has been registered. Null clears the label, and an empty string shows
     * a random quote if any loaded; any other text is shown as given.
     */
    public static void setMessage( final String message ) {
        final StatusBar bar = (StatusBar) Context.get("statusBar");
        if( bar!=null ) {
            if( message==null) {
                bar.feelGood.setText(message);
            } else {
                // With 10 quotes, nextInt(10) picks an index from 0 to 9. The quote is wrapped in
                // html tags so the JLabel renders it as HTML. If no quotes loaded, the empty
                // string itself is shown.
                if( message.isEmpty() && proverbs.length>0) {
                    final int proverbIdx = ThreadLocalRandom.current().nextInt(proverbs.length);
                    bar.feelGood.setText("<html>" + proverbs[proverbIdx] + "</html>");
                } else {
                    bar.feelGood.setText(message);
                }
            }
        }
    }

    /**
     * Maps the scaling level to a bar height in pixels: 64 for NORMAL, 110 for LARGE, 210 for HUGE
     * and 50 for any other value.
     */
    public static int predictHeight() {
        switch (Scaling.isScalingRequired()) {
            case NORMAL:
                return 64;
            case LARGE:
                return 110;
            case HUGE:
                return 210;
            default:
                return 50;
        }
    }
}
