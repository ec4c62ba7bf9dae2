/*
 * Links an integer variable next to two set variables Ai and Bj in one direction. If next is fixed
 * to j, then j is forced into Ai's kernel and i into Bj's kernel. If either element leaves its
 * envelope, j is removed from next. Every awake hook reruns the same propagate, and the constraint
 * goes passive once either case fires, since its outcome is then settled.
 */
package altelio.cp.constraint;

import choco.cp.model.managers.MixedConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.Variable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.set.AbstractLargeSetIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;
import choco.kernel.solver.variables.set.SetVar;

import java.util.List;

public class LinkNextPrecedences extends AbstractLargeSetIntSConstraint{

	private SetVar Ai;
	private SetVar Bj;
	private IntDomainVar next;
	private int i;
	private int j;
	
	public LinkNextPrecedences(IntDomainVar next, SetVar Ai, SetVar Bj, int i, int j) {
		super(new IntDomainVar[] {next}, new SetVar[] {Ai, Bj});
		this.Ai = Ai;
		this.Bj = Bj;
		this.next = next;
		this.i = i;
		this.j = j;
	}

	/**
	 * event masks for the set variables and for the next variable
	 */
	@Override
	public int getFilteredEventMask(int idx) {
		if(idx>1) return 8;
		else 	return 3;
	}

	@Override
	public void awakeOnKer(int varIdx, int x) throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnEnv(int varIdx, int x) throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnInst(int varIdx) throws ContradictionException {
		propagate();
	}
	

	@Override
	public void propagate() throws ContradictionException {
		//if i is never just before j then constraint is passive
		if(implicationFalse()){
			// This check comes before the instantiation test. If next is already fixed to j here,
			// removing its only value fails, so a fixed next=j that conflicts with the sets raises
			// a contradiction.
			next.removeVal(j, this, false);
			setPassive();
		}else	if(next.isInstantiatedTo(j)){
			Ai.addToKernel(j, this, false);
			Bj.addToKernel(i, this, false);
			setPassive();
		}
	}

	/**
	 * @return true when j cannot be in Ai or i cannot be in Bj
	 */
	private final boolean implicationFalse() {
		return !Ai.isInDomainEnveloppe(j) || !Bj.isInDomainEnveloppe(i);
	}


	@Override
	public boolean isSatisfied() {
		throw new Error("NOT YET IMPLEMENTED");
	}

	public static class LinkNextPrecedencesManager extends MixedConstraintManager{
		
		@Override
		public SConstraint makeConstraint(Solver solver, Variable[] scope,
				Object config, List<String> options) {
			IntDomainVar x = (IntDomainVar) solver.getVar(scope[0]);
			SetVar Ai = (SetVar) solver.getVar(scope[1]);
			SetVar Bj = (SetVar) solver.getVar(scope[2]);
			if(solver instanceof CPSolver){
				// The scope order is next, Ai, Bj and the config is [i, j]. A solver that is not a
				// CPSolver gets null.
				return new LinkNextPrecedences(x, Ai, Bj, (Integer) ((List) config).get(0), (Integer) ((List) config).get(1));
			}
			return null;
		}
		
	}
	
}
