package altelio.cp.constraint;

import choco.cp.model.managers.SetConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.model.variables.set.SetVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.set.AbstractBinSetSConstraint;
import choco.kernel.solver.variables.set.SetVar;

import java.util.List;

/**
 * Closure of precedence sets: if k is in Ai, then Ak must be a subset of Ai.
 */
public class PrecedencesClosure extends AbstractBinSetSConstraint{

	private SetVar Ak;
	private SetVar Ai;
	private int k;

	public PrecedencesClosure(SetVar Ai, SetVar Ak, int k) {
		super(Ai, Ak);
		this.k = k;
		this.Ak = Ak;
		this.Ai = Ai;
	}

	/**
	 * event mask of both set variables
	 */
	@Override
	public int getFilteredEventMask(int idx) {
		return 3;
	}

	@Override
	public void awakeOnEnvRemovals(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	@Override
	public void awakeOnkerAdditions(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}
	
	@Override
	public void propagate() throws ContradictionException {
		//when k is in the kernel of Ai
		if(Ai.isInDomainKernel(k)){
			// Ak's kernel is copied into Ai's kernel, since Ak is contained in Ai.
			DisposableIntIterator it = Ak.getDomain().getKernelIterator();
			while(it.hasNext()){
				Ai.addToKernel(it.next(), this, false);
			}
			it.dispose();
			//then all elements of the envelope of Ak must be in the enveloppe of Ai
			DisposableIntIterator it2 = Ak.getDomain().getEnveloppeIterator();
			while(it2.hasNext()){
				int value = it2.next();
				if( ! Ai.isInDomainEnveloppe(value)){
					// Ai's envelope is not reduced here; instead, Ak loses the values Ai can never
					// take.
					Ak.remFromEnveloppe(value, this, false);
				}
			}
			// There is no passive here, because later changes to Ak's kernel or Ai's envelope
			// still need to be carried over.
			it2.dispose();
		//if a value in the kernel of Ak is not in the envelope of Ai
		}else if(disjoint()){
			//then k cannot be in Ai
			Ai.remFromEnveloppe(k, this, false);
			// With k out of Ai's envelope the implication can never fire again, so the constraint
			// stops waking.
			this.setPassive();
		}
	}		
	
	/**
	 * return true if it exists a value which 
	 * is in the kernel of Ak and not in the envelope of Ai
	 */
	public Boolean disjoint(){
		DisposableIntIterator it = Ak.getDomain().getKernelIterator();
		while(it.hasNext()){
			int value = it.next();
			if(! Ai.isInDomainEnveloppe(value)){
				// The iterator is disposed before the early return, so it is released on both
				// exits.
				it.dispose();
				return true;
			}
		}
		it.dispose();
		return false;
	}


	@Override
	public boolean isConsistent() {
		throw new Error("NOT IMPLEMENTED YET (isConsistent in PrecedencesClosure");
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("NOT IMPLEMENTED YET (isSatisfied in PrecedencesClosure");
	}

	public static class PrecedencesClosureManager extends SetConstraintManager{
		
		@Override
		public SConstraint makeConstraint(Solver solver,SetVariable[] scope,
				Object config, List<String> options) {
			SetVar Ai = solver.getVar(scope[0]);
			SetVar Ak = solver.getVar(scope[1]);
			if(solver instanceof CPSolver){
				// The scope order is Ai then Ak; the config holds k.
				return new PrecedencesClosure(Ai, Ak, (Integer) ((List) config).get(0));
			}
			return null;
		}
		
	}
	
}
