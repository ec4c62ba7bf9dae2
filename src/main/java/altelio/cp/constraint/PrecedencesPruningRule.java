/*
 * Propagator linking two set variables and one integer variable for the pair of cities i and j.
 * When S is fixed to j, every kernel element of Ai other than i is removed from the envelope of
 * Bj, and every kernel element of Bj other than j is removed from the envelope of Ai. When S can
 * still take j but the two kernels share an element, j is removed from S. Every event reruns the
 * whole propagate step. A nested manager builds the propagator from a model constraint, and main
 * runs a small seeded test.
 */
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
 * Pruning rule linking the set Ai of cities after i, the set Bj of cities before j
 * and the successor variable S of i.
 * 
 * S = j  =>  the kernel of Ai (except i) leaves the envelope of Bj and the kernel of Bj (except j) leaves the envelope of Ai
 * 
 * Ai and Bj share a kernel element  =>  S != j
 */

public class PrecedencesPruningRule extends AbstractLargeSetIntSConstraint {
	 /**Trace debug information*/
	   protected static boolean debug=false;

	/**
	 * Ai, Bj and S follow the constructor order, so event index 0 is Ai, 1 is Bj and any other
	 * index is S.
	 */
	private SetVar Ai;
	private SetVar Bj;
	private IntDomainVar S;
	/**
	 * i and j are city values left out of the envelope pruning, because i may sit in Ai's kernel
	 * and j in Bj's kernel.
	 */
	private int j;
	private int i;

	public PrecedencesPruningRule(SetVar afti, SetVar befj, IntDomainVar S,
			int i, int j){
		super(new IntDomainVar[]{S}, new SetVar[]{afti,befj});
		this.Ai=afti;
		this.Bj=befj;
		this.S=S;
		this.j=j;
		this.i=i;
	}
	
	/**
	 * Index 0 and 1 are the two set variables; any other index is S.
	 */
	public int getFilteredEventMask(int idx) {
		// set variables: kernel additions and envelope removals ; integer variable: instantiation
		if (idx<=1) return 3;
		else return 8;
	}

    public void awakeOnEnvRemovals(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
    	propagate();
    }

	public void awakeOnkerAdditions(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
		propagate();

    }
	public void awakeOnInst(int idx) throws ContradictionException {
		propagate();
    }
	

	
	/**
	 * The S = j branch goes passive only once the envelopes share nothing, so no later kernel
	 * addition can need more pruning.
	 */
	public void propagate() throws ContradictionException {
		if (S.isInstantiatedTo(j)) { //S={i,j}
			 propagateEmptyIntersection();
			 
			 if (intersectionEmpty()) setPassive();
		}
		else if ((S.canBeInstantiatedTo(j))&& (intersectionNonEmpty())) {
			if (debug)System.out.println("Remove val " + j + " from " + S.pretty()+" Before["+j+"]:"+Bj.getDomain().getKernelDomain().pretty()+" After["+i+"]:"+Ai.getDomain().getKernelDomain().pretty());
			// Once j is gone from S, neither rule can fire again, so the propagator turns passive.
			// Example: if Ai's kernel is {2} and Bj's kernel is {2,3}, the shared 2 removes j.
			S.removeVal(j, this, false);
			setPassive();
		}

		}
	/**
	 * Scans Ai's kernel and probes Bj's kernel. The iterator is disposed before the early return
	 * as well.
	 */
	private boolean intersectionNonEmpty() throws ContradictionException {
		DisposableIntIterator it=Ai.getDomain().getKernelIterator();
		while (it.hasNext()){
		  int k= it.next();
		  if (Bj.isInDomainKernel(k)) { it.dispose(); return true; }
		}
		it.dispose();
		
		return false;
	}

