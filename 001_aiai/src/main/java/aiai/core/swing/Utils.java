package aiai.core.swing;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>
 * Small layout helpers for box layouts: they wrap a component so that it keeps to one side of the
 * space its container gives it.
 * </p>
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * @return a panel holding the component at its top, with the space below it left empty
	 */
	public static JComponent topJustify(JComponent comp)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(comp);
		panel.add(Box.createVerticalGlue());
		return panel;
	}

	/**
	 * @return a panel holding the component at its left, with the space to its right left empty
	 */
	public static JComponent leftJustify(JComponent comp)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.add(comp);
		panel.add(Box.createHorizontalGlue());
		return panel;
	}
}
