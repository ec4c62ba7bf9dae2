/*
 * Compares ATSP_solver with brute force on an 8-city asymmetric random matrix, once with a bound
 * far above any tour and once with the optimum itself as the bound.
 */
package garreza.cp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import garreza.TSPInstance;
import garreza.bruteforce.TSPBruteForce;

public class ATSP_solverTest {

	/** On an asymmetric matrix the cost is the brute-force optimum, and never more than ub. */
	@Test
	public void asymmetricOptimumEqualsBruteForce() {
		TSPInstance data = new TSPInstance(8);
		data.genereateRandom(5, false);
		int[][] mat = data.getCostMatrix();
		TSPBruteForce brute = new TSPBruteForce(new TSPInstance(mat));
		brute.tspSolve();
		int opt = brute.extractOptValue();

		assertEquals(opt, new ATSP_solver(mat, Integer.MAX_VALUE / 4, true).getBestCost());
		// A bound equal to the optimum must still let the solver report that optimum, so a tour
		// costing exactly ub is kept.
		assertEquals(opt, new ATSP_solver(mat, opt, true).getBestCost());
	}
}
