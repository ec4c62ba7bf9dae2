// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver;

import choco.kernel.memory.IEnvironment;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;
import choco.kernel.solver.variables.Var;
import choco.kernel.solver.variables.integer.IntDomainVar;
import choco.kernel.solver.variables.set.SetVar;

/**
 * What constraint managers see of the solver.
 */
public interface Solver {

	IEnvironment getEnvironment();

	IntDomainVar getVar(IntegerVariable v);

	IntDomainVar[] getVar(IntegerVariable... vs);

	SetVar getVar(SetVariable v);

	Var getVar(Variable v);
}
