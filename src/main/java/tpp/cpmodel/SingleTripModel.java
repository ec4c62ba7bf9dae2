/*
 * Builds and solves a Choco constraint model for a purchasing-and-routing problem. Each product
 * variable picks a shop that offers it, boolean shop variables mark the visited shops, and the
 * objective is the summed purchase costs plus a travel cost bounded by a tour constraint.
 * buildModel must run before solve: it first computes a Lagrangian lower bound on the number of
 * visits, then posts the element, channeling and tour constraints and the optional relaxation and
 * dominance constraints. solve can seed an upper bound from a heuristic, then enumerates strictly
 * improving solutions and keeps the latest in a TPPSolution, which the getters prefer over the
 * heuristic's result.
 */
package tpp.cpmodel;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.BranchingFactory;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.branching.ImpactBasedBranching;
import choco.kernel.common.logging.ChocoLogging;
import choco.kernel.common.logging.Verbosity;
import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.LinkedList;
import java.util.List;

import tpp.TPP;
import tpp.cpmodel.constraint.ChannelingSkYi;
import tpp.cpmodel.constraint.DominanceConstraint;
import tpp.cpmodel.constraint.ElementWatch;
import tpp.cpmodel.constraint.NValueLagrangianConstraint;
import tpp.cpmodel.constraint.PMEDLagrangianConstraint;
import tpp.cpmodel.constraint.GarreZaConstraint;
import tpp.cpmodel.heuristics.IncludeExcludeMarket;
import tpp.cpmodel.heuristics.MarketSelector;
import tpp.cpmodel.heuristics.ShopSelector;
import tpp.heuristicTPP.TPPHeuristic;
import tpp.pmedian.NVALUELagrangianSolver;
import tpp.tools.ParseurLaporte;
import tpp.tools.TPPSolutionChecker;
import tpp.tools.algo.BipartiteSet;

/**
 * A CP Model to solve TPP exactly (with time limit)
 */
public class SingleTripModel {

	/**
	 * When true, each CP solution is handed to the heuristic as a starting point, and a cheaper
	 * heuristic result replaces it as the value of the next cut.
	 */
	protected boolean heuristicAtEachNewSolution = true;

	/**
	 * When true, solve runs the heuristic before search and posts its cost as a strict upper bound
	 * on the objective.
	 */
	protected boolean heuristicUB = true;

	/**
	 * When true, buildModel adds the NValue Lagrangian constraint.
	 */
	protected boolean LRNvalue = false;

	/**
	 * When true, buildModel adds the p-median Lagrangian constraint.
	 */
	protected boolean LR = true;

	/**
	 * Passed unchanged as a parameter to both Lagrangian constraints.
	 */
	protected boolean FilteringInLR = true;

	/**
	 * Adds one dominance constraint per product; when false, solve instead adds a search goal that
	 * branches on the product variables.
	 */
	protected boolean Dominance = true;

	/**
	 * Chooses impact-based branching on the shop variables instead of MarketSelector.
	 */
	protected boolean impact = false;

	/**
	 * Passed as the last parameter of the tour constraint.
	 */
	protected boolean kTSPLb = false;

	public void setkTSPLb(boolean kTSPLb) {
		this.kTSPLb = kTSPLb;
	}

	public void setLRNvalue(boolean LRNv) {
		this.LRNvalue = LRNv;
	}

	public void setFilteringInLR(boolean filteringInLR) {
		FilteringInLR = filteringInLR;
	}

	public void setDominance(boolean dominance) {
		Dominance = dominance;
	}

	public void setImpactBranching(boolean ib) {
		impact = ib;
	}

	public void setLR(boolean LR) {
		this.LR = LR;
	}

	public void setHeuristicUB(boolean heuristicUB) {
		this.heuristicUB = heuristicUB;
	}

	public void setTimelimitInS(int timelimit) {

		// The seconds are multiplied by 1000 in int arithmetic, so inputs above about 2.1 million
		// seconds overflow.
		this.timelimit = timelimit * 1000;
	}

	public void setHeuristicAtEachNewSolution(boolean heuristicAtEachNewSolution) {
		this.heuristicAtEachNewSolution = heuristicAtEachNewSolution;
	}

	/**
	 * Time of different operations
	 */
	protected long starttime = 0L;
	/**
	 * starttime is set in the constructor, so every time limit counts model building and the
	 * heuristic runs as well as search; endtime is set at the end of solve.
	 */
	protected long endtime = 0L;

