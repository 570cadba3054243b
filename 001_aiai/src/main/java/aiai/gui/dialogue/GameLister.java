/*
 * Shows a modal dialog that lists every file with a given extension, below a folder under the
 * application location, as a tree, previews the selected file, and records which file the user
 * picks. The constructor calls fillTree, which builds the nodes through recurseAddFiles and notes
 * the node of the domain's current file in startSelection; after layout the constructor selects
 * that node. Each selection runs valueChanged, which refreshes the rules pane and then either
 * animates random playouts on a timer or loads the game as a still view. OK, Cancel and a
 * double-click on a leaf set selectedFile, cancel the timer and hide the dialog.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.gui.GameViewPanel;
import aiai.gui.RulesPane;
import aiai.gui.dialogue.animation.Animation;
import aiai.gui.dialogue.animation.Playout;
import aiai.gui.utility.Scaling;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GameLister extends JDialog implements ActionListener, TreeSelectionListener, MouseListener
{
	private static final long serialVersionUID = 3833740886955915749L;

	private static final String OK = "OK";
	private static final String CANCEL = "Cancel";
	GameViewPanel view;
    private JTree searchBox;
    private final RulesPane gameDescription;
	/**
	 * Result of the dialog: the path rebuilt by getSelectedFilePath on OK or a leaf double-click,
	 * and null on Cancel.
	 */
	public String selectedFile;
	/**
	 * At most one animation timer runs at a time; valueChanged cancels the old one before
	 * scheduling a new one, and every way of closing cancels it.
	 */
	Timer timer;

	public enum AnimationMode { RANDOM_GAME, REPLAY, PUZZLE, STATIC };
	/**
	 * Set by recurseAddFiles while the tree is built, so it is ready when the constructor checks
	 * it after fillTree.
	 */
	private TreePath startSelection = null;


	private JScrollPane descriptionPane;

	private static final int TREE_WIDTH = (int)(Scaling.scaleFactor() * 200);
	private static final double MARGIN_PCT = 0.1;
	private static final double GAME_PCT = 0.6;
	private static final int MIN_DESC_WIDTH = 400;
    private static final ScaleFactor size = Scaling.isScalingRequired();
	private static final Icon OPEN = GlyphImages.FOLDER_OPEN.toIcon(size, IconDecorations.NONE);
	private static final Icon CLOSED = GlyphImages.FOLDER_CLOSED.toIcon(size, IconDecorations.NONE);
	private static final Icon GAME = GlyphImages.GAME_FILE.toIcon(size, IconDecorations.NONE);

	AnimationMode animationMode;

    public static class IconTreeNode extends DefaultMutableTreeNode
    {
		private static final long serialVersionUID = -6873491686868130934L;

	    public ImageIcon myIcon;
		public String label;
		public String hover;
		public String path;

		public IconTreeNode(final String filename, String filepath)
	    {
	    	super(filename);
	    }
    }

    public GameLister(AnimationMode animationMode, String subpath, String extension)
    {
        super((Frame)Context.get("mainWindow"), "File viewer | *." + extension,
        		Dialog.ModalityType.APPLICATION_MODAL);
        JFrame frame = (JFrame) Context.get("mainWindow");

        this.animationMode = animationMode;

        // close interface on exit
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            	// Cancelling here stops the timer thread from drawing into the view after the
            	// window is disposed.
            	if(timer != null) { timer.cancel(); }
            	timer = null;
                e.getWindow().dispose();
            }
        });

        // the tree panel
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        getContentPane().add(topPanel);

    	DomainWrapper dw = Context.getDomainWrapper();
    	// Null when the domain has no file name, so nothing is preselected.
    	File current = dw.hasFileName() ? FileUtils.fixFileName(dw.getFileName()) : null;

    	fillTree(current, FileUtils.getAppLocation() + subpath, extension);
        JScrollPane searchPane = new JScrollPane(searchBox);
        searchPane.setMinimumSize(new Dimension(TREE_WIDTH, 0));

        Dimension dm = Environment.getScaledScreenResolution();
        // Example with scale 1 (tree 200), a 1600x1000 frame and a 1920x1080 screen: width =
        // min(1600, 1720) = 1600 and height = 1000; the margins make these 1440 and 900.
        int width = Math.min(frame.getWidth(), (int) (dm.getWidth() - TREE_WIDTH));
		int height = Math.min(frame.getHeight(), (int) dm.getHeight());
		System.out.println("getGraphicsConfiguration - Obtained screen size: " + width + "," + height);

		width = (int) (width * (1 - MARGIN_PCT));
		height = (int) (height * (1 - MARGIN_PCT));

		// Continuing: max(400, 1440*0.4 - 200 = 376) = 400, the game gets 1040, and the square
		// side is min(1040, 900) = 900, so the description ends with 1440 - 900 - 200 = 340.
		int descWidth = Math.max(MIN_DESC_WIDTH, (int) (width * (1 - GAME_PCT) - TREE_WIDTH));
		int gameWidth = width - descWidth;
		int sz = Math.min(gameWidth, height);
		descWidth = width - sz - TREE_WIDTH;

		// The board view is square, so its side is limited by the smaller of the game width and
		// the height.
		view = new GameViewPanel(sz, sz, false, false, Drawer.ActionDisplayOption.NONE);
        gameDescription = new RulesPane("");

        descriptionPane = new JScrollPane(gameDescription);
        descriptionPane.setPreferredSize(new Dimension(descWidth, 0));

        //Create a split pane with the two scroll panes in it.
        JSplitPane split1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, searchPane, view);
        // Nesting two splits gives three columns: tree, board, description.
        JSplitPane split2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, split1, descriptionPane);
        topPanel.add(split2);

        // page end buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        topPanel.add(buttonPanel);

        buttonPanel.add(Box.createHorizontalGlue());

        JButton ok = new JButton(OK);
        ok.setActionCommand(OK);
        ok.addActionListener(this);
		buttonPanel.add(ok);

        JButton cancel = new JButton(CANCEL);
        cancel.setActionCommand(CANCEL);
        cancel.addActionListener(this);
		buttonPanel.add(cancel);

		// Selecting the path fires valueChanged, because fillTree already registered the listener,
		// so the current file is previewed as soon as the dialog opens.
		if(startSelection != null)
		{
			searchBox.expandPath(startSelection);
			searchBox.scrollPathToVisible(startSelection);
			searchBox.setSelectionPath(startSelection);
		}

        pack();
        setLocationRelativeTo(frame);
    }

    private void fillTree(File current, String rootPath, String fileExtension)
    {
    	// The root is hidden, but its label still becomes the first part of every path that
    	// getSelectedFilePath returns.
    	IconTreeNode root = new IconTreeNode("mgl", null);
    	recurseAddFiles(current, root, new File(rootPath), fileExtension);

    	// These UIManager defaults are global and must be set before the JTree is created so that
    	// its renderer picks up the folder and file icons.
    	UIManager.put("Tree.closedIcon", CLOSED);
    	UIManager.put("Tree.openIcon", OPEN);
    	UIManager.put("Tree.leafIcon", GAME);

        searchBox = new JTree(root);
        searchBox.setRootVisible(false);
        searchBox.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        searchBox.addTreeSelectionListener(this);
        searchBox.addMouseListener(this);
    }

    private void recurseAddFiles(File current, IconTreeNode parent, File currentFolder,
    		final String extension)
    {
         // listFiles gives null when the folder is missing or cannot be read; that folder then
         // adds no children.
         File[] entries = currentFolder.listFiles();
         if(entries == null)
        	{ return; }

         // String order is case-sensitive, so "Zeta" sorts before "alpha"; folders and files are
         // mixed in one order.
         Arrays.sort(entries, new Comparator<File>()
         {
        	 @Override
        	 public int compare(final File f1, final File f2)
        	 {
        		 return f1.getName().compareTo(f2.getName());
        	 }
         });

         for(File fileEntry : entries)
         {
        	 if(fileEntry != null)
        	 {
        	 	 if (fileEntry.isDirectory())
        	 	 {
        	 		 String name = fileEntry.getName();
        	 		 // Folders are added even when nothing inside them matches.
        	 		 IconTreeNode folder = new IconTreeNode(name, null);
        	 		 parent.add(folder);
        	 		 recurseAddFiles(current, folder, fileEntry, extension);
        	 	 }
        	 	 else
        	 	 {
        	 		 String name = fileEntry.getName();
        	 		 String loname = name.toLowerCase();
        	 		 // Only the name is lowercased, so for extension "mgl" both "Chess.MGL" and
        	 		 // "foomgl" match, with no dot required.
        	 		 if(loname.endsWith(extension))
        	 		 {
            	 		 // Only the file name is used as the node's user object; paths are rebuilt
            	 		 // later from these names.
            	 		 IconTreeNode child = new IconTreeNode(name, fileEntry.getAbsolutePath());
            	 		 parent.add(child);

            	 		 try
            	 		 {
	            	 		 // isSameFile compares the files themselves, not the spelling of the
	            	 		 // paths; if several entries match, the last one found is selected,
	            	 		 // and an IOException only skips this check.
	            	 		 if((current != null) && Files.isSameFile(fileEntry.toPath(), current.toPath()))
	         				 {
	            	 			 this.startSelection = new TreePath(child.getPath());
	         				 }
            	 		 }
            	 		 catch (IOException e)
            	 		 { e.printStackTrace(); }
        	 		 }
        	 	 }
        	   }
         }
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			switch(e.getActionCommand())
			{
				case OK:
				    // With nothing selected getSelectedFilePath returns an empty string, not null.
				    selectedFile = getSelectedFilePath();
		        	if(timer != null) { timer.cancel(); }
		        	timer = null;
					setVisible(false);
					break;

				case CANCEL:
					selectedFile = null;
		        	if(timer != null) { timer.cancel(); }
		        	timer = null;
					setVisible(false);
					break;

				default:
						System.out.println("Unexpected message " + e.getActionCommand() + " in AiSelectionDialog/actionPerformed");
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}

	/**
	 * Walks from the selected node up to the root and prepends each label, separating them with
	 * File.separatorChar; selecting "Chess.mgl" inside folder "board" gives "mgl/board/Chess.mgl"
	 * on a system that uses "/".
	 */
	private final String getSelectedFilePath()
	{
		StringBuilder sb = new StringBuilder();
		DefaultMutableTreeNode parent;
		for(parent = (DefaultMutableTreeNode) searchBox.getLastSelectedPathComponent();
				parent != null; parent = (DefaultMutableTreeNode) parent.getParent())
		{
			if(sb.length() > 0)
				{ sb.insert(0, File.separatorChar); }

			sb.insert(0, parent.getUserObject());
		}
		return sb.toString();
    }

	@Override
	public void valueChanged(final TreeSelectionEvent e)
	{
		try
		{
			String file = getSelectedFilePath();
			File test = FileUtils.fixFileName(file);
			// Folders are not previewed, and any running animation keeps going.
			if(test.isDirectory())
				{ return; }

        	if(timer != null) { timer.cancel(); }

			if(gameDescription != null)
			{
			   	DomainWrapper dw = DomainWrapper.defaultForTesting(file);
			   	// The HTML is laid out 50 pixels narrower than the visible description viewport.
			   	gameDescription.updateRules(dw.metadataAsHtml(descriptionPane.getViewport().getSize().width - 50, Scaling.scaleFactor()));
			}
		    if(view != null)
		    {
				if(this.animationMode == AnimationMode.RANDOM_GAME)
				{
					// The timer thread is a daemon, and it runs the task at once and then every
					// 1000 ms; the Playout is built once when the task is created and is reused on
					// each tick.
					timer = new Timer("Animate " + file, true);
					timer.scheduleAtFixedRate(new TimerTask()
					{
						Animation animation = new Playout(view, DomainWrapper.defaultForTesting(file));
						@Override
						public void run()
						{
							animation.animate();
						}
					}, 0, 1000);
			    }
				else
				{
					// For every mode other than RANDOM_GAME the file is simply loaded into the
					// view.
					view.loadGame(file);
				}
		    }
		}
		catch (Exception e1)
		{
		    e1.printStackTrace();
		}
	}


	@Override
	public void mouseClicked(MouseEvent arg0) {	}


	@Override
	public void mouseEntered(MouseEvent arg0) { }


	@Override
	public void mouseExited(MouseEvent arg0) { }

	@Override
	public void mousePressed(final MouseEvent e)
	{
        // Only the press of a double-click acts; single clicks are handled by the tree's normal
        // selection.
        if (e.getClickCount() != 2)
        	{ return; }

        // Find node at clicked location
        int selRow = searchBox.getRowForLocation(e.getX(), e.getY());
        // A row of -1 means the click hit no node.
        if(selRow == -1)
			{ return; }

        // leaf?
        TreeNode sel = (TreeNode) searchBox.getLastSelectedPathComponent();
        if(!sel.isLeaf())
        	{ return; }

        selectedFile = getSelectedFilePath();
    	if(timer != null) { timer.cancel(); }
    	timer = null;
		setVisible(false);
	}

	@Override
	public void mouseReleased(MouseEvent arg0) { }
}
