// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.search;

/** Chooses the value to branch on for a variable. */
public interface ValSelector<V> {

	int getBestVal(V x);
}
