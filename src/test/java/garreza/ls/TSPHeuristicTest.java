/*
 * Runs insertion with 2-opt, then another 2-opt, on 9 cities. It walks the successor array to
 * check that it forms one cycle through every city with the reported cost, and that this cost is
 * not below the DP optimum.
 */
package garreza.ls;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import garreza.TSPInstance;
import garreza.dp.TspPdynSolver;

public class TSPHeuristicTest {

	@Test
	public void heuristicGivesATourNoCheaperThanTheOptimum() {
		TSPInstance tdata = new TSPInstance(9);
		tdata.genereateRandom(3, true);
		TSPHeuristic heuristic = new TSPHeuristic(tdata);
		heuristic.setTimelimitInS(1.9);
		heuristic.insertionAnd2OPTHeuristic();
		heuristic.twoOpt();
		int[] next = heuristic.getTour();
		int cost = 0, city = 0, steps = 0;
		do {
			cost += tdata.getDist(city, next[city]);
			city = next[city];
			steps++;
		} while(city != 0 && steps <= next.length);
		// Returning to 0 after exactly next.length steps means a single cycle visits every city.
		assertEquals(next.length, steps);
		assertEquals(cost, heuristic.getCost());
		TspPdynSolver dp = new TspPdynSolver(tdata);
		dp.progDynSolver();
		assertTrue(heuristic.getCost() >= dp.extractOptValue());
	}
}
