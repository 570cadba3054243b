package aiai.gui.menus.optionprovider.arena;

import aiai.Context;
import aiai.analysis.arena.ArenaView;
import aiai.analysis.arena.SearchRef;
import aiai.core.domain.DomainWrapper;
import aiai.gui.utility.Workers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import search.MTDf;

/**
 * Run the MTDf games with all flags set false, one with the default
 * flags and one with each flag set true on its own
 */
public class ArenaCompareMTDfFlags extends ArenaOptionProvider
{
	/** The flags we want to test: key, label and an optional extra key to switch on */
	public final static String[][] ALL_BOOLEAN_FLAGS = new String[][]
	{
		{"useGameOrder", "Move order from game?", null},
		{"useQuintessence", "Quintessence?", null},
		{"failFast", "Fail fast (best move)?", null},
		{"useMoveCounters", "Best response (last move)?", null},
		{"useKillers", "Killer moves?", null},
		{"useBounds", "Use bounds from sibling searches?", null},
		{"useHistory", "Butterflies?", null},
	}; 
	
	/**
	 * Control, Default, then one run per flag, each labelled with the flag's second column; seven
	 * flags give 9 searches.
	 */
	public String displayName() {
		return "Graph MTDf ALL options";
	}

	public char mnemonic() {
		return 0;
	}

	public ActionListener toListener() {
		return toListener(displayName(), new Workers.BackgroundAction()
		{
			public String doAction(PropertyChangeListener mediator) {
				
				String result = "";
				
				try {
					DomainWrapper dw = Context.getDomainWrapper();
								
					Map<String,Object> extras = new HashMap<>();
					
					// initial values offered for the arena parameters
					extras.put("maxSearchSecs", 1.0);
					extras.put("quietMode", Boolean.TRUE);
					extras.put("searchDepth", -1);

					Map<String,Object> params = requestArenaViewParams(extras);
					// A null result ends the action with an empty result, and no arena is shown.
					if (params == null) return result;
					
					// take the values chosen by the user
					extras.put("maxSearchSecs", params.get("maxSearchSecs"));
					extras.put("quietMode", params.get("quietMode"));
					extras.put("searchDepth", params.get("searchDepth"));

					List<SearchRef> searches = new ArrayList<SearchRef>();
					

					// all options off
					Map<String,Object> m0 = new MTDf().defaults();
					// Extras go in before the flags are cleared, so the arena settings can never
					// switch a flag back on.
					m0.putAll(extras);
					for (String[] f : ALL_BOOLEAN_FLAGS)
					{
						m0.put(f[0], Boolean.FALSE);
					}
					searches.add(new SearchRef(MTDf.class.getName(), m0, "Control"));
			
					// default options
					Map<String,Object> m1 = new MTDf().defaults();
					m1.putAll(extras);
					searches.add(new SearchRef(MTDf.class.getName(), m1, "Default"));


					// option on
					for (String[] flag : ALL_BOOLEAN_FLAGS)
					{
						// Each run starts from fresh defaults. If one map were shared, every
						// SearchRef would see only the last flag's settings.
						Map<String,Object> m = new MTDf().defaults();
						m.putAll(extras);
						// all options off
						for (String[] f : ALL_BOOLEAN_FLAGS)
						{
							m.put(f[0], Boolean.FALSE);
						}
						// one option on
						m.put(flag[0], Boolean.TRUE);
						// The third column names a companion key that is switched on with the
						// flag; every current row leaves it null.
						if (flag[2] != null) m.put(flag[2], Boolean.TRUE);
						searches.add(new SearchRef(MTDf.class.getName(), m, flag[1]));
					}
					
					ArenaView av = new ArenaView(params, searches, new String[]{"."}, dw) ;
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
	}
}
