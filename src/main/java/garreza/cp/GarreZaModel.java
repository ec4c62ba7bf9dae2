/*
 * Builds and solves a Choco constraint model of the TSP over successor and predecessor variables,
 * with an artificial end node of index n (the number of cities) that stands for the return to
 * depot 0. Call the setters first, then buildModel, which creates the variables and posts the
 * constraints, optionally symmetry breaking and a Lagrangian bound. Then call solve, which posts a
 * heuristic upper bound, reads the model into a CPSolver, propagates, counts the remaining arcs
 * and minimizes the cost. getBestValue falls back to the heuristic cost when the solver reports no
 * solution.
 */
package garreza.cp;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.BranchingFactory;
import choco.cp.solver.search.integer.branching.AssignOrForbidIntVarVal;
import choco.cp.solver.search.integer.valselector.MinVal;
import choco.cp.solver.search.integer.varselector.ratioselector.DomOverWDegSelector;
import choco.kernel.common.logging.ChocoLogging;
import choco.kernel.common.logging.Verbosity;
import choco.kernel.common.util.iterators.DisposableIterator;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;

import java.util.LinkedList;
import java.util.List;

import garreza.TSPInstance;
import garreza.cp.constraint.FastInverseChanneling;
import garreza.cp.constraint.FastNoCycle;
import garreza.cp.constraint.LagrangianTSPConstraint;
import garreza.cp.constraint.SymetryBreakingSymTSP;
import garreza.cp.heuristics.EdgeSelector;
import garreza.dp.TspPdynSolver;
import garreza.ls.TSPHeuristic;

import tpp.cpmodel.constraint.ElementWatch;

public class GarreZaModel
{
	protected TSPInstance data;
	protected TSPHeuristic heuristic;
	
	protected long starttime;
	/**
	 * Total budget measured from construction; solve gives the solver only what remains of it.
	 */
	protected int timeLimitInMs = 3600 * 1000; // 1 hour per default
	
	
	/**
	 * Sum of the successor domain sizes of the real cities after root propagation, set in solve.
	 */
	private int nbArc = 0;
	
	/**
	 * Both flags are read while building (LagrangeBound also in setSearchHeuristic), so set them
	 * before buildModel.
	 */
	protected boolean LagrangeBound = false; 
	protected boolean LRFiltering = false;
	
	
	/** Represents the problem. */
	protected CPModel model;
	/** Represents the resolution algorithm. */
	protected CPSolver solver;
	
	
	/** successor variables, with an extra artificial end node */
	protected IntegerVariable[] next;
	/** predecessor variables, with an extra artificial end node */
	protected IntegerVariable[] pred;
	/** distance between i and successor variables */
	protected IntegerVariable[] tcost;
	/** cost of predecessor variables */
	protected IntegerVariable[] pcost;
	/** sum of all distances i to successor */
	protected IntegerVariable cost;
	
	
	
	public void setFilteringInLR(boolean filteringInLR) {
		LRFiltering = filteringInLR;
	}


	public void setLR(boolean LR) {
		LagrangeBound = LR;
	}


	public GarreZaModel(TSPInstance data)
	{
		this.starttime = System.currentTimeMillis();
		this.data = data;
	}
	
	
	public int getBestValue()
	{
		// isFeasible is a Boolean and may be null; in that case or when false, the heuristic tour
		// cost from presolveWithHeuristic is reported instead.
		if (solver.isFeasible() == null || (!solver.isFeasible())) return heuristic.getCost();
		
		return solver.getObjectiveValue().intValue();
	}
	
	public int getHeuristicValue()
	{
		return heuristic.getCost();
	}
	
	public CPSolver getSolver()
	{
		return this.solver;
	}
	
	
	
	public int getTime()
	{
		return (int)(System.currentTimeMillis() - this.starttime);
	}
	
	
	public void setTimelimitInS(int tlim)
	{
		this.timeLimitInMs  = tlim * 1000;
	}
	
	
	public int getNbArcs()
	{
		return nbArc;
	}
	
	
	