	/**
	 * Time limit in ms
	 */
	protected int timelimit = 20000000;

	/**
	 * Instance data; every array size below comes from its shop and product counts.
	 */
	protected TPP data;

	protected TPPHeuristic heur;

	protected CPModel model;

	protected CPSolver solver;

	/**
	 * One variable per product, whose domain is the indices of the shops that stock it.
	 */
	protected IntegerVariable[] sk;

	/**
	 * One boolean per shop, set to 1 when the shop is visited.
	 */
	protected IntegerVariable[] yi;

	/**
	 * Purchase cost of each product at its chosen shop.
	 */
	protected IntegerVariable[] ca;

	protected IntegerVariable cost;

	protected IntegerVariable shoppingCost;

	protected IntegerVariable travelingCost;

	/**
	 * Takes a value from 0 to 3, each selecting one range of nVisits, and is the first variable
	 * branched on.
	 */
	protected IntegerVariable branchingroot;

	/**
	 * Number of visited shops, constrained to equal the sum of yi.
	 */
	protected IntegerVariable nVisits;

	/**
	 * A Boolean object because solver.solve() returns one; the null checks in isFeasible and solve
	 * cover a null result.
	 */
	protected Boolean isCPFeasible = true;

	/**
	 * Latest CP solution. It is null before any solution and after improveWithHeuristic found a
	 * cheaper one.
	 */
	protected TPPSolution tpps = null;

	/**
	 * Upper bound of the cost variables' domains; solveWithHeuristic sets it to the heuristic cost
	 * after the variables already exist.
	 */
	protected int costUB = 20000000;

	public SingleTripModel(TPP dat) {
		this.starttime = System.currentTimeMillis();
		data = dat;
	}

	public double getTime() {
		return (endtime - starttime) / 1000.0;
	}

	public int getTimeSpentInMs() {
		return (int) (System.currentTimeMillis() - starttime);
	}

	public int getTimeLeftInMs() {
		// Becomes negative once the limit has passed.
		return timelimit - getTimeSpentInMs();
	}

	public boolean hasReachedTimeLimit() {
		return getTimeSpentInMs() > timelimit;
	}

	public int getTimelimitInS() {
		return timelimit / 1000;
	}

	public CPSolver getSolver() {
		return solver;
	}

	public int getBackTrackCount() {
		// The solver exists only after solve or assertSolutionByPropagation has run.
		if (solver == null) {
			return 0;
		}
		return solver.getBackTrackCount();
	}

	/**
	 * 
	 * @return true if problem is feasible, either proven by CP solver run or the
	 *         heuristic
	 */
	public boolean isFeasible() {
		// A run that fails to prove feasibility still counts as feasible when the heuristic found
		// a solution.
		return (isCPFeasible != null && isCPFeasible) || (heur != null && heur.isSolfound());
	}

