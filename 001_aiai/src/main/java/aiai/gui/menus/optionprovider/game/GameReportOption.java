/*
 * Menu option that sets up and runs the complete GameReport for the loaded game. On the event
 * thread it builds the report, lets the user edit its parameters in a dialog and passes them back
 * with setParams. Only then does it hand the calculation to a named background worker, which
 * writes the report file and opens it in the desktop browser.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.report.GameReport;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;

/**
 * Menu entry that runs the full game report on the current domain: every section, after the
 * user confirms the report's parameters. Sections whose saved results are still valid are not
 * recalculated. The finished report opens in the browser.
 */
public class GameReportOption extends CommonOptionProvider
{
    @Override
    public String displayName()
    {
        return "Full Game Report...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public ActionListener toListener()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    final DomainWrapper dw = Context.getDomainWrapper();
                    final GameReport report = new GameReport(dw);
                    Map<String, Object> params = report.params();
                    final GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
                    settings.setVisible(true);
                    // Cancelling returns before any worker is created, so no part of the report is
                    // calculated.
                    if (settings.isCancelled) return;
                    report.setParams(params);
                    final Workers.BackgroundWorker worker = Workers.getWorker(displayName());
                    worker.setBackgroundAction(new Workers.BackgroundAction()
                    {
                        public String doAction(PropertyChangeListener listener)
                        {
                            try
                            {
                                // Progress goes through a SwingWorkerListener bound to this
                                // worker. The file is written and browsed only after calculate
                                // returns; if either step throws, the exception is printed and
                                // nothing opens.
                                report.calculate(new SwingWorkerListener(worker), false);
                                File reportFile = report.report();
                                Desktop.getDesktop().browse(reportFile.toURI());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            return "";
                        }
                    });
                    worker.execute();
                }
                catch (Exception e2)
                {
                    // A failure while building the report or showing the dialog is printed, and
                    // nothing is scheduled.
                    e2.printStackTrace();
                }
            }
        };
    }
}
