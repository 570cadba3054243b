package aiai.core.domain;

/**
 * A domain that can order its own actions, used by the "useDomainSort" root selection.
 */
public interface SelfSortingDomain
extends Domain {
    /**
     * Compares two action indices like a Comparator: negative if actionA is to come first.
     */
    int compare(int actionA, int actionB);
}
