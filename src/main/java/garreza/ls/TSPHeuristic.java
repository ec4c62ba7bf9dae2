package garreza.ls;

import java.util.Arrays;

import garreza.TSPInstance;

import tpp.tools.algo.BipartiteSet;

public class TSPHeuristic {

	// Problem data
	protected TSPInstance data;
	
	// time limit in ms 
	protected int timelimit = 5000;
	
	// Start time
	protected long startTime = 0L;
	
	// N_i: next
	// P_i: prev
	protected int[] next;
	protected int[] prev;
	
	// cost: cost associated to the current solution
	protected int cost;
	
	/**
	 * CONSTRUCTEUR
	 * @param tdata
	 */
	public TSPHeuristic(TSPInstance tdata) {
		this.data = tdata;
		this.init();
	}
	
	/**
	 * Initialisation
	 */
	public void init() {
		this.next = new int[this.data.getNbCities()];
		this.prev = new int[this.data.getNbCities()];
	}
	
	
	
	/**
	 * Get current solution
	 * @return
	 */
	public int[] getTour() {
		// Returns the successor array itself, so changes made by the caller alter this heuristic's
		// state.
		return this.next;
	}
	
	/**
	 * Get cost
	 * @return
	 */
	public int getCost() {
		return this.cost;
	}
	
	/**
	 * Get time limit
	 * @return
	 */
	public int getTimelimit() {
		return this.timelimit;
	}
	
	/**
	 * Set time limit in s
	 * @param timelimit
	 */
	public void setTimelimitInS(double timelimit) {
		// For example, 1.9 s gives 1900 ms; the cast drops any fraction of a millisecond.
		this.timelimit = (int)(timelimit * 1000.0);
	}
	
	/**
	 * Is time limit reached
	 * @return
	 */
	private final boolean end() {
		// startTime is set only in insertionAnd2OPTHeuristic; before that call it is 0, so this is
		// already true.
		return (System.currentTimeMillis() - this.startTime > this.timelimit);
	}
	
	
	/**
	 * Build Default tour
	 */
	public void buildDefaultTour() {
		// Initialization
		for(int i=0;i<this.next.length-1;i++) {
			this.next[i] = i+1;
			this.prev[i+1] = i;
		}
		// Closes the cycle: with 4 cities, next = [1,2,3,0] and prev = [3,0,1,2].
		this.prev[0] = this.next.length-1;
		this.next[this.next.length-1] = 0;
	}
	
	
	/**
	 * Main Algorithm
	 */
	public void insertionAnd2OPTHeuristic() {
		// Start time
		this.startTime = System.currentTimeMillis();
		
		// Cities to insert in the solution
		BipartiteSet cities = new BipartiteSet(this.data.getNbCities());
		
		// Initialization
		Arrays.fill(this.next,-1);
		// Start from a one-city tour where 0 points to itself; -1 marks cities not yet in the
		// tour.
		this.next[0] = 0;
		// Main Loop
		while(!cities.isEmpty() && !end()) {
			int bestInsertion = Integer.MAX_VALUE;
			int bestCity = -1;
			int insertPred = -1;
			// Search best insertion
			for(int i=0;i<cities.size() && !end();i++) {
				int ci = cities.list[i];
				int cpt = 0;
				do {
					// Estimate insertion cost
					int insertionCost = this.data.getDist(cpt, ci) + 
							this.data.getDist(ci,this.next[cpt]) - this.data.getDist(cpt,this.next[cpt]);
					// Search best insertion
					if (insertionCost < bestInsertion) {
						bestInsertion = insertionCost;
						bestCity = ci;
						insertPred = cpt;
					}
					cpt = this.next[cpt];
				} while (cpt != 0);
			}
			// The time limit may stop the scan before any candidate
			if (insertPred == -1) break;
			// Insert
			int storen = this.next[insertPred];
			this.next[insertPred] = bestCity;
			this.next[bestCity] = storen;
			// Remove
			cities.remove(bestCity);
		}
		// Default Solution if time limit
		if (end()) {
			// Stopping early leaves -1 entries in next, which evaluateCost would use as an index,
			// so the whole tour is replaced by the identity cycle.
			this.buildDefaultTour();
		}
		// Evaluation + Optimization
		this.evaluateCost();
		this.twoOpt();
	}
	
	
	/**
	 * Evaluate cost + compute prev
	 */
	public void evaluateCost() {
		this.cost = 0;
		for(int i=0;i<this.next.length;i++) {
			// Requires next to be a permutation of the cities; prev is rebuilt from scratch here.
			this.prev[this.next[i]] = i;
			this.cost += this.data.getDist(i, this.next[i]);
		}
	}
	
	
	/**
	 * 2-OPT phase
	 */
	public void twoOpt() {
		boolean change;
		do {
			change = false;
			int a = 0;
			do {
				int b = this.next[a];
				for (int c=0; c<this.data.getNbCities() && !change; c++) {
					int d=this.prev[c];
					// Edges that share an endpoint cannot be exchanged.
					if(c==b || c==a || d==b || d==a) continue;
					else if (this.data.getDist(a,b)+this.data.getDist(d,c) > this.data.getDist(d,a)+this.data.getDist(c,b)) {
						// After one improvement the c loop stops, the rest of this pass over a
						// does nothing, and the outer loop restarts from city 0.
						this.swap(a,b,c,d);
						change = true;
					}
				}
				// Otherwise one simple step in the current tour
				a = this.next[a];
			} while (a != 0 && !this.end());
		} while (change && !this.end()); 
		
		this.evaluateCost();
	}
	
	/**
	 * 2-opt move: reverse the path from c to a, then link d to a and c to b
	 * @param a
	 * @param b
	 * @param c
	 * @param d
	 */
	public void swap(int a, int b, int c, int d) {
		int current=c;
		int nextcurrent=this.next[current];
		// Follows next from c to a, which reaches a before b because the tour runs a -> b ... d ->
		// c ... a.
		while (current != a) {
			int tempcurrent=nextcurrent;
			// Save the old successor before next[nextcurrent] is overwritten by the reversal.
			int tempnextcurrent=this.next[nextcurrent];
			this.next[nextcurrent] = current;
			this.prev[current] = nextcurrent;
			current=tempcurrent;
			nextcurrent=tempnextcurrent;
		}
		this.next[d] = a;
		this.next[c] = b;
		this.prev[a] = d;
		this.prev[b] = c;
		// Only the four end edges are counted, so this matches evaluateCost only if getDist is
		// symmetric.
		this.cost -= this.data.getDist(a,b) + this.data.getDist(d,c);
		this.cost += this.data.getDist(d,a) + this.data.getDist(c,b);
	}

	
	
	
	/**
	 * TEST
	 * @param args
	 */
	public static void main(String[] args) {
		TSPInstance tdata = new TSPInstance(1000);
		tdata.genereateRandom(0,true);
		long tps = System.currentTimeMillis();
		// Heuristic
		TSPHeuristic heuristic = new TSPHeuristic(tdata);
		heuristic.setTimelimitInS(1.9);
		heuristic.insertionAnd2OPTHeuristic();
		heuristic.twoOpt();
		System.out.print(" HEUR: " + heuristic.getCost() + " " + (System.currentTimeMillis() - tps));
	}
	
}
