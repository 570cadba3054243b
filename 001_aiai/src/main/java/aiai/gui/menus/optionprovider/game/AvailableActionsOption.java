/*
 * Menu entry, built for one Drawer.ActionDisplayOption, that opens a move chooser for the current
 * position and plays the chosen move. The option value picks the label, and only the default case
 * gets the 'M' accelerator and mnemonic. NONE is available to every user, while the other options
 * need a developer access level. Before opening the chooser, the listener refuses to run while the
 * AI is busy or the game is over.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.MoveChooser;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.DomainNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

public class AvailableActionsOption extends CommonOptionProvider
{
    /**
     * Fixed at construction. Every switch below and the MoveChooser read it.
     */
    final Drawer.ActionDisplayOption option;

    public AvailableActionsOption(Drawer.ActionDisplayOption option)
    {
        this.option = option;
    }

    public String displayName()
    {
        switch (option)
        {
            case HEURISTIC_DELTA: return "Move Heuristic Value Changes...";
            case HEURISTIC_ABSOLUTE: return "Move Heuristic Values...";
            case PRIORITY: return "Priority/Ordered Moves...";
            // Any option without its own case, NONE included, falls through to the plain move
            // list.
            default:      return "Available Moves...";
        }
    }

    public KeyStroke accelerator()
    {
        switch (option)
        {
            case HEURISTIC_DELTA: return null;
            case HEURISTIC_ABSOLUTE: return null;
            case PRIORITY: return null;
            // Only the default option claims a key, so just one of these entries binds 'M'.
            default:      return osAccelerator('M');
        }
    }

    public char mnemonic()
    {
        switch (option)
        {
            case HEURISTIC_DELTA: return 0;
            case HEURISTIC_ABSOLUTE: return 0;
            case PRIORITY: return 0;
            default:      return 'M';
        }
    }

    public OptionAccessType accessLevel()
    {
        switch (option)
        {
            // Only NONE is offered to all users. Every other display option is limited to ANY_DEV.
            case NONE: return OptionAccessType.ALWAYS;
            default:      return OptionAccessType.ANY_DEV;
        }
    }

    public ActionListener toListener()
    {
        return new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Checked first, so the chooser never opens while the AI is busy thinking.
                        if (ActorManager.isBusy())
                        {
                            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                    "Ai Ai is busy thinking",
                                    "Busy",
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        }

                        // The game-over check follows the busy check, so a busy AI is reported
                        // even when the game has ended.
                        if (Context.getDomainWrapper().isTerminal())
                        {
                            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                                    "Game is over. No moves available.",
                                    "No moves",
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        }

                        MoveChooser dialog = new MoveChooser(option);
                        dialog.setVisible(true);

                        // A null selection means the chooser closed without a move, and nothing
                        // changes.
                        if (dialog.selectedMove != null)
                        {
                            // With shouldTriggerAI set, the move goes to DomainNotifier with a
                            // null second argument. Otherwise it is applied here, and the view,
                            // controls and game-end state are updated locally.
                            if (dialog.shouldTriggerAI)
                            {
                                DomainNotifier.applyAction(dialog.selectedMove, null);
                            }
                            else
                            {
                                // The move is applied before the refresh, so the redraw and
                                // control states reflect the new position.
                                Context.getDomainWrapper().applyAction(dialog.selectedMove);
                                DisplayController.refreshView(null);
                                DisplayController.enableDisableControls();

                                // Terminal status is rechecked after the move, so a move that ends
                                // the game marks the game end.
                                if (Context.getDomainWrapper().isTerminal())
                                {
                                    DisplayController.markGameEnd();
                                }
                            }
                        }

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
    }
}
