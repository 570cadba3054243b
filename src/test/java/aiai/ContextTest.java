/*
 * Context's settings are static and shared by every test in the run, so each test puts back the
 * keys it changes. The round-trip test writes the config to a temporary file, reads it both as raw
 * JSON and through loadConfig, and checks which keys are written and which are read back.
 */
package aiai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Role;

/**
 * Context's config round trip, and the role rules built on its "userRole".
 */
public class ContextTest
{
	/**
	 * Runs once before any test; System.nanoTime gives each run a different user name.
	 */
	@BeforeClass
	public static void noUserFiles()
	{
		// No config or game saved by a real user is read.
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
	}

	@Test
	public void configRoundTripKeepsSettingsOnly() throws Exception
	{
		Context.put("rt.number", 42);
		Context.put("rt.list", Arrays.asList("a", "b"));
		// A Swing panel is a value that is not a setting, so the saved file must leave it out.
		Context.put("rt.panel", new JPanel());
		Context.put("stopEngaged", Boolean.TRUE);
		Context.put("passWhenHopeless", Boolean.TRUE);
		File file = File.createTempFile("context", ".mgc");
		file.deleteOnExit();
		Context.saveConfig(file.getAbsolutePath());

		// The file is read back as plain JSON, apart from loadConfig, to see exactly which keys it
		// holds.
		Map<String, Object> saved = JSONUtilities.stringToMap(FileUtils.loadResFile(file.getAbsolutePath()));
		assertEquals(42, saved.get("rt.number"));
		assertFalse(saved.containsKey("rt.panel"));
		// state of the run and toggles that do not persist
		assertFalse(saved.containsKey("stopEngaged"));
		assertFalse(saved.containsKey("passWhenHopeless"));
		// the game it goes with, so the file loads as a game too
		assertTrue(saved.containsKey("extends"));

		// These keys are changed before loading, so the asserts below pass only if loadConfig
		// brings the saved values back.
		Context.put("rt.number", 1);
		Context.put("rt.list", null);
		Context.loadConfig(file.getAbsolutePath());
		assertEquals(Integer.valueOf(42), Context.get("rt.number", 0));
		assertEquals(Arrays.asList("a", "b"), Context.get("rt.list"));
		// The file holds "extends", but loading does not copy it into the settings.
		assertNull(Context.get("extends"));
		// Resets the two toggles set above, since other tests see the same Context.
		Context.put("stopEngaged", null);
		Context.put("passWhenHopeless", false);
	}

	@Test
	public void gameSettingsOverrideToggles()
	{
		Map<String, Object> game = new HashMap<>();
		game.put("showGrid", false);
		game.put("flipView", true);
		game.put("unrelated", true);
		// Only the keys Context treats as toggles are copied from the game map, so "unrelated"
		// stays unset.
		Context.setTogglesFromMgl(game);
		assertEquals(Boolean.FALSE, Context.get("showGrid"));
		assertEquals(Boolean.TRUE, Context.get("flipView"));
		assertNull(Context.get("unrelated"));
		Context.put("showGrid", true);
		Context.put("flipView", false);
	}

	@Test
	public void roleDecidesAccess()
	{
		try
		{
			Context.put("userRole", null);
			assertTrue(OptionAccessType.ALWAYS.isAccessible());
			assertFalse(OptionAccessType.ADVANCED.isAccessible());
			Context.put("userRole", Role.GAME_DEV.name());
			assertTrue(OptionAccessType.ANY_DEV.isAccessible());
			assertFalse(OptionAccessType.AI_DEV.isAccessible());
			Context.put("userRole", Role.SUPER_USER.name());
			assertTrue(OptionAccessType.AI_DEV.isAccessible());
			// NEVER stays closed even to a SUPER_USER.
			assertFalse(OptionAccessType.NEVER.isAccessible());
		}
		finally
		{
			// The finally block puts USER back even when an assert fails, so the roles tried here
			// do not reach other tests.
			Context.put("userRole", Role.USER.name());
		}
	}
}
