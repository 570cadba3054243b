/*
 * Shows a modal dialog with a tree of *.mgl files, found recursively under the application's mgl
 * folder, beside editors for seven yes/no/unset flags and five comma-separated category lists. The
 * constructor builds the tree with fillTree and recurseAddFiles, then builds the radio groups and
 * checkbox grids, which it registers in buttonGroups and multiLists under their JSON key names.
 * Selecting a tree node calls valueChanged, which rebuilds the file path from the node names and
 * passes it to loadFile. loadFile parses the JSON into currentConfig and copies it into the
 * widgets. Save runs updateAndSave, which copies the widgets back into currentConfig and rewrites
 * currentFile.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.utility.Scaling;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import springutils.SpringUtilities;

/**
 * Dialogue for browsing the *.mgl files and editing their metadata flags and categories.
 */
public class MglMetadataEditor extends JDialog implements ActionListener, TreeSelectionListener {
    public static final String VARIABLE_POWERS = "Variable Powers";
    public static final String COMBINATORIAL_2012 = "Combinatorial 2012";
    public static final String COMBINATORIAL_2013 = "Combinatorial 2013";
    public static final String COMBINATORIAL_2014 = "Combinatorial 2014";
    public static final String COMBINATORIAL_2015 = "Combinatorial 2015";
    public static final String COMBINATORIAL_2016 = "Combinatorial 2016";
    public static final String COMBINATORIAL_2017 = "Combinatorial 2017";
    public static final String COMBINATORIAL_2018 = "Combinatorial 2018";

    /**
     * Number of columns in the category views
     */
    private static final int COLS = 5;
    /**
     * Keys placed first when updateAndSave serialises the config through
     * JSONUtilities.objectToString; the END list gives the keys placed last.
     */
    private static final String[] PREFERRED_MGL_FILE_START_ORDER =
            new String[]{"extends", "external", "variant", "experimental", "bugged", "embargoed", "lorderix", "abstract", "detail", "world"};
    private static final String[] PREFERRED_MGL_FILE_END_ORDER =
            new String[]{"search", "heuristics", "class"};
    /**
     * These three strings are both the radio button texts and their action commands, and
     * booleanToGUI and booleanFromGUI switch on them, so renaming one changes how flags map to
     * buttons.
     */
    private static final String N_A = "N/A";
    private static final String FALSE = "False";
    private static final String TRUE = "True";
    private static final long serialVersionUID = 3833740886955915749L;
    private static final String SAVE = "Save";
    private static final String CLOSE = "Close";
    /**
     * Created in fillTree, which the constructor must call before wrapping it in the scroll pane.
     */
    private JTree searchBox;
    /**
     * Gives the full path to the user-selected file
     */
    public String selectedFile;
    /**
     * Set by recurseAddFiles when a listed file is the current game's file, then used at the end
     * of the constructor to open and select that node.
     */
    private TreePath startSelection = null;
    /**
     * Keyed by the JSON flag name given to createOptionalBoolean; booleanToGUI and booleanFromGUI
     * look up the same key, so any flag they handle must be registered here first or its group is
     * null.
     */
    private Map<String, ButtonGroup> buttonGroups = new HashMap<>();
    /**
     * Keyed by the category name given to createMulti, holding the checkboxes in the order of the
     * labels passed in; listToGUI and listFromGUI read them by that key.
     */
    private Map<String, JCheckBox[]> multiLists = new HashMap<>();

    /**
     * Define a left panel of fixed width to show the file directory.
     */
    private static final int TREE_WIDTH = (int) (200 * Scaling.scaleFactor());
    /**
     * When the initial screen is presented what proportion do the components take
     */
    private static final double MARGIN_PCT = 0.1;
    /**
     * Pixel gap used for all four spacing arguments of SpringUtilities.makeGrid in createMulti.
     */
    private static final int SPACING = 10;
    /**
     * Scale that the three tree icons below are rendered at.
     */
    private static final ScaleFactor size = Scaling.isScalingRequired();


    private static final Icon OPEN =
            GlyphImages.FOLDER_OPEN.toIcon(size, IconDecorations.NONE);
    private static final Icon CLOSED =
            GlyphImages.FOLDER_CLOSED.toIcon(size, IconDecorations.NONE);

    private static final Icon GAME =
            GlyphImages.GAME_FILE.toIcon(size, IconDecorations.NONE);

