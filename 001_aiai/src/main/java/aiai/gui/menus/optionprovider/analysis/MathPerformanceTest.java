/*
 * Times two ways of producing random permutations of 100 elements, each run ten million times:
 * FastMaths with ThreadLocalRandom, then PermutationEngine with its per-thread generator. The
 * report gives each loop's elapsed wall time in nanoseconds on its own line, and the permutations
 * themselves are discarded.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.core.utility.FastMaths;
import aiai.core.utility.PermutationEngine;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.concurrent.ThreadLocalRandom;

public class MathPerformanceTest extends BackgroundReportTask
{
    private static final int NUM_ITERATIONS = 10000000;

    @Override
    public String displayName()
    {
        return "FastMaths performance...";
    }

    @Override
    public char mnemonic()
    {
        return 0;
    }

    @Override
    public OptionAccessType accessLevel()
    {
        return OptionAccessType.GAME_DEV;
    }

    @Override
    public String doTheWork(SwingWorkerListener listener)
    {
        StringBuilder sb = new StringBuilder();
        long start = System.nanoTime();
        for (int i=0; i<NUM_ITERATIONS; i++)
        {
            FastMaths.randomPermutation(ThreadLocalRandom.current(), 100);
        }
        sb.append("normal random : " + (System.nanoTime() - start) + "ns\n");
        long start1 = System.nanoTime();
        // The generator is fetched once before this loop. The first loop calls
        // ThreadLocalRandom.current() on every iteration, so that lookup is part of the first
        // timing.
        PermutationEngine.Rng rand = PermutationEngine.threadLocal.get();
        for (int i=0; i<NUM_ITERATIONS; i++)
        {
            PermutationEngine.randomPermutation(rand, 100);
        }
        sb.append("faster random : " + (System.nanoTime() - start1) + "ns\n");

        return sb.toString();
    }
}
