package aiai.core.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import game.go.GoGame;

public class GenericFactoryTest
{
	@Test
	public void createsByNameAndFromSourceFile() throws Exception
	{
		// The shipped Go definition under "game": its class "go.GoGame" is found under the "game."
		// prefix and finds the 9x9 board in the definition.
		Map<String, Object> config = new HashMap<>();
		config.put("game", JSONUtilities.stringToMap(FileUtils.loadResFile("mgl/Classic/Go.mgl")));
		GoGame byPath = GenericFactory.instance(null, config, "game", null);
		assertEquals(81, byPath.topology().cellCount());
		// With no class in the config the caller's name is used, and the class's own defaults.
		GoGame byDefault = GenericFactory.instance(null, new HashMap<String, Object>(), "go.GoGame");
		assertEquals("GoGame", byDefault.name());
		assertEquals(64, byDefault.topology().cellCount());

		// "classFile": the class is compiled from its source with the JDK's compiler
		File source = File.createTempFile("Compiled", ".java");
		source.deleteOnExit();
		Files.writeString(source.toPath(), "package compiled;\n"
				+ "public class Compiled extends game.go.GoGame implements java.util.concurrent.Callable<Integer> {\n"
				+ "  public Integer call() { return topology().cellCount() * 2; }\n}\n");
		Map<String, Object> fromFile = JSONUtilities.stringToMap("{\"world\":{\"board\":{\"topology\":{\"class\":\"SquareOrtho\",\"size\":4}}}}");
		fromFile.put("class", "compiled.Compiled");
		fromFile.put("classFile", source.getAbsolutePath());
		@SuppressWarnings("unchecked")
		Callable<Integer> compiled = (Callable<Integer>) (Object) GenericFactory.instance(null, fromFile, null);
		assertEquals(Integer.valueOf(32), compiled.call());

		fromFile.put("class", "compiled.Missing");
		try
		{
			GenericFactory.instance(null, fromFile, null);
			fail("no such class in the source");
		}
		catch (FactoryException expected)
		{
			// reported
		}
	}
}