	public void buildVariables()
	{
		model = new CPModel();
		
		// Objective bounded above by the instance upper bound; no_decision keeps it, like tcost
		// and pcost, out of branching.
		cost = Choco.makeIntVar("OBJ", 0, data.getUb(),  "cp:bound", "cp:no_decision");
		
		// Index n is the artificial end node, so domains run 0..n and each array has n+1 entries.
		next = Choco.makeIntVarArray("succ_", data.getNbCities() + 1, 0, data.getNbCities(), "cp:enum"); 
		pred = Choco.makeIntVarArray("pred_", data.getNbCities() + 1, 0, data.getNbCities(), "cp:enum"); 
		
		tcost = Choco.makeIntVarArray("tcost", data.getNbCities() + 1, 0, data.getUb(),  "cp:bound", "cp:no_decision");	
		pcost = Choco.makeIntVarArray("pcost", data.getNbCities() + 1, 0, data.getUb(),  "cp:bound", "cp:no_decision");
		
	}
	
	
	public void buildModel()
	{
		buildVariables();
//		 Pred/Succ Channeling
		addChannelingPredSucc(model);
//		 successor restrictions around the depot
		addChannelingYiSucc(model);
//		 linking of var costs
		linkObjective(model);
//		 no cycle
		addNoCycle();
		
		if (data.isSymmetric())
		{
			addSymetryBreaking();
		}

//		 lagrangian Bound
		if (LagrangeBound)
		{
			addLagrangianBound();
		}
		
	}
	
	
	
	
//	  successor restrictions around the depot and the artificial end node
	public void addChannelingYiSucc(CPModel model) {
		// Together these force the tour to read 0 -> ... -> n -> 0: no real city may point to the
		// depot, so only node n closes the cycle, and the depot can neither jump straight to n nor
		// be n's predecessor.
		for (int i = 0; i < data.getNbCities(); i++) {
//			  the succesor must be different 
			model.addConstraint(Choco.neq(next[i], i));
//			  only the artificial node leads back to the depot
			model.addConstraint(Choco.neq(next[i], 0));
		}
//		   the successor of artificial node is the depot
		model.addConstraint(Choco.eq(next[data.getNbCities()], 0));
//		   the predecessor of the artificial node is not the depot
		model.addConstraint(Choco.neq(pred[data.getNbCities()], 0));
//		   the successor of depot is not the aritificial node
		model.addConstraint(Choco.neq(next[0], data.getNbCities()));
	}
	
	
	public void addChannelingPredSucc(CPModel model) {
		// The constraint receives next followed by pred in one array, as laid out by
		// concatenatePredSucc.
		model.addConstraint(new ComponentConstraint(FastInverseChanneling.FastInverseManager.class,
				new LinkedList(), concatenatePredSucc()));
	}
	
	
//	  link state var with the real table
	public void linkObjective(CPModel model) {
		// tcost[i] is the distance from i to next[i] and pcost[i] the distance from pred[i] to i,
		// both looked up through getDist so node n behaves as the depot.
		for (int i = 0; i <= data.getNbCities(); i++) {
			int[] cost = new int[data.getNbCities() + 1];
			for (int j = 0; j <= data.getNbCities(); j++) {
				cost[j] = getDist(i, j);
			}
			stateElement(next[i], cost, tcost[i]);
		}

//		 backward
		for (int i = 0; i <= data.getNbCities(); i++) {
			int[] cost = new int[data.getNbCities() + 1];
			for (int j = 0; j <= data.getNbCities(); j++) {
				cost[j] = getDist(j, i);
			}
			stateElement(pred[i], cost, pcost[i]);
		}

		// The same objective is summed once forward and once backward, so either sum can bound the
		// other.
		model.addConstraint(Choco.eq(Choco.sum(tcost), cost));
		model.addConstraint(Choco.eq(Choco.sum(pcost), cost));
	}
	
	
	/**
	 * Maps the artificial node n onto the depot: for n=5, getDist(5,3)=dist(0,3),
	 * getDist(2,5)=dist(2,0) and getDist(5,5)=0.
	 */
	private int getDist(int i, int j) {
		if (i == data.getNbCities()) {
			if (j == data.getNbCities()) {
				return 0;
			} else {
				return data.getDist(0, j);
			}
		} else if (j == data.getNbCities()) {
			return data.getDist(i, 0);
		}
		return data.getDist(i, j);
	}

	
	
