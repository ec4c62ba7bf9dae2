// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver;

import choco.kernel.memory.IEnvironment;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * What constraint managers see of the solver.
 */
public interface Solver {

	IEnvironment getEnvironment();

	IntDomainVar getVar(IntegerVariable v);

	IntDomainVar[] getVar(IntegerVariable... vs);
}
