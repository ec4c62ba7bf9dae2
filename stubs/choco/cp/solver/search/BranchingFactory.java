// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.solver.search;

import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.varselector.ratioselector.DomOverWDegSelector;
import choco.kernel.solver.Solver;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

/** Ready-made search goals. */
public class BranchingFactory {

	public static AssignVar domWDeg(Solver solver, IntDomainVar[] vars, ValSelector<IntDomainVar> valSelector) {
		return new AssignVar(new DomOverWDegSelector(solver, vars), valSelector);
	}
}
