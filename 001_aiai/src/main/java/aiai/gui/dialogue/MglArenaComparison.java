/*
 * Collects the settings for an arena run over game files. The constructor lists every .mgl path it
 * finds and builds spinners seeded from the public field defaults. The OK button copies the list
 * selection and the spinner values back into those public fields. The caller shows the dialog,
 * which blocks because it is application modal, then reads isCancelled and, if it is false, the
 * other fields. Cancel, or closing the window, leaves isCancelled true and the other fields at
 * their previous values.
 */
package aiai.gui.dialogue;

import aiai.Context;
import aiai.core.utility.FileUtils;
import aiai.gui.utility.Scaling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog choosing game files (.mgl, in the app's mgl folder) to play against each other in
 * an arena, with the number of threads and the think time and depth every side gets. After it
 * closes, isCancelled tells whether the user cancelled; the other fields hold the choices.
 */
public class MglArenaComparison extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static final String OK = "OK";
	private static final String CANCEL = "Cancel";

	/**
	 * Starts true so that closing the window without pressing a button reads as a cancel.
	 */
	public boolean isCancelled = true;
	/** Full paths of the chosen game files, in list order. */
	public List<String> selectedFiles = new ArrayList<>();
	/**
	 * Leaves one processor free but never drops below one: a 4-core machine gives 3, and a single
	 * core gives 1.
	 */
	public int numThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
	/** Seconds per move. */
	public double thinkTime = 1.0;
	/** Search depth (for depth-limited searches). */
	public int depth = 6;

	/**
	 * The list shows names relative to the app folder, while paths keeps the full path at the same
	 * index, so a selected index maps straight to its path.
	 */
	private final JList<String> files;
	private final List<String> paths;
	/**
	 * These spinners take their starting values from the public fields above; field initialisers
	 * run in declaration order, so the public fields must stay declared first.
	 */
	private final JSpinner threads = new JSpinner(new SpinnerNumberModel(numThreads, 1, 64, 1));
	/**
	 * Think time ranges from 0.01 to 3600 seconds, in steps of 0.1.
	 */
	private final JSpinner secs = new JSpinner(new SpinnerNumberModel(thinkTime, 0.01, 3600.0, 0.1));
	private final JSpinner plies = new JSpinner(new SpinnerNumberModel(depth, 1, 100, 1));

	public MglArenaComparison()
	{
		super((Frame) Context.get("mainWindow"), "Compare game implementations", ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		paths = FileUtils.findMatchingFiles("mgl", "mgl");
		String[] names = new String[paths.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = FileUtils.relativeFilename(paths.get(i));
		files = new JList<>(names);
		files.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scroller = new JScrollPane(files);
		scroller.setPreferredSize(new Dimension(Scaling.scale(500), Scaling.scale(300)));

		JPanel settings = new JPanel(new GridLayout(3, 2));
		settings.add(new JLabel("Threads"));
		settings.add(threads);
		settings.add(new JLabel("Think time (s)"));
		settings.add(secs);
		settings.add(new JLabel("Depth"));
		settings.add(plies);

		JPanel buttons = new JPanel();
		for (String command : new String[] { OK, CANCEL })
		{
			JButton b = new JButton(command);
			b.setActionCommand(command);
			b.addActionListener(this);
			buttons.add(b);
		}

		JPanel south = new JPanel(new BorderLayout());
		south.add(settings, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.PAGE_END);
		getContentPane().add(new JLabel("Choose the game files to compare (at least two)"), BorderLayout.PAGE_START);
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo((Frame) Context.get("mainWindow"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (OK.equals(e.getActionCommand()))
		{
			// A fresh list replaces the old one, so files chosen at an earlier OK are not kept;
			// getSelectedIndices returns ascending indices, which gives list order.
			selectedFiles = new ArrayList<>();
			for (int i : files.getSelectedIndices())
				selectedFiles.add(paths.get(i));
			// The spinner values arrive as Number (Integer or Double, depending on the model), so
			// they are converted rather than cast.
			numThreads = ((Number) threads.getValue()).intValue();
			thinkTime = ((Number) secs.getValue()).doubleValue();
			depth = ((Number) plies.getValue()).intValue();
			isCancelled = false;
		}
		else
			isCancelled = true;
		// The dialog is hidden rather than disposed; hiding it lets the caller's blocking
		// setVisible(true) return so the fields can be read.
		setVisible(false);
	}
}