    /**
     * Shows the path of the loaded file; loadFile updates it.
     */
    private final JLabel title;
    /**
     * Parsed JSON of the loaded file, edited in place by updateAndSave; null means there is
     * nothing to save, either because nothing has loaded or because the last load failed.
     */
    private Map<String, Object> currentConfig;
    /**
     * Path that loadFile read and that updateAndSave writes back to.
     */
    private String currentFile;

    public MglMetadataEditor() {
        // The owner frame is taken from the application context, and APPLICATION_MODAL blocks
        // input to the other windows while the dialog is visible.
        super((Frame) Context.get("mainWindow"), "File viewer | *.mgl", Dialog.ModalityType.APPLICATION_MODAL);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        this.getContentPane().add(topPanel);

        File current = null;

        // Preselect the file of the current game
        DomainWrapper dw = Context.getDomainWrapper();
        if (dw.hasFileName()) {
            current = FileUtils.fixFileName(dw.getFileName());
        }

        // Must run before the scroll pane is built, since it creates searchBox and may set
        // startSelection.
        fillTree(current, FileUtils.getAppLocation() + "mgl", "mgl");

        JScrollPane searchPane = new JScrollPane(searchBox);
        searchPane.setMinimumSize(new Dimension(TREE_WIDTH,0));
        topPanel.add(searchPane);

        Dimension dm = Environment.getScaledScreenResolution();
        int width = (int) (dm.getWidth() - TREE_WIDTH);
        int height = (int) dm.getHeight();

        System.out.println("getGraphicsConfiguration - Obtained screen size: " + width + "," + height);
        width = (int) (width * 0.9);
        height = (int) (height * 0.9);


        JPanel editFields = new JPanel();
        editFields.setLayout(new BoxLayout(editFields, BoxLayout.Y_AXIS));
        topPanel.add(editFields);

        title = new JLabel(selectedFile);
        editFields.add(title);
        // Each label is also the JSON key that loadFile and updateAndSave read and write, so the
        // three lists of flag names must stay in step.
        createOptionalBoolean(editFields, "variant");
        createOptionalBoolean(editFields, "external");
        createOptionalBoolean(editFields, "experimental");
        createOptionalBoolean(editFields, "bugged");
        createOptionalBoolean(editFields, "embargoed");
        createOptionalBoolean(editFields, "lorderix");
        createOptionalBoolean(editFields, "abstract");

        // Box labels are stored in the file exactly as written here and matched case-insensitively
        // when loading.
        createMulti(editFields, "play", new String[]{"Random", "Random Setup", "Asymmetric", "Impartial", "Word", "Puzzle", "Combinatorial", "Deduction", "Realtime", "Themed", "Wargame", "Hidden Information", "Cooperative", "Risk Management", "Continuous Space", "Multiplayer"});
        createMulti(editFields, "family",
                new String[]{"Project GIPF", "Mancala games", "Mill games", "Tafl games", "Hunting games", "Draughts/Checkers games", "Backgammon", "Shibumi", "Combinatorial 2012", "Combinatorial 2013", "Combinatorial 2014", "Combinatorial 2015", "Combinatorial 2016", "Combinatorial 2017", "Combinatorial 2018", "Traditional", "Tix", "Line games", "Yavalath", "Chess", "Go", "Minimal", "Nim", "Fictional", "Kickstarter"});
        createMulti(editFields, "mechanism", new String[]{"Connection", "Pattern", "Race", "Capture", "Maze", "Scoring", "Stalemate", "Territory", "Tile", "Line", "Majority", "Strict Placement", "Stacking", "Action points", "Auction", "Movement", "Worker Placement", "Variable Powers", "King of the Hill", "No Board", "Shrinking Board", "Growing Board"});
        createMulti(editFields, "components", new String[]{"Cards", "Dice", "Board"});
        createMulti(editFields, "skillLevel", new String[]{"Beginner", "Standard", "Advanced"});


        // Add buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        topPanel.add(buttonPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        JButton ok = new JButton(SAVE);
        ok.setActionCommand(SAVE);
        ok.addActionListener(this);
        buttonPanel.add(ok);
        JButton cancel = new JButton(CLOSE);
        cancel.setActionCommand(CLOSE);
        cancel.addActionListener(this);
        buttonPanel.add(cancel);

        // This follows the creation of every widget because setSelectionPath fires valueChanged.
        // That loads the preselected file into the fields, which must already be registered in
        // buttonGroups and multiLists.
        if (startSelection != null) {
            searchBox.expandPath(startSelection);
            searchBox.scrollPathToVisible(startSelection);
            searchBox.setSelectionPath(startSelection);
        }
        this.pack();
    }

