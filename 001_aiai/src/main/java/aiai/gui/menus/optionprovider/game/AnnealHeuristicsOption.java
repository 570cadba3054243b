/*
 * Game-developer menu entry that runs a simulated-annealing heuristic tuning job on the current
 * domain. The listener takes the default parameter map from SimulatedAnnealing and lets the user
 * edit it in a generic dialog. It validates the map and asks for confirmation if there are
 * warnings. It then hands SimulatedAnnealing.test to a background worker labelled "Tuning". The
 * worker's action shows the result text in a scrolling dialog and returns it.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.SimulatedAnnealing;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AnnealHeuristicsOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Simulated Annealing (heuristcs)...";
    }

    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The wrapper is captured before any dialog opens, and the background job uses
                    // this same object.
                    DomainWrapper dw = Context.getDomainWrapper();

                    // The same map object is passed to the editor dialog, to validate and to the
                    // tuner.
                    Map<String,Object> vals = SimulatedAnnealing.params();
                    GenericMglEditorDialog settings = new GenericMglEditorDialog("Heuristic Tuner Parameters", vals);
                    settings.setVisible(true);

                    // Cancelling the dialog ends the action before validation or any background
                    // work.
                    if (settings.isCancelled) return;

                    String warnings = SimulatedAnnealing.validate(vals);
                    // An empty string means no warnings. Otherwise the warnings appear in a
                    // confirm dialog, and only the answer equal to OK_OPTION lets the run go on.
                    if (!warnings.isEmpty())
                    {
                        int result = JOptionPane.showConfirmDialog(null, warnings);
                        if (result!=JOptionPane.OK_OPTION) return;
                    }

                    Workers.BackgroundWorker worker = Workers.getWorker("Tuning");
                    Workers.BackgroundAction act = new Workers.BackgroundAction()
                    {
                        public String doAction(PropertyChangeListener listener)
                        {
                            String result =  "";

                            try
                            {
                                // Progress is reported through a SwingWorkerListener that wraps
                                // the same worker that runs this action.
                                result = SimulatedAnnealing.test(new SwingWorkerListener(worker), dw, vals);
                                JDialog d = new ScrollingTextDialogue("Evolve playouts results",result);
                                d.setVisible(true);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                            // If the test throws, the empty string set above is returned and no
                            // result dialog is shown.
                            return result;
                        }
                    };

                    // The action is attached before execute, so the worker has its job when it
                    // starts.
                    worker.setBackgroundAction(act);
                    worker.execute();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        };
    }
}
