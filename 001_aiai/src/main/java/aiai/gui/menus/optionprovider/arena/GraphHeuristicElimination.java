/*
 * Builds an arena comparison in which each ticked genome gene is set to zero in its own copy of
 * the domain configuration, optionally led by an unmodified reference entry. Clicking the option
 * starts a background worker. The worker copies the current domain configuration, lets the user
 * tick genes in an editor dialog, then asks for arena parameters and for an AI. It builds one
 * DomainWrapper and one label per entry and passes them, with the AI's search class and config, to
 * an ArenaView whose showTests runs the games. Any exception is printed and reported in a message
 * dialog.
 */
package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.genetic.Utils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.utility.Workers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Take the selected heuristics and remove them one-by-one replacing
 * each with a zero - so we can see how much each is contributing
 */
public class GraphHeuristicElimination extends ArenaOptionProvider 
{
	public String displayName() {
		return "Graph Heuristic Elimination...";
	}

	public char mnemonic() {
		return 0;
	}

	public KeyStroke accelerator() {
		return null;
	}

	public ActionListener toListener() {
		
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				Workers.BackgroundWorker worker = Workers.getWorker(displayName());
				worker.setBackgroundAction(new Workers.BackgroundAction()
				{
					public String doAction(PropertyChangeListener mediator) 
					{
						String result = "";
						try
						{
							
							DomainWrapper dw = Context.getDomainWrapper();
							
							Map<String,Object> config = new HashMap<>();
							config.putAll(JSONUtilities.deepCopy(dw.domConfig()));
							
							List<String> genes = Utils.getGenome(dw);
							
							// allow the keys to be selected..
							Map<String,Object> test = new HashMap<>();
							for (String gene : genes)
							{
								// Every gene starts unticked. The dialog edits this map in place,
								// and the later loops read the ticks back with findBoolean, which
								// defaults to false.
								test.put(gene, Boolean.FALSE);
							}
							
							GenericMglEditorDialog settings = 
										new GenericMglEditorDialog("Select Heuristics to Eliminate", test);
							settings.setVisible(true);
							
							// A cancelled dialog returns null rather than the empty result string.
							if (settings.isCancelled) return null;						
							
							Map<String,Object> params = ArenaOptionProvider.requestArenaViewParams();
							if (params == null) return result;
							
							// When the parameters omit referenceAI, it counts as true, which adds
							// an untouched configuration ahead of the zeroed ones.
							boolean hasReference = JSONUtilities.findBoolean(params, "referenceAI", true);
							
							ActorInterface newAi = ArenaOptionProvider.requestAI();
							if (newAi == null || newAi.isHuman()) return result;
							
							// Counts the ticked genes. With none ticked it returns before any
							// arrays are built. For example, three ticked genes plus a reference
							// give arrays of length 4: "Reference" first, then the three "gene=0"
							// entries in genome order.
							int count = 0;
							for (String gene : genes)
							{
								if (JSONUtilities.findBoolean(test, gene, false)) count++;
							}
							if (count < 1) return null;
																					
							if (hasReference) count++;
							
							DomainWrapper[] wrappers = new DomainWrapper[count]; 
							String[] domNames = new String[count];
							
							int i = 0;
							
							if (hasReference)
							{
								wrappers[i] = new DomainWrapper(new HashMap(config));
								domNames[i] = "Reference";
								i++;
							}
							
							for (String gene : genes)
							{
								if (JSONUtilities.findBoolean(test, gene, false))
								{
									Map<String,Object> newConf = JSONUtilities.deepCopy(config);
									
									// The zero goes into newConf rather than config, so the
									// reference entry and each later entry start from the
									// unchanged config.
									JSONUtilities.setParameter(newConf, gene, 0);
									wrappers[i] = new DomainWrapper(newConf);
									domNames[i] = gene+"=0";
									i++;
								}
								
							}
						
							// Every domain entry is played by the same chosen AI search class and
							// config. domNames and wrappers line up index for index.
							ArenaView av = new ArenaView(params, new String[]{newAi.getSearchClass().getName()}, new Map[]{newAi.getSearchConfig()}, null, domNames, wrappers);
							av.showTests();

						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							JOptionPane.showMessageDialog((Component) Context.get("mainWindow"), "Arena could not be run: " + ex);
						}	
						return result;
					}
				});
				
				// The worker starts only here, after its background action has been set.
				worker.execute();
				
			}
		};
	}

}
