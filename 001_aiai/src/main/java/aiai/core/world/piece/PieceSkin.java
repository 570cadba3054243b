package aiai.core.world.piece;

import aiai.core.skin.Skin;

/**
 * A skin that draws pieces, one image per display key.
 */
public interface PieceSkin extends Skin
{
}
