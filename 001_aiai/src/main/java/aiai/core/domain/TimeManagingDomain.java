package aiai.core.domain;

/**
 * Indicates a domain that supplies a multiplier for adjusting its time usage.
 */
public interface TimeManagingDomain
{ /**
   * Accessor function.
   * @return - current status of time-management statistic.
   */
  public double getTimeMultiplier();
}
