package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.WorkerListener;

import java.util.EnumSet;

import search.book.Book;
import search.node.CachingNode;
import search.node.DisplayNode;
import search.node.Node;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * <p>
 * Bandit Monte Carlo search with caching.
 * </p>
 */
@ClassDescription(desc="Bandit Caching UCT")
public class BanditCaching extends BaseSearch
{
  // the root node from which to search
  protected Node rootNode;
  
  protected Feedback feedback;
  
  WorkerListener listener;
  
  /**
   * @{inheritDoc }
   */
  @Override
  void resetSearch(Domain domain)
  { 
    int n = domain.numActions();
    // The root belongs to the player to move. The search stays invalid until continueSearch runs.
    rootNode = newNode(domain.getOwner(), null, 0, n, domain);
    isSearchValid = false;
    domain.prepareForSearch();
  }
  
  /**
   * overrides the abstract super as this is the implementation we want
   * 
   * @param endings the book for offline moves (unused)
   * @throws Exception if things go wrong
   */
  @Override
  protected String continueSearch(WorkerListener searchListener,
      Domain newDomain, Book endings) throws Exception
  {
    Domain domain = newDomain.deepCopy();
    int n = domain.numActions();
    
    listener = searchListener;
    feedback = new Feedback(listener, domain, rootNode,
        searchMaxIterations, searchMaxSeconds,
        this.getClass().getSimpleName());
    
    // assume the search is valid until it fails to find a move
    isSearchValid = true;
    
    // if there is only one possible move, return it
    if (n == 1 && allowShortcuts) return singleActionChoice(domain);
    
    // if there are multiple choices, search
    Node bestMove = buildTree(domain);
    if (bestMove == null)
    {
      StringBuilder debugText = new StringBuilder();
      debugText.append(this.getClass().getSimpleName()
          + " did not find any viable moves with " + rootSelectionMode + ".");
      for (int i = 0; i < n; i++)
      {
        Node child = rootNode.nthChild(i);
        if (child == null)
          debugText.append(i + ": null\n");
        else
          debugText.append(child.toString() + "\n");
      }
      // signal to agent, so this invalid search can be avoided next time
      isSearchValid = false;
      throw new UnsupportedOperationException(debugText.toString());
    }
    else
    {
      // n() is the action index of the root child, which actionDescription expects.
      int bestMoveIndex = bestMove.n();
      return domain.actionDescription(bestMoveIndex);
    }
  }
  
  private static Node newNode(int owner, Node parent, int index, int nChildren,
      Domain state)
  {
    return new CachingNode(owner, parent, index, nChildren);
  }
  
