/*
 * Computes a lower and an upper bound on selecting k-1 edges among the remaining markets of a TSP
 * instance, with the tree rooted at a source city. reinitEdgesList builds and sorts the candidate
 * edges once. lbUbScheme then repeats three steps in order: computeLB sums the head of the list,
 * computeTreeUB grows a greedy tree from the source, and filterEdgesFromList prunes edges against
 * that new UB. The union-find struct and currentsolution are rebuilt on every tree computation.
 */
package tpp.ktsp;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import garreza.TSPInstance;

import tpp.spanningtree.Edge;
import tpp.spanningtree.EdgeComparator;
import tpp.spanningtree.KruskalSpanningTree;
import tpp.tools.algo.ExtendedUnionFind;

public class LbUbGreedyScheme extends KTSPLowerBound {
	
	/**
	 * Union-find over all cities; computeTreeUB uses it to track which cities already belong to
	 * the source's component.
	 */
	protected ExtendedUnionFind struct;
	protected LinkedList<Edge> alledges = new LinkedList<Edge>();
	protected LinkedList<Edge> currentsolution = new LinkedList<Edge>();

	public LbUbGreedyScheme(TSPInstance dat, int source) {
		super(dat, source);
		struct=new ExtendedUnionFind(dat.getNbCities());
	}
	
	/**
	 * Each unordered pair i<j of the first nbRemainingMarkets entries of possibleYi gives one
	 * edge, so 4 markets give 6 edges.
	 */
	public void reinitEdgesList(){
		alledges.clear();
		for(int i=0;i<this.nbRemainingMarkets; i++){
			int m1=possibleYi.list[i];
			for(int j=i+1; j<this.nbRemainingMarkets;j++){
				int m2=possibleYi.list[j];
				alledges.add(new Edge(m1,m2,data.getDist(m1, m2)));
			}
		}
		Collections.sort(alledges, new EdgeComparator());
	}
	
	
	public void lbUbScheme(){
		
		this.reinitEdgesList();
				
		boolean filter=false;
		int iter=0;
		do{
			computeLB();
			computeTreeUB();
			// The loop stops once a pass removes nothing, because an unchanged list yields the
			// same LB and UB again.
			filter=filterEdgesFromList();
			iter++;
		}while(filter);
		
	}
	
	
	public void computeLB(){
		double LBc=0;
		int cpt=0;
		
		for(Edge e:alledges){
			LBc+=e.getCost();
			cpt++;
			// When the list holds fewer than k-1 edges, LB is the sum of all of them.
			if(cpt==k-1)
				break;
		}
		
		LB=LBc;
	}
	
	public final boolean createCycle(Edge e){
		return(struct.findSet(e.getExtremite1())==struct.findSet(e.getExtremite2()));
	}
	
	public final boolean isConnectedToRoot(Edge e){
		return(struct.findSet(e.getExtremite1())==struct.findSet(source) ||
			   struct.findSet(e.getExtremite2())==struct.findSet(source));
	}
	
	public boolean computeTreeUB(){
		
		double OLDUB=UB;
		UB=0.0;
		currentsolution.clear();
		struct.reinit();
		
		// The list is rescanned from its start because an edge skipped early can touch the root's
		// component after later unions.
		while(currentsolution.size()<(k-1)){
			for(Edge e: alledges){
				// An edge is taken only when one end is already joined to the source and the other
				// is not, so the chosen edges always form a single tree containing the source.
				if(
						isConnectedToRoot(e) && (!createCycle(e))){
					struct.union(e.getExtremite1(),e.getExtremite2());
					UB+=e.getCost();
					currentsolution.add(e);
					if(currentsolution.size()==k-1){
						break;
					}
				}
			}
		}
		return UB>OLDUB;
	}
	
	public boolean filterEdgesFromList(){
		int nbrem=0;
		Iterator<Edge> it=alledges.iterator();
		while(it.hasNext()){
			Edge e=it.next();
			// Example: an edge a-b with cost 4, dist(source,a)=3 and dist(source,b)=6 gives
			// triangle = 3 + 4 = 7, so it is dropped whenever UB < 7.
			double triangle=Math.min(data.getDist(source, e.getExtremite1()), data.getDist(source, e.getExtremite2()))+e.getCost();
			if(triangle>UB){
				nbrem++;
				it.remove();
			}
		}
		return (nbrem>0);
	}
	
	public void showSol(){
		System.out.println(this.currentsolution);
	}
	
	public static void main(String[] args){
		boolean trace=true;
		int n=20;
		for(int seed=0;seed<10;seed++){
			long tps=System.currentTimeMillis();
			TSPInstance tdata=new TSPInstance(n);
			tdata.genereateRandom(seed, true);
			
			if(trace){System.out.print("KRUSKAL[");}
			tps=System.currentTimeMillis();
			KruskalSpanningTree tree=new KruskalSpanningTree(tdata);
			tree.kruskalSolve();
			tps=System.currentTimeMillis()-tps;
			if(trace){System.out.print("v: "+tree.getCost()+" ");}
			if(trace){System.out.println("t: "+tps+"]");}
			
			tps=System.currentTimeMillis();
			LbUbGreedyScheme scheme=new LbUbGreedyScheme(tdata, 10);
			scheme.setK(5);
			
			scheme.lbUbScheme();
			tps=System.currentTimeMillis()-tps;
		
			if(trace){System.out.print("K-KRUSK[");}
			if(trace){System.out.print("v: "+scheme.getLB()+" - "+scheme.getUB()+" ");}
			if(trace){System.out.println("t: "+tps+"]");}
			scheme.showSol();
			
		}
	}

}
