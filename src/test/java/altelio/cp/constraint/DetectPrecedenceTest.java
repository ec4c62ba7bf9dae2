/*
 * Enumerates every solution of the reified precedence constraint on T1 and T2 in 0..6 and a set
 * variable B over {0, 1, 3, 4}. For each solution it checks that 3 is in B exactly when T1 + 5 <=
 * T2, then compares the total count with a count made by hand.
 */
package altelio.cp.constraint;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;

/**
 * As the main of DetectPrecedence: the solutions of T1 + 5 <= T2 reified onto 3 in B.
 */
public class DetectPrecedenceTest {

	@Test
	public void solutionsAreThoseOfTheConstraint() {
		CPModel model = new CPModel();
		IntegerVariable T1 = Choco.makeIntVar("T1", 0, 6, "cp:bound");
		IntegerVariable T2 = Choco.makeIntVar("T2", 0, 6, "cp:bound");
		SetVariable b = Choco.makeSetVar("B", new int[] {0, 1, 3, 4});
		// The parameters are positional: 5 is the delay in T1 + 5 <= T2 and 3 the element of B
		// whose presence reifies it.
		List parameters = new LinkedList();
		parameters.add(5);
		parameters.add(3);
		model.addConstraint(new ComponentConstraint(DetectPrecedence.ReifiedPrecedenceManager.class, parameters, T1, T2, b));
		CPSolver solver = new CPSolver();
		solver.read(model);
		// A fixed seed keeps the search order repeatable; the count and the per-solution check do
		// not depend on that order.
		solver.setRandomSelectors(new Random(7));
		solver.solve();
		// B has 2^4 = 16 possible values over {0, 1, 3, 4}, 8 with 3 and 8 without, which is where
		// the 8 in the hand count comes from.
		int nbsol = 0;
		if (solver.isFeasible()) {
			do {
				nbsol++;
				int t1 = solver.getVar(T1).getVal();
				int t2 = solver.getVar(T2).getVal();
				// 3 in B exactly when T1 + 5 <= T2
				assertEquals(Arrays.binarySearch(solver.getVar(b).getValue(), 3) >= 0, t1 + 5 <= t2);
			} while (solver.nextSolution() == Boolean.TRUE);
		}
		// By hand: 3 of the 49 pairs (T1,T2) have T1 + 5 <= T2, (0,5), (0,6) and (1,6), and go
		// with the 8 sets holding 3; the 46 others go with the 8 sets without 3: 24 + 368.
		assertEquals(392, nbsol);
	}
}
