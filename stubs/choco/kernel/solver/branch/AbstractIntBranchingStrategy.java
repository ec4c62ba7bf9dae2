// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.branch;

import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.search.IntBranchingDecision;

/**
 * A search goal. CPSolver turns the goals, in the order they were added, into a sequence of Choco 4
 * strategies.
 */
public abstract class AbstractIntBranchingStrategy {

	/** The Choco 4 strategy that runs this goal. */
	public abstract AbstractStrategy<IntVar> makeStrategy(CPSolver solver);

	/** Branch 0 assigns the value, branch 1 removes it. */
	public void goDownBranch(IntBranchingDecision ctx) throws ContradictionException {
		if (ctx.getBranchIndex() == 0) ctx.setIntVal();
		else ctx.remIntVal();
	}

	public String getDecisionLogMessage(IntBranchingDecision decision) {
		return decision.getBranchingObject() + (decision.getBranchIndex() == 0 ? " == " : " != ")
				+ decision.getBranchingValue();
	}
}
