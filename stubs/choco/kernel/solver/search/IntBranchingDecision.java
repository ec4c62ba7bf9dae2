// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.search;

import org.chocosolver.solver.ICause;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * The branch being taken: its index (0 for the first), the variable and the value. setIntVal and
 * remIntVal act on the domain in the name of the Choco 4 decision.
 */
public class IntBranchingDecision {

	protected final int branchIndex;
	protected final IntDomainVar var;
	protected final int value;
	protected final ICause decision;

	public IntBranchingDecision(int branchIndex, IntDomainVar var, int value, ICause decision) {
		this.branchIndex = branchIndex;
		this.var = var;
		this.value = value;
		this.decision = decision;
	}

	public int getBranchIndex() {
		return branchIndex;
	}

	public Object getBranchingObject() {
		return var;
	}

	public int getBranchingValue() {
		return value;
	}

	public void setIntVal() throws ContradictionException {
		try {
			var.getChocoVar().instantiateTo(value, decision);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	public void remIntVal() throws ContradictionException {
		try {
			var.getChocoVar().removeValue(value, decision);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}
}
