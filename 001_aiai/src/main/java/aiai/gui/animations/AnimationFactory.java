package aiai.gui.animations;

import aiai.Context;
import aiai.core.domain.DomainWrapper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Makes the end-of-game animation chosen in the Settings menu (Context "endAnimation", see
 * AnimationOption), lasting "endAnimationSecs" seconds (AnimationTimeOption).
 */
public final class AnimationFactory
{
	/** No animation: the final position stays on the board. */
	public static final String NONE = "None";
	/** The result of the game, growing over a darkening background. */
	public static final String RESULT_BANNER = "Result banner";

	/** The animations a user can choose, NONE first. */
	public static final String[] ANIMATIONS = { NONE, RESULT_BANNER };

	public static final String DEFAULT_ANIMATION = RESULT_BANNER;
	public static final double DEFAULT_SECONDS = 2.0;

	/** Frames per second of DomainView's animation timer. */
	static final int FRAMES_PER_SECOND = 50;

	private AnimationFactory()
	{
	}

	/**
	 * @return the chosen animation for a view of w x h pixels, or null for none
	 */
	public static Animator getAnimation(int w, int h)
	{
		String name = Context.get("endAnimation", DEFAULT_ANIMATION);
		double secs = Context.get("endAnimationSecs", DEFAULT_SECONDS);
		int frames = (int) Math.round(secs * FRAMES_PER_SECOND);
		if (w <= 0 || h <= 0 || frames <= 0)
			return null;
		if (RESULT_BANNER.equals(name))
		{
			DomainWrapper dw = Context.getDomainWrapper();
			return new ResultBanner(dw == null ? "Game over" : dw.stateDescription(), frames);
		}
		return null;
	}

	/** The game's result text, growing from small to full size over a darkening background. */
	static final class ResultBanner implements Animator
	{
		private final String[] lines;
		private final int frames;
		private int frame = 0;

		ResultBanner(String text, int frames)
		{
			this.lines = (text == null || text.isEmpty() ? "Game over" : text).split("\n");
			this.frames = frames;
		}

		@Override
		public boolean step(BufferedImage image)
		{
			if (frame >= frames)
				return false;
			frame++;
			double t = (double) frame / frames;
			int w = image.getWidth();
			int h = image.getHeight();

			Graphics2D g = image.createGraphics();
			try
			{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				int alpha = (int) (255 * Math.min(1.0, 0.3 + t));
				g.setPaint(new GradientPaint(0, 0, new Color(20, 30, 60, alpha), 0, h, new Color(0, 0, 0, alpha)));
				g.fillRect(0, 0, w, h);

				float size = (float) (Math.max(12, Math.min(w, h) / 12) * (0.3 + 0.7 * Math.min(1.0, 2 * t)));
				g.setFont(g.getFont().deriveFont(Font.BOLD, size));
				FontMetrics fm = g.getFontMetrics();
				int y = (h - fm.getHeight() * lines.length) / 2 + fm.getAscent();
				g.setColor(new Color(255, 215, 0));
				for (String line : lines)
				{
					g.drawString(line, (w - fm.stringWidth(line)) / 2, y);
					y += fm.getHeight();
				}
			}
			finally
			{
				g.dispose();
			}
			return true;
		}
	}
}
