/*
 * Sidebar container that stacks a DomainInfo panel above one ActorInfo per agent in a
 * single-column grid. It routes search progress and finish events to the panel of the player whose
 * turn it is. It registers itself in Context as "playerInfo", so the static playersChanged can
 * find it and resize the list of player panels when the agent count changes. Player ids start at
 * 1, so list index i holds player i+1 throughout.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.gui.utility.ControlUtilities;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;

public class GameInfo extends JPanel implements PropertyChangeListener {
    private static final long serialVersionUID = -7523922118246738066L;
    final DomainInfo domainInfo;
    /**
     * reinitialisePlayerInfo keeps the size equal to numAgents, and event routing relies on index
     * owner-1.
     */
    final List<ActorInfo> playerInfo;

    /**
     * Show the game description and a status panel per player.
     *  @param w width used to scale the player icons
     */
    public GameInfo(int w) {
        setLayout(new GridLayout(0, 1));
        domainInfo = new DomainInfo();
        add(ControlUtilities.leftJustify(domainInfo));
        playerInfo = new ArrayList<>();
        reinitialisePlayerInfo(w);
        update(-1, "");
        add(Box.createVerticalGlue());
        Context.put("playerInfo", this);
    }

    private void reinitialisePlayerInfo(int w) {
        Domain dom = Context.getDomainWrapper().domain();
        int players = dom.numAgents();
        // Existing panels reset first, then the end of the list is trimmed or extended: going from
        // 3 agents to 2 removes player 3's panel, going from 2 to 4 adds players 3 and 4; with no
        // change in count nothing is relaid out.
        for (ActorInfo panel : playerInfo) {
            panel.resetPlayerDetails();
        }
        if (players < playerInfo.size()) {
            // Remove the top ones
            while (players < playerInfo.size()) {
                ActorInfo panel = playerInfo.remove(playerInfo.size() - 1);
                remove(panel);
            }
            revalidate();
            repaint();
            return;
        }
        if (players > playerInfo.size()) {
            // Add the bottom ones
            while (players > playerInfo.size()) {
                // The new id is size+1, so ids stay consecutive from 1; w sets the icon scale.
                ActorInfo actorInfo = new ActorInfo(playerInfo.size() + 1, w);
                playerInfo.add(actorInfo);
                add(actorInfo);
            }
            revalidate();
            repaint();
            return;
        }
    }

    /**
     * Refreshes the game panel and gives every player panel the same extra text.
     */
    public void update(int player, String description) {
        domainInfo.update();
        for (ActorInfo panel : playerInfo) {
            panel.updateText(description);
        }
    }

    public static void playersChanged() {
        GameInfo info = (GameInfo) Context.get("playerInfo");
        if (info != null) {
            info.domainInfo.update();
            // The width is capped at 300, so with ActorInfo's width/5 scaling new icons are at
            // most 60 pixels square.
            info.reinitialisePlayerInfo(Math.min(info.getWidth(), 300));
        }
    }

    /**
     * Converts HTML-formatted search text to plain text for the text areas, e.g.
     * "<html>a<br>b</html>" becomes "a" and "b" on two lines.
     */
    private static String clean(String src) {
        return src
                .replace("<html>", "")
                .replace("</html>", "")
                .replace("<br>", "\n");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "feelGoodUCT":
            case "feelGoodAB":
                // The new value must be a String, or the cast throws.
                String feelgood = (String) evt.getNewValue();
                Domain dom = Context.getDomainWrapper().domain();
                int player = dom.getOwner();
                // The owner is used as a 1-based player id; an owner outside 1..numAgents throws
                // IndexOutOfBoundsException here.
                playerInfo.get(player - 1).searchProgress(clean(feelgood));
                break;

            case "finish":
                feelgood = (String) evt.getNewValue();
                dom = Context.getDomainWrapper().domain();
                player = dom.getOwner();
                playerInfo.get(player - 1).searchEnd(clean(feelgood));
                break;

            // The remaining named properties and any unknown property cause no change.
            case "current":
                // Ignore for the moment
                break;

            case "upperBound":
                break;
            case "lowerLimit":
                break;
            case "upperLimit":
                break;
            default:
                break;
        }
    }
}
