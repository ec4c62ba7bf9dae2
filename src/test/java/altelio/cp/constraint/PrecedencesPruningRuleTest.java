/*
 * Counts every solution of the pruning rule over two set variables on {0, 1, 2} and S in {1, 2}.
 * The solutions are tallied by the value of S, so each branch of the rule is checked against its
 * own hand count.
 */
package altelio.cp.constraint;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;

/**
 * As the main of PrecedencesPruningRule, with S free between j and another value, so that both
 * rules act: S = j empties the intersection, a common kernel element removes j from S.
 */
public class PrecedencesPruningRuleTest {

	@Test
	public void solutionsAreThoseOfTheRule() {
		CPModel model = new CPModel();
		SetVariable after = Choco.makeSetVar("After ", new int[]{0, 1, 2});
		SetVariable before = Choco.makeSetVar("Before", new int[]{0, 1, 2});
		IntegerVariable S = Choco.makeIntVar("S", 1, 2);
		List<Integer> parameters = new LinkedList<Integer>();
		// j is 1 here, as the hand counts below show; S = 2 is the other value that keeps the rule
		// inactive.
		parameters.add(0);
		parameters.add(1);
		model.addConstraint(new ComponentConstraint(PrecedencesPruningRule.PrecedencesPruningRuleManager.class, parameters, new Variable[]{after, before, S}));
		CPSolver solver = new CPSolver();
		solver.read(model);
		solver.setRandomSelectors(new Random(3));
		solver.solve();
		// Indexed by the value of S; slot 0 stays at zero because S never takes 0.
		int[] nbsol = new int[3];
		if (solver.isFeasible()) {
			do {
				nbsol[solver.getVar(S).getVal()]++;
			} while (solver.nextSolution() == Boolean.TRUE);
		}
		// By hand: with S = 1 = j the two sets are disjoint, each of the 3 values in at most one
		// of them: 3^3 = 27. With S = 2 any pair of subsets: 8 * 8 = 64.
		assertEquals(27, nbsol[1]);
		// 27 + 64 = 91 solutions in all. With S = 1 each of the three values lies in After only,
		// in Before only, or in neither, which gives 3^3.
		assertEquals(64, nbsol[2]);
	}
}
