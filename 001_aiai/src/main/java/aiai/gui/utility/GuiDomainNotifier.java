package aiai.gui.utility;

import aiai.Context;
import aiai.core.utility.FileUtils;
import aiai.gui.StatusBar;
import aiai.gui.menus.FileMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the GUI about games loaded and saved: each file goes to the top of the recent-file list
 * (Context "recentFiles", at most "fileListCount" long) shown in the File menu.
 */
public class GuiDomainNotifier implements aiai.core.utility.DomainNotifier {
	/** Length of the recent-file list when "fileListCount" is not set. */
	public static final int DEFAULT_FILE_LIST_COUNT = 8;

	@Override
	public void domainChange(String fileName) {
		addRecentFile(fileName);
	}

	@Override
	public void savedFile(String path) {
		addRecentFile(path);
		StatusBar.setMessage("Saved " + path);
	}

	/** Puts the file first in the recent-file list (the same file only once) and updates the menu. */
	public static void addRecentFile(String fileName) {
		if (fileName == null || fileName.isEmpty())
			return;
		String name = FileUtils.relativeFilename(fileName);
		List<String> files = recentFiles();
		files.remove(name);
		files.add(0, name);
		int max = Context.get("fileListCount", DEFAULT_FILE_LIST_COUNT);
		while (files.size() > Math.max(0, max))
			files.remove(files.size() - 1);
		Context.put("recentFiles", files);
		FileMenu.refreshRecentFiles();
	}

	/** @return a copy of the recent-file list, most recent first */
	public static List<String> recentFiles() {
		List<String> files = new ArrayList<>();
		Object stored = Context.get("recentFiles");
		if (stored instanceof List)
			for (Object o : (List<?>) stored)
				if (o instanceof String)
					files.add((String) o);
		return files;
	}
}
