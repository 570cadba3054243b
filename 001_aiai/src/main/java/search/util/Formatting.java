package search.util;

import aiai.core.domain.Domain;

import search.Search;

/**
 * Text forms of search values for progress reports and debugging.
 */
public final class Formatting
{
    private Formatting() {}

    /**
     * @return "Win in n" / "Loss in n" for proven alpha-beta scores (n plies, from the win dilution),
     *         otherwise the score itself
     */
    public static String abValueDescription(int v)
    {
        if (v > Search.WIN_THRESHOLD)
            return "Win in " + (Search.MAX_VAL - v) / Search.WIN_DILUTION_FACTOR;
        if (v < Search.LOSS_THRESHOLD)
            return "Loss in " + (v - Search.MIN_VAL) / Search.WIN_DILUTION_FACTOR;
        return Integer.toString(v);
    }

    /** @return an iteration count in short form, e.g. 950, 12.3k, 4.5M */
    public static String itsDescription(int its)
    {
        if (its < 1000)
            return Integer.toString(its);
        if (its < 1000000)
            return String.format("%.1fk", its / 1e3);
        return String.format("%.1fM", its / 1e6);
    }

    /** Prints the state and the available moves of domain, when a search finds no move. */
    public static void debugDomain(Domain domain)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Domain ").append(domain.name()).append(" after ").append(domain.historyCount()).append(" moves: ");
        try
        {
            sb.append(domain.stateDescription());
        }
        catch (Exception e)
        {
            sb.append("(no description)");
        }
        sb.append("\nMoves {");
        for (int i = 0; i < domain.numActions(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(i).append(':').append(domain.actionDescription(i));
        }
        sb.append("}");
        System.out.println(sb);
    }
}
