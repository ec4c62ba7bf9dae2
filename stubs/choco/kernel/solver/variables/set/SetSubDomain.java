// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables.set;

import java.util.Arrays;

/** The kernel or the envelope of a set domain. */
public class SetSubDomain {

	protected final int[] values;

	SetSubDomain(int[] values) {
		this.values = values;
	}

	public String pretty() {
		return Arrays.toString(values);
	}
}
