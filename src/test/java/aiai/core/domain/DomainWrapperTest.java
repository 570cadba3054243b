package aiai.core.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Loading a game from the app folder (with an "extends" chain), saving it with its moves, and
 * loading the save again.
 */
public class DomainWrapperTest
{
	@Test
	public void loadsExtendedGameAndRoundTripsASave() throws Exception
	{
		File dir = Files.createTempDirectory("mgl").toFile();
		File variant = new File(dir, "Variant.mgl");
		Files.writeString(variant.toPath(), "{ \"extends\": \"mgl/Classic/Reversi.mgl\", \"detail\": { \"name\": \"Variant\" } }");

		DomainWrapper dw = DomainWrapper.defaultForTesting(variant.getPath(), 42L);
		assertEquals("Variant", dw.domain().name());
		assertEquals(8, dw.boardSize());
		dw.applyAction(dw.domain().actionDescription(0));
		dw.applyAction(dw.domain().actionDescription(1));

		File save = new File(dir, "game.mgs");
		dw.save(save.getPath(), true, null);
		DomainWrapper back = DomainWrapper.defaultForTesting(save.getPath());
		assertEquals("Variant", back.domain().name());
		assertArrayEquals(dw.actionHistory(), back.actionHistory());
		assertEquals(dw.domain().stateDescription(), back.domain().stateDescription());
	}
}
