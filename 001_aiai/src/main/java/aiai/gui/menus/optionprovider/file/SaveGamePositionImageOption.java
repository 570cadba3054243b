/*
 * Advanced-level menu entry that saves the current board as a PNG with an optional caption strip
 * underneath. The listener first asks for a caption and then for a save path. It takes the domain
 * view's image and renders the caption into an image of the same width and one twentieth of its
 * height. It then stacks the two on a new ARGB image and writes it with ImageIO. Any exception is
 * printed and the save is abandoned.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.core.graphics.FontUtilities;
import aiai.core.swing.StandardDialogs;
import aiai.gui.DomainView;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class SaveGamePositionImageOption extends CommonOptionProvider
{
    public String displayName()
    {
        return "Save Image (*.png)...";
    }

    public char mnemonic()
    {
        return 'I';
    }

    public OptionAccessType accessLevel()
    {
        return OptionAccessType.ADVANCED;
    }

    public ActionListener toListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    String caption = StandardDialogs.promptForString(null,"Enter caption (optional)","");
                    // The caption is requested before the path, so if the file dialog yields no
                    // name, the typed caption is dropped.
                    String fileName = ExtraDialogs.selectFile(null, false, "Portable Network Graphics", "png");

                    // A null name ends the action before anything is drawn or written.
                    if (fileName==null) return;
                    // The suffix check is case-sensitive and looks only at the bare ending. For
                    // example, "board" becomes "board.png" and "mypng" is kept as is.
                    if (!fileName.endsWith("png")) fileName+=".png";

                    DomainView dv = (DomainView) Context.get("domainView");
                    // If nothing is registered under "domainView", the action ends without writing
                    // a file.
                    if (dv != null)
                    {
                        BufferedImage domainImage = dv.getImage();

                        // For an 800x600 board, the caption strip is 800 pixels wide and 600 / 20
                        // = 30 pixels tall. Integer division drops any remainder, so a 610-pixel
                        // board also gets 30.
                        BufferedImage captionImage = FontUtilities.createTextImage(caption, 0.6, Color.BLACK,
                                domainImage.getWidth(), domainImage.getHeight() / 20);

                        // The final height is the board height plus the caption height, for
                        // example 600 + 30 = 630.
                        BufferedImage finalImage = new BufferedImage(domainImage.getWidth(),
                                                                      domainImage.getHeight() + captionImage.getHeight(),
                                                                      BufferedImage.TYPE_INT_ARGB);

                        Graphics2D g2d = finalImage.createGraphics();
                        g2d.drawImage(domainImage, 0, 0, null);
                        // The caption starts on the first row below the board image, so the two
                        // never overlap.
                        g2d.drawImage(captionImage, 0, domainImage.getHeight(), null);

                        File outputfile = new File(fileName);
                        ImageIO.write(finalImage,"png",outputfile);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }
}
