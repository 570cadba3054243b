package aiai.core.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import aiai.core.MglCompliant;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

public class GenericFactoryTest
{
	/** Created by name from a config; reads "size" with the defaults of mglDefaults(). */
	public static class Probe implements MglCompliant
	{
		public int size;

		@Override
		public void init(Object resolver, Object json)
		{
			size = JSONUtilities.findInt(json, "size", mglDefaults());
		}

		@Override
		public String describeMe()
		{
			return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "test"));
		}

		@Override
		public Map<String, Object> mglDefaults()
		{
			Map<String, Object> defaults = new HashMap<>();
			defaults.put("size", 7);
			return defaults;
		}
	}

	@Test
	public void createsByNameAndFromSourceFile() throws Exception
	{
		Map<String, Object> config = JSONUtilities.stringToMap("{ \"board\": { \"class\": \"aiai.core.domain.GenericFactoryTest$Probe\", \"size\": 9 } }");
		Probe byPath = GenericFactory.instance(null, config, "board", null);
		assertEquals(9, byPath.size);
		Probe byDefault = GenericFactory.instance(null, new HashMap<String, Object>(), "aiai.core.domain.GenericFactoryTest$Probe");
		assertEquals(7, byDefault.size);

		// "classFile": the class is compiled from its source with the JDK's compiler
		File source = File.createTempFile("Compiled", ".java");
		source.deleteOnExit();
		Files.writeString(source.toPath(), "package compiled;\n"
				+ "public class Compiled extends aiai.core.domain.GenericFactoryTest.Probe implements java.util.concurrent.Callable<Integer> {\n"
				+ "  public Integer call() { return size * 2; }\n}\n");
		Map<String, Object> fromFile = new HashMap<>();
		fromFile.put("class", "compiled.Compiled");
		fromFile.put("classFile", source.getAbsolutePath());
		fromFile.put("size", 4);
		@SuppressWarnings("unchecked")
		Callable<Integer> compiled = (Callable<Integer>) (Object) GenericFactory.instance(null, fromFile, null);
		assertEquals(Integer.valueOf(8), compiled.call());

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
