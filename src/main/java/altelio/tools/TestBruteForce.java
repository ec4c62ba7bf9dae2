/*
 * Cross-checks the dynamic programming solvers against a brute-force solver on random five-city
 * instances. For each seed it builds an instance and runs brute force plus four DP variants:
 * forward and backward, each with filtering off and on, all with upper-bound filtering 0. Any
 * feasible solver whose cost differs from the brute-force optimum raises an `Error`. It then
 * compares forward and backward search spaces and prints each instance that raises the best gap
 * seen so far. The debug flags of `GraphPropagator` and `ForwardTspTwPdyn` are set for the whole
 * run.
 */
package altelio.tools;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import altelio.GraphPropagator;
import altelio.TSPTWInstance;
import altelio.TSPTWSolution;
import altelio.TSPTWSolver;
import altelio.bruteforce.TSPTWBruteForce;
import altelio.dp.BackwardTspTwPdyn;
import altelio.dp.ForwardTspTwPdyn;

public class TestBruteForce {
	
	
	public static void main(String[] args){
		
		bestscore = 0 ; 
		GraphPropagator.debug = true ;
		ForwardTspTwPdyn.debug = true ; 
		
		int nbTests = 866 ; 
		int taille = 5 ;
		// The loop starts at `nbTests`, so only seed 866 runs. Lowering the start value widens the
		// range of seeds.
		for(int i = 866 ; i <= nbTests ; i ++ ){
			TSPTWInstance data =  new TSPTWInstance(taille);
			data.genereateRandomSameTimeDist(i, true);
			
			List<TSPTWSolver> allsolvers = new LinkedList<>();
			 
			// brute force resolution to find one opt
			 TSPTWSolver s1 = solveBruteForce(data);
			 allsolvers.add(s1);
			
			 allsolvers.add(solveForwardPdyn(data,false,0));
			 
			 allsolvers.add(solveBackwardPdyn(data,false,0));
			 
			 // avec filtrage
			 allsolvers.add( solveForwardPdyn(data,true,0));
			 
			 allsolvers.add(solveBackwardPdyn(data,true,0));
			 
			 // When brute force finds no tour, `ref` is -1. Any solver that then claims a feasible
			 // tour fails the check below.
			 int ref = s1.isFeasible() ? s1.getSol().getCost() : -1 ;
			
			 for(TSPTWSolver s : allsolvers){
				 if(s.isFeasible() && s.getSol().getCost() != ref){
					 throw new Error("Error on optimal cost ");
				 }
			 }
			 
			 if(ref > -1 )
			 {
				 // List positions are 0 brute force, 1 FDP0, 2 BDP0, 3 FDP1 and 4 BDP1. For
				 // example, search spaces 18, 10, 9 and 14 give gaps 8 and 5. The minimum, 5,
				 // beats a `bestscore` of 0, and 18 is at most 20, so the instance is printed and
				 // `bestscore` becomes 8, the first gap.
				 int gapBetweenDP0 = allsolvers.get(1).getSearchSpace() - allsolvers.get(2).getSearchSpace() ;
				 int gapBetweenDP1 = allsolvers.get(4).getSearchSpace() - allsolvers.get(3).getSearchSpace() ;
				 if(Math.min(gapBetweenDP0, gapBetweenDP1) > bestscore && allsolvers.get(1).getSearchSpace() <= 20){
					System.out.println(bestscore + " ("+gapBetweenDP0+","+gapBetweenDP1+")");
		 			data.print(false);
					 bestseed = i ;
					 bestscore = gapBetweenDP0;
					 for(TSPTWSolver s : allsolvers){
						 printSol(i,data,s.getSol(),s);
					 }
					 System.out.println("--------------------");	
				}
			 }
		 }
	}
	
	private static int bestscore;
	private static int bestseed;
	
	public static TSPTWSolver solveBruteForce(TSPTWInstance data){
		TSPTWBruteForce bf = new TSPTWBruteForce(data,"BRUTE");
		// Brute force runs through `tspSolve`, while the DP solvers below use `solve`.
		bf.tspSolve();
		return bf;
	}
	
	public static TSPTWSolver solveForwardPdyn(TSPTWInstance data,boolean filtering,int filterub){
		if(ForwardTspTwPdyn.debug){
			System.out.println("--------------");
		}
		// The name encodes the filtering flag and the upper-bound filter, for example "FDP1-0".
		// This lets printed rows tell the variants apart.
		ForwardTspTwPdyn tspdynsolver = new ForwardTspTwPdyn(data, "FDP"+(filtering? "1" : "0") + "-"+ filterub);
		tspdynsolver.setActivateFiltering(filtering);
		tspdynsolver.setFilterWithUB(filterub);
		
		tspdynsolver.solve();
		return tspdynsolver;
	}
	
	public static TSPTWSolver solveBackwardPdyn(TSPTWInstance data,boolean filtering, int filterub){
		// The separator depends on the forward solver's debug flag, even for the backward run.
		if(ForwardTspTwPdyn.debug){
			System.out.println("--------------");
		}
		BackwardTspTwPdyn tspdynsolver = new BackwardTspTwPdyn(data, "BDP"+(filtering? "1" : "0") + "-"+ filterub);
		tspdynsolver.setActivateFiltering(filtering);
		tspdynsolver.setFilterWithUB(filterub);
		
		tspdynsolver.solve();
		return tspdynsolver;
	}
	
	public static TSPTWSolver solveCP(TSPTWInstance data, boolean filtering,int filterub){
		return null ; 
	}
	
	// ------------- Print
	public static void printSol(int seed, TSPTWInstance data, TSPTWSolution sol,TSPTWSolver solver){
		if(sol != null){
			if(!sol.checkAndComputeCost()){
				throw new Error("error in sol");
			}
			Formatter fmt = new Formatter();
			System.out.println(fmt.format("%3s %10s %10s %10s %10s %10s",seed,solver.getName(), sol.getRealCost(),(solver.getUBCost()/(double) data.getScaleFactor()),Benchmark.roundTime(solver.getTime()),solver.getSearchSpace()));		
		}else{
			Formatter fmt = new Formatter();
			System.out.println(fmt.format("%3s %10s %10s %10s %10s %10s",seed,solver.getName(),-1,(solver.getUBCost()/(double) data.getScaleFactor()),Benchmark.roundTime(solver.getTime()),solver.getSearchSpace()));
		}
	}


}
