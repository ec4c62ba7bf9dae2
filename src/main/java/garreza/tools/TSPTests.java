/*
 * Runs correctness and timing checks for several TSP solvers. Random instances are generated per
 * seed and solved two ways; the reference optimum comes from dynamic programming or, for TSPLIB
 * files, from the `knownTSPsol` table. A mismatch throws an `Error`, which ends the whole `main`
 * run. Times and node or iteration counts add up in an `AlgoResult` whose name encodes the
 * configuration, and `main` prints these results.
 */
package garreza.tools;

import garreza.TSPInstance;
import garreza.bruteforce.TSPBruteForce;
import garreza.cp.ATSP_solver;
import garreza.cp.GarreZaModel;
import garreza.dp.TspPdynSolver;
import garreza.lagr.TSPLagrangianSolver;
import garreza.ls.TSPHeuristic;

import tpp.tests.AlgoResult;

/**
 * `knownTSPsol` and `names` are parallel arrays: `knownTSPsol[i]` is the expected optimum for file
 * `names[i]`, so both must keep the same order and length (17).
 */
public class TSPTests {
	
	// Known optimal values for the TSPLIB instances
	protected static int[] knownTSPsol = new int[]{3323,6859,2085,2707,7013,
													1272,937,1610,2020,699,
													7542,25395,675,538,1211,
													21294,55209};
	// TSPLIB instance file names
	protected static String[] names = new String[]{"burma14.tsp","ulysses16.tsp","gr17.tsp","gr21.tsp",
												"ulysses22.tsp","gr24.tsp","fri26.tsp","bayg29.tsp",
												"bays29.tsp","dantzig42.tsp","berlin52.tsp","brazil58.tsp",
												"st70.tsp","eil76.tsp","rat99.tsp",
												"kroD100.tsp","gr96.tsp"};
	
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {
		// Solve TSP lib instances
		testRealTSPGalac();
		
		// Compare results with pdyn and brute force
		System.out.println("TEST DP VERSUS BRUTE_FORCE");
		// Only this first run, with 10 cities and 100 seeds, is checked against brute force; the
		// 20- and 22-city runs only time the DP solver.
		System.out.println(testPDynVersusBruteForce(10,100,false,true));
		System.out.println(testPDynVersusBruteForce(20,10,false,false));
		System.out.println(testPDynVersusBruteForce(22,10,false,false));
		
		// Compare Lagrangian relaxation bound with dynamic programming
		System.out.println("TEST LR VERSUS DP");
		System.out.println(testLRversusPDyn(8,100,false));
		System.out.println(testLRversusPDyn(20,100,false));
		
		// Compare results with CP (No LR) and dynamic programming
		System.out.println("TEST CP VERSUS DP");
		System.out.println(testCPversusPDyn(false,false,true,10,100,false));
		System.out.println(testCPversusPDyn(false,false,false,10,100,false));
		System.out.println(testCPversusPDyn(false,false,false,15,100,false));
		
		// Compare results with CP (with LR) and dynamic programming
		System.out.println("TEST CP+LR VERSUS DP");
		System.out.println(testCPversusPDyn(true,false,true,15,100,false));
		System.out.println(testCPversusPDyn(true,false,false,15,100,false));
		System.out.println(testCPversusPDyn(true,true,false,15,100,false));
		System.out.println(testCPversusPDyn(true,true,false,20,20,false));
		System.out.println(testCPversusPDyn(true,true,false,25,100,false));
	}
	
	
	
