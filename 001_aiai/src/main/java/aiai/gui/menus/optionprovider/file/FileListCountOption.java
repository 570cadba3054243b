/*
 * Lets the user choose, from a fixed list, how many recent files the File menu shows. It stores
 * the choice in Context, trims the stored recent-file list to that length, saves it back and asks
 * FileMenu to rebuild its entries.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.gui.menus.FileMenu;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.GuiDomainNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/**
 * Sets how many recently used files the File menu lists (Context "fileListCount").
 */
public class FileListCountOption extends CommonOptionProvider
{
    /**
     * The only counts the dialog offers; choosing 0 empties the recent-file list.
     */
    private static final Integer[] COUNTS = { 0, 4, 8, 12, 16, 20 };

    public String displayName()
    {
        return "Recent Files Listed...";
    }

    public char mnemonic()
    {
        return NO_MNEMONIC;
    }

    @Override
    public KeyStroke accelerator()
    {
        return null;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Preselects the stored count, or the notifier's default when none has been stored
                // yet.
                int current = Context.get("fileListCount", GuiDomainNotifier.DEFAULT_FILE_LIST_COUNT);
                Object choice = JOptionPane.showInputDialog(GuiGlobals.getDefaultDialogParent(),
                        "Number of recent files in the File menu", displayName(), JOptionPane.QUESTION_MESSAGE, null,
                        COUNTS, current);
                // Null means the dialog was cancelled, and nothing is changed.
                if (choice == null)
                    return;
                int count = (Integer) choice;
                Context.put("fileListCount", count);
                List<String> files = GuiDomainNotifier.recentFiles();
                // Removes entries from the end: 12 files with a new count of 8 lose their last
                // four.
                while (files.size() > count)
                    files.remove(files.size() - 1);
                // The trimmed list is stored under recentFiles before the menu is refreshed.
                Context.put("recentFiles", files);
                FileMenu.refreshRecentFiles();
            }
        };
    }
}
