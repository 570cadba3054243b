/*
 * The first test animates three moves of Noughts and Crosses, replays the GIF frames onto a blank
 * canvas, and compares the result with a direct render of the end position. The second test saves
 * a hundred moves of Nine Men's Morris through DomainWrapper and counts the frames.
 */
package aiai.core.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

/**
 * A game saved as an animated GIF: the first frame is the whole board, each later frame holds only
 * the pixels that changed (drawn over the frames before), and the animation ends on the final
 * position.
 */
public class AnimationTest
{
	@Test
	public void animatedGameEndsOnTheFinalPosition() throws Exception
	{
		Domain start = DomainWrapper.defaultForTesting("app/mgl/External/Noughts and Crosses.mgl").initialState();
		int[] moves = { 4, 0, 3 };
		File gif = File.createTempFile("anim", ".gif");
		gif.deleteOnExit();
		DomainUtils.animateMoves(gif, start, moves, 0, 120, 90);

		// A copy of start, taken through the same three actions, gives the position the last frame
		// should show.
		Domain end = start.deepCopy();
		for (int m : moves)
			end.applyNthAction(m);
		EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
		BufferedImage expected = new BufferedImage(120, 90, BufferedImage.TYPE_INT_ARGB);
		// The expected image is drawn at the GIF's 120 by 90 size, so the two images can be
		// compared pixel by pixel.
		end.getDrawer(120, 90, flags).render(expected.createGraphics(), end, flags);

		ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(gif))
		{
			reader.setInput(in);
			// Passing true lets the reader scan the whole file, so the frame count is exact.
			int frames = reader.getNumImages(true);
			// The first picture, one per move, then a five frame pause.
			assertEquals(1 + moves.length + 5, frames);

			BufferedImage screen = new BufferedImage(120, 90, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = screen.createGraphics();
			for (int i = 0; i < frames; i++)
			{
				BufferedImage frame = reader.read(i);
				// The frame's offset is stored in the standard GIF image metadata, under
				// ImageDescriptor.
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
				// Each frame is drawn at its own offset over the frames before it; since later
				// frames hold only a changed region, this rebuilds what a viewer shows.
				g.drawImage(frame, Integer.parseInt(desc.getAttribute("imageLeftPosition")),
						Integer.parseInt(desc.getAttribute("imageTopPosition")), null);
				// With three moves, the frames at index 4 to 8 are the pause, and each of them
				// must be fully transparent.
				if (i >= 1 + moves.length)
					assertTrue("pause frames change nothing", isBlank(frame));
			}
			g.dispose();
			// GIF keeps at most 256 colours, so compare channel by channel with some slack.
			assertTrue(meanDifference(screen, expected) < 6.0);
		}
	}

	@Test
	public void gameOfAHundredMovesIsSavedWithAnnotations() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("app/mgl/Classic/Nine Men's Morris.mgl");
		for (int i = 0; i < 100; i++)
			dw.applyAction(0);
		File gif = File.createTempFile("anim", ".gif");
		gif.deleteOnExit();
		dw.saveGifAnimation(gif.getPath(), 120, 90, DisplayFlag.uncluttered(), 1000, true, false, true, 0, 0, true, "", "", Color.BLACK, Color.WHITE, null);

		ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(gif))
		{
			reader.setInput(in);
			// The start and one picture per move.
			assertEquals(101, reader.getNumImages(true));
		}
	}

	/**
	 * True only when every pixel has alpha 0, so a frame with any visible pixel is not blank.
	 */
	private static boolean isBlank(BufferedImage img)
	{
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) >>> 24) != 0)
					return false;
		return true;
	}

	/**
	 * Shifts of 0, 8 and 16 pick blue, green and red and leave alpha out. The sum is divided by
	 * three channels per pixel, so the result is the mean channel gap on a 0 to 255 scale. A gap
	 * of 6 in every channel gives exactly 6.0, which fails the check.
	 */
	private static double meanDifference(BufferedImage a, BufferedImage b)
	{
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
			{
				int p = a.getRGB(x, y), q = b.getRGB(x, y);
				for (int s = 0; s < 24; s += 8)
					sum += Math.abs(((p >> s) & 0xff) - ((q >> s) & 0xff));
			}
		return sum / (3.0 * a.getWidth() * a.getHeight());
	}
}
