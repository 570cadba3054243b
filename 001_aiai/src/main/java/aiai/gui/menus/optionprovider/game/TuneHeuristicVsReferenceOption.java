package aiai.gui.menus.optionprovider.game;

/**
 * Tunes the game's heuristic weights one at a time, measuring every candidate against the game's
 * original weights: a doubled or halved weight is kept when it scores better against the original
 * than the best set so far.
 */
public class TuneHeuristicVsReferenceOption extends TuneHeuristicOption
{
    @Override
    public String displayName()
    {
        return "Tune Heuristics (vs original)...";
    }

    @Override
    protected boolean vsOriginal()
    {
        return true;
    }
}
