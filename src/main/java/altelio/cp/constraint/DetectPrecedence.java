package altelio.cp.constraint;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.model.managers.MixedConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.set.AbstractLargeSetIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;
import choco.kernel.solver.variables.set.SetVar;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Reifies x + cste <= y onto whether k is in set b. If k is outside b's envelope, the opposite y <
 * x + cste is enforced, and if k is in b's kernel, the precedence is. If the precedence is decided
 * true, k is put into b's kernel, and if decided false, k leaves b's envelope.
 */
public class DetectPrecedence extends AbstractLargeSetIntSConstraint{
   
	/** debug */
	protected static boolean debug = false;
	/** constant */
	private int cste;
	/** element of the set variable representing the precedence */
	private int k;
	private IntDomainVar x;
	private IntDomainVar y;
	private SetVar b;

	public DetectPrecedence(IntDomainVar x, int cste, IntDomainVar y,
			SetVar b, int k) {
		super(new IntDomainVar[] {x, y}, new SetVar[] {b});
		this.cste = cste;
		this.k = k;
		this.x = x;
		this.y = y;
		this.b = b;
	}

	/**
	 * to awake on instantiation
	 */
	@Override
	public void awakeOnInst(int idx) throws ContradictionException {
		propagate();
	}

	/**
	 * to awake on bound modification
	 */
	@Override
	public void  awakeOnBounds(int varIndex) throws ContradictionException {
		propagate();
	}

	/**
	 * to awake on envelope removal
	 */
	@Override
	public void awakeOnEnvRemovals(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	/**
	 * to awake on kernel addition
	 */
	@Override
	public void awakeOnkerAdditions(int idx, DisposableIntIterator deltaDomain)
			throws ContradictionException {
		propagate();
	}

	/**
	 * first propagation
	 */
	@Override
	public void awake() throws ContradictionException {
		propagate();
	}

	/**
	 * event masks for the set variable and for the integer variables
	 */
	@Override
	public int getFilteredEventMask(int idx) {
		if (idx>0) return 11;
		else return 3;
	}

	@Override
	public void propagate() throws ContradictionException {
		//if k cannot be in b, the opposite precedence must hold
		if(! b.isInDomainEnveloppe(k)){
			// Bounds are tightened before the entailment test, so the test sees the narrowed
			// domains.
			propagateOppositePrecedence();
			// Once x + cste > y holds for every remaining value, narrowing cannot change the
			// outcome, so the propagator stops waking.
			if(isLeftEntailed() == Boolean.FALSE){
				//the opposite precedence is entailed, this constraint can not remove solution anymore
				this.setPassive();
			}
		}
		//else, we can use the natural reasoning
		else{
			Boolean entailed = isLeftEntailed();
			// A TRUE or FALSE result from the bounds holds for all remaining values, so adding or
			// removing k is final. A null result leaves b untouched, and k in b's kernel enforces
			// the precedence.
			if(entailed == Boolean.TRUE) {
				b.addToKernel(k, this, false);
				this.setPassive();
			}
			else if(entailed == Boolean.FALSE) {
				b.remFromEnveloppe(k, this, false);
				this.setPassive();
			}
			else if(b.isInDomainKernel(k)) propagatePrecedence();
		}
	}

	/**
	 * check if the left (ie x+cste lesser or equal than y) is entailed (1), or disentailed (0)
	 * @return true if it entailed, false if it disentailed and null if undecided
	 */
	protected final Boolean isLeftEntailed() {
		// Example with cste 5: x in [0,2] and y in [7,9] give 2+5 <= 7, so TRUE. x in [4,6] and y
		// in [0,8] give 4+5 > 8, so FALSE. Anything else is null.
		if(this.x.getSup()+cste <= y.getInf()){
			return Boolean.TRUE;
		}
		else if(this.x.getInf()+cste > y.getSup()) return Boolean.FALSE;
		else	return null;
	}

	/**
	 * Propagate the opposite precedence y < x+cste on the bounds
	 * @throws ContradictionException
	 */
	protected final void propagateOppositePrecedence() throws ContradictionException {
		// The strict y < x + cste on integers becomes y <= x + cste - 1. Example: x in [0,3] with
		// cste 5 lowers y's upper bound to 7.
		y.updateSup(x.getSup()+cste-1, this, false);
		x.updateInf(y.getInf()-cste+1, this, false);
	}

	/**
	 * Propagate the precedence x+cste <= y on the bounds
	 * @throws ContradictionException
	 */
	protected final void propagatePrecedence() throws ContradictionException {
		x.updateSup(y.getSup() - cste, this, false);
		y.updateInf(x.getInf() + cste, this, false);
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("NOT YET IMPLEMENTED");
	}
	
	public static class ReifiedPrecedenceManager extends MixedConstraintManager{

		@Override
		public SConstraint makeConstraint(Solver solver, Variable[] scope,
				Object config, List<String> options) {
			IntDomainVar x = (IntDomainVar) solver.getVar(scope[0]);
			IntDomainVar y = (IntDomainVar) solver.getVar(scope[1]);
			SetVar b = (SetVar) solver.getVar(scope[2]);
			if(solver instanceof CPSolver){
				// The config list is read as [cste, k] in that order. Any other solver gets null.
				return new DetectPrecedence(x, (Integer) ((List) config).get(0), y, b, (Integer) ((List) config).get(1));
			}
			return null;
		}
		
	}
	
	public static void main(String[] args) {
	
		int nbTest = 100;
		int cste = 5;
		debug = true;
		for(int seed = 0; seed<nbTest; seed++){
			CPModel model = new CPModel();
			IntegerVariable T1 = Choco.makeIntVar("T1", 0, 6, "cp:bound");
			IntegerVariable T2 = Choco.makeIntVar("T2", 0, 6, "cp:bound");
			SetVariable b = Choco.makeSetVar("B", new int[] {0, 1, 3, 4});
			List parameters = new LinkedList();
			// The order matters here: the manager reads cste first, then k.
			parameters.add(cste);
			parameters.add(3);
			model.addConstraint(new ComponentConstraint(ReifiedPrecedenceManager.class, parameters,  T1, T2, b ));
			model.addVariables(T1);
			model.addVariables(T2);
			model.addVariables(b);
			CPSolver solver = new CPSolver();
			solver.read(model);
			solver.setRandomSelectors(new Random(seed));
			solver.solve();
			int nbsol = 0;
			if(solver.isFeasible()){
				do{
					nbsol++;
		
					String path = "b: "+Arrays.toString(solver.getVar(b).getValue())+
					" T1: "+solver.getVar(T1).getVal()+
					" T2: "+solver.getVar(T2).getVal()+
					" [(T1+"+cste+")="+(solver.getVar(T1).getVal()+cste)+" <=? "+solver.getVar(T2).getVal()+"]";
					if (debug) System.out.println(path);
				}while(solver.nextSolution() == Boolean.TRUE);
			}
			System.out.println(seed+" END NBSOL: "+nbsol+" BACK: "+solver.getBackTrackCount());
		}
	}
	

	
}
