// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.model.managers;

import java.util.List;

import choco.kernel.model.variables.Variable;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;

/**
 * Builds the solver constraint of a ComponentConstraint over integer and set variables.
 */
public abstract class MixedConstraintManager {

	public abstract SConstraint makeConstraint(Solver solver, Variable[] variables, Object parameters, List<String> options);
}
