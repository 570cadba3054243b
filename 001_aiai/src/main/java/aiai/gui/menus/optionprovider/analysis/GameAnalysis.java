/*
 * Menu option that replays the current game's action history. At each position it runs a GUCT
 * search and, for heuristic domains, an AlphaBeta search, recording the score each gives the move
 * actually played and the move it prefers. Parameter dialogs and a duration warning come before
 * the worker starts. The replay then runs in a background worker that reports progress per move
 * and ends by building a dialog of histograms, with one bar per move coloured by the player who
 * moved.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.LongDurationWarning;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.node.DisplayNode;

/** Menu option to check an AI is working correctly, by replaying the current game and, for each move
 * played, comparing the score the AI gives the played move with the score of its own best move.
 * The results are shown as histograms, to flag up the anomalous cases.
 */
public class GameAnalysis extends CommonOptionProvider
{
	public String displayName() { return "AI Sanity Check..."; }
	public char mnemonic() { return '\0'; }
	public OptionAccessType accessLevel() { return OptionAccessType.AI_DEV; }
	public ActionListener toListener()
	{	return new ActionListener()
		{	public void actionPerformed(ActionEvent e)
			{	DomainWrapper dw = Context.getDomainWrapper(); 
				analyseInWorkerThread(dw);
			}
		};
	}
	
	public static void analyseInWorkerThread(DomainWrapper dw)
	{	
		// The replay advances this copy with applyNthAction, so it starts from the initial
		// position and not from the one currently shown.
		Domain dom = dw.initialState().deepCopy();
		Search uct = new GUCT();
		Map<String,Object> uctParams = uct.defaults();
		
		// Both searches have shortcutMode set false before their dialogs, and GUCT is set to UCB
		// node selection; the user can still change either value in the dialog.
		uctParams.put("shortcutMode", false);
		uctParams.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB.toString());
		
		final GenericMglEditorDialog uctSettingDlg = new GenericMglEditorDialog("GUCT Search Parameters", uctParams);
		uctSettingDlg.setVisible(true); 
		// Cancelling either dialog returns before any worker is created.
		if (uctSettingDlg.isCancelled) return;
		uct.init(uctParams);
		
		Search ab = new AlphaBeta();
		Map<String,Object> abParams = ab.defaults();
		abParams.put("shortcutMode", false);
		
		// The AlphaBeta dialog and init only happen for heuristic domains, which is also the only
		// case in which ab is searched later.
		if (dom.isHeuristic())
		{
			final GenericMglEditorDialog abSettingDlg = new GenericMglEditorDialog("AB Search Parameters", abParams);
			abSettingDlg.setVisible(true); 
			if (abSettingDlg.isCancelled) return;
			ab.init(abParams);
		}
		
		int[] history = dw.actionHistory();
		// duration estimate
		double multiplier = JSONUtilities.findDouble(uctParams,  "maxSearchSecs", 1);
		if (dom.isHeuristic())
			multiplier += JSONUtilities.findDouble(abParams, "maxSearchSecs", 1);

		double duration = multiplier * history.length;
		String 	durationMessage = LongDurationWarning.longOperationMessage((int)duration);
		// A null message means no warning; otherwise the message is only shown and the analysis
		// still goes ahead.
		if (durationMessage!=null)
			JOptionPane.showMessageDialog((Frame)Context.get("mainWindow"), durationMessage);
		
		Workers.BackgroundWorker worker = Workers.getWorker("AI Sanity Check");
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			public String doAction(PropertyChangeListener listener) 
			{	
				String result = "";
				try { 
					// Parallel arrays indexed by move number; for non-heuristic domains the AB
					// arrays stay at 0 or null and are never drawn.
					int[] movers = new int[history.length]; 
					String[] moveLabels = new String[history.length];
					String[] abMvSummary = new String[history.length];
					String[] uctMvSummary = new String[history.length];
					String[] abBestSummary = new String[history.length];
					String[] uctBestSummary = new String[history.length];
					double[] mvScoresAB = new double[history.length];
					double[] bestScoresAB = new double[history.length];
					String[] bestMovesAB = new String[history.length];
					double[] mvScoresUCT = new double[history.length];
					double[] bestScoresUCT = new double[history.length];
					String[] bestMovesUCT = new String[history.length];

					SwingWorkerListener swl = new SwingWorkerListener(worker);
					swl.startWork(history.length);
					
					for (int midx = 0; midx < history.length; midx++)
					{	
						swl.reportProgress(midx);
						int mv = history[midx];
						// Mover and label are read before the move is applied, so they describe
						// the position the move is played from.
						movers[midx] = dom.getOwner();
						moveLabels[midx] = dom.actionDescription(mv);
						
						// search returns the chosen move as a string; actionIndex turns it back
						// into a child index, so its score and summary come from the same root
						// node as the played move's.
						bestMovesUCT[midx] = uct.search(null, dom, null);
						mvScoresUCT[midx] = getNodeScore(uct.rootNode(), mv);
						uctMvSummary[midx] = getSummary(moveLabels[midx], uct.rootNode(), mv);
						int uctMv = DomainUtils.actionIndex(dom, bestMovesUCT[midx]);
						bestScoresUCT[midx] = getNodeScore(uct.rootNode(), uctMv);
						uctBestSummary[midx] = getSummary(bestMovesUCT[midx], uct.rootNode(), uctMv);
						
						if (dom.isHeuristic())
						{	
							bestMovesAB[midx] = ab.search(null, dom, null);
							mvScoresAB[midx] = getNodeScore(ab.rootNode(), mv);
							abMvSummary[midx] = getSummary(moveLabels[midx], ab.rootNode(), mv);
							int abMv = DomainUtils.actionIndex(dom, bestMovesAB[midx]);
							bestScoresAB[midx] = getNodeScore(ab.rootNode(), abMv);
							abBestSummary[midx] = getSummary(bestMovesAB[midx], ab.rootNode(), abMv);
						}
						
						// Applying the played move only after both searches makes the next
						// iteration search the following position of the game.
						dom.applyNthAction(mv);
					}
					swl.endWork("") ;
					
					JDialog dlg = new JDialog((Frame)Context.get("mainWindow"));
					JPanel topPanel = new JPanel();
					topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
					dlg.getContentPane().add(topPanel);
					// dom is now the final position; the histograms use it only for player names
					// when choosing bar colours.
					addHistogram(topPanel, "UCT rating (played move)", dom, movers, moveLabels, mvScoresUCT, uctMvSummary);
					addHistogram(topPanel, "UCT rating (best move according to UCT)", dom, movers, bestMovesUCT, bestScoresUCT, uctBestSummary);
					if (dom.isHeuristic())
					{
						addHistogram(topPanel, "AB rating (move played)", dom, movers, moveLabels, mvScoresAB, abMvSummary);
						addHistogram(topPanel, "AB rating (best move according to AB)", dom, movers, bestMovesAB, bestScoresAB, abBestSummary);
					}
					dlg.pack();
					dlg.setVisible(true);
					
				} catch (Throwable t) { t.printStackTrace(); } 
				return result;
			}
			
