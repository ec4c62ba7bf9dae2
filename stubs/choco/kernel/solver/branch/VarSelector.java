// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.branch;

import choco.kernel.solver.ContradictionException;

/** Chooses the variable to branch on; null when there is none left. */
public interface VarSelector<V> {

	V selectVar() throws ContradictionException;

	/** Called once when the search starts. */
	default void init() {
	}
}
