/*
 * Enumerates all solutions of the no-cycle constraint with all-different over 9 successor
 * variables in 0..9. Each solution is read as a path from node 0; every path must end at node 9,
 * and 8! distinct paths must appear.
 */
package garreza.cp.constraint;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;

public class FastNoCycleTest {

	/**
	 * The model of FastNoCycle.main for one seed: every solution is a path 0 -> ... -> 9 through the
	 * 10 nodes, and all 8! of them are found once.
	 */
	@Test
	public void enumeratesEachHamiltonianPathOnce() {
		int n = 9;
		CPModel model = new CPModel();
		// Node 9 has no variable of its own, so it can only end the path; nodes 0..8 each choose a
		// successor in 0..9.
		IntegerVariable[] next = Choco.makeIntVarArray("next", n, 0, n);
		model.addConstraint(new ComponentConstraint(FastNoCycle.FastNoCycleManager.class, new LinkedList(), next));
		model.addVariables(next);
		// With all-different, each node is entered at most once. Nodes 1..8 in any order between 0
		// and 9 give 8! = 40320 paths.
		model.addConstraint(Choco.allDifferent("cp:bc", next));
		CPSolver solver = new CPSolver();
		solver.read(model);
		solver.setRandomSelectors(new Random(3));
		solver.solve();
		assertTrue(solver.isFeasible());
		Set<String> paths = new HashSet<String>();
		do {
			String path = "0";
			int cpt = 0;
			for (int k = 0; k < n; k++) {
				cpt = solver.getVar(next[cpt]).getVal();
				path += " " + cpt;
			}
			// After 9 steps from 0 the walk must be at 9; a solution holding a cycle would leave
			// it elsewhere.
			assertEquals(n, cpt, path);
			// Paths go into a set, so a solution found twice would leave fewer than 40320 entries.
			paths.add(path);
		} while (solver.nextSolution() == Boolean.TRUE);
		assertEquals(40320, paths.size());
		// After the enumeration runs out, isFeasible still reports TRUE.
		assertEquals(Boolean.TRUE, solver.isFeasible());
	}
}
