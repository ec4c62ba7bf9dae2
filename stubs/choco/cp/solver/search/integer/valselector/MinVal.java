// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.solver.search.integer.valselector;

import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

/** The smallest value of the domain. */
public class MinVal implements ValSelector<IntDomainVar> {

	public int getBestVal(IntDomainVar x) {
		return x.getInf();
	}
}