	/////////////// TESTS ////////////////////////////////
	
	
	/**
	 * Compare PDYN to Brute force
	 * @param n
	 * @param nbSeeds
	 * @param trace
	 * @param checkAgainstBrute
	 */
	public static AlgoResult testPDynVersusBruteForce(int n,int nbSeeds,boolean trace,boolean checkAgainstBrute) {
		// The label only records `n`; the brackets stay empty because this test has no options.
		String name = "PDYN_" + n + "_[]";
		AlgoResult res = new AlgoResult(name,0,0);
		// Each seed builds a fresh instance, so `nbSeeds` = 100 gives 100 instances of `n` cities.
		for(int seed= 0; seed < nbSeeds; seed++) {
			// Generate instance
			TSPInstance tdata = new TSPInstance(n);
			tdata.genereateRandom(seed);
			// Run Algorithm
			if (trace) System.out.println("DEBUT SEED : " + seed + " ---------------- ");
			// PDYN
			if (trace) System.out.print("PROG_DYNAMI[");
			TspPdynSolver tspdyn = new TspPdynSolver(tdata);
			tspdyn.progDynSolver();
			// The DP optimum is the reference value that the brute-force result must equal.
			int optpdyn =  tspdyn.extractOptValue();
			if (trace) System.out.print("OPT: " + tspdyn.extractOptValue() + " ");
			if (trace) System.out.println("TPS: " + tspdyn.getTime() + "]");
			res.addTime(tspdyn.getTime());
			if (checkAgainstBrute) {
				// BRUTE FORCE
				if (trace) System.out.print("PERMUTATION[");
				// Elapsed time for brute force is measured here by hand. It is only printed when
				// tracing and is never added to `res`.
				long tps = System.currentTimeMillis();
				TSPBruteForce tspdynbrute = new TSPBruteForce(tdata);
				tspdynbrute.tspSolve();
				tps = System.currentTimeMillis() - tps;
				int optb = tspdynbrute.extractOptValue();
				if (trace) System.out.print("OPT: " + tspdynbrute.extractOptValue() + " ");
				if (trace) System.out.println("TPS: " + tps +"]");
				// ERROR ?
				if(optb != optpdyn) {
					// An `Error` is not caught by `catch (Exception)`, so one mismatch stops every
					// later test in `main`.
					throw new Error("Error on seed "+seed+" n = " +n);
				}
			}
		}
		return res;
	}
	
	
	/**
	 * Lagrangian relaxation bound compared to PDYN
	 * @param n
	 * @param nbSeeds
	 * @param trace
	 */
	public static AlgoResult testLRversusPDyn(int n,int nbSeeds,boolean trace) {
		String name = "RLAG_" + n + "_[]";
		AlgoResult res = new AlgoResult(name,0,0);
		for(int seed=0; seed < nbSeeds; seed++) {
			TSPInstance tdata = new TSPInstance(n);
			tdata.genereateRandom(seed,true);
			int start = 10000;
			// This loop runs exactly once, for `seed2` = 10000, and its body never reads `seed2`,
			// so each instance is relaxed once.
			for(int seed2=start; seed2 < start+1; seed2++) {
				if (trace) System.out.println("DEBUT SEED : " + seed + " ---------------- ");
				TSPLagrangianSolver lrsolver = new TSPLagrangianSolver(tdata,false);
				lrsolver.setToAllPossible();
				lrsolver.lagrangianRelaxation();
				if (trace) System.out.println( "LAGR[OPT: " +  lrsolver.getNewLB() + " HEUR: " + 
												lrsolver.getBestUB() + " ITER: " + lrsolver.getNbIter() +
												" TPS: " + lrsolver.getTime() + "]"  );
				// Here the node count of the result holds Lagrangian iterations, not search nodes.
				res.addNodes(lrsolver.getNbIter());
				res.addTime(lrsolver.getTime());
				// Compare to PDYN
				TspPdynSolver tspdyn = new TspPdynSolver(tdata);
				tspdyn.progDynSolver();
				if (trace) System.out.println("PDYN[OPT: " + tspdyn.extractOptValue() + " TPS: " + tspdyn.getTime() + "]");
				// ERROR ?
				if(lrsolver.getNewLB() > tspdyn.extractOptValue()) {
					// A Lagrangian value must be a lower bound, so a value above the DP optimum
					// means the relaxation overestimated.
					throw new Error("Error on seed "+seed+" "+
														lrsolver.getNewLB()+" "+tspdyn.extractOptValue());
				}
			}
		}	
		return res;
	}
	
	
	
	
	/**
	 * CP versus PDYN 
	 * @param useLR
	 * @param filteringInLR
	 * @param randomSearch
	 * @param n
	 * @param nbSeeds
	 * @param trace
	 */
	public static AlgoResult testCPversusPDyn(boolean useLR,boolean filteringInLR,boolean randomSearch,int n,int nbSeeds,boolean trace) {
		// For example, `useLR` = true, `filteringInLR` = false, `randomSearch` = true and `n` = 15
		// give "CP_15_[RANDS-LR-NOFLR]".
		String name = "CP_"+ n +"_["+ ((randomSearch)?"RANDS":"DWDS")+"-"+((useLR)?"LR":"NOLR")+"-"+((filteringInLR)?"FLR":"NOFLR")+"]";
		AlgoResult res = new AlgoResult(name,0,0);
		for(int seed=0; seed < nbSeeds; seed++) {
			TSPInstance tdata = new TSPInstance(n);
			tdata.genereateRandom(seed,true);
			if (trace) System.out.println("DEBUT SEED : " + seed + " ---------------- ");
			GarreZaModel cpmodel = new GarreZaModel(tdata);
			cpmodel.setLR(useLR);
			cpmodel.setFilteringInLR(filteringInLR);
			cpmodel.buildModel();
			// With random search the seed passed to `solve` is the instance seed plus 1000, e.g.
			// 1005 for seed 5; otherwise -1 is passed.
			cpmodel.solve(false,(randomSearch)?seed+1000:-1);
			if(trace) System.out.println( "CP_M[OPT: " + cpmodel.getBestValue() + " HEUR: " + cpmodel.getHeuristicValue() + 
											" NODE: " + cpmodel.getSolver().getNodeCount() + 
											" TPS: " + cpmodel.getTime()  + "]"  );
			res.addNodes(cpmodel.getSolver().getNodeCount());
			res.addTime(cpmodel.getTime());
			
			// Compare to PDYN
			if (n  < 23) {
				// The DP check only runs for `n` < 23, so the 25-city run in `main` records times
				// and nodes without verifying the optimum.
				TspPdynSolver tspdyn = new TspPdynSolver(tdata);
				tspdyn.progDynSolver();
				if (trace)System.out.println("PDYN[OPT: " + tspdyn.extractOptValue() + " TPS: " + tspdyn.getTime() + "]");
				// ERROR ?
				if(cpmodel.getBestValue() != tspdyn.extractOptValue()) {
					throw new Error("Error on seed "+seed+" "+cpmodel.getBestValue()+" "+tspdyn.extractOptValue());
				}
			}
		}	
		return res;
	}
	
	
	
	
	/**
	 * Test CP on TSPLIB instances
	 */
	public static void testRealTSPs() {
		// Solve TSPLIB instances
		for(int i=0;i<13;i++) {
			// Read instance
			ParseurTSP p = new ParseurTSP("./data/Tsp/"+names[i]);
			// Only the first 13 of the 17 files are read here, so `i` stays within both parallel
			// arrays.
			TSPInstance tdata = p.parse();
			// Model
			GarreZaModel cpmodel = new GarreZaModel(tdata);
			cpmodel.setLR(true);
			cpmodel.setFilteringInLR(true);
			cpmodel.buildModel();
			// The CP solver gets a one-hour limit; the optimality check below is skipped when a
			// limit was hit.
			cpmodel.setTimelimitInS(3600);
			cpmodel.solve(false,-1);
			System.out.println(names[i] + " HEUR: " + cpmodel.getHeuristicValue() + 
													" CP: " + cpmodel.getBestValue() 
													+ " NODES: " + cpmodel.getSolver().getNodeCount() + 
													" TPS(ms):" + cpmodel.getTime());
			// Check that the solution is correct
			if (!cpmodel.getSolver().isEncounteredLimit() && cpmodel.getBestValue()  != knownTSPsol[i]) {
				// Reached only when the solver finished without hitting a limit and its value
				// differs from the table entry.
				throw new Error("Error on optimal solution of TSP " + names[i] + " " + knownTSPsol[i]);
			}
		}
	}
	
	

