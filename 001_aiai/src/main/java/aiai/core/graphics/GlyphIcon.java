package aiai.core.graphics;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * <p>
 * This class represents a custom font icon, composed of separate rasterised images representing
 * small-scale, large-scale and hi-res bitmap images of the same icon. The hi-res image is scaled as
 * necessary to fit the icon within the requested height and width.
 * </p>
 * 
 */
public class GlyphIcon implements Icon
{
	/**
	 * A set of one or more bitmap images. Must not be null!
	 */
	private final BufferedImage images[];

	private final int displayWidth;
	private final int displayHeight;
	
	private final double sx;
	private final double sy;

	/**
	 * images must hold at least one entry. The last is taken as the largest and sets the scale
	 * factors: for a 200-pixel source shown at 32, sx = 0.16.
	 */
	public GlyphIcon (BufferedImage images[], int displayWidth, int displayHeight)
	{
		if (images == null)
		{
			throw new UnsupportedOperationException ("Image is null!");
		}

		this.images = images;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		
		this.sx = (double)displayWidth / images[images.length-1].getWidth ();
		this.sy = (double)displayHeight / images[images.length-1].getHeight ();
	}

	@Override
	public int getIconHeight ()
	{
		return displayHeight;
	}

	@Override
	public int getIconWidth ()
	{
		return displayWidth;
	}

  @Override
  public void paintIcon (Component comp, Graphics g, int x, int y)
  {
    Graphics2D g2d = (Graphics2D)g;
    
    AffineTransform t = g2d.getTransform ();
    double scaleX = t.getScaleX ();
    double scaleY = t.getScaleY ();
    
    // With no device scaling, sizes 32 and 64 draw images[0] or images[1] unchanged, so those
    // entries must already be that size; the 64 case uses images[1] only when there are at least two images.
    if (scaleX == 1.0 && scaleY == 1.0 && displayWidth == 32)
    {
      g2d.drawImage (images[0], x, y, null);
    }
    else if (scaleX == 1.0 && scaleY == 1.0 && displayWidth == 64 && images.length > 1)
    {
      g2d.drawImage (images[1], x, y, null);
    }
    else
    {
      // Every other case resamples the largest image. These quality hints are set on the passed
      // graphics and restored after painting.
      RenderingHints savedHints = g2d.getRenderingHints ();
      g2d.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g2d.setRenderingHint (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
      g2d.setRenderingHint (RenderingHints.KEY_TEXT_LCD_CONTRAST, 100);
      g2d.setRenderingHint (RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      g2d.setRenderingHint (RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      g2d.setRenderingHint (RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      g2d.setRenderingHint (RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      // preConcatenate applies the translation after the scale, so x and y are not shrunk along
      // with the image.
      AffineTransform xform = AffineTransform.getScaleInstance (sx, sy);
      AffineTransform trans = AffineTransform.getTranslateInstance (x, y);
      xform.preConcatenate (trans);
      g2d.drawImage (images[images.length-1], xform, null);
      g2d.setRenderingHints (savedHints);
    }
  }
}
