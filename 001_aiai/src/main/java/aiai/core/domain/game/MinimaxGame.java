package aiai.core.domain.game;

/** Model interface for implementing min-max search. */
public interface MinimaxGame
extends Game, Heuristics
{ @Override
  public MinimaxGame deepCopy();
}
