/*
 * Computes the optimal tour length by dynamic programming over subsets. C[S][j] holds the shortest
 * path that starts at city 0, visits exactly the cities in bitmask S and ends at j. progDynSolver
 * fills the subsets in increasing size, and extractOptValue then closes the tour back to city 0.
 * main checks the result against brute force on random instances.
 */
package garreza.dp;

import garreza.TSPInstance;
import garreza.bruteforce.TSPBruteForce;

public class TspPdynSolver {
	protected TSPInstance data;
	protected long starttime;
	protected int lastMagVisited;
		
	protected int[][] C;
	
	public TspPdynSolver() {}
	
	public TspPdynSolver(TSPInstance d) {
		starttime = System.currentTimeMillis();
		data = d;
	}
	
	public int getTime() {
		return (int)(System.currentTimeMillis() - starttime);
	}
	
	public void init() {
		// The table has 2^n rows of n ints, so n = 12 gives 4096 x 12 entries. C[1][0] = 0 is the
		// base case: the path over {0} that ends at 0.
		C = new int [(int)Math.pow(2.0, data.getNbCities())][data.getNbCities()];		
		C[1][0] = 0;
	}
	
	/**
	 * Writes the set bits of S into set in ascending order and stops once set is full. For
	 * example, S = 0b1011 gives {0, 1, 3}.
	 */
	public void setSetWithBits(int S, int[] set) {
		int cpt = 0;
		for(int bitIndex = 0; bitIndex < data.getNbCities(); bitIndex++) {
			if(cpt >= set.length) {
				break;
			}
			if((S & 1L << bitIndex) != 0) {
				set[cpt++] = bitIndex;
			}
		}
	}
	
	public void progDynSolver() {
		init();
		for(int s = 1; s < data.getNbCities(); s++) {
			int[] set = new int[s+1];
			CombinationsIterator it = new CombinationsIterator(data.getNbCities()-1, s);
			while(it.hasNext()) {
				// The mask covers the n-1 other cities. Shifting it left moves bit b to city b+1,
				// and adding 1 puts city 0 in the set, so 0b101 becomes 0b1011 = {0, 1, 3}.
				int S = (int)it.nextSet();
				S = (S << 1) + 1;
				setSetWithBits(S, set);
				// A path may end at city 0 only when S is just {0}, so C[S][0] is given the upper
				// bound here.
				C[S][0] = data.getUb();
				// set[0] is always city 0 because bit 0 is set, so i starts at 1.
				for(int i = 1; i < set.length; i++) {
					int j = set[i];
					C[S][j] = data.getUb();
					for(int k = 0; k < set.length; k++) {
						int j2 = set[k];
						if(j2 != j) {
							// S without j has one city fewer and was filled in the previous size
							// round. When S minus j is {1}, the term C[1][0] = 0 makes the result
							// dist(0, j).
							int newdist = C[S - (1 << j)][j2] + data.getDist(j2, j);
							if(newdist < C[S][j]) {
								C[S][j] = newdist;
							}
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Adds the edge back to city 0 and keeps the smallest total, recording its last city in
	 * lastMagVisited. If no total is below the upper bound, the upper bound is returned.
	 */
	public int extractOptValue() {
		int optTour = data.getUb();		
		int fullSet = fullSet();
		
		for(int i = 1; i < data.getNbCities(); i++) {
			int newdist = C[fullSet][i] + data.getDist(i, 0);
			if(newdist < optTour) {
				lastMagVisited = i;
				optTour = newdist;
			}
		}
		
		return optTour;
	}
		
	public int fullSet() {
		return (int)((1L << data.getNbCities()) - 1L);
	}
	
	public static void main(String[] args) {
		int n = 12;
		boolean trace = true;
		boolean permut = true;
		
		// Runs 100 seeds of 12 cities and throws an Error at the first seed where the two optima
		// differ.
		for(int seed = 0; seed < 100; seed++) {
			long tps = System.currentTimeMillis();
			TSPInstance tdata = new TSPInstance(n);
			tdata.genereateRandom(seed);
					
			if(trace) System.out.print("PDYN[");
			TspPdynSolver tspdyn = new TspPdynSolver(tdata);
			tspdyn.progDynSolver();
			// The time is taken before extractOptValue, so only the table filling is measured.
			tps = System.currentTimeMillis() - tps;
			int optpdyn = tspdyn.extractOptValue();
			if(trace) System.out.print("v: "+tspdyn.extractOptValue()+" ");
			if(trace) System.out.println("t: "+tps+"]");
			
			if(permut) {
				if(trace) System.out.print("PERM[");
				tps = System.currentTimeMillis();
				TSPBruteForce tspdynbrute = new TSPBruteForce(tdata);
				tspdynbrute.tspSolve();
				tps = System.currentTimeMillis() - tps;
				int optb = tspdynbrute.extractOptValue();
				if(trace)  System.out.print("v: "+tspdynbrute.extractOptValue()+" ");
				if(trace)  System.out.println("t: "+tps+"]");
				if(trace)  System.out.println("------------------");
				if(optb != optpdyn)
					throw new Error("Error on seed "+seed+" n = "+n);
			}
		}
	}
}
