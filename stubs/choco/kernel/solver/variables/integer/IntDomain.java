// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables.integer;

import org.chocosolver.solver.variables.IntVar;

import choco.kernel.common.util.iterators.DisposableIntIterator;

/** The domain of an IntDomainVar. */
public class IntDomain {

	protected final IntVar var;

	IntDomain(IntVar var) {
		this.var = var;
	}

	/** Iterates over a snapshot of the current values, in increasing order. */
	public DisposableIntIterator getIterator() {
		int[] values = new int[var.getDomainSize()];
		int k = 0;
		for (int v = var.getLB(); v != Integer.MAX_VALUE; v = var.nextValue(v)) values[k++] = v;
		return new DisposableIntIterator(values, k);
	}
}
