/*
 * Offers a menu entry that produces one kind of game report, chosen by reportClass, for the
 * current game. It asks a GameReport for that report's parameters and lets the user edit them in a
 * dialog when there are any. It then passes the map back through setParams, calculates on a
 * background worker and opens the written file in the desktop browser. The same map object flows
 * from paramsSingle through the dialog into setParams, so any edits the dialog makes to it reach
 * the calculation.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.report.GameReport;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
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

public class SingleGameReportOption extends CommonOptionProvider {
    /**
     * Key passed to paramsSingle, calculateSingle and reportSingle, so all three steps act on the
     * same report kind.
     */
    final String reportClass;
    private final String title;

    public SingleGameReportOption(String reportClass, String title) {
        this.reportClass = reportClass;
        this.title = title;
    }

    @Override
    public String displayName() {
        return title;
    }

    @Override
    public char mnemonic() {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel() {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public ActionListener toListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    final DomainWrapper dw = Context.getDomainWrapper();
                    final GameReport report = new GameReport(dw);
                    Map<String, Object> params = report.paramsSingle(reportClass);
                    // An empty parameter map skips the dialog and goes straight to the
                    // calculation.
                    if (!params.isEmpty()) {
                        System.out.println(JSONUtilities.objectToString(params));
                        final GenericMglEditorDialog settings = new GenericMglEditorDialog(displayName(), params);
                        settings.setVisible(true);
                        // Cancelling returns before setParams, so no worker is created and no
                        // report runs.
                        if (settings.isCancelled) return;
                    }
                    report.setParams(params);
                    final Workers.BackgroundWorker worker = Workers.getWorker (displayName());
                    worker.setBackgroundAction(new Workers.BackgroundAction() {
                        public String doAction(PropertyChangeListener listener) {
                            String result = "";
                            try {
                                // Progress is reported through a SwingWorkerListener wrapping this
                                // worker, not through the listener argument of doAction.
                                report.calculateSingle(
                                        new SwingWorkerListener(worker),
                                        reportClass);
                                File reportFile = report.reportSingle(reportClass);
                                // The file is opened only if both the calculation and reportSingle
                                // succeed; any exception is printed and the empty result string is
                                // still returned.
                                Desktop.getDesktop().browse(reportFile.toURI());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                    worker.execute();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };
    }

}
