package aiai.core.graphics;

import aiai.core.utility.ResourceUtilities;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Contains methods for loading images from resources into java-format,
 * potentially transforming the images, and then returning them for use in
 * the Graphics-related Swing classes.
 */
public final class FileImage
{ /** Thwart instantiation. */
  /**
   * The constructor is private so the class is used only through its static methods.
   */
  private FileImage()
  {}

  /**
   * @param iName
   *          - path to image resource
   * @return - java-accessible version of the image, or null if it can't be loaded
   */
  public static final BufferedImage loadRawImage( String iName )
  { // Locate the image among the drawable resources
    // Images are looked up only under /res/drawable/.
    URL url = ResourceUtilities.locateResource( "/res/drawable/", iName );

    BufferedImage img = null;

    // Any exception is printed and leaves img null. ImageIO.read also returns null for a format it
    // has no reader for, so callers must expect null.
    try
    { img = ImageIO.read( url );
    }
    catch (Exception e)
    { System.out.println( "Can't load " + iName );
      e.printStackTrace();
    }

    return img;
  }

  /**
   * @param iName
   *          - path to image resource
   * @return trimmed image 
   */
  public static final BufferedImage loadTrimmedImage( String iName )
  { BufferedImage imgBitmap = FileImage.loadRawImage( iName );
  
    // imgBitmap is null if loading failed, and it is passed on unchanged.
    return ImageProcessing.trim( imgBitmap );
  }

  /**
   * @param width
   *          - target width
   * @param height
   *          - target height
   * @param iName
   *          - path to image resource
   * @return scaled version of the image
   */
  public static final BufferedImage
          loadScaledImage( int width, int height, String iName )
  { BufferedImage imgBitmap = FileImage.loadRawImage( iName );

    // The image is scaled with the TRANSPARENT_PAD fit.
    return ImageProcessing.scaledImage( imgBitmap, width, height,
                      ImageProcessing.Fit.TRANSPARENT_PAD ); 
  }
  
  /**
   * @param width
   *          - target width
   * @param height
   *          - target height
   * @param iName
   *          - path to image resource
   * @return trimmed,scaled version of the image
   */
  public static final BufferedImage
          loadTrimmedScaledImage( int width, int height, String iName )
  { BufferedImage imgBitmap = FileImage.loadTrimmedImage( iName );

    // Trimming happens before scaling, so the target size applies to the trimmed content.
    return ImageProcessing.scaledImage( imgBitmap, width, height,
                    ImageProcessing.Fit.TRANSPARENT_PAD );
  }
}
