// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.kernel.solver;

/**
 * Thrown when a domain becomes empty or a constraint fails. When it comes from a Choco 4 domain
 * operation, it carries the Choco 4 exception, which the propagator adapter throws again.
 */
public class ContradictionException extends Exception {

	private final org.chocosolver.solver.exception.ContradictionException choco4;

	public ContradictionException() {
		this(null);
	}

	public ContradictionException(org.chocosolver.solver.exception.ContradictionException choco4) {
		super("contradiction", null, false, false);
		this.choco4 = choco4;
	}

	public org.chocosolver.solver.exception.ContradictionException getChoco4() {
		return choco4;
	}
}
