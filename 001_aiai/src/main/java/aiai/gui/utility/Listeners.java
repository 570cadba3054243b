/*
 * Factories for the Swing listeners behind the game commands; each call returns a new listener.
 * Most game-changing listeners first refuse with a warning dialog while ActorManager is busy, then
 * act on Context's domain wrapper and print any exception rather than propagating it. Moves go
 * through DomainNotifier.applyAction with a null actor, so no pass or resign override happens, but
 * automatic follow-up moves still run. AI work is handed to Workers. stopThinking sets the
 * stopEngaged flag, which applyAction reads and resets.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastMaths;
import aiai.gui.DomainView;
import aiai.gui.PlayerPositionManager;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.menus.AIMenu;
import aiai.gui.sidebar.GameInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class Listeners {

	/**
	 * Action listener to move AI in a separate thread.
	 */
	public static ActionListener moveOnce() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Refuses while an actor is thinking, so no second move starts on top of a
					// running one.
					if (ActorManager.isBusy()) {
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking",
								"Busy", JOptionPane.WARNING_MESSAGE);
						return;
					}
					DomainWrapper dw = Context.getDomainWrapper();
					// A finished game shows its state description instead of starting an AI move.
					if (dw.isTerminal()) {
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
								"The game has finished. " + dw.stateDescription(), "Game over!",
								JOptionPane.WARNING_MESSAGE);
						return;
					}

					Workers.moveInWorkerThread();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Action listener to generate hint from current player.
	 */
	public static ActionListener hint() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (ActorManager.isBusy()) {
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking",
								"Busy", JOptionPane.WARNING_MESSAGE);
						return;
					}
					DomainWrapper dw = Context.getDomainWrapper();
					if (dw.isTerminal()) {
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
								"The game has finished. " + dw.stateDescription(), "Game over!",
								JOptionPane.WARNING_MESSAGE);
						return;
					}

					// Same guards as moveOnce, but calls thinkInWorkerThread instead of
					// moveInWorkerThread.
					Workers.thinkInWorkerThread();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Does nothing when idle.
	 */
	public static ActionListener stopThinking() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					// The flag is set before the interrupt so applyAction skips automatic
					// follow-up moves and the next automatic AI move.
					Context.put("stopEngaged", Boolean.TRUE);
					ActorManager.interrupt();
				}
			}
		};
	}

	/**
	 * Undo one ply.
	 */
	public static ActionListener undo() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts empty so refreshView still receives a string if undoMove throws.
				String result = "";
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// undoMove returns the message that refreshView shows.
					result = Context.getDomainWrapper().undoMove();
					DisplayController.enableDisableControls();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				DisplayController.refreshView(result);
			}
		};
	}

	/**
	 * Redo one ply.
	 */
	public static ActionListener redo() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern as undo, using the string from redoMove.
				String result = "";
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					result = Context.getDomainWrapper().redoMove();
					DisplayController.enableDisableControls();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				DisplayController.refreshView(result);
			}
		};
	}

	/**
	 * Reset.
	 */
	public static ActionListener restart() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					if (JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(),
							"The current game will be abandoned. Are you sure?", "Confirm Restart",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						DomainWrapper dw = Context.getDomainWrapper();
						// setDomainWrapper rebuilds the game from this wrapper's config and seed,
						// which is why the message reports the same random seed.
						DisplayController.setDomainWrapper(dw);
						DisplayController.refreshView("Game restarted (same random seed)");
						// The view is looked up in Context and may not be registered, hence the
						// null check before redrawing.
						DomainView dv = (DomainView) Context.get("domainView");
						if (dv != null) {
							dv.forceRedraw();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Restart with new seed.
	 */
	public static ActionListener reseed() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					if (JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(),
							"The current game will be abandoned. Are you sure?", "Confirm Restart",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						DomainWrapper dw = Context.getDomainWrapper();
						// New wrapper built from the current one with a fresh random long as its
						// seed.
						DisplayController.setDomainWrapper(
								new DomainWrapper(dw, ThreadLocalRandom.current().nextLong(), null));
						DisplayController.refreshView("Game restarted (new random seed)");
						DomainView dv = (DomainView) Context.get("domainView");
						if (dv != null) {
							dv.forceRedraw();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Swap side (for games supporting swap rule)
	 */
	public static ActionListener swap() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// A null actor means applyAction does no override and refreshes without a
					// search.
					DomainNotifier.applyAction("Swap", null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Make the only available action.
	 */
	public static ActionListener forced() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// Always applies the action at index 0 by its description, however many
					// actions are legal.
					DomainNotifier.applyAction(Context.getDomainWrapper().domain().actionDescription(0), null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Apply a random legal action.
	 */
	public static ActionListener random() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// Draws an index weighted by randomActionWeights, then converts it to a
					// description because applyAction takes notation.
					int idx = FastMaths.selectRandom(ThreadLocalRandom.current(),
							Context.getDomainWrapper().domain().randomActionWeights());
					DomainNotifier.applyAction(Context.getDomainWrapper().domain().actionDescription(idx), null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Select nth available option
	 */
	public static ActionListener option(final int n) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					// Option n is mapped to move notation by the wrapper.
					DomainNotifier.applyAction(Context.getDomainWrapper().optionToNotation(n), null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Select the pass option
	 */
	public static ActionListener pass() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					DomainNotifier.applyAction("Pass", null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

	/**
	 * Toggle boolean entries in the context
	 */
	public static ItemListener setToggle(final String key, final boolean reRender, final String message) {
		return new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Stores true only for SELECTED, so a deselect stores false; the redraw and the
				// optional message come after the store.
				Context.put(key, e.getStateChange() == ItemEvent.SELECTED);
				if (reRender) {
					DomainView dv = (DomainView) Context.get("domainView");
					if (dv != null) {
						dv.forceRedraw();
					}
				}

				if (message != null) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), message);
				}

			}
		};
	}

	/**
	 * Toggle boolean entries in the context
	 */
	public static ItemListener setToggle(final String key, final boolean reRender) {
		// Same toggle with no message dialog.
		return setToggle(key, reRender, null);
	}

	/** Listener for set sides menu option */
	public static ActionListener chooseSides(int side) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ActorManager.isBusy()) {
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					int p, n;
					ActorInterface player;
					Domain dom = Context.getDomainWrapper().domain();
					// Players are numbered 1 to n.
					n = dom.numAgents();

					// -1 makes every player human, 0 gives every human player the default AI.
					// Positive values make that player human and give the other players
					// the AI previously in that slot (or the default AI).

					switch (side) {
					case -1:
						for (p = 1; p <= n; p++) {
							ActorManager.setActor(p, new Human());
						}
						break;
					case 0:
						for (p = 1; p <= n; p++) {
							// Only human slots are replaced; existing AI actors are kept.
							if (ActorManager.aiForPlayer(p).isHuman()) {
								ActorManager.setActor(p, ActorManager.defaultActor());
							}
						}
						break;
					default:
						// Reads the actor currently in the chosen slot before it is replaced by a
						// human.
						player = ActorManager.aiForPlayer(side);

						// Store details from previous AI player
						Map<String, Object> tempConfig = player.getSearchConfig();
						// Null for a human, which makes every other player fall back to the
						// default actor.
						String tempSearchName = (player.isHuman()) ? null : player.getSearchClass().getName();

						// Make the indicated side human and the other players AI
						ActorManager.setActor(side, new Human());
						for (p = 1; p <= n; p++) {
							if (p == side) {
								continue;
							}
							// Each other player gets a new actor built from the same config and
							// search class, so the chosen slot's AI is copied to all of them.
							if ((tempConfig != null) && (tempSearchName != null)) {
								ActorManager.setActor(p, ActorManager.actorFromConfig(tempConfig, tempSearchName, false));
							} else {
								ActorManager.setActor(p, ActorManager.defaultActor());
							}
						}
					}

					// Menus and player panels are refreshed after all actors change; updateUIs
					// also receives -1 or 0 for the all-human and all-AI cases.
					AIMenu.updateAIs();
					PlayerPositionManager.updateUIs(side);
					GameInfo.playersChanged();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
	}

}
