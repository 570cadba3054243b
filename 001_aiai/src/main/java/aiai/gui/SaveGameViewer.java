/*
 * Shows saved game logs in a modal dialog, with a combo box to pick one and a GameViewPanel that
 * replays the picked log. The constructor fills the box from listLogs, loads the first entry, and
 * then wires the box and a toolbar of buttons to actionPerformed through action-command strings.
 * actionPerformed dispatches on those strings. Game buttons move the combo selection and reload
 * the view, move buttons step through the replay, and rename and delete change files on disk
 * before updating the box. OPEN stores the chosen entry in selectedFile and hides the dialog.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.utility.ControlUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import springutils.GuiGlobals;

/**
 * Shows a list of game files and a replay of the currently selected one.
 */
public class SaveGameViewer extends JDialog implements ActionListener {
    private static final long serialVersionUID = 8236658412722648031L;
    /**
     * Every button's action command is one of these strings, and actionPerformed switches on the
     * same values, so a changed constant must still match its case label.
     */
    private static final String DELETE = "Delete";
    private static final String UP = "UP";
    private static final String DOWN = "DOWN";
    private static final String LEFT = "LEFT";
    private static final String RIGHT = "RIGHT";
    private static final String SEARCH_BOX_CMD = "SEARCH_BOX";
    private static final String RENAME = "RENAME";
    private static final String OPEN = "OPEN";
    GameViewPanel view;
    private JComboBox<String> searchBox;
    DomainWrapper currentGame;

    String[] moveList;
    /**
     * Holds the names returned by listLogs at construction; later renames and deletes only change
     * the combo box, not this list.
     */
    List<String> allLogs;
    protected BufferedImage imgBackground = null;
    /**
     * Stays null unless OPEN is pressed, which copies the selected combo entry here before hiding
     * the dialog.
     */
    public String selectedFile = null;

