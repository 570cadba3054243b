package game.st.geniusloci;

import static game.RulesTesting.moves;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import game.RulesTesting;

import java.util.Set;

import org.junit.Test;

/**
 * Genius Loci rules: a called god demands a sacrifice as its pattern allows, the man that moved
 * becomes the priest through whom further gods are called, a turn may end only after a call, and
 * a player who cannot call any god loses. The gods stand where the seed (1 here) puts them: Scylla
 * b4, Charybdis e5, Saltator d3, Tractor c6, Pulsor f2.
 */
public class GeniusLociGameTest
{
	private static DomainWrapper play(String... moves) throws Exception
	{
		return RulesTesting.play("mgl/ST/Genius Loci.mgl", -1, moves);
	}

	@Test
	public void godsDemandSacrificesAndLaterCallsGoThroughThePriest() throws Exception
	{
		DomainWrapper dw = play();
		Domain d = dw.domain();
		// The board is full: every god may only be called where it stands, and there is no pass.
		assertEquals(Set.of("Scylla-b4", "Charybdis-e5", "Saltator-d3", "Tractor-c6", "Pulsor-f2"), moves(d));
		dw.applyAction("Saltator-d3");
		// A White man at some distance on one side of d3 takes the man as far on the other side.
		assertEquals(Set.of("c3-e3", "f3-b3", "e2-c4", "b5-f1"), moves(d));
		dw.applyAction("c3-e3");
		assertEquals(15, d.getOwnedPieceCounts()[2]);
		// Saltator is spent; of the rest only Pulsor acts through the priest on e3.
		assertEquals(Set.of("Pulsor-f2", "Pass"), moves(d));
		dw.applyAction("Pulsor-f2");
		assertEquals(Set.of("e3-d4"), moves(d));
		dw.applyAction("e3-d4");
		assertEquals(Set.of("Pass"), moves(d));
		dw.applyAction("Pass");
		assertEquals(2, d.getOwner());
		assertEquals(14, d.getOwnedPieceCounts()[2]);
	}

	@Test
	public void eachGodTakesByItsOwnPattern() throws Exception
	{
		// Tractor: on each of its lines a White man one step farther out takes the man nearer in.
		assertEquals(Set.of("a6-b6", "c2-c3", "c3-c4", "e4-d5", "f3-e4"), moves(play("Tractor-c6").domain()));
		// Moved to f3, it acts along its north-west line only (d5 takes e4), and may be called
		// there.
		DomainWrapper dw = play("Saltator-d3", "f3-b3", "Tractor-f3", "b3-c3", "Pass");
		assertTrue(moves(dw.domain()).contains("Tractor-f3"));
		dw.applyAction("Tractor-f3");
		assertEquals(Set.of("d5-e4"), moves(dw.domain()));

		// A man takes a man, never a cell White has emptied next to or across the god: Scylla and
		// Charybdis pair each cell next to them with the next one round, Tractor with the next one
		// in, Saltator with the cell as far on the other side.
		assertEquals(Set.of("c4-c3"), moves(play("Scylla-b4", "a4-a5", "Pass", "Scylla-b4").domain()));
		assertEquals(Set.of("e6-d6"), moves(play("Charybdis-e5", "e4-f4", "Pass", "Charybdis-e5").domain()));
		assertEquals(Set.of("c4-c5", "e6-d6"), moves(play("Saltator-d3", "f3-b3", "Pass", "Tractor-c6").domain()));
		assertEquals(Set.of("c4-e2", "d1-d5", "d2-d4", "d4-d2", "d5-d1", "f1-b5"),
				moves(play("Scylla-b4", "c3-b3", "Pass", "Saltator-d3").domain()));
		assertEquals(Set.of("c4-e2", "d1-d5", "d2-d4", "d4-d2", "d5-d1", "e3-c3", "f1-b5"),
				moves(play("Pulsor-f2", "f3-f4", "Pass", "Saltator-d3").domain()));

		// Through a priest, on either side of the god: Scylla lets the priest on b3 take a4, the
		// cell it pairs with b3; Saltator lets the priest on c3 take e3.
		assertEquals(Set.of("b3-a4"), moves(play("Saltator-d3", "f3-b3", "Scylla-b4").domain()));
		assertEquals(Set.of("c3-e3"), moves(play("Tractor-c6", "c2-c3", "Saltator-d3").domain()));
		// Black may call Saltator on c3, where only its third line offers a sacrifice (a5 takes e1).
		assertTrue(moves(play("Tractor-c6", "c3-c4", "Saltator-c3", "c4-c2", "Pass").domain())
				.contains("Saltator-c3"));
	}

	@Test
	public void aPlayerWhoCannotCallAGodLoses() throws Exception
	{
		// Every sacrifice takes an enemy man.
		DomainWrapper dw = play("Charybdis-e5", "d6-d5", "Saltator-d3", "d5-d1", "Pass",
				"Scylla-b4", "c4-c3", "Pass",
				"Saltator-d3", "f3-b3", "Tractor-f3", "b3-c3", "Pass",
				"Scylla-b4", "a5-b5", "Charybdis-a5", "b5-a6", "Pass",
				"Saltator-c4", "e2-a6", "Tractor-c6", "a6-b6", "Pass",
				"Pulsor-e2", "d2-c2", "Tractor-c6", "c2-c3", "Pass",
				"Pulsor-e5", "e4-e3", "Saltator-d3", "e3-c3", "Pass",
				"Pulsor-d6", "f4-g3", "Saltator-e3", "g3-c3", "Pass",
				"Scylla-f4", "f5-g4", "Saltator-g3", "g4-g2", "Pass");
		Domain d = dw.domain();
		// No god can use any of Black's men.
		assertEquals(2, d.getOwner());
		assertFalse(dw.isTerminal());
		assertEquals(1, d.numActions());
		assertTrue(d.generateActions().get(0).isPass());
		dw.applyAction(0);
		assertTrue(dw.isTerminal());
		assertEquals("White won", d.stateDescription());
	}
}
