package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FileUtils;
import aiai.core.world.board.BoardSkin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import search.GUCT;
import search.Search;

/**
 * Every game definition under app/mgl/ loads as the program loads it (through DomainWrapper),
 * draws, offers a legal move to a click or drag through its controller, lets an AI choose a
 * legal move, and plays random legal moves to its end.
 */
@RunWith(Parameterized.class)
public class AllGamesTest
{
	private static final int W = 400, H = 400;
	/** Moves after which a game that has not ended is stopped (and reported) */
	private static final int MOVE_LIMIT = 3000;
	/** Time after which a random game that has not ended is stopped (and reported) */
	private static final long TIME_LIMIT_MS = 4000;

	@Parameters(name = "{0}")
	public static Collection<Object[]> mglFiles() throws IOException
	{
		Path root = Paths.get(FileUtils.getAppLocation());
		try (Stream<Path> s = Files.walk(root.resolve("mgl")))
		{
			return s.filter(p -> p.toString().endsWith(".mgl")).sorted()
					.map(p -> new Object[] { root.relativize(p).toString().replace('\\', '/') })
					.collect(Collectors.toList());
		}
	}

	private final String file;

	public AllGamesTest(String file)
	{
		this.file = file;
	}

	@Test(timeout = 30000)
	public void loadsDrawsTakesMovesAndPlaysToAnEnd() throws Exception
	{
		DomainWrapper dw = new DomainWrapper(file, -1, 7L, null, false);
		Domain d = dw.domain();
		assertNotNull(file, d);
		assertTrue(file + " has no move at the start", d.numActions() > 0);

		Drawer drawer = d.getDrawer(W, H, DisplayFlag.uncluttered());
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		drawer.render(img.createGraphics(), d, DisplayFlag.uncluttered());

		checkClickedMove(d);

		Search ai = new GUCT();
		Map<String, Object> params = ai.defaults();
		params.put("quietMode", Boolean.TRUE);
		params.put("maxSearchSecs", 0.2);
		params.put("maxIterations", 300);
		ai.init(params);
		String aiMove = ai.search(null, d.deepCopy(), null);
		assertTrue(file + ": AI played " + aiMove, DomainUtils.actionIndex(d, aiMove) >= 0);

		Random r = new Random(11);
		long t0 = System.currentTimeMillis();
		int moves = 0;
		while (!dw.isTerminal() && moves < MOVE_LIMIT && System.currentTimeMillis() - t0 < TIME_LIMIT_MS)
		{
			int n = d.numActions();
			assertTrue(file + ": no move but not over after " + moves + " moves", n > 0);
			dw.applyAction(r.nextInt(n));
			moves++;
		}
		drawer.render(img.createGraphics(), d, DisplayFlag.uncluttered());
		if (d instanceof BaseGame)
		{
			// BaseGame ends a game with -4 both at its move limit and when a move throws.
			BaseGame g = (BaseGame) d;
			assertTrue(file + ": a move failed", g.winner != -4 || (g.maxMoves > 0 && g.histCount >= g.maxMoves));
		}
		if (dw.isTerminal())
		{
			String result = dw.stateDescription();
			assertNotNull(result);
			System.out.println(file + ": over after " + moves + " moves: " + result);
		}
		else
			System.out.println(file + ": stopped unfinished after " + moves + " moves");
	}

	/**
	 * The first legal move that acts on a cell is offered by the controller for a click on that
	 * cell (a placement or a removal) or a drag to its target from its start cell.
	 */
	private void checkClickedMove(Domain d)
	{
		List<XYZ> posns = new ArrayList<>();
		for (Skin s : ((Game) d).skins())
			if (s instanceof BoardSkin && ((BoardSkin) s).getPositions() != null)
				posns.addAll(((BoardSkin) s).getPositions());
		Controller controller = d.getController(W, H);
		for (ActionInstance ai : d.generateActions())
		{
			int from = ai.fromCell(d), to = ai.toCell(d);
			if ((to < 0 && from < 0) || to >= posns.size() || from >= posns.size())
				continue;
			XYZ p = posns.get(to >= 0 ? to : from), q = from >= 0 ? posns.get(from) : p;
			String[] options = controller.clickActions(d, q.x, q.y, p.x, p.y, -1, -1);
			assertNotNull(file + ": no options for " + ai.notation(d), options);
			boolean found = false;
			for (String o : options)
				found |= o.equals(ai.notation(d));
			assertTrue(file + ": " + ai.notation(d) + " not offered", found);
			return;
		}
	}
}
