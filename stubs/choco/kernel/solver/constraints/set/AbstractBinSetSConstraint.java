// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.constraints.set;

import org.chocosolver.solver.variables.Variable;

import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.set.SetVar;

/**
 * A constraint over two set variables, indices 0 and 1.
 */
public abstract class AbstractBinSetSConstraint extends SConstraint {

	public AbstractBinSetSConstraint(SetVar v0, SetVar v1) {
		super(new Variable[]{v0.getChocoVar(), v1.getChocoVar()});
	}

	public abstract boolean isSatisfied();

	public abstract boolean isConsistent();
}
