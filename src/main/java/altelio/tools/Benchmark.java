/*
 * Benchmarks TSPTW solvers over instance files and prints one table row per instance and solver.
 * `read` loads command-line options into static fields, and `main` then runs either the `-file`
 * path alone or a fixed list of data directories. Each instance parsed by `ParseurTSPTW` is solved
 * first by one dynamic programming solver (forward or backward, chosen by `-forward`) and then by
 * the CP model. The static fields are shared across all calls: `solveFromFiles` overwrites
 * `filedirectory`, and `nbInst` accumulates across every set for the final total.
 */
package altelio.tools;

import java.io.File;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;

import altelio.TSPTWAbstractSolver;
import altelio.TSPTWInstance;
import altelio.TSPTWSolution;
import altelio.cp.GarreZaTwModel;
import altelio.dp.BackwardTspTwPdyn;
import altelio.dp.ForwardTspTwPdyn;
import altelio.ls.TSPTWHeuristic;

public class Benchmark {

	protected static String filedirectory ;
	protected static int nbInst = 0; 
	protected static boolean forward = true; 
	protected static boolean filter = true; 
	protected static int filterWithUB = 0; 
	protected static int timelimit = 30; 
	protected static int verb;
	
	/**
	 * Reads arguments as key/value pairs, because `i` advances twice per pass. For example,
	 * "-forward 0 -timelimit 60" sets `forward` to false and `timelimit` to 60. Unknown keys are
	 * ignored, and absent keys keep their defaults.
	 */
	public static void read(String[] args){
		HashMap<String, String> options = new HashMap<>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i++];
			String val = args[i];
			options.put(arg, val);
		}
		if(options.containsKey("-forward"))
			forward = Integer.parseInt(options.get("-forward")) == 1 ; 
		if(options.containsKey("-fUB"))
			filterWithUB = Integer.parseInt(options.get("-fUB")) ; 
		if(options.containsKey("-filter"))
			filter = Integer.parseInt(options.get("-filter")) == 1; 
		if(options.containsKey("-file"))
			filedirectory = options.get("-file") ; 
		if(options.containsKey("-timelimit"))
			timelimit = Integer.parseInt(options.get("-timelimit")) ; 
		if(options.containsKey("-verb"))
			verb = Integer.parseInt(options.get("-verb")) ; 
	}
	
	/**
	 * -verb : verbosity
	 * -forward : Do we use DP or B-DP unidirectionnal
	 * -fUB : do we exclude arcs that violate the upper bound filter
	 * -filter : do we activate the filtering
	 * -file : instance file or directory
	 * -timelimit : x : dynamic programming timelimit
	 */
	public static void main(String[] args) {
		// A -file value runs that instance file or directory alone, instead of the sets below.
		read(args);
		if(filedirectory != null){
			printEntete(filedirectory);
			solveFromFiles(filedirectory);
			return;
		}
		
		// These directory paths are relative to the working directory.
		printEntete("LANGEVIN");
		solveFromFiles("data/TspTW/Langevin/");
		
		printEntete("DUMAS");
		solveFromFiles("data/TspTW/Dumas/");
		
		printEntete("PESANT");
		solveFromFiles("data/TspTW/SolomonPesant/");
		
		printEntete("SOLOMON-POTVIN-BENGIO");
		solveFromFiles("data/TspTW/SolomonPotvinBengio/");
	
		// This set gets a banner but no column header line.
		System.out.println("AFG ================= ");
		solveFromFiles("data/TspTW/AFG/");
		
		printEntete("GENDREAU-DUMAS-EXTENDED");
		solveFromFiles("data/TspTW/GendreauDumasExtended/");
		
		printEntete("OhlmannThomas");
		solveFromFiles("data/TspTW/OhlmannThomas/");
		
	
		// The total is printed in banner form, after every set has added to `nbInst`.
		printEntete("TOTAL INSTANCES: "+nbInst);
	}
	
	/**
	 * The header widths match the rows: the solve methods print the first four columns (15, 5, 5,
	 * 5), and `printSol` prints the last four (10 each).
	 */
	public static void printEntete(String tete){
		System.out.println(tete + " ======================================================================");
		Formatter fmt = new Formatter();
		System.out.println(fmt.format("%15s %5s %5s %5s%10s %10s %10s %10s", "NOM","ALGO","N","ARCS","OPT","UB","CPU","SEARCH"));
	}
	
	public static void solveFromFiles(String directory){
		// Overwrites the shared field, so after this call it holds the last path solved.
		filedirectory = directory;
		File f = new File(filedirectory);
		if (f.isDirectory()){
			File folder = new File(filedirectory);
			File[] listOfFiles = folder.listFiles();
			// Sorting by path gives a fixed instance order. Every entry in the directory is parsed
			// as an instance file.
			Arrays.sort(listOfFiles);
			for (int i = 0; i < listOfFiles.length; i++) {
				File filei = listOfFiles[i];
				ParseurTSPTW parseur = new ParseurTSPTW(filei.getPath());
				TSPTWInstance data = parseur.parse();
				solveOneInstance(data);
			}
		}else{
			// cas d'un seul fichier
			ParseurTSPTW parseur = new ParseurTSPTW(filedirectory);
			TSPTWInstance data = parseur.parse();
			solveOneInstance(data);
		}
	}
	
	//----------------- Resolution
			public static void solveOneInstance(TSPTWInstance data){
				nbInst ++ ; 
				
				if(forward)
					solveOneInstanceWithFDP(data);
				else
					solveOneInstanceWithBDP(data);
				
				// Requests collection between the two solvers, so memory held by the DP run can be
				// reclaimed before the CP model is built.
				gc();
				solveOneInstanceWithCP(data);
			}
			
			public static void solveOneInstanceWithFDP(TSPTWInstance data){
				ForwardTspTwPdyn tspdynsolver = new ForwardTspTwPdyn(data,"FDP");
				
				Formatter fmt = new Formatter();
				// Uses `print` without a newline, so `printSol` or the out-of-memory handler
				// finishes the same row.
				System.out.print(fmt.format("%15s %5s %5s %5s", data.getName(),tspdynsolver.getName(),data.getNbCities(), data.getNbArcs()));
				
				tspdynsolver.setActivateFiltering(filter);
				tspdynsolver.setFilterWithUB(filterWithUB);
				tspdynsolver.setTimelimit(timelimit);
				try{
					tspdynsolver.solve();
					TSPTWSolution sol = tspdynsolver.getSol();
					printSol(data, sol, tspdynsolver);
				}catch(OutOfMemoryError e){
					tspdynsolver = null;
					gc();
					Formatter errFmt = new Formatter();
					System.out.println(errFmt.format("%10s %10s %10s %10s",-1,-1,-1,-1));
				}
			}
			
			/**
			 * Mirrors `solveOneInstanceWithFDP` with the backward solver. It takes the same
			 * filtering, upper-bound and time-limit options.
			 */
			public static void solveOneInstanceWithBDP(TSPTWInstance data){
				BackwardTspTwPdyn tspdynsolver = new BackwardTspTwPdyn(data, "BDP");
				
				Formatter fmt = new Formatter();
				System.out.print(fmt.format("%15s %5s %5s %5s", data.getName(),tspdynsolver.getName(),data.getNbCities(), data.getNbArcs()));
				
				tspdynsolver.setActivateFiltering(filter);
				tspdynsolver.setFilterWithUB(filterWithUB);
				tspdynsolver.setTimelimit(timelimit);
				try{
					tspdynsolver.solve();
					TSPTWSolution sol = tspdynsolver.getSol();
					printSol(data, sol, tspdynsolver);
				}catch(OutOfMemoryError e){
					tspdynsolver = null;
					gc();
					Formatter errFmt = new Formatter();
					System.out.println(errFmt.format("%10s %10s %10s %10s",-1,-1,-1,-1));
				}
			}
			
			public static void solveOneInstanceWithHeuristic(TSPTWInstance data){
				TSPTWHeuristic heursolver = new TSPTWHeuristic(data);
				// The limit is fixed here and does not follow the `-timelimit` option.
				heursolver.setTimelimit(30);
				heursolver.run();
				TSPTWSolution sol = heursolver.getSol();
				printSol(data, sol,heursolver);
			}
			
			public static void solveOneInstanceWithCP(TSPTWInstance data){
				// The model is built and solved before any output, then the whole row is printed.
				// Its arc count comes from the model, not from the instance.
				GarreZaTwModel cpmodel = new GarreZaTwModel(data);
				cpmodel.setFilteringInLR(false);
				cpmodel.setLR(false);
				cpmodel.buildModel();
				cpmodel.solve(false,-1);
				
				Formatter fmt = new Formatter();
				System.out.print(fmt.format("%15s %5s %5s %5s", data.getName(),cpmodel.getName(),data.getNbCities(), cpmodel.getNbArcs()));
				
				printSol(data, cpmodel.getSol(),cpmodel);
			}
			
			
			/**
			 * Each `System.gc` call is only a request to the JVM, so it is repeated several times.
			 */
			public static void gc(){
				System.gc();
				System.gc();
				System.gc();
				System.gc();
				System.gc();
			}
	
	// ------------- Print
			public static void printSol(TSPTWInstance data, TSPTWSolution sol,TSPTWAbstractSolver solver){
				if(sol != null){
					if(!sol.checkAndComputeCost()){
						throw new Error("error in sol");
					}
					Formatter fmt = new Formatter();
					System.out.println(fmt.format("%10s %10s %10s %10s",sol.getRealCost(),(solver.getUBCost()/(double) data.getScaleFactor()),roundTime(solver.getTime()),solver.getSearchSpace()));		
				}else{
					Formatter fmt = new Formatter();
					System.out.println(fmt.format("%10s %10s %10s %10s",-1,(solver.getUBCost()/(double) data.getScaleFactor()),roundTime(solver.getTime()),solver.getSearchSpace()));
				}
			}
			
			/**
			 * Converts milliseconds to seconds rounded to two decimals. For example, 12345 gives
			 * 12.345, then `round(1234.5)` = 1235, so 12.35.
			 */
			public static double roundTime(int tms){
				double tins = tms / (double) 1000;
				return Math.round(tins*100)/(double) 100;
			}
}
