/*
 * Cross-checks the CP model for time-window tours against the forward dynamic program. Each test
 * builds, generates or parses an instance and solves it with the DP first, then with the CP model.
 * Both solvers must give the same optimum, or both must give -1 when no tour exists. solveCP and
 * solveDP reduce each solver's outcome to one int, with -1 meaning no tour, so the tests compare
 * plain numbers. The last test runs the benchmark's main on one file and counts the rows it
 * prints.
 */
package altelio.cp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import altelio.TSPTWInstance;
import altelio.TSPTWSolution;
import altelio.dp.ForwardTspTwPdyn;
import altelio.tools.Benchmark;
import altelio.tools.ParseurTSPTW;

/**
 * As altelio.tools.Benchmark: the CP model and the forward DP give the same optimum, or both find
 * no tour.
 */
public class GarreZaTwModelTest {

	/** The optimum of the CP model as Benchmark runs it, checked as Benchmark checks it; -1 without a tour. */
	private static int solveCP(TSPTWInstance data) {
		// setFilteringInLR and setLR are both false before buildModel, so the optimum comes from
		// plain CP search without the relaxation.
		GarreZaTwModel cpmodel = new GarreZaTwModel(data);
		cpmodel.setFilteringInLR(false);
		cpmodel.setLR(false);
		cpmodel.buildModel();
		// Seed -1 keeps the model's own branching, as GarreZaModelTest does when it compares with
		// random selectors.
		cpmodel.solve(false, -1);
		TSPTWSolution sol = cpmodel.getSol();
		// A null solution means the search found no tour; -1 then matches what solveDP returns for
		// an infeasible instance.
		if (sol == null) return -1;
		assertTrue(sol.checkAndComputeCost());
		// The cost that checkAndComputeCost recomputes from the tour must equal the objective
		// value the solver reported.
		assertEquals(cpmodel.getBestValue(), sol.getCost());
		return sol.getCost();
	}

	private static int solveDP(TSPTWInstance data) {
		ForwardTspTwPdyn dp = new ForwardTspTwPdyn(data, "FDP");
		dp.solve();
		// getSol is read only after isFeasible, so an instance without a tour yields -1 and never
		// touches a missing solution.
		return dp.isFeasible() ? dp.getSol().getCost() : -1;
	}

	@Test
	public void sameOptimumAsTheForwardDPOnRandomInstances() {
		for (int n = 6; n <= 8; n++) {
			for (int seed = 0; seed < 4; seed++) {
				TSPTWInstance data = new TSPTWInstance(n);
				data.genereateRandom(seed);
				int dp = solveDP(data);
				// Instances from genereateRandom are expected always to have a tour, so a DP value
				// of -1 fails here before the CP comparison.
				assertTrue(dp > 0);
				assertEquals(dp, solveCP(data), "n " + n + " seed " + seed);
			}
		}
	}

	@Test
	public void noTourWhenTheDPFindsNone() {
		// seed 1256: the windows leave arcs, but no tour meets them; seed 0: the preprocessing
		// already finds none.
		for (int seed : new int[]{1256, 0}) {
			TSPTWInstance data = new TSPTWInstance(6);
			data.genereateRandomSameTimeDist(seed, false);
			// Seed 1256 must keep arcs after generation and seed 0 none, so one case has no tour
			// found by search and the other none found by preprocessing.
			assertEquals(seed == 1256, data.getNbArcs() > 0);
			assertEquals(-1, solveDP(data));
			assertEquals(-1, solveCP(data), "seed " + seed);
		}
	}

	@Test
	public void sameOptimumOnTheBenchmarkInstances() {
		// The path is relative to the working directory; sorting the sets gives the same order,
		// and the same failure messages, on every run.
		File[] sets = new File("data/TspTW").listFiles();
		Arrays.sort(sets);
		assertEquals(7, sets.length);
		int infeasible = 0;
		for (File set : sets) {
			for (File f : set.listFiles()) {
				TSPTWInstance data = new ParseurTSPTW(f.getPath()).parse();
				int dp = solveDP(data);
				if (dp == -1) infeasible++;
				assertEquals(dp, solveCP(data), f.getPath());
			}
		}
		// Across all seven sets exactly one instance has no tour, and CP must agree on it too.
		assertEquals(1, infeasible);
	}

	/** 0.29 scaled by 100 is 28.999999999999996 in floating point; the tour goes there and back. */
	@Test
	public void decimalDistancesScaleToTheirValue() throws IOException {
		// Two cities at distance 0.29 both ways, each with window 0 to 100.
		Path f = Files.createTempFile("tsptw", ".txt");
		Files.writeString(f, "2\n0 0.29\n0.29 0\n0 100\n0 100\n");
		TSPTWInstance data = new ParseurTSPTW(f.toString()).parse();
		Files.delete(f);
		// 58 is 29 twice, so the scaled 28.999999999999996 must come out as 29; dropping the
		// fraction would give 28 per leg and 56 in all.
		assertEquals(58, solveDP(data));
	}

	@Test
	public void fileOptionRunsThatInstanceAlone() {
		// System.out is swapped for a buffer and restored in finally, so a failure inside main
		// still leaves the console to later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			// Rows are told apart from other output because they start, after trimming, with the
			// instance name prefix.
			Benchmark.main(new String[]{"-file", "data/TspTW/Langevin/madeup6.txt", "-timelimit", "5"});
		} finally {
			System.setOut(out);
		}
		// one row for the DP and one for CP
		assertEquals(2, buf.toString().lines().filter(l -> l.trim().startsWith("madeup")).count());
	}
}
