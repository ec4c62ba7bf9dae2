// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.solver.search.integer.branching;

import choco.kernel.solver.branch.VarSelector;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

/** Binary branching: x = v, then x != v. */
public class AssignOrForbidIntVarVal extends AssignVar {

	public AssignOrForbidIntVarVal(VarSelector<IntDomainVar> varSelector, ValSelector<IntDomainVar> valSelector) {
		super(varSelector, valSelector);
	}
}
