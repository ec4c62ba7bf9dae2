// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.constraints.set;

import org.chocosolver.solver.variables.Variable;

import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;
import choco.kernel.solver.variables.set.SetVar;

/**
 * A constraint over set and integer variables. The indices of the event handlers run over the set
 * variables first, then the integer variables.
 */
public abstract class AbstractLargeSetIntSConstraint extends SConstraint {

	public AbstractLargeSetIntSConstraint(IntDomainVar[] intVars, SetVar[] setVars) {
		super(scope(intVars, setVars));
	}

	private static Variable[] scope(IntDomainVar[] intVars, SetVar[] setVars) {
		Variable[] x = new Variable[setVars.length + intVars.length];
		for (int i = 0; i < setVars.length; i++) x[i] = setVars[i].getChocoVar();
		for (int i = 0; i < intVars.length; i++) x[setVars.length + i] = intVars[i].getChocoVar();
		return x;
	}

	public abstract boolean isSatisfied();
}
