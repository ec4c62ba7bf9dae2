/*
 * Checks the CP model for the plain TSP against the dynamic program. It compares the optimum under
 * several settings, reads the best tour back through next and cost, and checks what happens when
 * the time limit is zero. solve turns the relaxation and its filtering on or off together, builds
 * the model, then searches with the given seed.
 */
package garreza.cp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import garreza.TSPInstance;
import garreza.dp.TspPdynSolver;

public class GarreZaModelTest {

	private static int dp(TSPInstance data) {
		TspPdynSolver dp = new TspPdynSolver(data);
		dp.progDynSolver();
		return dp.extractOptValue();
	}

	private static GarreZaModel solve(TSPInstance data, boolean lr, int seed) {
		GarreZaModel cpmodel = new GarreZaModel(data);
		cpmodel.setLR(lr);
		// Filtering follows the same flag, so these tests never run the relaxation without its
		// filtering.
		cpmodel.setFilteringInLR(lr);
		cpmodel.buildModel();
		cpmodel.solve(false, seed);
		return cpmodel;
	}

	/**
	 * As TSPTests.testCPversusPDyn: the CP optimum, with or without the Lagrangian bound, and with the
	 * model's own branching or random selectors, equals the DP optimum.
	 */
	@Test
	public void optimumEqualsDynamicProgramming() {
		for (int n = 8; n <= 10; n++) {
			for (int seed = 0; seed < 3; seed++) {
				TSPInstance data = new TSPInstance(n);
				data.genereateRandom(seed, true);
				int opt = dp(data);
				// Each run builds a fresh model on the same data, so the three settings do not
				// share search state.
				assertEquals(opt, solve(data, false, -1).getBestValue(), "n=" + n + " seed=" + seed);
				assertEquals(opt, solve(data, true, -1).getBestValue(), "LR n=" + n + " seed=" + seed);
				assertEquals(opt, solve(data, false, seed + 1000).getBestValue(), "random n=" + n + " seed=" + seed);
			}
		}
	}

	/** After the search the variables read the best tour, whose cost is the optimum. */
	@Test
	public void bestTourIsReadableAfterMinimize() {
		TSPInstance data = new TSPInstance(9);
		data.genereateRandom(4, true);
		GarreZaModel cpmodel = solve(data, false, -1);
		int cost = 0;
		int city = 0;
		// The walk follows next from city 0 for 9 steps. Successor 9 is charged as the way back to
		// city 0, and the walk must end there.
		for (int k = 0; k < 9; k++) {
			int succ = cpmodel.getSolver().getVar(cpmodel.next[city]).getVal();
			cost += data.getDist(city, succ == 9 ? 0 : succ);
			city = succ;
		}
		assertEquals(9, city);
		assertEquals(dp(data), cost);
		assertEquals(cost, cpmodel.getSolver().getVar(cpmodel.cost).getVal());
		// The search ended without hitting a limit, so the tour read back is proven optimal rather
		// than just the best found.
		assertFalse(cpmodel.getSolver().isEncounteredLimit());
	}

	/** With no time left the search stops at once and the heuristic tour is the answer. */
	@Test
	public void exhaustedTimeLimitFallsBackOnHeuristic() {
		TSPInstance data = new TSPInstance(10);
		data.genereateRandom(2, true);
		GarreZaModel cpmodel = new GarreZaModel(data);
		cpmodel.setTimelimitInS(0);
		cpmodel.buildModel();
		cpmodel.solve(false, -1);
		// With a zero limit isFeasible gives null, meaning the search stopped before deciding.
		assertTrue(cpmodel.getSolver().isEncounteredLimit());
		assertNull(cpmodel.getSolver().isFeasible());
		// No search solution was found, so the best value is the heuristic's.
		assertEquals(cpmodel.getHeuristicValue(), cpmodel.getBestValue());
	}
}
