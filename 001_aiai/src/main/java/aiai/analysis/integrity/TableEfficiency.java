/*
 * Runs one GUCT search of up to ten seconds with a 2^24-slot transposition table, then judges the
 * table from its counters. These are records stored, hits (requests minus records) and misses. A
 * summary is kept in message, and the test fails with an UnsupportedOperationException naming the
 * first problem found.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;

import java.util.Map;

import search.GUCT;

/**
 * Check the transposition table performs adequately for GUCT
 *
 */
public class TableEfficiency extends AbstractIntegrityTest
{

  @Override
  public String description()
  {
    return "Table efficiency";
  }

  @Override
  public String level()
  {
    return "orange";
  }
  
  @Override
  public void runTest(Domain dom, int[] ns, String[] moves) throws Exception
  {
    Map<String, Object> mgl = GUCT.class.newInstance().defaults();
    mgl.put("maxSearchSecs", 10.0);
    mgl.put("quietMode", Boolean.TRUE);
    mgl.put("shortcutMode", Boolean.TRUE);
    mgl.put("maxIterations", -1);
    // 24 is an exponent: the summary reports the size as 2^24, and the fill percentage divides by
    // table.table.length.
    mgl.put("hashTableSize", 24);
    GUCT  s = new GUCT();
    s.init(mgl);
    s.search(null, dom, null);
    
    long count = s.table.records;
    long hits = s.table.requests - count;
    long misses = s.table.misses;
    
    StringBuilder sb = new StringBuilder();
    sb.append("Sz:2^").append(24);
    sb.append(", n:").append(count).append("(").append(100*count/s.table.table.length).append("%)");
    sb.append(", t:").append(hits);
    if (count > 0)
      sb.append("(").append(100*hits/count).append("%)");
    sb.append(", x:").append(misses);
    if (count > 0)
      sb.append("(").append(100*misses/count).append("%)");
    
    message = sb.toString();
    
    // Checks run in order, so no hits is reported before any ratio test. Passing needs more than
    // one record, no more misses than hits, and at least as many hits as records.
    if (hits == 0)
    {
      message = "NO HITS (r=" + count + ")";
      throw new UnsupportedOperationException(message);
    }
    else if (count == 1)
    {
      message = "BAD HASH (1 record)";
      throw new UnsupportedOperationException(message);
    }
    else if (misses > hits)
    {
      message = "TOO MANY MISSES (m=" + misses + " vs h=" + hits + ", r=" + count + ")";
      throw new UnsupportedOperationException(message);
    }
    else if (hits < count)
    {
      throw new UnsupportedOperationException("Expected higher transposition ratio (m=" + misses + " vs h=" + hits + ", r=" + count + ")");
    }
  }

}
