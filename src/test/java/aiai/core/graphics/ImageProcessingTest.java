package aiai.core.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The geometry of the image operations the drawers and reports rest on.
 */
public class ImageProcessingTest
{
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	@Test
	public void turnsMirrorsAndTrims()
	{
		// A 4x2 image, red with a blue pixel at (3, 0).
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 4; x++)
				img.setRGB(x, y, RED);
		img.setRGB(3, 0, BLUE);

		BufferedImage turned = ImageProcessing.rotateAnticlockwise90(img);
		assertEquals(2, turned.getWidth());
		assertEquals(4, turned.getHeight());
		assertEquals(BLUE, turned.getRGB(0, 0));
		assertEquals(BLUE, ImageProcessing.rotate180(img).getRGB(0, 1));
		assertEquals(BLUE, ImageProcessing.mirrorH(img).getRGB(0, 0));

		BufferedImage framed = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		framed.createGraphics().drawImage(img, 5, 3, null);
		BufferedImage trimmed = ImageProcessing.trim(framed);
		assertEquals(4, trimmed.getWidth());
		assertEquals(2, trimmed.getHeight());
		assertEquals(BLUE, trimmed.getRGB(3, 0));
	}

	@Test
	public void scalingKeepsTheAspectRatio()
	{
		BufferedImage wide = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 40; x++)
				wide.setRGB(x, y, RED);

		// Padded: 20x10 in the middle of 20x20, with transparent bands above and below.
		BufferedImage padded = ImageProcessing.scaledImage(wide, 20, 20, ImageProcessing.Fit.TRANSPARENT_PAD);
		assertEquals(20, padded.getHeight());
		assertEquals(0, padded.getRGB(10, 2) >>> 24);
		assertEquals(RED, padded.getRGB(10, 10));
		assertEquals(0, padded.getRGB(10, 17) >>> 24);

		// Truncated: 40x20 cut to 20x20, covering it all.
		BufferedImage cut = ImageProcessing.scaledImage(wide, 20, 20, ImageProcessing.Fit.TRUNCATE);
		assertEquals(RED, cut.getRGB(0, 0));
		assertEquals(RED, cut.getRGB(19, 19));
	}

	@Test
	public void whiteBackgroundBecomesTransparent()
	{
		// White 9x9 with a black ring round the middle: the white outside goes, the white inside the
		// ring stays.
		BufferedImage img = new BufferedImage(9, 9, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				img.setRGB(x, y, 0xffffffff);
		for (int i = 2; i <= 6; i++)
		{
			img.setRGB(i, 2, 0xff000000);
			img.setRGB(i, 6, 0xff000000);
			img.setRGB(2, i, 0xff000000);
			img.setRGB(6, i, 0xff000000);
		}
		ImageProcessing.makeTransparent(img);
		assertEquals(0, img.getRGB(0, 0));
		assertEquals(0, img.getRGB(8, 4));
		assertEquals(0xff000000, img.getRGB(2, 4));
		assertEquals(0xffffffff, img.getRGB(4, 4));
	}

	@Test
	public void fittedFontIsTheLargestThatFits()
	{
		Font f = FontUtilities.bestFontForLinearText("Mean game length", 200, 40);
		BufferedImage text = FontUtilities.createTextImage("Mean game length", f, java.awt.Color.BLACK);
		assertTrue(text.getWidth() <= 200 && text.getHeight() <= 40);
		BufferedImage bigger = FontUtilities.createTextImage("Mean game length", f.deriveFont(f.getSize2D() + 1), java.awt.Color.BLACK);
		assertTrue(bigger.getWidth() > 200 || bigger.getHeight() > 40);
	}
}
