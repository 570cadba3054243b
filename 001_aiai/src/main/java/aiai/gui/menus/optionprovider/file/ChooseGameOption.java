package aiai.gui.menus.optionprovider.file;

import aiai.gui.dialogue.GameLister;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User picks a game from the tree of games in the app's mgl folder (with a random playout and
 * the rules of the game selected) and it is loaded.
 */
public class ChooseGameOption extends AbstractLoadOption
{
    public String displayName()
    {
        return "Choose Game...";
    }

    public char mnemonic()
    {
        return 'G';
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    GameLister lister = new GameLister(GameLister.AnimationMode.RANDOM_GAME, "mgl", "mgl");
                    lister.setVisible(true);
                    String fileName = lister.selectedFile;
                    lister.dispose();
                    // Cancel leaves the current game.
                    if (fileName != null && !fileName.isEmpty())
                        doLoad(fileName);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }
}
