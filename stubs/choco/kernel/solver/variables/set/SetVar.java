// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables.set;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.Var;

/**
 * The solver side of a set variable: one wrapper per Choco 4 SetVar, made by CPSolver. The kernel
 * holds the values surely in the set, the envelope those that may be.
 */
public class SetVar implements Var {

	protected final CPSolver solver;
	protected final org.chocosolver.solver.variables.SetVar var;

	public SetVar(CPSolver solver, org.chocosolver.solver.variables.SetVar var) {
		this.solver = solver;
		this.var = var;
	}

	public org.chocosolver.solver.variables.SetVar getChocoVar() {
		return var;
	}

	public SetDomain getDomain() {
		return new SetDomain(var);
	}

	/** The values of the set, in increasing order: once an optimisation run is over, those of the best solution. */
	public int[] getValue() {
		return solver.readValue(var);
	}

	public boolean isInDomainKernel(int v) {
		return var.getLB().contains(v);
	}

	public boolean isInDomainEnveloppe(int v) {
		return var.getUB().contains(v);
	}

	public boolean addToKernel(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			return var.force(v, SConstraint.cause(cause, forceAwake));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public boolean remFromEnveloppe(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			return var.remove(v, SConstraint.cause(cause, forceAwake));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public String pretty() {
		return var.toString();
	}

	public String toString() {
		return var.getName();
	}
}