	/**
	 * Works on envelopes rather than kernels, so true means no element can ever be shared by the
	 * two sets.
	 */
	private boolean intersectionEmpty() throws ContradictionException {
		DisposableIntIterator it=Ai.getDomain().getEnveloppeIterator();
		while (it.hasNext()){
		  int k= it.next();
		  if (Bj.isInDomainEnveloppe(k)) { it.dispose(); return false; }
		}
		it.dispose();
		return true;
	}

	/**
	 * Example with i=0 and j=1: if Ai's kernel is {0,2} and Bj's kernel is {1}, only 2 leaves Bj's
	 * envelope; 0 and 1 are skipped.
	 */
	private final void propagateEmptyIntersection() throws ContradictionException {

		 DisposableIntIterator it=Ai.getDomain().getKernelIterator();
		 while (it.hasNext()){
			 int k= it.next();
			 if (k!=i)
				 Bj.remFromEnveloppe(k, this, false);
		 }
		 it.dispose();
		 DisposableIntIterator it2=Bj.getDomain().getKernelIterator();
		 while (it2.hasNext()){
			 int k= it2.next();
			 if (k!=j)
				 Ai.remFromEnveloppe(k, this, false);
		 }
		 it2.dispose();
	}


	public boolean isSatisfied() {
		throw new Error("NOT IMPLEMENTED YET (isSatisfied in PrecedencesPruningRule");
	}

	
	// Managers
	   
	public static class PrecedencesPruningRuleManager extends MixedConstraintManager {
	       /**
	        * Variables must come in the order Ai, Bj, S, and parameters must be a list holding i
	        * then j. Any solver that is not a CPSolver yields null.
	        */
	       public SConstraint makeConstraint(Solver solver, Variable[] variables, Object parameters, List<String> options) {
	    	   SetVar Ai=(SetVar) solver.getVar(variables[0]);
	    	   SetVar Bj=(SetVar) solver.getVar(variables[1]);
	    	   IntDomainVar Si=(IntDomainVar) solver.getVar(variables[2]);
	           if (solver instanceof CPSolver) {
	               return new PrecedencesPruningRule(Ai,Bj,Si,(Integer) ((List<?>)parameters).get(0),(Integer) ((List<?>)parameters).get(1));
	           }
	           return null;
	       }
	   }

	  //Debug
	  public static void main(String[] args){
	 	  
		  // S is fixed to 1, which equals j, so each run exercises the S = j branch over sets
		  // drawn from {0,1,2}.
		  int nbTest= 100;
		  int n=3;
		  debug=false;
		  for (int seed=0;seed<nbTest;seed++){
			  CPModel model=new CPModel();

			  SetVariable after=	Choco.makeSetVar("After ",  new int[]{0,1,2});
			  SetVariable before=	Choco.makeSetVar("Before",  new int[]{0,1,2});
			  IntegerVariable S = Choco.makeIntVar("S", 1, 1);
			  
			  int i=0;
			  int j=1;
			  List<Integer> parameters=new LinkedList<Integer>();
			  parameters.add(i);
			  parameters.add(j);
			  
	    	  model.addConstraint(new ComponentConstraint(PrecedencesPruningRuleManager.class, parameters, new Variable[]{after,before,S}));
	    	  CPSolver solver=new CPSolver();
	    	  solver.read(model);
	    	  // Each seed changes the random variable and value selection; the loop then prints
	    	  // the solution count and backtracks for that seed.
	    	  solver.setRandomSelectors(new Random(seed));
     	      solver.solve(); 
				int nbsol=0;
				if (solver.isFeasible()) 
					  do	{
						  nbsol++;
						  if (debug) System.out.print(Arrays.toString(solver.getVar(after).getValue())+" ");
						  if (debug) System.out.print(Arrays.toString(solver.getVar(before).getValue()));
						  if (debug) System.out.println(" next["+i+"] = "+solver.getVar(S).getVal());
					  }	while (solver.nextSolution()==Boolean.TRUE);
			      System.out.println(seed+" END NBSOL: "+nbsol+" BACK: "+solver.getBackTrackCount());
		  }
	  }
}
