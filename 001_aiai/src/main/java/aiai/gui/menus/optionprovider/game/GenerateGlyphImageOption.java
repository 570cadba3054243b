/*
 * Renders each GlyphImages value under each IconDecorations value at normal scale onto a single
 * image, one 40-pixel cell per pair. It then saves the image and opens it, reporting progress once
 * per glyph row.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Draws every glyph in every decoration into one sheet (a row per glyph, a column per
 * decoration), saves it as analysis/reports/glyphs.png and opens it.
 */
public class GenerateGlyphImageOption extends BackgroundReportTask
{
    @Override
    public String displayName()
    {
        return "Generate Glyph Image...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        GlyphImages[] glyphs = GlyphImages.values();
        IconDecorations[] decorations = IconDecorations.values();
        int cell = 40;
        // The sheet size follows the enum counts: 3 decorations and 10 glyphs give a 120 × 400
        // image.
        BufferedImage sheet = new BufferedImage(cell * decorations.length, cell * glyphs.length, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        // The ARGB sheet starts out transparent, so it is filled with white first. A cell whose
        // icon is null stays white.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
        listener.startWork(glyphs.length);
        for (int row = 0; row < glyphs.length; row++)
        {
            for (int col = 0; col < decorations.length; col++)
            {
                Icon icon = glyphs[row].toIcon(ScaleFactor.NORMAL, decorations[col]);
                if (icon != null)
                    icon.paintIcon(null, g, col * cell + (cell - icon.getIconWidth()) / 2, row * cell + (cell - icon.getIconHeight()) / 2);
            }
            listener.reportProgress(row + 1);
        }
        g.dispose();
        listener.endWork("");

        File folder = new File(FileUtils.getAppLocation(), "analysis/reports/");
        // mkdirs also creates any missing parent folders, and an existing glyphs.png is
        // overwritten.
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, "glyphs.png");
        ImageIO.write(sheet, "png", file);
        Desktop.getDesktop().browse(file.toURI());
        return "";
    }
}
