package world.board.skin;

import aiai.core.graphics.FileImage;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A board that is a picture: the image named by "image" (under /res/drawable/) scaled to fit the
 * drawing area, keeping its aspect. By default the cells are an even cols x rows grid over the
 * picture, row 0 at the bottom; subclasses place them to match their picture.
 */
public class ImageBackgroundSkin extends BaseBoardSkin
{
	/** The picture, unscaled. */
	protected BufferedImage imgBitmap;
	/** Scale of the picture to the drawing area: the smaller of scaleX and scaleY. */
	protected double scaleFactor;
	protected double scaleX;
	protected double scaleY;

	@Override
	public void init(Object resolver, Object json)
	{
		super.init(resolver, json);
		String name = JSONUtilities.findString(json, "image", (String) null);
		imgBitmap = name == null ? null : FileImage.loadRawImage(name);
		if (imgBitmap == null)
		{
			System.out.println("ImageBackgroundSkin: no image " + name + ", drawing a plain board");
			imgBitmap = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB);
		}
	}

	/**
	 * Sets the scales for a drawing area of width x height.
	 */
	protected void prepare(int width, int height)
	{
		scaleX = width / (double) imgBitmap.getWidth(null);
		scaleY = height / (double) imgBitmap.getHeight(null);
		scaleFactor = Math.min(scaleX, scaleY);
	}

	/**
	 * @return the scaled picture's {x, y, w, h}, centred in the drawing area
	 */
	protected int[] pictureBounds(int width, int height)
	{
		prepare(width, height);
		int w = (int) (imgBitmap.getWidth(null) * scaleFactor);
		int h = (int) (imgBitmap.getHeight(null) * scaleFactor);
		return new int[] {(width - w) / 2, (height - h) / 2, w, h};
	}

	@Override
	public int cellSize(Topology topology, int width, int height)
	{
		int[] b = pictureBounds(width, height);
		return Math.min(b[2] / Math.max(1, cols), b[3] / Math.max(1, rows));
	}

	@Override
	protected List<XYZ> getPositions(Topology t, int width, int height)
	{
		int[] b = pictureBounds(width, height);
		int cw = b[2] / Math.max(1, cols), ch = b[3] / Math.max(1, rows);
		List<XYZ> positions = new ArrayList<XYZ>();
		for (int cell = 0; cell < t.cellCount(); cell++)
		{
			if (t.deadCells()[cell])
			{
				positions.add(null);
				continue;
			}
			int[] p = t.getCell(cell).gridPos;
			positions.add(new XYZ(b[0] + p[0] * cw + cw / 2, b[1] + b[3] - p[1] * ch - ch / 2));
		}
		return positions;
	}

	@Override
	protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		int[] b = pictureBounds(width, height);
		g2dBoard.drawImage(imgBitmap, b[0], b[1], b[2], b[3], null);
	}

	@Override
	protected void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
	}

	@Override
	protected void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
	}
}
