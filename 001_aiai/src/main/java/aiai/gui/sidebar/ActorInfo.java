/*
 * Sidebar panel for one player, showing an icon beside a read-only text area. The icon picks the
 * human or computer picture and tints it with the player's inferred colour. The text starts with a
 * header of outcome or turn marker, the actor's name and play statistics, optionally followed by
 * extra text. updateText, searchProgress and searchEnd all rebuild that header from the current
 * domain through baseStringbuilder before appending their own text, so the header never goes
 * stale. The constructor registers the panel in Context under "playerInfo." followed by the player
 * id.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.ResourceUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ActorInfo extends JPanel {
    private static final long serialVersionUID = 7494315688857550325L;

    /**
     * Shared by every update method; each call replaces the whole text rather than appending.
     */
    private final JTextArea feelGood;
    /**
     * 1-based player number, used both for domain queries and as the key into
     * ActorManager.getActors().
     */
    private final int playerId;
    private final JLabel label;
    /**
     * Kept untinted; loadPlayerIcon recolours a copy each time.
     */
    private final BufferedImage human;
    private final BufferedImage computer;

    public ActorInfo(int playerId, int width) {
        this.playerId = playerId;
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setBorder(BorderFactory.createEtchedBorder());

        Domain dom = Context.getDomainWrapper().domain();
        String playerName = dom.getPlayerName(playerId);

        human = loadScaled(width, "human200.png");
        computer = loadScaled(width, "computer200.png");

        label = new JLabel(loadPlayerIcon(playerId, playerName));
        add(label);
        feelGood = new JTextArea(6, 20);
        feelGood.setLineWrap(true);
        feelGood.setWrapStyleWord(true);
        feelGood.setEditable(false);
        add(feelGood);
        updateText("");
        // Registration comes last, after the text area exists and holds its first text.
        Context.put("playerInfo." + playerId, this);
    }

    private static BufferedImage loadScaled(int width, String file) {
        try {
            URL url = ResourceUtilities.locateResource("/res/drawable/", file);
            BufferedImage imgBitmap = ImageIO.read(url);
            // Scales to a square of one fifth of the given width, e.g. width 300 gives 60 by 60; a
            // read failure is printed and null is returned.
            return ImageProcessing.scaledImage(imgBitmap, width / 5, width / 5, ImageProcessing.Fit.TRUNCATE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private ImageIcon loadPlayerIcon(int pid, String playerName) {
        Colours colour = Colours.inferPlayerColour(pid, playerName);
        ActorInterface actor = ActorManager.getActors().get(pid);
        // deepCopy keeps the cached picture unchanged while its opaque pixels are recoloured, so
        // repeated resets never tint an already tinted image.
        BufferedImage img = ImageProcessing.deepCopy(actor.isHuman() ? human : computer);
        if (colour != null) {
            ImageProcessing.changeOpaquePixels(img, img.getWidth(), img.getHeight(), colour.asColourArray());
        }
        return new ImageIcon(img, playerName);
    }

    /**
     * Re-reads the player's name and human or computer status so the icon follows changes of
     * actor, and clears any extra text.
     */
    public void resetPlayerDetails() {
        Domain dom = Context.getDomainWrapper().domain();
        String playerName = dom.getPlayerName(playerId);

        label.setIcon(loadPlayerIcon(playerId, playerName));
        updateText("");
    }

    // FIXME: Why here?
    public void updateText(String description) {
        StringBuilder sb = baseStringbuilder();
        // Null or empty text leaves just the header, without a trailing blank line.
        if (description != null && !description.isEmpty()) {
            sb.append("\n").append(description);
        }
        feelGood.setText(sb.toString());
    }

    // Formulate text for status area
    private StringBuilder baseStringbuilder() {
        StringBuilder sb = new StringBuilder();
        try {
            DomainWrapper dw = Context.getDomainWrapper();
            Domain domain = dw.domain();
            String actorName = ActorManager.getActors().get(playerId).getActorName();
            if (domain.isTerminal()) {
                // -1, 0, 1
                switch (domain.mcScore(playerId)) {
                    case -1:
                        sb.append("=== LOST ===\n");
                        break;
                    case 0:
                        sb.append("=== DREW ===\n");
                        break;
                    case 1:
                        sb.append("=== WON ===\n");
                        break;
                }
            } else if (playerId == domain.getOwner()) {
                sb.append("=== TO MOVE ===\n");
            }
            // Removes every "search." in the actor name, e.g. "search.UCT" would show as "UCT".
            sb.append(actorName.replace("search.", "")).append(" as ").append(domain.getPlayerName(playerId)).append("\n");
            // Add the play statistics in there
            sb.append(dw.getPlayStats(actorName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Always adds a newline before the text, even when the text is empty.
     */
    public void searchProgress(String progress) {
        StringBuilder sb = baseStringbuilder();
        sb.append("\n").append(progress);
        feelGood.setText(sb.toString());
    }

    public void searchEnd(String end) {
        StringBuilder sb = baseStringbuilder();
        sb.append("\n").append(end);
        feelGood.setText(sb.toString());
    }

}
