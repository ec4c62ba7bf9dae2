/*
 * Compares the DP with brute force on random 7-city instances and on one hand-built asymmetric
 * matrix, and checks that the random optima lie strictly below the instance's ub.
 */
package garreza.dp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import garreza.TSPInstance;
import garreza.bruteforce.TSPBruteForce;

public class TspPdynSolverTest {

	@Test
	public void dpEqualsBruteForceOnRandomInstances() {
		for(int seed = 0; seed < 5; seed++) {
			TSPInstance tdata = new TSPInstance(7);
			tdata.genereateRandom(seed);
			TspPdynSolver dp = new TspPdynSolver(tdata);
			dp.progDynSolver();
			TSPBruteForce brute = new TSPBruteForce(tdata);
			brute.tspSolve();
			assertEquals(brute.extractOptValue(), dp.extractOptValue(), "seed " + seed);
			assertTrue(dp.extractOptValue() < tdata.getUb());
		}
	}

	/**
	 * One asymmetric 4-city instance whose best tour, 0-1-2-3-0, costs 4.
	 */
	@Test
	public void dpAndBruteForceFindTheKnownTour() {
		// Each city reaches the next at cost 1, and 3 reaches 0 at cost 1; every other arc costs
		// 9. The cycle 0-1-2-3-0 therefore costs 4, and any tour using another arc costs at least
		// 9 + 3 = 12.
		int[][] mat = {{0, 1, 9, 9}, {9, 0, 1, 9}, {9, 9, 0, 1}, {1, 9, 9, 0}};
		TSPInstance tdata = new TSPInstance(mat);
		assertFalse(tdata.isSymmetric());
		TspPdynSolver dp = new TspPdynSolver(tdata);
		dp.progDynSolver();
		assertEquals(4, dp.extractOptValue());
		TSPBruteForce brute = new TSPBruteForce(tdata);
		brute.tspSolve();
		assertEquals(4, brute.extractOptValue());
	}
}
