// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver.variables;

/** A solver variable. */
public interface Var {

	String pretty();
}