	/**
	 * Posts an ElementWatch constraint over (indexVar, valueVar) with tab as its only parameter,
	 * linking the chosen index to its table entry.
	 */
	protected void stateElement(IntegerVariable indexVar, int[] tab,
			IntegerVariable valueVar) {
		IntegerVariable[] vars = {indexVar, valueVar};
        List parameters = new LinkedList();
        parameters.add(tab);
		model.addConstraint(new ComponentConstraint(ElementWatch.ElementWatchManager.class, parameters ,vars));
	}
	
	
	
	// NO MORE CYCLE
	public void addNoCycle() {
		List parameters = new LinkedList();

		// Only the n real successors take part in the no-cycle constraint; next[n] is fixed to 0
		// and would always close a cycle.
		IntegerVariable[] nextForPath = new IntegerVariable[data.getNbCities()];
		for(int i = 0; i < nextForPath.length;i++)
		{
			nextForPath[i] = next[i];
		}
		
		// All n+1 successors, including next[n], must differ.
		model.addConstraint(Choco.allDifferent("cp:bc",next));
		model.addConstraint(new ComponentConstraint(FastNoCycle.FastNoCycleManager.class, parameters, nextForPath));
	}
	
	
	
	public void addSymetryBreaking()
	{
		 List parameters = new LinkedList();
		 
		model.addConstraint(new ComponentConstraint(SymetryBreakingSymTSP.SymetryBreakingSymTSPManager.class, parameters, next));
	}
	
	
	
	public void addLagrangianBound()
	{
		List parameters = new LinkedList();
		parameters.add(data);
		parameters.add(LRFiltering);
		// The Lagrangian constraint gets the n real successors followed by the objective as last
		// variable, with the instance and LRFiltering as parameters.
		IntegerVariable[] allvars = new IntegerVariable[data.getNbCities() + 1];
		System.arraycopy(next, 0, allvars, 0, data.getNbCities());
		allvars[data.getNbCities()] = cost;
		model.addConstraint(new ComponentConstraint(LagrangianTSPConstraint.LagrangianTSPConstraintManager.class, parameters, allvars));
	}
	
	

	public IntegerVariable[] concatenatePredSucc() {
		// Layout for n cities: entries 0..n are next, n+1..2n+1 are pred; with n=5 that is 12
		// entries, pred starting at 6.
		IntegerVariable[] concat = new IntegerVariable[data.getNbCities() * 2 + 2];
		for (int i = 0; i <= data.getNbCities(); i++)
			concat[i] = next[i];
		for (int i = 0; i <= data.getNbCities(); i++)
			concat[i + data.getNbCities() + 1] = pred[i];
		return concat;
	}

	protected boolean printSol = false;
	
	public void setSolVerbose(boolean verb) {
		printSol = verb;
	}

	protected LagrangianTSPConstraint ltspc;

	/**
	 * Finds the solver-side LagrangianTSPConstraint so EdgeSelector can query it; ltspc stays null
	 * when none was posted.
	 */
	public void markLagConstraint() {
		DisposableIterator<SConstraint> itc = solver.getConstraintIterator();
		while (itc.hasNext()) {
			SConstraint ct = itc.next();
			if (ct instanceof LagrangianTSPConstraint) {
				ltspc = (LagrangianTSPConstraint) ct;
				break;
			}
		}
	}
	
	
	


	public void presolveWithHeuristic()
	{
		// Runs insertion plus 2-opt and posts its tour cost as an upper bound on the objective; it
		// writes to model, so it must run before solver.read.
		heuristic = new TSPHeuristic(data);
		heuristic.insertionAnd2OPTHeuristic();
		model.addConstraint(Choco.leq(cost,heuristic.getCost()));
	}

	
	
	
	public void setSearchHeuristic(int seed)
	{
		// A seed other than -1 keeps the default goals but randomizes selectors; -1 installs
		// dom/wdeg on successors with EdgeSelector when the Lagrangian bound is on, else dom/wdeg
		// with min value over next and pred.
		if (seed != -1)
		{
				solver.setRandomSelectors(seed);
		}
		else
		{
			markLagConstraint();
			solver.clearGoals();
			if (LagrangeBound) 
			{
				solver.addGoal(new AssignOrForbidIntVarVal(new DomOverWDegSelector(solver, solver.getVar(next)),
					new EdgeSelector(data,ltspc,  solver.getVar(next))));
				
			}
			else
			{
				solver.addGoal(BranchingFactory.domWDeg(solver, solver.getVar( this.concatenatePredSucc()),
					new MinVal()));
			}
		}
	}
	

	
	
