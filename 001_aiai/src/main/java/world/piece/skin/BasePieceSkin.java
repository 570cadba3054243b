package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the piece skins: the MglCompliant plumbing, and helpers to make and register one
 * centred image per display key ("SimpleName#..."). Subclasses supply createGraphics.
 */
public abstract class BasePieceSkin implements PieceSkin
{
	/** The configuration given to init (may be null). */
	protected Object config;

	@Override
	public void init(Object resolver, Object json)
	{
		config = json;
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type", "skin"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName())
			);
	}

	@Override
	public Map<String,Object> mglDefaults()
	{
		return new HashMap<String,Object>();
	}

	/**
	 * Piece skins draw only what the game's drawables name, so they add no fixed overlays.
	 */
	@Override
	public String[] displayKeys(Object state)
	{
		return new String[0];
	}

	/**
	 * @return the colour of owner's pieces (owner 0 is neutral)
	 */
	protected static Color ownerColour(int owner)
	{
		return AgentColour.forIndex(owner).pieceColour;
	}

	/**
	 * @return a colour contrasting with ownerColour(owner), for outlines and marks
	 */
	protected static Color contrastColour(int owner)
	{
		return AgentColour.forIndex(owner).fgColour();
	}

	/**
	 * @return a transparent, antialiased image of the given size
	 */
	protected static BufferedImage newImage(int width, int height)
	{
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * @return graphics for img with antialiasing on
	 */
	protected static Graphics2D graphics(BufferedImage img)
	{
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		return g;
	}

	/**
	 * Registers img under key, centred on the cell, on the piece layer.
	 */
	protected static void put(Map<String,ImageSet> imageSets, String key, BufferedImage img)
	{
		imageSets.put(key, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, ImageSet.PIECE_LAYER, img));
	}

	/**
	 * @return img shrunk to scalePct percent and faded, for the "x" (marked) variants
	 */
	protected static BufferedImage faded(BufferedImage img, int scalePct)
	{
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage out = newImage(w, h);
		Graphics2D g = graphics(out);
		int sw = w * scalePct / 100, sh = h * scalePct / 100;
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g.drawImage(img, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
		g.dispose();
		return out;
	}
}
