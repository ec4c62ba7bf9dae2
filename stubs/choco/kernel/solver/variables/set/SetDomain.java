// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables.set;

import java.util.Arrays;

import org.chocosolver.util.objects.setDataStructures.ISet;

import choco.kernel.common.util.iterators.DisposableIntIterator;

/** The domain of a SetVar: kernel (Choco 4 lower bound) and envelope (upper bound). */
public class SetDomain {

	protected final org.chocosolver.solver.variables.SetVar var;

	SetDomain(org.chocosolver.solver.variables.SetVar var) {
		this.var = var;
	}

	/** The values in increasing order, copied so that the set may change while they are read. */
	static int[] sorted(ISet s) {
		int[] values = s.toArray();
		Arrays.sort(values);
		return values;
	}

	public DisposableIntIterator getKernelIterator() {
		int[] values = sorted(var.getLB());
		return new DisposableIntIterator(values, values.length);
	}

	public DisposableIntIterator getEnveloppeIterator() {
		int[] values = sorted(var.getUB());
		return new DisposableIntIterator(values, values.length);
	}

	public SetSubDomain getKernelDomain() {
		return new SetSubDomain(sorted(var.getLB()));
	}
}
