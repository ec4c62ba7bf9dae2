/*
 * Declares a constraint over the given integer variables whose propagate step changes no domain,
 * so it prunes nothing on its own.
 */
package altelio.cp.constraint;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class NogoodRecording extends AbstractLargeIntSConstraint{

	
	public NogoodRecording(IntDomainVar[] T) {
		super(T);
	}
	
	@Override
	public void propagate() throws ContradictionException {
		//NoGood recording does not change the domain
	}

	

}
