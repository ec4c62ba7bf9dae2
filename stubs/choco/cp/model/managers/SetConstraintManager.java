// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.model.managers;

import java.util.List;

import choco.kernel.model.variables.set.SetVariable;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;

/**
 * Builds the solver constraint of a ComponentConstraint over set variables.
 */
public abstract class SetConstraintManager {

	public abstract SConstraint makeConstraint(Solver solver, SetVariable[] variables, Object parameters, List<String> options);
}