    private void updateAndSave() {
        // Nothing has loaded, or the last load failed, so nothing is written.
        if (currentConfig == null) {
            return;
        }
        booleanFromGUI(currentConfig, "variant");
        booleanFromGUI(currentConfig, "external");
        booleanFromGUI(currentConfig, "experimental");
        booleanFromGUI(currentConfig, "bugged");
        booleanFromGUI(currentConfig, "embargoed");
        booleanFromGUI(currentConfig, "lorderix");
        booleanFromGUI(currentConfig, "abstract");
        try {
            Object temp = JSONUtilities.searchValueForKey(currentConfig, "categories");
            // A categories value that is not a map is removed from the map under "detail" and
            // replaced by a fresh map. If the "detail" lookup returns null, the call throws, the
            // catch below prints it, and nothing is written.
            if (temp != null && !(temp instanceof Map)) {
                Map<String, Object> details = (Map<String, Object>) JSONUtilities.searchValueForKey(currentConfig, "detail");
                details.remove("categories");
                temp = null;
            }
            if (temp == null) {
                temp = new HashMap<String, Object>();
                Map<String, Object> details = (Map<String, Object>) JSONUtilities.searchValueForKey(currentConfig, "detail");
                details.put("categories", temp);
            }
            Map<String, Object> categories = (Map<String, Object>) temp;
            // Each list overwrites its key in the categories map, so a list that was absent is
            // added even when no box is checked.
            listFromGUI(categories, "play");
            listFromGUI(categories, "family");
            listFromGUI(categories, "mechanism");
            listFromGUI(categories, "components");
            listFromGUI(categories, "skillLevel");
            // Serialise the updated configuration
            String body = JSONUtilities.objectToString(Arrays.asList(PREFERRED_MGL_FILE_START_ORDER), Arrays.asList(PREFERRED_MGL_FILE_END_ORDER), "", currentConfig);

            // Now write out again
            Path path = Paths.get(currentFile);
            System.out.println("Updating file " + currentFile);
            // The file is written as UTF-8, the character set FileUtils.loadResFile reads it in.
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                writer.write(body);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void loadFile(String selectedFilePath) throws Exception {
        File test = new File(selectedFilePath);
        // A directory or a missing path returns before currentFile changes, so the fields and the
        // Save target stay on the last loaded file.
        if (test.isDirectory()) {
            return;
        }

        if (!test.exists()) {
            return;
        }

        System.out.println("Loading " + test);

        // Set before parsing; if parsing throws, valueChanged clears currentConfig, so Save does
        // nothing rather than write to this path.
        currentFile = selectedFilePath;
        title.setText(currentFile);
        String mglDefinitionString = FileUtils.loadResFile(currentFile);
        currentConfig = JSONUtilities.stringToMap(mglDefinitionString);

        booleanToGUI(currentConfig, "variant");
        booleanToGUI(currentConfig, "external");
        booleanToGUI(currentConfig, "experimental");
        booleanToGUI(currentConfig, "bugged");
        booleanToGUI(currentConfig, "embargoed");
        booleanToGUI(currentConfig, "lorderix");
        booleanToGUI(currentConfig, "abstract");

        try {
            Object temp = JSONUtilities.searchValueForKey(currentConfig, "categories");
            // A categories value that is not a map is treated as absent and passed on as null.
            if (!(temp instanceof Map)) {
                temp = null;
            }
            Map<String, Object> categories = (Map<String, Object>) temp;
            listToGUI(categories, "play");
            listToGUI(categories, "family");
            listToGUI(categories, "mechanism");
            listToGUI(categories, "components");
            listToGUI(categories, "skillLevel");


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void booleanToGUI(Object json, String key) {
        // A value under the key that is not a Boolean throws ClassCastException. This call sits
        // outside the try block in loadFile, so the exception reaches valueChanged, which then
        // drops the half-loaded config. All three buttons share one ButtonGroup, so selecting one
        // deselects the others.
        Boolean value = (Boolean) JSONUtilities.searchValueForKey(json, key);
        ButtonGroup group = buttonGroups.get(key);
        Enumeration<AbstractButton> buttons = group.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            // Each possible value (true, false or null) selects exactly one of the three buttons,
            // and the shared group deselects the rest, so one button is always selected after
            // loading.
            switch (button.getActionCommand()) {
                case TRUE:
                    if (value != null && value) {
                        button.setSelected(true);
                    }
                    break;
                case FALSE:
                    if (value != null && !value) {
                        button.setSelected(true);
                    }
                    break;
                case N_A:
                    if (value == null) {
                        button.setSelected(true);
                    }
                    break;
            }
        }
    }

    private void booleanFromGUI(Object json, String key) {
        ButtonGroup group = buttonGroups.get(key);
        Enumeration<AbstractButton> buttons = group.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
                switch (button.getActionCommand()) {
                    case TRUE:
                        // When setParameter reports false, the flag is put on the top-level map
                        // instead.
                        if (!JSONUtilities.setParameter(json, key, Boolean.TRUE)) {
                            ((Map<String, Object>) json).put(key, Boolean.TRUE);
                        }
                        break;
                    case FALSE:
                        if (!JSONUtilities.setParameter(json, key, Boolean.FALSE)) {
                            ((Map<String, Object>) json).put(key, Boolean.FALSE);
                        }
                        break;
                    case N_A:
                        ((Map<String, Object>) json).remove(key);
                        break;
                }
            }
        }
    }


    private void listToGUI(Object json, String key) {
        String temp = JSONUtilities.findString(json, key, "");
        // Wrapping the list in commas makes each box match only a whole entry. For example,
        // "Race,Capture" becomes ",race,capture,", which contains ",race," but not ",tile,".
        // Entries therefore match only when separated by bare commas with no spaces.
        String values = "," + temp.toLowerCase() + ",";
        JCheckBox[] group = multiLists.get(key);
        System.out.println("Testing " + key + ": " + values);
        for (JCheckBox box : group) {
            box.setSelected(values.contains("," + box.getText().toLowerCase() + ","));
        }
    }

    /**
     * Checked boxes are joined in label order with bare commas. For example, checking Capture and
     * Race under mechanism gives "Race,Capture", and checking none stores an empty string.
     */
    private void listFromGUI(Object json, String key) {
        StringBuilder sb = new StringBuilder();
        JCheckBox[] group = multiLists.get(key);
        for (JCheckBox box : group) {
            if (box.isSelected()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(box.getText());
            }
        }
        if (!JSONUtilities.setParameter(json, key, sb.toString())) {
            ((Map<String, Object>) json).put(key, sb.toString());
        }
    }

    private void createOptionalBoolean(JPanel parent, String label) {
        JPanel panel = new JPanel();
        // The border title is the JSON key itself.
        panel.setBorder(BorderFactory.createTitledBorder(label));
        parent.add(panel);
        JPanel boxPanel = new JPanel();
        panel.add(boxPanel);
        ButtonGroup bg = new ButtonGroup();
        addRadioButton(TRUE, boxPanel, bg);
        addRadioButton(FALSE, boxPanel, bg);
        addRadioButton(N_A, boxPanel, bg);
        buttonGroups.put(label, bg);
    }

    private void createMulti(JPanel parent, String label, String[] values) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(label));
        parent.add(panel);
        JPanel flow = new JPanel();
        SpringLayout layout = new SpringLayout();
        flow.setLayout(layout);
        panel.add(flow);
        JCheckBox[] boxes = new JCheckBox[values.length];
        for (int i = 0; i < values.length; ++i) {
            boxes[i] = new JCheckBox(values[i]);
            flow.add(boxes[i]);
        }
        // Pad the last row so the grid is complete
        for (int i = 0; i < ((values.length + COLS - 1) / COLS * COLS - values.length); ++i) {
            flow.add(new JLabel(""));
        }

