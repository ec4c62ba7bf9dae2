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
			return var.instantiateTo(v, cause(cause, forceAwake));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public boolean removeVal(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			boolean wasInstantiated = var.isInstantiated();
			boolean changed = var.removeValue(v, cause(cause, forceAwake));
			if (!wasInstantiated && cause != null && !forceAwake && var.isInstantiated()) cause.instantiatedByOwnRemoval(var);
			return changed;
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public boolean updateInf(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			boolean wasInstantiated = var.isInstantiated();
			boolean changed = var.updateLowerBound(v, cause(cause, forceAwake));
			if (!wasInstantiated && cause != null && !forceAwake && var.isInstantiated()) cause.instantiatedByOwnRemoval(var);
			return changed;
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public boolean updateSup(int v, SConstraint cause, boolean forceAwake) throws ContradictionException {
		try {
			boolean wasInstantiated = var.isInstantiated();
			boolean changed = var.updateUpperBound(v, cause(cause, forceAwake));
			if (!wasInstantiated && cause != null && !forceAwake && var.isInstantiated()) cause.instantiatedByOwnRemoval(var);
			return changed;
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	protected static ICause cause(SConstraint c, boolean forceAwake) {
		return c == null ? org.chocosolver.solver.Cause.Null : c.getCause(forceAwake);
	}

	public String pretty() {
		return var.toString();
	}

	public String toString() {
		return var.getName();
	}
}