	/**
	 * Call the solving algorithm to solve this tour problem.
	 */
	public void solve(boolean traceSearch, int seed) {
		
		
		presolveWithHeuristic();
		if (traceSearch) {
			setSearchTrace();
		}
		solver = new CPSolver();
		
		solver.read(model);
		// The limit is what is left of timeLimitInMs since construction, so model building time
		// counts against it.
		solver.setTimeLimit(this.timeLimitInMs  - (int)(System.currentTimeMillis() - this.starttime));
		
		setSearchHeuristic(seed);
		
		Boolean isFeas = null;
		try {

			// Root propagation runs first so setNbArcs measures the pruned successor domains; a
			// ContradictionException here or during search sets isFeas to false.
			solver.propagate();
			setNbArcs();
			
			isFeas = solver.minimize(solver.getVar(cost), true);
		} 
		catch (ContradictionException e) {
			isFeas = false;
			
		}
		if(isFeas != null)
		{
			if (isFeas && printSol) {
				printSol();
				solver.printRuntimeStatistics();
				ChocoLogging.flushLogs();
			}
		}
	}

	
	private void setSearchTrace() {
		ChocoLogging.toVerbose();
		ChocoLogging.setVerbosity(Verbosity.SEARCH);
		ChocoLogging.setEveryXNodes(100000);
		ChocoLogging.setLoggingMaxDepth(30);
	}

	
	
	private void setNbArcs() {
		nbArc = 0;
		for (int i = 0; i < data.getNbCities(); i++) {
			nbArc += solver.getVar(next[i]).getDomainSize();
		}
	}

	
	

	public void printSol() {
		System.out.println("Next: ");
		for (int i = 0; i < data.getNbCities(); i++) {
			System.out.print(i + " ");
		}
		System.out.println();
		for (int i = 0; i < data.getNbCities(); i++) {
			System.out.print(solver.getVar(next[i]).getVal() + " ");
		}
		System.out.println();

		System.out.println("Pred: ");
		for (int i = 0; i < data.getNbCities(); i++) {
			System.out.print(i + " ");
		}
		System.out.println();
		for (int i = 0; i < data.getNbCities(); i++) {
			System.out.print(solver.getVar(pred[i]).getVal() + " ");
		}
		System.out.println();

		System.out.println("Traveling Cost: " + solver.getVar(cost).getVal());
	}

	
	
	
	
	
	/**
	 * Main method for launching a test
	 */
	public static void main(String[] args) {
		
		// Solves random instances of 20 and 21 cities with seeds 1..29 using the Lagrangian model
		// and checks the optimum against the dynamic-programming solver, stopping with an Error on
		// any mismatch.
		for (int n = 20; n < 22; n++)
		{
			for (int seed = 1; seed < 30; seed++)
			{
				TSPInstance tdata = new TSPInstance(n);
				 tdata.genereateRandom(seed,  true);
				 int start = 10000;
				for (int seed2 = start; seed2 < start + 1 ; seed2++)
				{
					System.out.print(n + " SEED: " + seed + " ");
					GarreZaModel cpmodel = new GarreZaModel(tdata);
					
					
					cpmodel.setFilteringInLR(true);
					cpmodel.setLR(true);
					cpmodel.buildModel();
					cpmodel.solve(false, -1);
					System.out.print("CP: "+cpmodel.getBestValue()+" HEUR: "+cpmodel.getHeuristicValue() +" NODE: "+ cpmodel.solver.getNodeCount() +" TPS: "+ cpmodel.getTime()); 
					{
						TspPdynSolver tspdyn = new TspPdynSolver(tdata);
						tspdyn.progDynSolver();
						System.out.println(" PDYN: "+tspdyn.extractOptValue()+" "+tspdyn.getTime()); 
						
						if (cpmodel.getBestValue() != tspdyn.extractOptValue())
						{
							throw new Error("Error on seed "+seed+" "+cpmodel.getBestValue()+" "+tspdyn.extractOptValue());	
						}
						
					}
				}
			}
		}
		
	}
}
