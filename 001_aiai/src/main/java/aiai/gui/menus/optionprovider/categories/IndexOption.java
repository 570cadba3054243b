/*
 * Scans every mgl file, loads each one as a domain configuration, and builds four indexes:
 * categories, authors, search keywords and summaries. It then writes them as tab-indented JSON
 * text into configuration/indexes under the application folder. Progress goes to the listener once
 * per file. A file that throws while loading or processing is listed under the broken category. A
 * file matching a NON_INDEXED marker is put in that marker's category and kept out of the author,
 * category and search indexes, but its instruction check and summary still run.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.File;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.KeyStroke;

public class IndexOption extends BackgroundReportTask {
	
	public static final String BAD_HASHES = "BadHashes";

	public String displayName() { return "Index mgl files"; }
	public KeyStroke accelerator() { return null; }
	public char mnemonic() { return 'X'; }
	public OptionAccessType accessLevel() { return OptionAccessType.NEVER; }
		
	
	/**
	 * Measured in days. A file last modified within this many days of now is listed under RECENT.
	 */
	private static final int RECENT_PERIOD = 7;

	public static final String RECENT = "Recent Changes";


	public static final String BROKEN = "broken";
	public static final String UNCATEGORISED = "uncategorised";
	public static final String NO_AUTHOR = "No author!";
	public static final String NO_INSTRUCTIONS = "No instructions";
	public static final String UNOPTIMISED = "unoptimised";
	// anything containing these fields (or in a folder with this name)
	// will not be indexed
	private static final String[] NON_INDEXED = 
		{
			"variant",
			"experimental",
			"bugged",
			"embargoed",
			"abstract",
			"placeholder",
			"unoptimised"
		};

	/**
	 * Config keys whose comma-separated values become search keywords after trimming, removal of
	 * accents and lowercasing.
	 */
	private static final String[] SEARCH_LIST = 
		{
			"author", "artist", "publisher",
			"name", "play", "components", "family", 
			"mechanism", "history"
		}; 
	
	/**
	 * Normalised keywords that are never added to the search index.
	 */
	private static final Set<String> SEARCH_EXCLUDED = new HashSet<>(); 
	static
	{
		SEARCH_EXCLUDED.add("board");
		SEARCH_EXCLUDED.add("combinatorial");
	}
	
	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception 
	{
		List<String> allFiles = FileUtils.findMatchingFiles("mgl", "mgl");
		
		// Each map goes from an index key to the relative filenames listed under it.
		// computeIfAbsent creates a list the first time a key appears.
		Map<String, List<String>> categories = new ConcurrentHashMap<>();
		Map<String, List<String>> authors = new ConcurrentHashMap<>();
		Map<String, List<String>> search = new ConcurrentHashMap<>();
		List<String> summaries = new ArrayList<>();
		
		listener.startWork(allFiles.size());
		
		int progress = 0;

		for (String fullFilename : allFiles)
		{
			String filename = FileUtils.relativeFilename(fullFilename);
			
			
			listener.reportProgress(filename);
			// The post-increment makes the first file report 0 and the last file report size-1.
			listener.reportProgress(progress++);
			
			try
			{				
				// Any Throwable from here to the end of the block sends this file to the broken
				// category, and the scan moves on.
				Map<String,Object> allConfig = DomainWrapper.defaultForTesting(fullFilename).domConfig();
				
				// then we have detail
				Map<String,Object> config = (Map<String,Object>)allConfig.get("detail");
				
				File file = FileUtils.fixFileName(filename);
				
				Date fileDate = new Date(file.lastModified());
				Date currentDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentDate);
				// The cutoff is 7*24 = 168 hours before now. Only files modified after it count as
				// recent.
				cal.add(Calendar.HOUR, -RECENT_PERIOD * 24);
				Date alertDate = cal.getTime();
				
				if (alertDate.before(fileDate))
				{
					// recent ones
					categories.computeIfAbsent(RECENT, f -> new ArrayList<>()).add(filename);
				}
				
				
				// --------------- CATEGORISE ---------------
				
				
				boolean excluded = false;
				
				// A file is checked against every marker, so it can land in several excluded
				// categories. The folder test is a suffix match, so a parent folder named
				// "old_variant" matches "variant".
				for (String s : NON_INDEXED)
				{
					// check the top level
					if (JSONUtilities.containsKey(allConfig, s) || 
					// check the parent folder
							new File(filename).getParent().toLowerCase().endsWith(s.toLowerCase()))
					{
						categories.computeIfAbsent(s, f -> new ArrayList<>()).add(filename);
						excluded = true;
					}
				}
				
				if (!excluded)
				{				
					// --------------- AUTHORS ----------------------
										
					String author = (String)config.get("author");
					
					// The author string is split on commas. An empty piece, such as the whole of
					// an empty author string or the gap in "a,,b", files the file under NO_AUTHOR.
					// A missing author throws here, and the file is listed as broken.
					for (String auth : author.split(","))
					{
						if (!auth.isEmpty())
						{
							authors.computeIfAbsent(auth.trim(), f -> new ArrayList<>()).add(filename);							
						}
						else
						{
							categories.computeIfAbsent(NO_AUTHOR, f -> new ArrayList<>()).add(filename);
						}
					}

					// --------------- CATEGORIES ----------------------
					

					Map<String, Object> cat = (Map<String, Object>)config.get("categories");
					
					if (cat != null)
					{
						// Only the values are used, not the keys. Each value is stringified and
						// split on commas, so one file can appear in several categories.
						for (Map.Entry<String,Object> c : cat.entrySet())
						{
							for (String catName : c.getValue().toString().split(","))
							{
								categories.computeIfAbsent(catName.trim(), f -> new ArrayList<>()).add(filename);							
							}
						}
					}
					else
					{
						categories.computeIfAbsent(UNCATEGORISED, f -> new ArrayList<>()).add(filename);						
					}
					
					if (JSONUtilities.containsKey(allConfig, "parameters"))
					{
						categories.computeIfAbsent("parameters", f -> new ArrayList<>()).add(filename);						
					}
					if (JSONUtilities.containsKey(allConfig, "heuristics"))
					{
						categories.computeIfAbsent("heuristics", f -> new ArrayList<>()).add(filename);						
					}
					if (JSONUtilities.containsKey(allConfig, "external"))
					{
						categories.computeIfAbsent("external", f -> new ArrayList<>()).add(filename);						
					}
					if (JSONUtilities.containsKey(allConfig, "lorderix"))
					{
						categories.computeIfAbsent("lorderix", f -> new ArrayList<>()).add(filename);						
					}					
					// A file counts here only when useGuctHashing is explicitly false, since a
					// missing key reads as true.
					if (!JSONUtilities.findBoolean(allConfig, "useGuctHashing", true))
					{
						categories.computeIfAbsent(BAD_HASHES, f -> new ArrayList<>()).add(filename);						
					}
					
					String boardType = (String)JSONUtilities.objectFromPath(allConfig, "world.board.topology.class");
					
					System.out.println("Found "+boardType);
					
					if (boardType != null && !boardType.isEmpty())
					{
						// The category is the last dotted segment of the topology class. For
						// example, "a.b.HexTopology" gives "HexTopology".
						String[] bt = boardType.split("\\.");
						categories.computeIfAbsent(bt[bt.length - 1], f -> new ArrayList<>()).add(filename);
					}
				
					// --------------- SEARCH ----------------------

					String name = new File(filename).getName();
					// The bare filename is always a search key and is not normalised, unlike the
					// keyword entries below.
					search.computeIfAbsent(name, f -> new ArrayList<>()).add(filename);
					
					
					for (String s : SEARCH_LIST)
					{
						String val = JSONUtilities.findString(allConfig, s, "");
						if (!val.isEmpty())
						{
							for (String key : val.split(","))
							{
								if (!key.trim().isEmpty())
								{
									// For example, " Émile " is trimmed, stripped of its accent
									// and lowercased to "emile".
									String normed = removeDiacriticalMarks(key.trim()).toLowerCase();
									if (!SEARCH_EXCLUDED.contains(normed))
									{
										search.computeIfAbsent(normed, f -> new ArrayList<>()).add(filename);
									}
								}
							}
						}
					}
					

				}
				
				// --------------- SUMMARIES ----------------------


				String instructions = (String)config.get("instructions");
				
				// This check and the summary run for excluded files too, because they sit outside
				// the exclusion block.
				if (instructions == null || instructions.isEmpty()) categories.computeIfAbsent(NO_INSTRUCTIONS, f -> new ArrayList<>()).add(filename);
				
				
				String name = JSONUtilities.findString(config, "name", "");
				String bgg_url  = JSONUtilities.findString(config, "bgg_url", "");
				String description = JSONUtilities.findString(config, "description", "");
				
				// Each summary is three newline-separated lines, added in scan order. A file that
				// fails earlier adds no summary.
				summaries.add(name+"\n"+bgg_url+"\n"+description);

			}
			catch (Throwable e)
			{
				System.err.println(filename);
				e.printStackTrace();
				
				// broken ones
				categories.computeIfAbsent(BROKEN, f -> new ArrayList<>()).add(filename);
			}

		}
		
		listener.endWork("Search complete");
		
		String baseFolder = FileUtils.getAppLocation();
		
		File base = new File(baseFolder);
		File folder = new File(base,"configuration/indexes");

		// mkdirs also creates any missing parent folders.
		if (!folder.exists()) folder.mkdirs();
		
		File authorIndex = new File(folder,"authors.mgi");
		File categoryIndex = new File(folder,"categories.mgi");
		File searchIndex = new File(folder,"search.mgi");
		File summaryIndex = new File(folder,"summaries.mgi");
		
		// Files.write with no options creates or truncates each index file. getBytes uses the
		// platform default charset.
		Files.write(authorIndex.toPath(), JSONUtilities.objectToString("\t", authors).getBytes());
		
		Files.write(categoryIndex.toPath(), JSONUtilities.objectToString("\t", categories).getBytes());
		
		Files.write(searchIndex.toPath(), JSONUtilities.objectToString("\t", search).getBytes());
		
		Files.write(summaryIndex.toPath(), JSONUtilities.objectToString("\t", summaries).getBytes());

		
		
		return "Lists complete - see file system for details";
	}
	
	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex then
	 * deletes those marks.
	 */
	private static String removeDiacriticalMarks(String string) {
	    return Normalizer.normalize(string, Normalizer.Form.NFD)
	        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}


}
