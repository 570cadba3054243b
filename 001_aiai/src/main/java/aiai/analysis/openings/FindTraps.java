/*
 * Looks for opening lines that a GUCT search can solve. For each depth from 1 to searchDepth, it
 * expands every sequence of depth-1 moves from the start and runs a timed search at each resulting
 * position. Each solved position is saved as a game file. When a search solves only part of its
 * tree, the solved nodes inside it are saved too. One search object serves every call.
 */
package aiai.analysis.openings;

import aiai.analysis.utility.NodeUtilities;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.utility.FileUtils;
import aiai.core.utility.StringUtils;
import aiai.core.utility.WorkerListener;

import java.util.HashMap;
import java.util.Map;

import search.GUCT;
import search.node.DisplayNode;

/**
 * Finds opening moves that result in known wins or losses
 *
 */
public class FindTraps
{
  public static final void findTraps(String domainFile,
                                     WorkerListener listener,
                                     Map<String, Object> mgl) throws Exception
  {
    // Both parameters must be present with these types, or the unboxing cast throws before any
    // work starts.
    double thinkTime = (Double) mgl.get("maxSearchSecs");
    int maxDepth = (Integer) mgl.get("searchDepth");
    Map<String, Object> defaults = new HashMap<>();
    defaults.put("maxIterations", -1);
    defaults.put("maxSearchSecs", thinkTime);
    defaults.put("quietMode", Boolean.TRUE);
    listener.startWork(1000);
    DomainWrapper domainWrapper = DomainWrapper.defaultForTesting(domainFile);
    Domain dom = domainWrapper.domain();
    GUCT search = new GUCT();
    search.init(defaults);
    
    // Each depth restarts from the start position, so shallower lines are expanded again. An error
    // at one depth is printed and the next depth still runs.
    for (int depth=1; depth<=maxDepth; depth++)
    {
      try
      {
        Domain domCopy = dom.deepCopy();
        recurse(search, domainWrapper, listener, domCopy, depth, "");
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
      listener.reportProgress(1000*depth/maxDepth);
    }
    listener.endWork("work complete");
  }
  
  private static void recurse(GUCT search, DomainWrapper domainWrapper, WorkerListener listener,
                              Domain domCopy, int depth, String actions) throws Exception
  {
    // At depth 1 the position is searched rather than expanded, so depth 2 searches every position
    // one move from the start.
    if (depth <= 1)
    {
      search.search(null, domCopy, null);
      if (NodeUtilities.isKnown(search.rootNode()))
      {
        logSolved(domainWrapper, domCopy, search.rootNode(), actions);
      }
      else if (search.isPartiallySolved)
        findSolved(domainWrapper, domCopy, search, search.rootNode(), actions);
      return;
    }
    if (domCopy.isTerminal())
      return;
    int numActions = domCopy.numActions();
    for (int actionId = 0; actionId < numActions; actionId++)
    {
      Domain childDom = domCopy.deepCopy();
      childDom.applyNthAction(actionId);
      // The line is built as space-separated action descriptions, which logSolved later splits
      // back into moves.
      recurse(search, domainWrapper, listener, childDom, depth-1, actions + (actions.length() > 0 ? " " : "") + domCopy.actionDescription(actionId));
    }
    listener.reportProgress("Searching... " + actions);
  }

  private static void findSolved(DomainWrapper domainWrapper, Domain dom, GUCT search, DisplayNode searchNode, String actions) throws Exception
  {
    // A known or terminal node is logged but its children are still walked, so one line may yield
    // several files.
    if (NodeUtilities.isKnown(searchNode) || dom.isTerminal())
      logSolved(domainWrapper, dom, searchNode, actions);
    int numActions = dom.numActions();
    for (int actionId=0; actionId<numActions; actionId++)
    {
      DisplayNode child = searchNode.nthChild(actionId);
      if (child != null)
      {
        Domain childDom = dom.deepCopy();
        childDom.applyNthAction(actionId);
        findSolved(domainWrapper, childDom, search, child, actions + (actions.length() > 0 ? " " : "") + dom.actionDescription(actionId));
      }
    }
  }

  private static void logSolved(DomainWrapper domainWrapper, Domain dom, DisplayNode searchNode, String actions) throws Exception
  {
    String baseFolder = FileUtils.getAppLocation();
    // The move count is spaces plus one, minus passes, plus the node depth. For example, "a b
    // pass" with getDepth 3 gives 1+2-1+3 = 5, so the file name starts with 05.
    int count = 1 + StringUtils.count(actions, " ") - StringUtils.count(actions, "pass") + NodeUtilities.getDepth(searchNode);
    String fileName =    baseFolder + "/mgs/openings/" + dom.name() + "/" + 
                         Definitions.twoDigits.format(count) + "_" + actions + ".mgs";
    System.out.println("Writing file " + fileName);
    // The saved game holds the searched line; actions are the moves of dom, separated by spaces.
    DomainWrapper newDW = DomainWrapper.rewrapDomain(domainWrapper, actions.isEmpty() ? null : actions.split(" "));
    // The note is attached to the last move played in dom; a solved start has none.
    if (dom.historyCount() > 0)
      newDW.annotate(dom.historyCount()-1, describe(searchNode));
    newDW.endGame(result(searchNode), -1, "Solved");
    newDW.save(fileName, true, null);
  }

  private static String describe(DisplayNode searchNode)
  {
    return searchNode.valueDescription();
  }

  private static Result result(DisplayNode searchNode)
  {
    // Win or loss is judged for the node's score owner; anything else is saved as a draw.
    if (NodeUtilities.isKnownResult(searchNode, searchNode.scoreOwner(), 1))
      return Result.WIN_IN_N;
    if (NodeUtilities.isKnownResult(searchNode, searchNode.scoreOwner(), -1))
      return Result.LOSS_IN_N;
    return Result.DRAW_IN_N;
  }

}
