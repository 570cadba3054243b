package aiai.analysis.treeview;

import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for drawing a search tree: the user's visualiser settings (stored in the Context
 * under "searchVisualiserSettings") plus the size of the view.
 */
public class SearchParams
{
    public static final String MAX_DEPTH = "maxDepth";
    public static final String MAX_NODES_PER_LEVEL = "maxNodesPerLevel";
    public static final String MAX_NODE_WIDTH = "maxNodeWidth";
    public static final String MIN_VISITS_PERCENT = "minVisitsPercent";
    public static final String SHOW_LABELS = "showLabels";

    /** Width of the view in pixels */
    public final int viewWidth;
    /** Height of the view in pixels */
    public final int viewHeight;
    /** Largest diameter of a node in pixels */
    public final int maxWidth;
    /** Number of levels below the root to show */
    public final int maxDepth;
    /** Most nodes shown on one level */
    public final int maxNodesPerLevel;
    /** Children with fewer visits than this share of the root's visits are left out */
    public final double minVisitsPercent;
    /** Whether move labels are written under the nodes */
    public final boolean showLabels;

    /**
     * @param userSettings Stored settings (may be null or partial: defaults fill the gaps)
     * @param w View width
     * @param h View height
     */
    public SearchParams(final Map<String, Object> userSettings, final int w, final int h)
    {
        final Map<String, Object> s = settings(userSettings);
        viewWidth = w;
        viewHeight = h;
        maxWidth = JSONUtilities.findInt(s, MAX_NODE_WIDTH, 24);
        maxDepth = JSONUtilities.findInt(s, MAX_DEPTH, 6);
        maxNodesPerLevel = JSONUtilities.findInt(s, MAX_NODES_PER_LEVEL, 40);
        minVisitsPercent = JSONUtilities.findDouble(s, MIN_VISITS_PERCENT, 1.0);
        showLabels = JSONUtilities.findBoolean(s, SHOW_LABELS, true);
    }

    /**
     * @param stored Stored settings, may be null
     * @return A new map holding every setting: the stored values where present, else the defaults
     */
    public static Map<String, Object> settings(final Map<String, Object> stored)
    {
        final Map<String, Object> settings = new HashMap<>();
        settings.put(MAX_DEPTH, 6);
        settings.put(MAX_NODES_PER_LEVEL, 40);
        settings.put(MAX_NODE_WIDTH, 24);
        settings.put(MIN_VISITS_PERCENT, 1.0);
        settings.put(SHOW_LABELS, Boolean.TRUE);
        if (stored != null)
            for (final Map.Entry<String, Object> e : stored.entrySet())
                if (settings.containsKey(e.getKey()) && e.getValue() != null)
                    settings.put(e.getKey(), e.getValue());
        return settings;
    }
}
