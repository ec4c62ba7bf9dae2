/*
 * Computes a lower bound for the symmetric TSP by Lagrangian relaxation of the degree-2
 * constraints over a minimum 1-tree, driven by a subgradient method. Each solveSubProblem reprices
 * the edges as distance minus the multipliers of both ends, solves the 1-tree and rounds the bound
 * up. nextLambda then moves each multiplier by (2 - degree) times a step that decays
 * geometrically. The candidate edges live in next, which forbidArc, addArc and setToAllPossible
 * edit. startSubproblem copies them into the tree, so these edits must come before it. Optional
 * filtering records edges whose reduced cost would push the bound above bestUB.
 */
package garreza.lagr;

import java.util.BitSet;
import java.util.LinkedList;

import garreza.TSPInstance;
import garreza.cp.GarreZaModel;
import garreza.ls.TSPHeuristic;
import garreza.tools.ParseurTSP;

import tpp.pmedian.SurGradientAlgo;
import tpp.spanningtree.Edge;
import tpp.spanningtree.KruskalOneTree;
import tpp.tools.algo.BipartiteSet;

public class TSPLagrangianSolver extends SurGradientAlgo {
	
	protected TSPInstance data;
	protected boolean LRFiltering = true;

	protected TSPHeuristic heuristic;
	protected BipartiteSet[] next; //voisins j > i encore possibles pour chaque ville i
	protected Edge[][] completeEdges; //les arrêtes possibles du graphe initial
	protected KruskalOneTree tree;
	protected boolean aTourHasBeenFound;	
	
	protected LinkedList<Edge> filteredEdge;
	protected BitSet[] lagrangianDeductions;
	
	
	public TSPLagrangianSolver(TSPInstance data, boolean LRFilter) {
		super(data.getNbCities());
		this.data = data;
		this.LRFiltering = LRFilter;
		
		build();
		initParamsLR();
	}
	
	public void build() {
		next = new BipartiteSet[data.getNbCities()];
		for(int i = 0; i < data.getNbCities(); i++) {
			next[i] = new BipartiteSet(data.getNbCities());
		}
		
		lagrangianDeductions = new BitSet[data.getNbCities()];
		for(int i = 0; i < data.getNbCities(); i++) {
			lagrangianDeductions[i] = new BitSet(data.getNbCities());
		}
		filteredEdge = new LinkedList<Edge>();
		initSubProblem();
	}
	
	public void initParamsLR() {
		// The step is Lk = L0 * RO^iter, so after 100 iterations it is about 100000 * 0.366 =
		// 36600.
		MAXBOUNDITER = 10000;
		L0 = 100000;
		RO = 0.99;
	}
	
	/**
	 * Removes j from next[i] as given, so the caller passes the smaller index first.
	 */
	public void forbidArc(int i, int j) {
		next[i].remove(j);
	}
	
	public void addArc(int i, int j) {
		// Stores the edge under its smaller endpoint and skips duplicates. When i == j, nothing is
		// added.
		if(i < j && !next[i].contain(j)) {
			next[i].add(j);
		} else if(i > j && !next[j].contain(i)) {
			next[j].add(i);
		}
	}
	
	public void resetPartialState() {
		for(int i = 0; i < data.getNbCities(); i++) {
			next[i].clear();
		}
	}
	
	public void setToAllPossible() {
		for(int i = 0; i < data.getNbCities(); i++) {
			next[i].clear();
			for(int j = i+1; j < data.getNbCities(); j++) {
				next[i].add(j);
			}
		}
	}
	
	public void initSubProblem() {
		tree = new KruskalOneTree(data);
		// Only the upper triangle (i < j) is filled, which matches how next stores its edges.
		completeEdges = new Edge[data.getNbCities()][data.getNbCities()];
		for(int i = 0; i < data.getNbCities(); i++) {
			for(int j = i+1; j < data.getNbCities(); j++) {
				completeEdges[i][j] = new Edge(i, j, data.getDist(i, j));
			}
		}
		newLB = 0;
	}
	
	public void startSubproblem() {
		tree.clearEdgeList();
		for(int i = 0; i < data.getNbCities(); i++) {
			for(int j = 0; j < next[i].size(); j++) {
				int nexti = next[i].list[j];
				tree.addEdge(completeEdges[i][nexti]);
			}
		}
	}
	
	public void resetSubProblem() {
		aTourHasBeenFound = false;
		variablePartOfLowerBound = 0f;
		fixedPartOfLowerBound = 0f;
		newLB = 0;
	}
	
	public boolean hasATourBeenFound() {
		return aTourHasBeenFound;
	}
	
	public KruskalOneTree getOneTree() {
		return tree;
	}
	
	public void computeFixedPartOfLB() {
		// With each city needing degree 2, the Lagrangian splits into the reduced edge costs plus
		// 2 * sum(lambda). That second term is this constant part.
		fixedPartOfLowerBound = 0;
		for(int k = 0; k < data.getNbCities(); k++) {
			fixedPartOfLowerBound += 2.0 * lambda[k];  
		}
	}
	
