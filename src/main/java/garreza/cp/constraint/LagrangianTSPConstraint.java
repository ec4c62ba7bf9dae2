/*
 * Bounds the cost of a tour with a Lagrangian relaxation and, when LRFiltering is on, prunes
 * successor arcs that the relaxation reports as filtered. The variables are one successor per city
 * followed by the cost variable, and the value nbCities stands for city 0 in successor domains.
 * Every event only calls constAwake, so the work happens in propagate. There the current domains
 * are copied into the relaxation solver as arcs, and the relaxation runs warm-started from
 * multipliers kept in backtrackable cells. Its bound raises the cost's lower bound, and a tour it
 * finds is imposed if it agrees with the fixed successors.
 */
package garreza.cp.constraint;

import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateDouble;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.List;

import garreza.TSPInstance;
import garreza.lagr.TSPLagrangianSolver;

import tpp.spanningtree.Edge;

public class LagrangianTSPConstraint extends AbstractLargeIntSConstraint {

	 /**
	  * Shared by every instance: each propagate adds the relaxation's iteration count here, so the
	  * total covers all constraints and solves.
	  */
	 public static int sumIterations = 0;
	 
	 protected boolean LRFiltering;
	 
	 protected TSPInstance data;

	 protected IntDomainVar[] next;
	 protected IntDomainVar cost;

	 protected TSPLagrangianSolver solverLR;

     /**
      * One backtrackable cell per relaxation multiplier, so after a backtrack the next relaxation
      * starts from the multipliers saved at an ancestor node.
      */
     protected IStateDouble[] optimalLambdas;

     protected IEnvironment environment;
     
     public LagrangianTSPConstraint(IEnvironment environment, IntDomainVar[] vars, TSPInstance data, boolean LRFiltering) {
		super(vars);

		this.LRFiltering = LRFiltering;
		this.data = data;

		// The first nbCities variables are the successors and the one at index nbCities is the
		// cost, so vars needs at least nbCities + 1 entries.
		next = new IntDomainVar[data.getNbCities()];
		int cpt = 0;
		for (int i = 0; i < data.getNbCities(); i++)
			next[i] = vars[cpt++];
		//Le cout est la dernière variable de la liste
		cost = vars[cpt];

		makePMEDLagSolver();

        // Set before initRestorableData, which needs it to create the multiplier cells and needs
        // solverLR already built to know their count.
        this.environment = environment;
		initRestorableData();
	 }

    public void makePMEDLagSolver() {
        solverLR =  new TSPLagrangianSolver(data, LRFiltering);
    }

	public void initRestorableData() {
        optimalLambdas = new IStateDouble[solverLR.getNbLambda()];
        for (int i = 0; i < optimalLambdas.length; i++) {
            optimalLambdas[i] = environment.makeFloat(0);
        }                                           
    }

     public TSPLagrangianSolver getSolverLR() {
        return solverLR;
    }
    
    public int getFilteredEventMask(int idx) {
		// Successor variables and the cost variable subscribe to different event kinds.
		if (idx<data.getNbCities()) return 12; 
		return 11;  
    }
    
	@Override
	public void awakeOnInst(int idx) throws ContradictionException {

		constAwake(false);

	}

	@Override
	public void awakeOnRem(int varIdx, int val) throws ContradictionException {
		constAwake(false);
	}

	@Override
	public void awakeOnSup(int varIdx) throws ContradictionException {
		constAwake(false);
	}


	@Override
	public void awakeOnInf(int varIdx) throws ContradictionException {
		constAwake(false);
	}


	@Override
	public void awake() throws ContradictionException {
		constAwake(false);
	}
	
