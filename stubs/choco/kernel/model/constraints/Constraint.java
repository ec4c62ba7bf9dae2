// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.model.constraints;

import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.Variable;

/**
 * A model constraint. CPSolver.read asks each one for the Choco 4 constraint that does its work.
 */
public interface Constraint {

	/** The model variables the constraint is stated on. */
	Variable[] getVariables();

	/** Builds (without posting) the Choco 4 constraint over the solver's variables. */
	org.chocosolver.solver.constraints.Constraint makeChoco4(CPSolver solver);
}
