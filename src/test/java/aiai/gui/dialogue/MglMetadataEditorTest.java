package aiai.gui.dialogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aiai.gui.WindowDriver;

/**
 * The .mgl metadata editor on a scratch app folder, which is not the working directory.
 */
public class MglMetadataEditorTest
{
	@Rule
	public TemporaryFolder app = new TemporaryFolder();

	private Object game = Context.get("domainWrapper");

	@After
	public void restore()
	{
		Context.put("domainWrapper", game);
		System.clearProperty(FileUtils.APP_LOCATION_PROPERTY);
	}

	private File mgl(String name, String text) throws Exception
	{
		File f = new File(app.getRoot(), "mgl/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Selects each named file in the editor's tree in turn, then presses Save. */
	private void selectAndSave(String... names) throws Exception
	{
		Context.put("domainWrapper", DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl"));
		System.setProperty(FileUtils.APP_LOCATION_PROPERTY, app.getRoot().getPath());
		SwingUtilities.invokeAndWait(() -> {
			MglMetadataEditor editor = new MglMetadataEditor();
			JTree tree = WindowDriver.find(editor, JTree.class).get(0);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (String name : names)
				for (int i = 0; i < root.getChildCount(); i++)
					if (root.getChildAt(i).toString().equals(name))
						tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(i) }));
			editor.actionPerformed(new ActionEvent(editor, 0, "Save"));
			editor.dispose();
		});
	}

	/** Save writes the flags and categories into the selected file, whatever its characters. */
	@Test
	public void saveWritesTheSelectedFile() throws Exception
	{
		File file = mgl("Game.mgl", "{\"variant\": true, \"detail\": {\"description\": \"5 \u20ac\"}}");
		selectAndSave("Game.mgl");
		String saved = FileUtils.loadResFile(file.getPath());
		assertTrue(saved, saved.contains("\"categories\"") && saved.contains("5 \u20ac"));
		assertTrue(saved, saved.contains("\"variant\" : true"));
	}

	/** A file that fails to load, unparsed or with a flag that is no boolean, is left as it was. */
	@Test
	public void saveLeavesAFileThatFailedToLoad() throws Exception
	{
		mgl("A.mgl", "{\"variant\": true, \"detail\": {}}");
		String text = "{\"variant\": \"yes\", \"detail\": {}}";
		File flag = mgl("B.mgl", text);
		selectAndSave("A.mgl", "B.mgl");
		assertEquals(text, FileUtils.loadResFile(flag.getPath()));

		File broken = mgl("C.mgl", "{ not json");
		selectAndSave("A.mgl", "C.mgl");
		assertEquals("{ not json", FileUtils.loadResFile(broken.getPath()));
	}
}