			/** @return the child's mean value, negated unless the child's score owner is player 1; 0 for a move the search never tried */
			private double getNodeScore(DisplayNode parent, int idx)
			{	DisplayNode child = parent.nthChild(idx);
				if (child == null) return 0;
				// With this sign rule, positive scores draw as bars above the histogram's zero
				// line and negative ones below it.
				return (child.scoreOwner() == 1) ? child.meanValue() : -child.meanValue();
			}
			
			private String getSummary(String label, DisplayNode parent, int idx)
			{	DisplayNode child = parent.nthChild(idx);
				// A move the search never expanded shows as not searched, matching the zero score
				// that getNodeScore gives it.
				if (child == null) return "not searched";
				return child.valueDescription() + ", v=" + child.visits();
			}
			
			private void addHistogram(JPanel topPanel, String title, Domain domain, int[] movers, String[] moveLabels, double[] mvScoresUCT, String[] summary)
			{
			    Border loweredbevel = BorderFactory.createLoweredBevelBorder();
				topPanel.add(new JLabel(title));
				JLabel label = new JLabel(drawHistogram(domain, movers, moveLabels, mvScoresUCT, summary));
			    label.setBorder(loweredbevel);
				topPanel.add(label);
			}
			
			/** Draw a histogram of scores, labelling the x-axis with the action labels provided. */
			private Icon drawHistogram(Domain domain, int[] movers, String[] moves, double[] scores, String[] summary)
			{	
				// Columns share about 3000 pixels by integer division: 40 moves give 75-pixel
				// columns and a 3000-wide image, while 7 moves give 428 and 2996; max(1, …) keeps
				// an empty history from dividing by zero.
				int colWidth = 3000 / Math.max(1, moves.length);
				int width = colWidth * Math.max(1, moves.length);
				BufferedImage bi = new BufferedImage(width,300,BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = bi.createGraphics();
				g2d.setColor(Colours.SILVER.getColour());
				g2d.fillRect(0, 0, width, 300);
				
				// Find the best font for all the labels.
				Font bestFont = null;
				// Each label is fitted with the move count as its prefix, and the smallest font
				// found is kept so that every column uses one size.
				for (String s:moves)
				{	Font f = FontUtilities.bestFontForLinearText(moves.length+"."+s, Math.min(150,colWidth*3), colWidth);
					if (bestFont==null || f.getSize()<bestFont.getSize())
						bestFont = f;
				}
				
				for (int midx = 0; midx < moves.length; midx++)
				{	
					int x = colWidth*midx;
					// The 300-pixel image has its zero line at 150, and a score of magnitude 1
					// fills half the height; for example, 0.4 gives a 60-pixel bar from y=90 down
					// to 150, and -0.4 a bar from 150 to 210.
					int colHeight = (int)(150*Math.abs(scores[midx]));
					int y = (scores[midx]>0 ? 150 - colHeight : 150);
					g2d.setColor(Colours.inferPlayerColour(movers[midx], domain.getPlayerName(movers[midx])).getColour());
					g2d.fillRect(x, y,  colWidth, colHeight);
					g2d.setColor(Colours.BLACK.getColour());
					g2d.drawRect(x, y,  colWidth, colHeight);
					
					String[] label = new String[]{(midx+1) + ". " + moves[midx], summary[midx]};
					BufferedImage txt = FontUtilities.renderLines(label, bestFont,  Colours.MAROON.getColour(), 300, colWidth, FontUtilities.Justification.LEFT);
					txt = ImageProcessing.trim(txt);

					// The trimmed two-line label is rotated so it reads vertically, then centred
					// on its column and on the zero line.
					txt = ImageProcessing.rotateAnticlockwise90(txt);
					
					g2d.drawImage(txt, (x + colWidth/2) - txt.getWidth()/2, 150-txt.getHeight()/2, null);
				}
				g2d.dispose();
				return new ImageIcon(bi);
			}
		});
		worker.execute();
	}
}
