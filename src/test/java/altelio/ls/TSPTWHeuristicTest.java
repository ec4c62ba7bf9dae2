/*
 * Runs the heuristic on a hand-built instance with equal distances and many equal window dates,
 * and requires a feasible tour whose recomputed cost is 33 legs of 10.
 */
package altelio.ls;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import altelio.TSPTWInstance;

/**
 * As the heuristic runs in the DP and CP solvers: seed tours sorted by window dates, then local
 * search.
 */
public class TSPTWHeuristicTest {

	/**
	 * 33 cities 10 apart, every window ending at 5000: no precedence, and the odd cities share
	 * the start date 100, the even ones 0, so the sorts meet many equal dates.
	 */
	@Test
	public void equalDatesSortWithoutError() {
		TSPTWInstance data = new TSPTWInstance(33);
		for (int i = 0; i < 33; i++) {
			for (int j = 0; j < 33; j++) {
				if (i != j) {
					data.setDistance(i, j, 10);
					data.setTime(i, j, 10);
				}
			}
			// Even cities open at 0 and odd ones at 100; every window closes at 5000.
			data.setTimeWindow(i, (i % 2) * 100, 5000);
		}
		// preprocess runs after every distance, time and window is set, and before the heuristic
		// reads the data.
		data.preprocess();
		TSPTWHeuristic h = new TSPTWHeuristic(data);
		h.run();
		assertTrue(h.isFeasible());
		assertTrue(h.getSol().checkAndComputeCost());
		// Every tour has 33 legs of 10 including the way back, so any feasible tour costs 330.
		assertEquals(330, h.getSol().getCost());
	}
}