	@Override
	public void propagate() throws ContradictionException{
        // The cost's current upper bound is passed to the relaxation as the best known tour
        // length.
        int lb1 = getLowerBoundByLR(cost.getSup()); 


        sumIterations += solverLR.getNbIter();
		
		if (solverLR.hasATourBeenFound()) {
            // If several successors are fixed, the last one wins; if none is fixed, both stay -1.
            // knownEnd maps nbCities back to city 0, e.g. with 6 cities next[3]=6 gives knownStart
            // 3 and knownEnd 0.
            int knownStart = -1, knownEnd = -1;
            for (int i=0; i<data.getNbCities(); i++)
            {
                if (next[i].isInstantiated()) {
                    knownStart = i;
                    knownEnd = (next[i].getVal()==data.getNbCities()) ? 0 : next[i].getVal();
                }
            }
            int[] tour = solverLR.getOneTree().getTour(knownStart, knownEnd);
			// The tour is imposed only if it keeps every fixed successor, and each tour value 0
			// becomes nbCities again.
			if (isTourCompatibleWithNext(tour)) {
		        for (int i = 0; i < data.getNbCities(); i++)
                    next[i].instantiate( (tour[i] ==0) ? data.getNbCities() : tour[i],this,false);
			}
        }

        
		cost.updateInf(lb1, this, false);

        if (LRFiltering)
        	filterImpossibleCities();


	 }

    public final boolean isTourCompatibleWithNext(int[] tour)
    {
        for (int i=0; i<data.getNbCities(); i++)
        {
            // city 0 is represented by the value nbCities in the next variables
            int succ = (tour[i] == 0) ? data.getNbCities() : tour[i];
            if (next[i].isInstantiated() && succ!=next[i].getVal())
                return false;
        }
        return true;
    }


	public int getLowerBoundByLR(int bestUB) {

        // Warm start from the stored multipliers, and afterwards copy the new ones back so that
        // deeper nodes reuse them.
        for (int i=0; i < optimalLambdas.length; i++)
            solverLR.setInitLambda(i,optimalLambdas[i].get());

        solverLR.setBestUB(bestUB);

        setCurrentStateInLRSolver();

		solverLR.lagrangianRelaxation();


        for (int i=0; i < optimalLambdas.length; i++)
            optimalLambdas[i].set(solverLR.getLambda(i));

		return solverLR.getNewLB();
	}


    public void setCurrentStateInLRSolver()
    {
        // The solver's arc set is rebuilt from scratch on each call, with one arc per value still
        // in each successor domain; for example, value nbCities in next[2] becomes arc (2,0).
        solverLR.resetPartialState();
        for (int j = 0; j < data.getNbCities(); j++ ) {
            DisposableIntIterator iter = next[j].getDomain().getIterator();
            while (iter.hasNext()) {
                int val = iter.next();
                if (val==data.getNbCities())
                    solverLR.addArc(j, 0);
                else
                    solverLR.addArc(j, val);
            }
            iter.dispose();
        }

    }

    public void filterImpossibleCities() throws ContradictionException
    {
        List<Edge> filteredEdge = solverLR.getFilteredEdges();

        // Each filtered edge removes the arc in both directions, and an end equal to city 0 is
        // written as the value nbCities.
        for (Edge e : filteredEdge) {
            // The edge city1-city2 is filtered: remove city2 from the next[city1] domain (city 0 is the value nbCities).
            if (e.getExtremite2() == 0)
               next[e.getExtremite1()].removeVal(data.getNbCities(),this,true);
            else
                next[e.getExtremite1()].removeVal(e.getExtremite2(), this, true);

            // Likewise remove city1 from the next[city2] domain.
            if (e.getExtremite1() == 0)
                next[e.getExtremite2()].removeVal(data.getNbCities(), this, true);
            else
                next[e.getExtremite2()].removeVal(e.getExtremite1(), this, true);
        }
    }
    
    
    
    public static class LagrangianTSPConstraintManager extends IntConstraintManager {

        public SConstraint makeConstraint(Solver solver, IntegerVariable[] variables, Object parameters, List<String> options) {
            // parameters must be a List with the TSPInstance at index 0 and the filtering flag at
            // index 1; a solver that is not a CPSolver gets null.
            TSPInstance data = (TSPInstance) ((List)parameters).get(0);
            Boolean filter = (Boolean) ((List)parameters).get(1);
            if (solver instanceof CPSolver) {
                return new LagrangianTSPConstraint(solver.getEnvironment(), solver.getVar(variables), data, filter);
            }
            return null;
        }
    }
}
