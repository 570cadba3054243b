/*
 * Checks that a deep copy stays in step with the original domain. At each step, the original
 * applies the move named in moves by its notation, while a copy taken just before applies the
 * action at index ns[i]. Both must then list the same actions in the same order. After the last
 * step, the original must be terminal. Any mismatch is raised as UnsupportedOperationException.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.List;

public class Invariance extends AbstractIntegrityTest
{
  public Invariance()
  {
    
  }
  
  @Override
  public void runTest(Domain dom, int[] ns, String[] moves) throws Exception
  {
    for (int i=0; i<ns.length; i++)
    {
      Domain temp = dom.deepCopy();
      DomainUtils.applyAction(dom, moves[i]);
      temp.applyNthAction(ns[i]);
      List<? extends ActionInstance> ais1 = dom.generateActions();
      List<? extends ActionInstance> ais2 = temp.generateActions();
      if (ais1.size() != ais2.size())
        throw new UnsupportedOperationException("Move count mismatch " + stateDescription(dom) + " vs " + stateDescription(temp));
      for (int aix = 0; aix < ais1.size(); aix++)
        if (ais1.get(aix).similar(ais2.get(aix)) != 0)
          throw new UnsupportedOperationException("Move mismatch. " + ais1.get(aix).notation(dom) + " does not match " + ais2.get(aix).notation(temp) + 
                  ". " + stateDescription(dom) + " vs " + stateDescription(temp));
    }
    // The given moves must run to the end of the game, or this check fails.
    if (!dom.isTerminal())
      throw new UnsupportedOperationException("Domain should be in terminal state " + stateDescription(dom));
  }

  @Override
  public String description()
  {
    return "Invariant under copy";
  }
}
