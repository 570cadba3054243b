/*
 * Sweeps one heuristic parameter across an integer range, building one domain configuration per
 * value and comparing them in an arena under one chosen AI. A background worker copies the current
 * domain configuration and shows a dialog with every gene plus Minimum, Maximum and Step. It takes
 * the ticked gene, asks for arena parameters and an AI, then builds a labelled DomainWrapper for
 * each value and hands them to ArenaView.showTests. Exceptions are only printed.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Take one selected heuristic and step its value from a minimum to
 * a maximum, comparing the results for each value
 */
public class GraphSingleHeuristic extends ArenaOptionProvider 
{
	public String displayName() {
		return "Graph Single Heuristic...";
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
								test.put(gene, Boolean.FALSE);
							}
							// The offered defaults of 0, 255 and 51 give six values: 0, 51, 102,
							// 153, 204 and 255.
							test.put("Minimum", 0);
							test.put("Maximum", 255);
							test.put("Step", 51);
							
							GenericMglEditorDialog settings = 
										new GenericMglEditorDialog("Select ONE heuristic", test);
							settings.setVisible(true);
							
							if (settings.isCancelled) return null;						
							
							String heuristic = null;
							
							// The loop does not stop at the first tick. If several genes are
							// ticked, the last one in genome order is used.
							for (String gene : genes)
							{
								if (JSONUtilities.findBoolean(test, gene, false))
								{
									heuristic = gene;
								}
							}
								
							if (heuristic == null) return null;
							
							Map<String,Object> extras = new HashMap<>();
							// referenceAI is offered as false in the arena parameter request.
							extras.put("referenceAI", Boolean.FALSE);
							
							Map<String,Object> params = ArenaOptionProvider.requestArenaViewParams(extras);
							if (params == null) return result;
							
							
							ActorInterface newAi = ArenaOptionProvider.requestAI();
							if (newAi == null || newAi.isHuman()) return result;
							

							int min = JSONUtilities.findInt(test, "Minimum", 0);
							int max = JSONUtilities.findInt(test, "Maximum", 255);
							int step = JSONUtilities.findInt(test, "Step", 50);
							// A step of zero or less would keep the counting loop below from ever
							// ending, so it returns the empty result instead.
							if (step <= 0) return result;
							
							int count = 0;
							// When max is at least min, count equals (max-min)/step + 1 using
							// integer division. For example, min 0, max 100 and step 30 give 0,
							// 30, 60 and 90, so count is 4. When max is below min, count is 0.
							for (int i = min; i <= max; i+=step) count++;
							
							
							DomainWrapper[] wrappers = new DomainWrapper[count]; 
							String[] domNames = new String[count];
							
							for (int i = 0; i < count; i++)
							{
								// config is reused and overwritten on each pass. Each wrapper is
								// built from JSONUtilities.deepCopy(config), taken right after the
								// value is set.
								JSONUtilities.setParameter(config, heuristic, min + i*step);
								wrappers[i] = new DomainWrapper(JSONUtilities.deepCopy(config));
								// For example, gene "x" with min 0 and step 51 gives the label
								// "x=102" at i = 2.
								domNames[i] = heuristic+"="+(min+i*step);

							}
						
							// All value entries are played by the same AI search class and config.
							ArenaView av = new ArenaView(params, new String[]{newAi.getSearchClass().getName()}, new Map[]{newAi.getSearchConfig()}, null, domNames, wrappers);
							av.showTests();

						}
						catch (Exception ex)
						{
							// Unlike the elimination option, a failure here is only printed, with
							// no dialog shown.
							ex.printStackTrace();
						}	
						return result;
					}
				});
				
				worker.execute();
				
			}
		};
	}

}
