package aiai.gui.menus;

import static aiai.gui.menus.MainWindowDriver.answer;
import static aiai.gui.menus.MainWindowDriver.click;
import static aiai.gui.menus.MainWindowDriver.item;
import static aiai.gui.menus.MainWindowDriver.onEdt;
import static aiai.gui.menus.MainWindowDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.animations.Animator;
import aiai.gui.menus.MainWindowDriver.Click;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.utility.GuiDomainNotifier;

/**
 * Settings menu jobs, each clicked in the main window's menu: the setting stored and what it
 * changes (the AI's time, the animation made, the recent-file list, the board drawn).
 */
public class SettingsMenuTest
{
	private static final String REVERSI = "mgl/Classic/Reversi.mgl";
	private static final String[] KEYS = { "thinkTime", "userRole", "endAnimation", "endAnimationSecs", "fileListCount",
			"recentFiles", "passWhenHopeless", "resignWhenHopeless", "passWhenInevitable" };

	private static final Map<String, Object> settings = new HashMap<>();
	private static ActorInterface player2;

	@BeforeClass
	public static void startUp() throws Exception
	{
		System.setProperty("user.name", "aiai-test-" + System.nanoTime());
		settings.putAll(Context.get(KEYS));
		for (ToggleOption t : ToggleOption.values())
			settings.put(t.keyName(), t.getValue());
		player2 = ActorManager.aiForPlayer(2);
		DisplayController.setDomainWrapper(REVERSI, -1);
		MainWindowDriver.open();
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		MainWindowDriver.close();
		for (String key : KEYS)
			Context.put(key, settings.get(key));
		for (ToggleOption t : ToggleOption.values())
			Context.put(t.keyName(), settings.get(t.keyName()));
		ActorManager.setActor(2, player2);
	}

	@Before
	public void loadReversi() throws Exception
	{
		onEdt(() -> DisplayController.setDomainWrapper(REVERSI, -1));
	}

	@Test
	public void thinkingTimeIsTheTimeOfTheAIs() throws Exception
	{
		ActorManager.setActor(2, ActorManager.defaultActor());
		Click click = click(item("Settings", "AI Thinking Time..."));
		JDialog dialog = click.dialog();
		onEdt(() -> {
			MainWindowDriver.find(dialog, JSlider.class).setValue(0);
			return null;
		});
		answer(dialog, null);
		click.await();

		assertEquals(0.1, Context.get("thinkTime", 0.0), 1e-9);
		ActorInterface ai = ActorManager.aiForPlayer(2);
		assertFalse(ai.isHuman());
		assertEquals(0.1, ((Number) ai.getSearchConfig().get("maxSearchSecs")).doubleValue(), 1e-9);
	}

	@Test
	public void roleIsKeptForTheNextStart() throws Exception
	{
		Context.put("userRole", "USER");
		Click click = click(item("Settings", "Select Role..."));
		JDialog roles = click.dialog();
		press(roles, "Pro:");
		press(roles, "OK");
		JDialog told = click.dialog();
		assertTrue(MainWindowDriver.text(told), MainWindowDriver.text(told).contains("\"Pro\" will show the next time"));
		answer(told, null);
		click.await();
		assertEquals("PRO", Context.get("userRole"));
	}

	@Test
	public void endAnimationAndItsLengthMakeTheAnimation() throws Exception
	{
		choose("End of Game Animation...", AnimationFactory.RESULT_BANNER);
		choose("End of Game Animation Time...", 0.5);
		Animator banner = AnimationFactory.getAnimation(100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		int frames = 0;
		while (banner.step(image))
			frames++;
		assertEquals(25, frames);

		choose("End of Game Animation...", AnimationFactory.NONE);
		assertNull(AnimationFactory.getAnimation(100, 100));
	}

	private static void choose(String item, Object value) throws Exception
	{
		Click click = click(item("Settings", item));
		answer(click.dialog(), value);
		click.await();
	}

	@Test
	public void recentFileCountShortensTheList() throws Exception
	{
		List<String> files = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			files.add("mgl/Game " + i + ".mgl");
		Context.put("fileListCount", 8);
		Context.put("recentFiles", files);
		onEdt(() -> {
			FileMenu.refreshRecentFiles();
			return null;
		});

		choose("Recent Files Listed...", 4);
		assertEquals(4, (int) Context.get("fileListCount", 0));
		assertEquals(files.subList(0, 4), GuiDomainNotifier.recentFiles());
		for (int i = 0; i < files.size(); i++)
			assertEquals(files.get(i), i < 4, listed("File", files.get(i)));
	}

	private static boolean listed(String menu, String text) throws Exception
	{
		try
		{
			item(menu, text);
			return true;
		}
		catch (AssertionError e)
		{
			return false;
		}
	}

	@Test
	public void aiPassResignSetsWhatTheAIDoesWhenTheResultIsProved() throws Exception
	{
		Context.put("resignWhenHopeless", false);
		Click click = click(item("Settings", "AI Pass/Resign..."));
		JDialog dialog = click.dialog();
		press(dialog, ToggleOption.ResignWhenHopeless.displayName());
		answer(dialog, null);
		click.await();
		assertTrue(ToggleOption.ResignWhenHopeless.getValue());
		assertFalse(ToggleOption.PassWhenHopeless.getValue());
	}

	@Test
	public void displayTogglesChangeTheBoardDrawn() throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		dw.domain().generateActions();
		dw.applyAction(dw.domain().actionDescription(0));
		BufferedImage plain = image();
		for (ToggleOption t : new ToggleOption[] { ToggleOption.ShowBoardLabels, ToggleOption.ShowInnerBoardLabels,
				ToggleOption.ShowAdjacencies, ToggleOption.ShowBoard, ToggleOption.ShowGrid, ToggleOption.ShowOrder,
				ToggleOption.FlipView, ToggleOption.ShowLast, ToggleOption.ShowAvailable })
		{
			boolean before = t.getValue();
			click(item("Settings", t.displayName())).await();
			assertEquals(t.name(), !before, t.getValue());
			assertFalse(t.name() + " changes the board", same(plain, image()));
			click(item("Settings", t.displayName())).await();
			assertTrue(t.name() + " off again", same(plain, image()));
		}
	}

	/** The board as drawn now. */
	private static BufferedImage image() throws Exception
	{
		DomainView view = (DomainView) Context.get("domainView");
		return onEdt(() -> {
			view.paintImmediately(view.getBounds());
			return view.getImage();
		});
	}

	private static boolean same(BufferedImage a, BufferedImage b)
	{
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}
}
