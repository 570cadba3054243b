package aiai.core.graphics;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * <p>
 * Writes an animated GIF, one frame at a time. Each frame is drawn over the frames before it (they
 * are not cleared), so a frame may hold only what changed, with transparent pixels elsewhere (see
 * {@link ImageProcessing#diff}). The first frame sets the size of the animation.
 * </p>
 */
public class GifSequenceWriter
{
  private static final String FORMAT = "javax_imageio_gif_image_1.0";

  private final ImageWriter writer;
  private final ImageWriteParam param;
  private final ImageTypeSpecifier type;
  private final int delayMs;
  private final boolean loop;
  private final boolean compress;
  private boolean first = true;

  /**
   * Starts an animation on the stream. The caller closes the stream after {@link #close()}.
   *
   * @param imageType the BufferedImage type of the frames (e.g. TYPE_INT_ARGB)
   * @param delayMs how long each frame shows, in milliseconds (GIF keeps hundredths of a second)
   * @param loop whether the animation repeats forever (or plays once)
   * @param compress whether each frame is cut down to the rectangle round its visible pixels, which
   *        makes a file of mostly unchanged frames much smaller
   * @throws IOException if no GIF writer is available or the stream can't be written
   */
  public GifSequenceWriter(ImageOutputStream out, int imageType, int delayMs, boolean loop, boolean compress)
      throws IOException
  {
    Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix("gif");
    if (!writers.hasNext())
      throw new IOException("No GIF image writer available");
    this.writer = writers.next();
    this.param = writer.getDefaultWriteParam();
    this.type = ImageTypeSpecifier.createFromBufferedImageType(imageType);
    this.delayMs = delayMs;
    this.loop = loop;
    this.compress = compress;
    writer.setOutput(out);
    writer.prepareWriteSequence(null);
  }

  /**
   * Adds a frame to the animation.
   */
  public void writeToSequence(RenderedImage img) throws IOException
  {
    RenderedImage frame = img;
    int left = 0, top = 0;
    if (compress && !first && img instanceof BufferedImage)
    {
      BufferedImage bi = (BufferedImage) img;
      Rectangle r = ImageProcessing.visibleBounds(bi);
      if (r == null)
        r = new Rectangle(0, 0, 1, 1);
      frame = bi.getSubimage(r.x, r.y, r.width, r.height);
      left = r.x;
      top = r.y;
    }

    IIOMetadata metadata = writer.getDefaultImageMetadata(type, param);
    IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);

    IIOMetadataNode gce = child(root, "GraphicControlExtension");
    gce.setAttribute("disposalMethod", "doNotDispose");
    gce.setAttribute("userInputFlag", "FALSE");
    gce.setAttribute("delayTime", Integer.toString(Math.max(0, delayMs / 10)));

    IIOMetadataNode descriptor = child(root, "ImageDescriptor");
    descriptor.setAttribute("imageLeftPosition", Integer.toString(left));
    descriptor.setAttribute("imageTopPosition", Integer.toString(top));

    if (first && loop)
    {
      // The NETSCAPE2.0 extension: sub-block 1, then the repeat count (0 = forever), low byte first.
      IIOMetadataNode extensions = child(root, "ApplicationExtensions");
      IIOMetadataNode ext = new IIOMetadataNode("ApplicationExtension");
      ext.setAttribute("applicationID", "NETSCAPE");
      ext.setAttribute("authenticationCode", "2.0");
      ext.setUserObject(new byte[] { 1, 0, 0 });
      extensions.appendChild(ext);
    }

    metadata.setFromTree(FORMAT, root);
    writer.writeToSequence(new IIOImage(frame, null, metadata), param);
    first = false;
  }

  /**
   * Ends the animation (writes the GIF trailer). Does not close the stream.
   */
  public void close() throws IOException
  {
    writer.endWriteSequence();
    writer.dispose();
  }

  /**
   * @return the named child of the node, added if missing
   */
  private static IIOMetadataNode child(IIOMetadataNode node, String name)
  {
    for (int i = 0; i < node.getLength(); i++)
    {
      if (node.item(i).getNodeName().equalsIgnoreCase(name))
        return (IIOMetadataNode) node.item(i);
    }
    IIOMetadataNode child = new IIOMetadataNode(name);
    node.appendChild(child);
    return child;
  }
}