	@Override
	public void solveSubProblem() {
		resetSubProblem();		
		
		computeFixedPartOfLB();
		
		// Both the general edge list and the edges at city 0 are repriced, since the 1-tree draws
		// on both lists.
		for(Edge e : tree.getAlledges()) {
			e.setCost(data.getDist(e.getExtremite1(), e.getExtremite2()) - lambda[e.getExtremite1()] - lambda[e.getExtremite2()]);
		}
		for(Edge e : tree.getEdgesConnectedToZero()) {
			e.setCost(data.getDist(e.getExtremite1(), e.getExtremite2()) - lambda[e.getExtremite1()] - lambda[e.getExtremite2()]);	
		}
		
		tree.kruskalSolve(false);
		variablePartOfLowerBound += tree.getCost();
		
		// Distances are integers, so the bound is rounded up. For example, 99.3 gives 100.
		// Subtracting D_PREC keeps a value such as 100.0000001 from becoming 101.
		newLB = (int)Math.ceil(fixedPartOfLowerBound + variablePartOfLowerBound - D_PREC);		
		
		if(LRFiltering) {
			fastFiltering();
		}
		
		if(tree.isATour()) {
			this.aTourHasBeenFound = true;			
			if(debugLag) System.out.println("Tour found ! Iter: "+iter);
		}
	}
	
	public LinkedList<Edge> getFilteredEdges() {
		return filteredEdge;
	}
	
	public void fastFiltering() {
		// Estimates the cost of a tree that swaps an edge e for the costliest tour edge. An edge
		// is recorded when that estimate exceeds bestUB.
		double lbWithoutMaxEdge = tree.getCost() - tree.getEdgeWithMaxCostInTour().getCost() - D_PREC;
						
		for(int i = 0; i < data.getNbCities(); i++) {
			for(int j = 0; j < next[i].size(); j++) {
				int nexti = next[i].list[j];
				Edge e = completeEdges[i][nexti];			
				// Edges already deduced and edges in the current 1-tree are skipped. Deductions
				// are marked in both directions so either endpoint can look them up.
				if(!lagrangianDeductions[e.getExtremite1()].get(e.getExtremite2()) && !tree.isInTour(e)) {
					if(e.getCost() + lbWithoutMaxEdge > bestUB) {
						filteredEdge.add(e);
						lagrangianDeductions[e.getExtremite1()].set(e.getExtremite2());
						lagrangianDeductions[e.getExtremite2()].set(e.getExtremite1());
					}
				}							
			}
		}
	}
	
	@Override
	public boolean end() {
		// Stops on the iteration cap, when the bounds cross, when the 1-tree is a tour (so the
		// bound is reached), or after too long on a plateau.
		return iter >= MAXBOUNDITER || bestLB > bestUB || aTourHasBeenFound || iterOnPlateau >= maxIterOnAPlateau;
	}
	
	@Override
	public void cleanRelaxation() {
		filteredEdge.clear();
		for(int i = 0; i < data.getNbCities(); i++) {
			lagrangianDeductions[i].clear();
		}
	}
	
	@Override
	public void startSurGradientAlgo() {
		super.startSurGradientAlgo();
		startSubproblem();
		
		// The insertion + 2-opt heuristic runs only when no upper bound has been supplied.
		if(bestUB == Integer.MAX_VALUE) {			
			//quel heuristique est la meilleure? Arbre couvrant minimal*2
			//ou plus proche voisin?			
			heuristic = new TSPHeuristic(data);
			heuristic.insertionAnd2OPTHeuristic();
			bestUB = heuristic.getCost();
		}
	}
	
	@Override
	public void updateLambda() {
		for(int k = 0; k < data.getNbCities(); k++) {			
			// A city of degree 3 gives -1, which lowers its lambda and makes its edges costlier.
			// Degree 1 does the reverse. With Lk = 10, a lambda of 5 at degree 3 becomes -5.
			int surg = 2 - tree.getDegreeInSol(k);
			double newLambda = lambda[k] + surg * Lk; //maj des multiplicateurs SOUS GRADIENT			
			// Changes below D_PREC are ignored. hasLambdaChanged reports whether any multiplier
			// moved.
			if( Math.abs(lambda[k] - newLambda) >= D_PREC) {
				lambda[k] = newLambda;
				hasLambdaChanged = true;
			}
		}
	}
	
	@Override
	public double[] nextLambda() {
		hasLambdaChanged = false;

		iter++;
		// iter is 0 here only if it was -1 before the increment. That first call restores the
		// initial multipliers and the step L0.
		if(iter == 0) {
			for(int i = 0; i < lambda.length; i++) {
				lambda[i] = initlambda[i];
			}
			Lk = L0;
			hasLambdaChanged = true;
		} else {
			updateLambda();
			double normeOfError = 0;
			for(int k = 0; k < data.getNbCities(); k++) {
				normeOfError += Math.pow(2-tree.getDegreeInSol(k),2);				
			}
			
			// The step depends only on the iteration count.
			Lk = (float)L0 * Math.pow(RO, iter);	
		}
		
		return lambda;
	}
	
	public static void main(String[] args) {
		// Solves gr24 with the CP model and then with the unfiltered relaxation over all edges,
		// printing the bound, the node or iteration count, and the time.
		ParseurTSP p = new ParseurTSP("./data/Tsp/gr24.tsp");
		TSPInstance tdata = p.parse();
		
		long tps = System.currentTimeMillis();		
		GarreZaModel cpmodel = new GarreZaModel(tdata);
		cpmodel.setSolVerbose(false);
		cpmodel.buildModel();
		cpmodel.solve(true, 10);
		System.out.println("CP: "+cpmodel.getBestValue()+" "+cpmodel.getSolver().getNodeCount()+" "+(System.currentTimeMillis() - tps));
		
		TSPLagrangianSolver solverLR = new TSPLagrangianSolver(tdata, false);
		debugLag = true;
		solverLR.setToAllPossible();
		solverLR.lagrangianRelaxation();
		System.out.println("LR: "+solverLR.iter+" "+solverLR.getNewLB()+" "+solverLR.getTime());		
	}
}