  protected Node buildTree(Domain domain) throws Exception
  {
    long start_at = System.currentTimeMillis();
    // A negative limit disables that bound. For example, 2.5 seconds stops 2500 ms after the
    // start.
    long stop_at = start_at + (long) (searchMaxSeconds * 1000);
    int iterations = 0;
    stats.clear();
    feedback.notifyStart();
    
    while ((searchMaxIterations < 0 || iterations < searchMaxIterations)
        && (searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at))
    {
      try
      {
        // Descending and expanding apply actions to this state, so each iteration needs a fresh
        // copy.
        Domain domState = domain.deepCopy();
        domState.reify();
        Node twig = descendTree(domState, rootNode);
        Node leaf = expandTree(domState, twig);
        runSimulation(domState, leaf);
        // The order matters: the path is chosen, one child is added, the state is scored, and
        // every node on the path is updated.
        backpropagate(leaf, domState);
        feedback.heartbeat(iterations, start_at);
        
        // A stop request breaks out before the counter increments, so that last iteration is not
        // counted.
        if (listener != null && listener.isStopRequested())
          break;
        
        iterations++;
      }
      catch (Exception e)
      {
        // Any failure ends the whole search, and the error carries the iteration number.
        throw new Exception("Error at iteration " + iterations, e);
      }
    }
    
    double seconds = (System.currentTimeMillis() - start_at) / (double) 1000;
    NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);
    Node bestMove = rootChoice(domain);
    feedback.notifyEnd(bestMove, iterations, start_at);
    return bestMove;
  }
  
  private Node rootChoice(Domain domain)
  {
    Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
    stats.put("SortedNodeList", options);
    // The first entry is the top choice under rootSelectionMode.
    return options[0];
  }
  
  protected Node descendTree(Domain domState, Node node)
  {
    Node current = node;
    // The descent passes only through fully visited nodes. It stops at a node with an untried
    // child or at a terminal state.
    while (current.allVisited() && !domState.isTerminal())
    {
      Node next = UCBChoice((CachingNode) current);
      // A null choice ends the descent at the current node.
      if (next == null) return current;
      current = next;
      domState.applyNthAction(current.n());
    }
    
    return current;
  }
  
  protected Node expandTree(Domain domState, Node node)
  {
    // A terminal state gets no child. The node itself is evaluated and updated.
    if (domState.isTerminal()) return node;
    
    int moveIndex = node.newChildIndex();
    // The owner is read before the action is applied, so the child records the player who made the
    // move.
    int childOwner = domState.getOwner();
    applyAction(domState, moveIndex);
    
    Node child = newNode(childOwner, node, moveIndex, domState.numActions(),
        domState);
    node.addChild(child);
    return child;
  }
  
  /**
   * evaluate the state reached at the given node
   * 
   * @param domState the current root cloned state
   * @param node the node to start the simulation from
   */
  protected void runSimulation(Domain domState, Node node)
  {
    // There is no rollout: the state is scored where the descent and expansion left it.
    domState.evaluate();
  }
  
  protected void backpropagate(Node node, Domain domState)
  {
    Node ptr = node;
    while (ptr != null)
    {
      // Every ancestor up to the root receives the same evaluated state.
      ptr.addResult(domState);
      ptr = ptr.parent();
    }
  }
  
  protected Node UCBChoice(CachingNode node)
  {
    // special case if there's only one child
    if (node.numActions() == 1) return node.nthChild(0);
    
    // use cached best child if available
    Node shortCut = node.getCachedBestChild(expConst);
    if (shortCut != null) return shortCut;
    
    // The parent-visit factor is computed once, outside the loop.
    float exploreMultiplier = FastMaths.intRootLog(node.visits()) * expConst;
    
    float best_value = Float.NEGATIVE_INFINITY;
    float second_best_value = Float.NEGATIVE_INFINITY;
    for (int i = 0; i < node.numActions(); i++)
    {
      Node ptr = node.nthChild(i);
      
      float exploit = ptr.meanValue();
      float explore = FastMaths.intRootRecip(ptr.visits()) * exploreMultiplier;
      float value = exploit + explore;
      // Only a strictly greater value replaces the best, so ties keep the earlier child.
      if (value > best_value)
      {
        second_best_value = best_value;
        best_value = value;
        node.setBest(i);
      }
      else if (value > second_best_value)
      {
        second_best_value = value;
        node.setSecondBest(i);
      }
    }
    
    return node.getBest();
  }
  
  /**
   * get the search types that this search will contribute
   * 
   * @return the search types that this search will contribute
   */
  @Override
  public EnumSet<SearchTypes> searchTypes()
  {
    return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE);
  }

  /**
   * get the display name
   * 
   * @return the display name for this agent
   */
  @Override
  protected String displayName()
  {
    return "Bandit Caching";
  }

  protected String singleActionChoice(Domain domain)
  {
    if (!quietMode)
    {
      System.out.println("Move " + domain.historyCount()
          + ": returning only legal move, " + domain.actionDescription(0));
    }
    // fill in the stats anyway
    Node child = newNode(domain.getOwner(), rootNode, 0, 1, domain);
    rootNode.addChild(child);
    stats.clear();
    // 1 iteration, no time, and only one child
    stats.put("Iterations", 1);
    stats.put("Seconds", 0.0);
    stats.put("Its/sec", 0);
    stats.put("SortedNodeList", rootNode.children());
    NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
    return domain.actionDescription(0);
  }
  
  /**
   * get the root node for displaying in the simulation visualisation
   * 
   * @return the root node
   */
  @Override
  public DisplayNode rootNode()
  {
    return rootNode;
  }
  
  @Override
  public Node rawRootNode()
  {
    return rootNode;
  }
}
