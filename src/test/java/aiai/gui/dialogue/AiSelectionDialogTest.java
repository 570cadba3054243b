package aiai.gui.dialogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.Test;

import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import search.Search;
import search.SearchUtils;

/**
 * The per-player AI choice offers the searches the loaded game can run.
 */
public class AiSelectionDialogTest
{
	@Test
	public void offersOnlySearchesTheGameCanRunAndEachPlays() throws Exception
	{
		DomainWrapper dw = DisplayController.setDomainWrapper("mgl/Classic/Reversi.mgl", -1);
		List<String> offered = offered();
		assertEquals("Human", offered.remove(0));
		assertEquals(SearchUtils.listAllSearches().size() - 7, offered.size());
		for (String ab : Arrays.asList("AlphaBeta", "Negamax", "Minimax", "MTDf", "FullAlphaBeta", "MobileAlphaBeta", "ParallelAB"))
			assertFalse(ab, offered.contains(ab));
		for (String name : offered)
		{
			Search s = SearchUtils.namedSearch(name);
			Map<String, Object> p = s.defaults();
			p.put("quietMode", Boolean.TRUE);
			p.put("maxSearchSecs", 0.05);
			s.init(p);
			Domain d = dw.domain().deepCopy();
			assertTrue(name, DomainUtils.actionIndex(dw.domain(), s.search(null, d, null)) >= 0);
		}

		DisplayController.setDomainWrapper("mgl/Modern/Breakthrough.mgl", -1);
		assertEquals(SearchUtils.listAllSearches().size() + 1, offered().size());
	}

	private static List<String> offered()
	{
		AiSelectionDialog dlg = new AiSelectionDialog(1, null, true);
		JComboBox<?> choice = find(dlg.getContentPane());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < choice.getItemCount(); i++)
			names.add(String.valueOf(choice.getItemAt(i)));
		dlg.dispose();
		return names;
	}

	private static JComboBox<?> find(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof JComboBox)
				return (JComboBox<?>) child;
			if (child instanceof java.awt.Container && find((java.awt.Container) child) != null)
				return find((java.awt.Container) child);
		}
		return null;
	}
}
