// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables.integer;

import org.chocosolver.solver.ICause;
import org.chocosolver.solver.variables.IntVar;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.Var;

/**
 * The solver side of an integer variable: one wrapper per Choco 4 IntVar, made by CPSolver. Domain
 * operations name the constraint that makes them (the cause); a Choco 4 failure becomes a
 * ContradictionException.
 */
public class IntDomainVar implements Var {

	protected final CPSolver solver;
	protected final IntVar var;

	public IntDomainVar(CPSolver solver, IntVar var) {
		this.solver = solver;
		this.var = var;
	}

	public IntVar getChocoVar() {
		return var;
	}

	/** The value: once an optimisation run is over, the one in the best solution. */
	public int getVal() {
		return solver.readValue(var);
	}

	public int getInf() {
		return var.getLB();
	}

	public int getSup() {
		return var.getUB();
	}

	public boolean isInstantiated() {
		return var.isInstantiated();
	}

	public boolean isInstantiatedTo(int v) {
		return var.isInstantiatedTo(v);
	}

	public boolean canBeInstantiatedTo(int v) {
		return var.contains(v);
	}

	public int getDomainSize() {
		return var.getDomainSize();
	}

	public IntDomain getDomain() {
		return new IntDomain(var);
	}

	public boolean instantiate(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			return var.instantiateTo(v, SConstraint.cause(cause, forceAwake));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public boolean removeVal(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		return prune(c -> var.removeValue(v, c), cause, forceAwake);
	}

	public boolean updateInf(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		return prune(c -> var.updateLowerBound(v, c), cause, forceAwake);
	}

	public boolean updateSup(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		return prune(c -> var.updateUpperBound(v, c), cause, forceAwake);
	}

	/** A Choco 4 domain reduction made in the name of a cause. */
	protected interface Reduction {
		boolean apply(ICause c) throws org.chocosolver.solver.exception.ContradictionException;
	}

	/**
	 * Makes a reduction for the constraint cause; if it leaves one value, the instantiation still
	 * reaches that constraint (see SConstraint.instantiatedByOwnRemoval).
	 */
	protected boolean prune(Reduction r, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			boolean wasInstantiated = var.isInstantiated();
			boolean changed = r.apply(SConstraint.cause(cause, forceAwake));
			if (!wasInstantiated && cause != null && !forceAwake && var.isInstantiated()) cause.instantiatedByOwnRemoval(var);
			return changed;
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