    public SaveGameViewer(final String fileName, final String subpath) throws Exception {
        // The owner frame is looked up in Context under "mainWindow"; APPLICATION_MODAL blocks
        // input to the application's other windows while this dialog shows.
        super((Frame) Context.get("mainWindow"), "File viewer", Dialog.ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        getContentPane().add(topPanel);

        // The list must not be empty, because setSelectedIndex(0) and allLogs.get(0) below then
        // throw and the constructor fails.
        allLogs = DomainWrapper.defaultForTesting(fileName).listLogs(subpath);
        searchBox = new JComboBox<>(allLogs.toArray(new String[0]));
        topPanel.add(searchBox);
        view = new GameViewPanel(true, false, Drawer.ActionDisplayOption.NONE);
        // Before the listener below is added, changing the selection does not load anything by
        // itself. Every step here that moves the index also calls loadGame.
        searchBox.setSelectedIndex(0);
        view.loadGame(allLogs.get(0));
        searchBox.setActionCommand(SEARCH_BOX_CMD);
        searchBox.addActionListener(this);
        topPanel.add(view);

        // Each button carries its command string and this dialog as listener, so every click ends
        // up in actionPerformed.
        final JButton left = ControlUtilities.makeNavigationButton(GlyphImages.LEFT, LEFT, "Previous game",
                "Prev. Game", this);
        final JButton right = ControlUtilities.makeNavigationButton(GlyphImages.RIGHT, RIGHT, "Next game",
                "Next Game", this);
        final JButton up = ControlUtilities.makeNavigationButton(GlyphImages.UP,
                UP, "Previous move", "Prev. Move", this);
        final JButton down = ControlUtilities.makeNavigationButton(GlyphImages.DOWN,
              DOWN, "Next move", "Next Move", this);
        final JButton deleteButton = ControlUtilities.makeNavigationButton(GlyphImages.DELETE, DELETE, DELETE, DELETE,
                this);
        final JButton rename = ControlUtilities.makeNavigationButton(GlyphImages.SAVE_AS, RENAME, "Rename", "Rename",
                this);
        final JButton open = ControlUtilities.makeNavigationButton(GlyphImages.OPEN, OPEN, "Open in main window", "Open",
              this);

        final JToolBar toolBar = new JToolBar("Still draggable");
        toolBar.setFloatable(false);
        toolBar.add(left);
        toolBar.add(up);
        toolBar.add(down);
        toolBar.add(right);
        toolBar.add(deleteButton);
        toolBar.add(rename);
        toolBar.add(open);
        topPanel.add(toolBar);
        // Sizes the dialog to the preferred sizes of the box, the view and the toolbar.
        pack();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Any exception from loading a game or touching files is printed and swallowed, so the
        // dialog stays open.
        try {
            switch (e.getActionCommand()) {
                case SEARCH_BOX_CMD:
                    view.loadGame((String) searchBox.getSelectedItem());
                    break;
                case LEFT:
                    // At the first entry, index 0 gives -1 and the method returns, leaving the
                    // selection and the view unchanged.
                    int index = searchBox.getSelectedIndex() - 1;
                    if (index < 0) {
                        return;
                    }
                    searchBox.setSelectedIndex(index);
                    view.loadGame(searchBox.getItemAt(index));
                    break;
                case RIGHT:
                    // With 5 entries and entry 4 selected, 5 >= 5 and nothing happens; the box
                    // does not wrap around.
                    index = searchBox.getSelectedIndex() + 1;
                    if (index >= searchBox.getItemCount()) {
                        return;
                    }
                    searchBox.setSelectedIndex(index);
                    view.loadGame(searchBox.getItemAt(index));
                    break;

                case UP:
                    // Up and down step within the game already loaded in the view and do not
                    // change the combo selection.
                    view.up();
                    break;
                case DOWN:
                    view.down();
                    break;

                case OPEN:
                    index = searchBox.getSelectedIndex();
                    selectedFile = searchBox.getItemAt(index);
                    setVisible(false);
                    break;

                case RENAME:
                    // The chooser has no parent window, and a cancelled or closed chooser breaks
                    // out with no change.
                    final JFileChooser saveFile = new JFileChooser();
                    saveFile.setFileFilter(new FileNameExtensionFilter("MGS file", "mgs"));
                    final int retVal = saveFile.showSaveDialog(null);
                    if (retVal != JFileChooser.APPROVE_OPTION) {
                        break;
                    }
                    index = searchBox.getSelectedIndex();
                    final String fileName = searchBox.getItemAt(index);
                    final File destName = saveFile.getSelectedFile();
                    // The combo entry is used as a path as it stands, so a relative name resolves
                    // against the process working directory.
                    final File f = new File(fileName);
                    // An existing target is never overwritten; the user gets a message and the
                    // list stays as it was.
                    if (destName.exists()) {
                        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                destName.getAbsolutePath() + " already exists",
                                "Can't rename file.", JOptionPane.PLAIN_MESSAGE);
                        break;
                    }
                    // File.renameTo reports failure by returning false rather than throwing, so
                    // the result must be checked here.
                    if (!f.renameTo(destName)) {
                        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                "Error renaming " + fileName + " to " + destName.getAbsolutePath(),
                                "Can't rename file.", JOptionPane.PLAIN_MESSAGE);
                        break;
                    }
                    // The old name is removed and the new one is not added. The index is clamped:
                    // with 3 entries and the last (index 2) removed, 2 >= 2 sets it to 1, which
                    // selects the new last entry.
                    searchBox.removeItemAt(index);
                    if (index >= searchBox.getItemCount()) {
                        index = searchBox.getItemCount() - 1;
                    }
                    searchBox.setSelectedIndex(index);
                    view.loadGame(searchBox.getItemAt(index));
                    break;

                case DELETE:
                    // Unlike RENAME, the entry is removed from the box whatever File.delete
                    // returns.
                    index = searchBox.getSelectedIndex();
                    final String currentItem = searchBox.getItemAt(index);
                    searchBox.removeItemAt(index);
                    final File deleteThis = new File(currentItem);
                    deleteThis.delete();
                    // Uses the same clamping as RENAME, so deleting the last entry selects the one
                    // before it.
                    if (index >= searchBox.getItemCount()) {
                        index = searchBox.getItemCount() - 1;
                    }
                    searchBox.setSelectedIndex(index);
                    view.loadGame(searchBox.getItemAt(index));
                    break;
                default:
                    // Unknown commands are only printed and change no state.
                    System.out.println("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");

            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
}