        SpringUtilities.makeGrid(flow,
                (values.length + COLS - 1) / COLS, COLS,
                SPACING, SPACING,
                SPACING, SPACING);
        multiLists.put(label, boxes);
    }

    private static void addRadioButton(String label, JPanel panel, ButtonGroup bg) {
        JRadioButton b = new JRadioButton(label);
        b.setActionCommand(label);
        bg.add(b);
        panel.add(b);
    }

    private void fillTree(File current, String rootPath, String fileExtension) {
        // The root's name becomes the first segment of every path that getSelectedFilePath
        // rebuilds, so it must match the folder name used for rootPath.
        IconTreeNode root = new IconTreeNode("mgl", null); // This name is not displayed
        recurseAddFiles(current, root, new File(rootPath), fileExtension);
        // Set before the JTree is constructed so its renderer picks up these icons; the values are
        // application-wide defaults and also apply to trees created later.
        UIManager.put("Tree.closedIcon", CLOSED);
        UIManager.put("Tree.openIcon", OPEN);
        UIManager.put("Tree.leafIcon", GAME);
        searchBox = new JTree(root);
        searchBox.setRootVisible(false);
        searchBox.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Listen for when the selection changes.
        searchBox.addTreeSelectionListener(this);
    }

    private void recurseAddFiles(File current, IconTreeNode parent, File currentFolder, String extension) {
        // listFiles returns null for a path that is not a readable directory, which ends that
        // branch.
        File[] fileList = currentFolder.listFiles();
        if (fileList == null) {
            return;
        }
        // Sorts by name with String.compareTo, which is case-sensitive, so for example "Zulu"
        // comes before "alpha".
        Arrays.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });


        for (File fileEntry : fileList) {
            if (fileEntry != null) {
                // Folders are added even when they hold no matching files.
                if (fileEntry.isDirectory()) {
                    String name = fileEntry.getName();
                    IconTreeNode folder = new IconTreeNode(name, null);
                    parent.add(folder);
                    recurseAddFiles(current, folder, fileEntry, extension);
                } else {
                    String name = fileEntry.getName();
                    String loname = name.toLowerCase();
                    // The test is a case-insensitive suffix match with no dot, so any name ending
                    // in those letters is listed.
                    if (loname.endsWith(extension)) {
                        IconTreeNode child = new IconTreeNode(name, fileEntry.getAbsolutePath());
                        parent.add(child);
                        try {
                            // isSameFile compares the actual files, so different spellings of the
                            // same path still match; if several match, the last one found wins.
                            if (current != null && Files.isSameFile(fileEntry.toPath(), current.toPath())) {
                                startSelection = new TreePath(child.getPath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tree node for the file tree, with fields for an icon, label, hover text and path.
     */
    public static class IconTreeNode extends DefaultMutableTreeNode {
        private static final long serialVersionUID = -6873491686868130934L;

        public ImageIcon myIcon;
        public String label, hover, path;

        /**
         * Only the file name is kept, as the node's user object; getSelectedFilePath rebuilds the
         * full path from these names, and the other fields stay unset.
         */
        public IconTreeNode(String filename, String filepath) {
            super(filename);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            switch (e.getActionCommand()) {
                case SAVE:
                    selectedFile = getSelectedFilePath();
                    updateAndSave();
                    return;
                case CLOSE:
                    selectedFile = null;
                    setVisible(false);
                    return;
            }
            System.out.println("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final String getSelectedFilePath() {
        StringBuilder sb = new StringBuilder();
        // With nothing selected, the result is an empty string. Otherwise the node names are
        // joined from the root down under the app folder that the tree was filled from. The hidden
        // root "mgl" becomes the first segment, giving for example "<app>/mgl/chess/x.mgl".
        DefaultMutableTreeNode jtreeNode = (DefaultMutableTreeNode) searchBox.getLastSelectedPathComponent();
        while (jtreeNode != null) {
            if (sb.length() > 0) {
                // No separator is added after the app location, matching how the constructor joins
                // getAppLocation() and "mgl" for the tree root.
                sb.insert(0, File.separatorChar); // insert at front
            }
            sb.insert(0, jtreeNode.getUserObject()); // insert at front
            jtreeNode = (DefaultMutableTreeNode) jtreeNode.getParent();
        }
        if (sb.length() > 0) {
            sb.insert(0, FileUtils.getAppLocation());
        }
        return sb.toString();
    }

    /** Required by TreeSelectionListener interface. */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        try {
            loadFile(getSelectedFilePath());
        } catch (Exception e1) {
            // A file that failed to load is not saved over with what the editor held before.
            currentConfig = null;
            e1.printStackTrace();
        }
    }
}