	/**
	 * Test ATSP_solver on TSPLIB instances, with the heuristic cost as upper bound
	 */
	public static void testRealTSPGalac() {
		// Solve TSPLIB instances
		for(int i=0;i<17;i++) {
			// Read instance
			ParseurTSP p = new ParseurTSP("./data/Tsp/"+names[i]);
			TSPInstance tdata = p.parse();
			// Galac
			long tps = System.currentTimeMillis();
			// The heuristic keeps its default 5000 ms limit, so its cost is a feasible tour length
			// used as the upper bound.
			TSPHeuristic heuristic = new TSPHeuristic(tdata);
			heuristic.insertionAnd2OPTHeuristic();
			int ub = heuristic.getCost();
			// The results are read right after construction with no separate solve call, so `tps`
			// covers both the heuristic and this constructor.
			ATSP_solver gsolver = new ATSP_solver(tdata.getCostMatrix(), ub, true);
			tps = System.currentTimeMillis() - tps;
			System.out.println(names[i] + " HEUR: " + ub + " CPG: " + gsolver.getBestCost() + 
													" NODES: " + gsolver.getNbNodes() + 
													" TPS(ms):" + tps);
			// Check that the solution is correct
			if (gsolver.getBestCost()  != knownTSPsol[i]) {
				// Unlike `testRealTSPs`, no limit check guards this comparison, so any difference
				// from the table entry throws.
				throw new Error("Error on optimal solution of TSP " + names[i] + " " + knownTSPsol[i] + " " + gsolver.getBestCost());
			}
		}
	}
	
}
