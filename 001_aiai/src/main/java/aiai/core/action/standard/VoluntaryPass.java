package aiai.core.action.standard;

import aiai.core.action.ActionInstance;

/**
 * Like {@link Pass}, but is a voluntary choice distinct from needing to pass because no other
 * actions are available.
 *
 */

public class VoluntaryPass extends Pass {
  /**
   * Value returned by idx(); it replaces whatever index Pass reports, so a voluntary pass keeps
   * its own index.
   */
  public static final int IDX = 5;

  public VoluntaryPass(long relativeHash) {
    super(relativeHash);
  }

  @Override
  public int priority() {
    return PRIORITY_LOW;
  }

  @Override
  public int similar(ActionInstance ai) {
    return super.similar(ai);
  }

  @Override
  public int idx() {
    return IDX;
  }
}