	public int getBestValue() {
		if (isFeasible()) {
			// The CP solution takes priority; when improveWithHeuristic cleared it, the
			// heuristic's cost is returned instead.
			if (tpps != null) {
				return tpps.totalCost;
			} else if (heur.isSolfound()) {
				return heur.getCost();
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public int getNbVisit() {
		if (isFeasible()) {
			if (tpps != null) {
				return tpps.getShopVisited().length;
			} else if (heur.isSolfound()) {
				return heur.getNbVisits();
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public int[] getSolution() {
		if (isFeasible()) {
			if (tpps != null) {
				return tpps.getShopVisited();
			} else if (heur.isSolfound()) {
				return heur.getSolution();
			} else {
				return null;
			}
		} else {
			return null;

		}
	}

	public TPPHeuristic getHeuristic() {
		return heur;
	}

	/**
	 * Runs an NVALUE Lagrangian relaxation with every decision left unknown and returns its new
	 * bound. Once time is up it falls back to 1.
	 */
	public int getInitialLowerBoundOnNvisit() {
		// compute initial lower bound on NValue
		if (!hasReachedTimeLimit()) {
			// compute Lagrangian relaxation
			NVALUELagrangianSolver solverLR = new NVALUELagrangianSolver(10, data, false);
			solverLR.initSafeConvergenceParamsLR();
			solverLR.everythingIsUnknown();
			solverLR.lagrangianRelaxation();
			return solverLR.getNewLB();
		} else {
			return 1;
		}
	}

	public void buildModel() {

		// build model

		isCPFeasible = true;

		buildVariables();

		// buildVariables leaves the model null when the visit bound is too high, so no constraint
		// can be posted then.
		if (isCPFeasible) {

			buildNthCts();

			buildObjectives();

			buildChanneling();

			// number of selected shops is equal to number of y_i set to 1
			model.addConstraint(Choco.eq(Choco.sum(yi), nVisits));

			// traveling salesman
			buildTSP();

			// number of different supermarkets visited is at most nVisits
			model.addConstraint(Choco.atMostNValue(nVisits, sk));

			// The p-median relaxation needs ca as well as sk and yi, so it can only be added after
			// buildVariables.
			if (LR) {
				buildPMedian();
			}

			if (Dominance) {
				buildDominance();
			}

			if (LRNvalue) {
				buildLRNValue();
			}

			// The root ranges read nVisits' lower bound, which is the Lagrangian bound computed in
			// buildVariables.
			buildBranchingCtAtRoot();

		}

	}

	/**
	 * The cost variables are tagged no_decision, so search never branches on them and their values
	 * follow from propagation. If the lower bound is 5 but only 4 shops may be visited, no model
	 * is created and isCPFeasible becomes false.
	 */
	public void buildVariables() {
		// build variables
		int lbvisit = getInitialLowerBoundOnNvisit();
		if (lbvisit <= Math.min(data.getNbMag(), data.getNb_magmax())) {
			model = new CPModel();
			cost = Choco.makeIntVar("OBJ", 0, costUB, new String[] { "cp:bound", "cp:no_decision" });
			travelingCost = Choco.makeIntVar("TRAVELING OBJ", 0, costUB,
					new String[] { "cp:bound", "cp:no_decision" });
			shoppingCost = Choco.makeIntVar("BUYING OBJ", 0, costUB,
					new String[] { "cp:bound", "cp:no_decision" });
			branchingroot = Choco.makeIntVar("ROOT NODE", 0, 3, new String[] {});

			sk = new IntegerVariable[data.getNbProd()];

			// create var sk that represents supermarket choice for each
			// product k
			for (int i = 0; i < sk.length; i++) {
				// An enumerated domain holding only the shops that stock the product, so an
				// unavailable shop can never be chosen.
				sk[i] = Choco.makeIntVar("p" + i, buildInitialDomainOfProduct(i), new String[] { "cp:enum" });
			}

			// number of visited supermarkets
			nVisits = Choco.makeIntVar("nVisits", lbvisit, Math.min(data.getNbMag(), data.getNb_magmax()),
					new String[] { "cp:enum" });

			// status of shops
			yi = Choco.makeBooleanVarArray("yi", data.getNbMag());

			// build cost of products
			ca = Choco.makeIntVarArray("costa", data.getNbProd(), 0, costUB,
					new String[] { "cp:bound", "cp:no_decision" });
		} else {
			// lower bound on visits exceeds the number of shops allowed
			isCPFeasible = false;
		}

	}

	/**
	 * Returns the indices j of the shops stocking product i, in increasing order.
	 */
	public List<Integer> buildInitialDomainOfProduct(int i) {
		// build set of possible supermarket for product p_i
		List<Integer> domain = new LinkedList<Integer>();
		for (int j = 0; j < data.getNbMag(); j++) {
			if (data.isDispo(i, j)) {
				domain.add(j);
			}
		}
		return domain;
	}

	public void buildNthCts() {
		// n-th element constraints between p_i and cost of product
		for (int i = 0; i < data.getNbProd(); i++) {
			// The cost table covers every shop, available or not, because sk's domain already
			// excludes shops that lack the product. For a price of 3 and a quantity of 4, the
			// entry is 12.
			int[] cost = new int[data.getNbMag()];
			int qte = data.getQuantityOfProd(i);
			for (int j = 0; j < data.getNbMag(); j++) {
				cost[j] = data.getSBPrice(i, j) * qte;
			}

			// n-th element constraint
			IntegerVariable[] vars = new IntegerVariable[2];
			vars[0] = sk[i];
			vars[1] = ca[i];

			List parameters = new LinkedList();
			parameters.add(cost);

			model.addConstraint(new ComponentConstraint(ElementWatch.ElementWatchManager.class, parameters, vars));

		}
	}

	/**
	 * Splits the objective so that the shopping and travel parts can be bounded separately by
	 * other constraints.
	 */
	public void buildObjectives() {
		model.addConstraint(Choco.eq(Choco.sum(ca), shoppingCost));
		model.addConstraint(Choco.eq(Choco.plus(shoppingCost, travelingCost), cost));
	}

	/**
	 * One ChannelingSkYi constraint per shop j, with scope all sk followed by yi[j] and parameter
	 * j.
	 */
	public void buildChanneling() {
		// channel p_i and y_j
		// a shop is set if it is used to buy a product
		for (int j = 0; j < data.getNbMag(); j++) {
			IntegerVariable[] allvars = new IntegerVariable[data.getNbProd() + 1];
			System.arraycopy(sk, 0, allvars, 0, data.getNbProd());
			allvars[data.getNbProd()] = yi[j];
			List parameters = new LinkedList();
			parameters.add(j);
			model.addConstraint(
					new ComponentConstraint(ChannelingSkYi.ChannelingSkYiManager.class, parameters, allvars));

		}
	}

	public void buildTSP() {
		// Scope order: all yi, then travelingCost at index nbMag, then nVisits at index nbMag+1.
		IntegerVariable[] vars = new IntegerVariable[data.getNbMag() + 2];
		// scope contains variable y_i
		System.arraycopy(yi, 0, vars, 0, yi.length);

		// traveling cost var
		vars[data.getNbMag()] = travelingCost;
		vars[data.getNbMag() + 1] = nVisits;

		List parameters = new LinkedList();
		parameters.add(0);
		parameters.add(0);
		parameters.add(data);
		parameters.add(kTSPLb);

		model.addConstraint(new ComponentConstraint(GarreZaConstraint.SmalleTSPManager.class, parameters, vars));

	}

	public void buildPMedian() {
		// Scope layout: yi first, then sk, then ca, then nVisits, shoppingCost, travelingCost and
		// cost. With 10 shops and 5 products, sk fills 10–14, ca fills 15–19, nVisits is at 20 and
		// cost at 23.
		IntegerVariable vars[] = new IntegerVariable[data.getNbMag() + 2 * data.getNbProd() + 4];
		// all variables of all constraints
		System.arraycopy(yi, 0, vars, 0, yi.length);
		System.arraycopy(sk, 0, vars, yi.length, sk.length);
		System.arraycopy(ca, 0, vars, sk.length + yi.length, ca.length);
		vars[data.getNbMag() + 2 * data.getNbProd()] = nVisits;
		vars[data.getNbMag() + 2 * data.getNbProd() + 1] = shoppingCost;
		vars[data.getNbMag() + 2 * data.getNbProd() + 2] = travelingCost;
		vars[data.getNbMag() + 2 * data.getNbProd() + 3] = cost;

		List parameters = new LinkedList();
		parameters.add(data);
		parameters.add(FilteringInLR);

		model.addConstraint(new ComponentConstraint(PMEDLagrangianConstraint.PMEDLagrangianManager.class, parameters,
				vars));

	}

	public void buildDominance() {
		for (int i = 0; i < data.getNbProd(); i++) {
			// build cost vector
			int[] cost = new int[data.getNbMag()];
			int qte = data.getQuantityOfProd(i);
			for (int j = 0; j < data.getNbMag(); j++) {
				// unavailable products get an infinite cost
				if (data.isDispo(i, j)) {
					cost[j] = data.getSBPrice(i, j) * qte;
				} else {
					// Integer.MAX_VALUE stands in for an infinite price, so an unavailable shop
					// never looks cheaper.
					cost[j] = Integer.MAX_VALUE;
				}
			}

			// The scope is every shop variable plus sk[i], with this product's cost table as the
			// parameter.
			IntegerVariable[] vars = new IntegerVariable[data.getNbMag() + 1];
			// scope contains variable y_i
			System.arraycopy(yi, 0, vars, 0, yi.length);

			// dominance scope
			vars[data.getNbMag()] = sk[i];

			List parameters = new LinkedList();
			parameters.add(cost);
			model.addConstraint(
					new ComponentConstraint(DominanceConstraint.DominanceConstraintManager.class, parameters, vars));

		}

	}

	public void buildLRNValue() {

		// Same layout as the p-median scope but without ca, so nVisits is at nbMag+nbProd.
		IntegerVariable[] vars = new IntegerVariable[data.getNbMag() + data.getNbProd() + 4];

		// all variables of all constraints
		System.arraycopy(yi, 0, vars, 0, yi.length);
		System.arraycopy(sk, 0, vars, yi.length, sk.length);
		vars[data.getNbMag() + data.getNbProd()] = nVisits;
		vars[data.getNbMag() + data.getNbProd() + 1] = shoppingCost;
		vars[data.getNbMag() + data.getNbProd() + 2] = travelingCost;
		vars[data.getNbMag() + data.getNbProd() + 3] = cost;

		List parameters = new LinkedList();
		parameters.add(data);
		parameters.add(FilteringInLR);

		model.addConstraint(
				new ComponentConstraint(NValueLagrangianConstraint.NValueLagrangianManager.class, parameters, vars));

	}

	public void buildBranchingCtAtRoot() {
		// build ct to branch at root on ranges of nvisit
		// nvissit is split into 4 interval

		int interval1 = nVisits.getLowB() + 1;
		// With a lower bound of 2, the ranges are ≤3, 4–15, 16–25 and ≥26. With a lower bound of
		// 20, interval1 is 21, interval2 is max(22,15)=22 and interval3 is max(23,25)=25. Because
		// minDomMinVal tries 0 first, the smallest visit counts are explored first.
		int interval2 = Math.max(interval1 + 1, 15);
		int interval3 = Math.max(interval2 + 1, 25);

		// nvisit <= interval1
		model.addConstraint(Choco.implies(Choco.eq(branchingroot, 0), Choco.leq(nVisits, interval1)));

		// nvisit > interval1 and nvisit <= interval2
		model.addConstraint(Choco.implies(Choco.eq(branchingroot, 1),
				Choco.and(Choco.geq(nVisits, interval1 + 1), Choco.leq(nVisits, interval2))));

		// nvisit > interval2 and nvisit <= interval3
		model.addConstraint(Choco.implies(Choco.eq(branchingroot, 2),
				Choco.and(Choco.geq(nVisits, interval2 + 1), Choco.leq(nVisits, interval3))));

		// nvisit > interval3
		model.addConstraint(Choco.implies(Choco.eq(branchingroot, 3), Choco.geq(nVisits, interval3 + 1)));

	}

	public void solveWithHeuristic() {
		heur = new TPPHeuristic(data);
		// solve with a part of remaining time allocated (or 20s max)
		heur.setTimelimitInS(Math.min(20, getTimeLeftInMs() / 1000.0));
		boolean solfound = heur.solve();
		if (solfound) {
			costUB = heur.getCost();
			// This is posted to the model before solve reads it into the solver. The cut is
			// strict, so if CP finds nothing cheaper it reports infeasible while isFeasible still
			// holds through the heuristic.
			model.addConstraint(Choco.lt(cost, costUB));

		}
	}

	public boolean improveWithHeuristic() {
		heur = new TPPHeuristic(data);
		// solve with a part of remaining time allocated (or 20s max)
		heur.setTimelimitInS(Math.min(20, getTimeLeftInMs() / 1000.0));
		// The heuristic restarts from the shops of the current CP solution.
		boolean solfound = heur.solve(tpps.getShopVisited());
		if (solfound && heur.getCost() < solver.getObjectiveValue().intValue()) {
			// heuristic solution cost is posted inside the CP solver
			tpps = null;
			solver.postCut(solver.lt(solver.getVar(cost), heur.getCost()));
			return true;
		}
		return false;

	}

	protected boolean printSol = false;

	public void solve(boolean traceSearch) {
		if (isCPFeasible) {

			if (heuristicUB) {
				// solve heuristicUB
				solveWithHeuristic();
			}

			if (traceSearch) {
				ChocoLogging.toVerbose();
				ChocoLogging.setVerbosity(Verbosity.SEARCH);
				ChocoLogging.setLoggingMaxDepth(20);

			}

			// solve cp
			solver = new CPSolver();
			solver.read(model);
			// Uses only the time left since construction, after any heuristic run.
			solver.setTimeLimit(getTimeLeftInMs());
			solver.setObjective(solver.getVar(cost));
			// Goals run in the order posted: root range first, then shop selection, then, without
			// dominance, product assignment.
			solver.clearGoals();

			solver.addGoal(BranchingFactory.minDomMinVal(solver, new IntDomainVar[] { solver.getVar(branchingroot) }));

			if (impact) {
				ImpactBasedBranching ibb = new ImpactBasedBranching(solver, solver.getVar(yi));
				solver.addGoal(ibb);
			} else {
				MarketSelector ms = new MarketSelector(data, solver, solver.getVar(yi), solver.getVar(ca),
						solver.getVar(sk));

				solver.addGoal(new AssignVar(ms, new IncludeExcludeMarket(ms)));
			}
			if (!Dominance) {
				solver.addGoal(
						BranchingFactory.domWDegBin(solver, solver.getVar(sk), new ShopSelector(data, solver.getVar(sk), solver.getVar(yi))));
			}

			if (isCPFeasible) {
				// Finds the first solution; each loop pass records the current solution and posts
				// a strict cut, so every later solution is cheaper.
				isCPFeasible = solver.solve();
				if (isCPFeasible == Boolean.TRUE) {
					int objfound;
					do {
						objfound = solver.getObjectiveValue().intValue();

						if (traceSearch) {
							System.out.println("Solution found " + objfound + " "
									+ (System.currentTimeMillis() - starttime) / 1000.0);
						}

						// The snapshot must be taken before nextSolution changes the solver's
						// values.
						tpps = new TPPSolution(data.getNbMag(), data.getNbProd());
						tpps.initFromCPSolver(this);

						if (heuristicAtEachNewSolution) {
							if (!improveWithHeuristic()) {
								solver.postCut(solver.lt(solver.getVar(cost), objfound));
							} else {
								if (traceSearch) {
									System.out.println("Solution improved to " + heur.getCost() + " " + heur.getTime());
								}

							}
						} else {
							solver.postCut(solver.lt(solver.getVar(cost), objfound));
						}

					} while (solver.nextSolution() == Boolean.TRUE);
				}
			}
			if (printSol) {
				printSol();
				solver.printRuntimeStatistics();
			}

		}
		endtime = System.currentTimeMillis();
		// Only CP-feasible runs are checked; checkSolution throws an Error on a cost mismatch.
		if (isCPFeasible != null && isCPFeasible) {
			checkSolution();
		}

	}

	public void printSol() {
		if (tpps != null) {
			tpps.print();
		} else if (heuristicUB && heur != null && heur.isSolfound()) {
			heur.showSolution();
		}
	}

	public void checkSolution() {
		int[] solution = getSolution();
		// Recomputes the cost of the reported solution and throws an Error with both values when
		// they differ.
		TPPSolutionChecker checker = new TPPSolutionChecker(data, solution, getBestValue());
		if (!checker.checkSolution()) {
			throw new Error("Error while checking solution of data nbMag:" + data.getNbMag() + " nbProd:"
					+ data.getNbProd() + " solution given of cost " + getBestValue() + " but cost recomputed "
					+ checker.getRecomputedCost());
		}
	}

	public static void main(String[] args) {
		// Fixed demo run: loads one instance, solves for 1 s with the p-median relaxation and
		// dominance, then prints the best value, backtracks, time and the p-median iteration
		// counter.
		ParseurLaporte p = new ParseurLaporte("./data/Clase3/EEuclideo.100.50.4.tpp", 00);
		TPP data = p.parse();
		SingleTripModel stm = new SingleTripModel(data);
		stm.printSol = true;

		stm.setHeuristicUB(true);
		stm.setTimelimitInS(1);
		stm.setLR(true);
		stm.setkTSPLb(false);
		stm.setFilteringInLR(false);
		stm.setDominance(true);
		stm.setImpactBranching(false);
		stm.setHeuristicAtEachNewSolution(false);
		stm.buildModel();
		stm.solve(false);
		System.out.println("Bestvalue: " + stm.getBestValue() + " Backt: " + stm.getBackTrackCount() + " Time: "
				+ stm.getTime()+" Pmed: "+ PMEDLagrangianConstraint.sumIterations);

	}

	public void assertSolutionByPropagation(BipartiteSet shopsSolution, int costheuri) {

		// Turning heuristicUB off keeps printSol from showing a stale heuristic solution.
		heuristicUB = false;

		buildModel();
		// Fixes every shop variable to the given set, so only product choices and costs remain to
		// be decided.
		for (int i = 0; i < data.getNbMag(); i++) {
			if (shopsSolution.contain(i)) {
				model.addConstraint(Choco.eq(yi[i], 1));
			} else {
				model.addConstraint(Choco.eq(yi[i], 0));

			}
		}
		solver = new CPSolver();
		solver.read(model);
		try {
			// Runs propagation without search, so the whole check relies on the constraints alone
			// fixing the cost.
			solver.propagate();
			printSol();
		} catch (ContradictionException e) {
			e.printStackTrace();
			throw new Error("Infeasible heuristic solution");
		}

		// assert cost is correctly computed
		if (costheuri != solver.getVar(cost).getVal()) {
			throw new Error("Wrong cost in heuristic solution !");

		}

	}

	/**
	 * Builds, solves without tracing and prints the result, in the order that solve requires.
	 */
	public void start() {
		buildModel();
		solve(false);
		printSol();
	}

}
