/*
 * Checks app-relative file handling with the app-location property pointed at a temporary folder.
 * It covers the location read back, a search for .mgl files, turning a found full path into an
 * app-relative name and back, loading by that name, load-file validation and file-name sanitising.
 */
package aiai.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class FileUtilsTest
{
	/**
	 * JUnit builds a new instance for each test, so this captures the property's value before
	 * every test for restore to put back.
	 */
	private final String saved = System.getProperty(FileUtils.APP_LOCATION_PROPERTY);

	@After
	public void restore()
	{
		if (saved == null)
			System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
		else
			System.setProperty(FileUtils.APP_LOCATION_PROPERTY, saved);
	}

	@Test
	public void appRelativeNamesLoadListAndRoundTrip() throws Exception
	{
		File app = Files.createTempDirectory("app").toFile();
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getPath());
		String base = FileUtils.getAppLocation();
		// The location ends with a slash, so relative names can be appended to it directly.
		assertTrue(base.endsWith("/"));

		File game = new File(app, "mgl/Folder/Game.mgl");
		game.getParentFile().mkdirs();
		Files.writeString(game.toPath(), "{\"class\":\"x\"}");

		// a game list gives full paths; saves store them relative to the app folder
		List<String> found = FileUtils.findMatchingFiles("mgl", "mgl");
		assertEquals(1, found.size());
		assertEquals("mgl/Folder/Game.mgl", FileUtils.relativeFilename(found.get(0)));
		assertEquals("{\"class\":\"x\"}", FileUtils.loadResFile("mgl/Folder/Game.mgl"));
		assertEquals(game.getAbsoluteFile(), FileUtils.fixFileName("mgl/Folder/Game.mgl").getAbsoluteFile());

		// A valid file gives null, a null name gives an empty string, and a missing file gives a
		// message.
		assertNull(FileUtils.validateLoadFile(found.get(0)));
		assertEquals("", FileUtils.validateLoadFile(null));
		assertNotNull(FileUtils.validateLoadFile("mgl/Folder/Missing.mgl"));
		assertEquals("a_b.png", FileUtils.sanitiseFileName("a/b.png"));
	}
}
