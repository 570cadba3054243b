/*
 * Collects facts about a game that need no play-testing and renders them as two HTML report
 * sections. doCalculations fills the inherited config map with four boolean flags derived from the
 * domain and its configuration. It also copies in the descriptive strings named in FROM_MGL from
 * the domain configuration. paragraph later reads the same keys back from config, so a key renamed
 * in one place must be renamed in the other. The table-of-contents links and the section headings
 * share anchor ids built from the class name, and the statistic adds no summary columns and takes
 * no parameters.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields that can be inferred automatically from the domain.
 *
 */
public final class InferredInfo extends BaseGameStat
{
    /**
     * Config keys for the computed flags; paragraph reads them back through the same constants.
     */
    private static final String KEY_HASHSAFE  = "hashSafe";
    private static final String KEY_RANDOM_SETUP = "random";
    private static final String KEY_HEURISTIC = "heuristic";
    private static final String KEY_UCB       = "UCB";
    /**
     * Keys copied unchanged from the domain configuration into config; a key missing there is
     * stored as an empty string, which paragraph treats as "omit this line".
     */
    private static final String[] FROM_MGL =
        {
                "play",
                "family",
                "mechanism",
                "implementation",
                "components",
                "skillLevel",
                "description",
                "instructions",
                "implementationDetails",
                "controls"
        };

    /**
     * Explicit constructor
     * @param dw
     * @param parent
     * @throws IOException
     * @throws JSONParserException
     */
    public InferredInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @SuppressWarnings("boxing")
    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        final Map<String, Object> domConfig = dw.domConfig();

        // The hash check runs on a deep copy of the initial state rather than on the state held by
        // the wrapper.
        config.put(KEY_HASHSAFE,  DomainUtils.isHashSafe(dw.initialState().deepCopy()));
        config.put(KEY_RANDOM_SETUP, DomainUtils.hasRandomSetup(dw));
        config.put(KEY_HEURISTIC, dw.domain().isHeuristic());
        // True only when nodeSelectionMethod is exactly "UCB"; a missing key falls back to "" and
        // so gives false.
        config.put(KEY_UCB,       "UCB".equals(JSONUtilities.findString(domConfig, "nodeSelectionMethod", "")));

        for (final String key : FROM_MGL)
        {
            final String value = JSONUtilities.findString(domConfig, key, "");
            config.put(key, value);
        }
    }

    @Override
    public Map<String, Object> params()
    {
        return new HashMap<String, Object>();
    }

    @Override
    public void setParams(final Map<String, Object> params)
    {
        // Nothing to do
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        // These anchors resolve to the ids written in paragraph, e.g. "#InferredInfo_rules" and
        // "#InferredInfo_misc".
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_rules\">Rules</a></li>");
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_misc\">Miscellaneous</a></li>");
    }

    @SuppressWarnings("boxing")
    @Override
    public void paragraph(StringBuilder report)
    {
        // Rules...
        report.append("<div class=\"section\">");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "_rules\">Rules</h2>");
        final String rules        = JSONUtilities.findString(config, "instructions", "");
        final String notes        = JSONUtilities.findString(config, "implementationDetails", "");
        final String controls     = JSONUtilities.findString(config, "controls", "");
        // The isEmpty test must come first because charAt(0) on an empty string throws. Text
        // beginning with '<' is taken as markup and appended bare, and anything else is wrapped,
        // so "Capture all pieces" becomes "<p>Capture all pieces</p>".
        if (!rules.isEmpty())        // already HTML?
            report.append(rules.charAt(0)=='<' ? "" : "<p>").append(rules).append(rules.charAt(0)=='<' ? "" : "</p>");
        if (!controls.isEmpty())     // already HTML?
            report.append(controls.charAt(0)=='<' ? "" : "<p>").append(controls).append(controls.charAt(0)=='<' ? "" : "</p>");
        if (!notes.isEmpty())
            report.append("<p class=\"footnote\">").append(notes).append("</p>");
        report.append("</div>");

        report.append("<div class=\"section\">");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "_misc\">Miscellaneous</h2>");
        report.append("<p>General comments:</p>");
        report.append("<ul>");
        // The defaults decide what a missing key shows: hashSafe defaulting to true prints no
        // Zobrist line, while the UCB flag below also defaults to true and so prints its line when
        // absent.
        final boolean hashSafe = JSONUtilities.findBoolean(config, KEY_HASHSAFE, true);  // NB true is default
        if (!hashSafe)
            report.append("<li>Does not support Zobrist hashing.</li>");

        if (JSONUtilities.findBoolean(config, KEY_RANDOM_SETUP, false))
            report.append("<li>Has random setup.</li>");

        if (JSONUtilities.findBoolean(config, KEY_HEURISTIC, false))
            report.append("<li>Requires αβ search to play well.</li>");

        if (JSONUtilities.findBoolean(config, KEY_UCB, true))   // NB true is default
            report.append("<li>Requires accurate responses to threats.</li>");

        report.append("</ul>");
        // Metadata from MGL
        final String play         = JSONUtilities.findString(config, "play", "");
        final String family       = JSONUtilities.findString(config, "family", "");
        final String mechanism    = JSONUtilities.findString(config, "mechanism", "");
        final String implementation = JSONUtilities.findString(config, "implementation", "");
        final String components   = JSONUtilities.findString(config, "components", "");
        final String level  = JSONUtilities.findString(config, "skillLevel", "");

        // Each metadata line is emitted only when its string is non-empty, so values stored as ""
        // by doCalculations leave no trace in the report.
        if (!play.isEmpty())
            report.append("<p>Play: ").append(play).append("</p>");
        if (!family.isEmpty())
            report.append("<p>Family: ").append(family).append("</p>");
        if (!mechanism.isEmpty())
            report.append("<p>Mechanism(s): ").append(mechanism).append("</p>");
        if (!implementation.isEmpty())
            report.append("<p>Implementation: ").append(implementation).append("</p>");
        if (!components.isEmpty())
            report.append("<p>Components: ").append(components).append("</p>");
        if (!level.isEmpty())
            report.append("<p>Level: ").append(level).append("</p>");
        report.append("</div>");
    }



    @Override
    protected List<String> results()
    {
        // Empty results and headers mean this statistic adds no columns to the summary table.
        final List<String> results = new ArrayList<>();

        return results;
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();

        return headers;
    }
}
