/*
 * Keeps, for a TSPTW instance, a directed graph of still-allowed arcs over nodes 0..N (N is the
 * number of cities and stands for the return to depot 0), its own copies of the time windows, and
 * precedence sets saying which nodes must come before or after each node. preprocess repeats a
 * cycle until no step reports a change or a contradiction is found: shortest times are recomputed
 * on the current arcs, precedences are inferred from the windows, impossible arcs are removed, and
 * then windows are tightened. The instance's floydWarshall reads these arcs, and the rules here
 * read its shortest times, so the two objects share state both ways.
 */
package altelio;

import java.util.Arrays;

import altelio.dp.BitSetWrapper;

import tpp.tools.algo.BipartiteSet;

public class GraphPropagator {	
	public static boolean debug = false;

	private TSPTWInstance data;
	protected int [] a; //lower bounds on time windows
	protected int [] b; //upper bounds on time windows
	protected int [] s; //service time

	/**
	 * Node count N+1: cities 0..N-1 plus the end node N.
	 */
	private int bsize;
	/**
	 * next[i] and pred[i] hold the same arcs seen from either end; addArc and removeArc keep both
	 * sides in step.
	 */
	private BipartiteSet [] next;
	private BipartiteSet [] pred;
	
	/**
	 * before[i] holds nodes that must be visited before i, after[i] those that must follow it;
	 * each inferred pair is written into both sides.
	 */
	private BitSetWrapper [] before;
	private BitSetWrapper [] after;
	
	/**
	 * Set when a window empties (a > b) or a node keeps no outgoing arc; preprocess then clears
	 * every arc.
	 */
	private boolean contradiction=false;

	public GraphPropagator (TSPTWInstance data){
		this.data=data;
		this.build();
	}
	
	
	private void build(){
		bsize=data.getNbCities()+1;
		this.a=new int[bsize];
		this.b=new int[bsize];
		this.s=new int[bsize];

		// Copies that the rules tighten in place; data.getB(0) already returns N's deadline.
		for(int i=0;i<=data.getNbCities();i++){
			this.a[i]=this.data.getA(i);
			this.b[i]=this.data.getB(i);
			this.s[i]=this.data.getServiceTime(i);
		}
		buildGraph();
		buildBeforeAfter();
	}

	/**
	 * Starts from every arc i->j with j at least 1 and i different from j, so nothing enters 0. It
	 * then drops every arc out of N, first on the pred side and then through next[N].clear(), and
	 * drops the direct arc 0->N, so a tour must leave 0, visit cities and end in N.
	 */
	private void buildGraph() {
		this.next=new BipartiteSet[bsize];
		this.pred=new BipartiteSet[bsize];

		for(int i=0;i< bsize;i++) {
			next[i]= new BipartiteSet(bsize);
			pred[i]= new BipartiteSet(bsize);
			this.next[i].clear();
			this.pred[i].clear();
		}

		for(int i=0; i < bsize ; i++)
			for(int j=1;j < bsize; j++)
				if (i!=j) 
					this.addArc(i, j);

		for (int i=0; i<bsize; i++)
			if (this.pred[i].contain(data.getNbCities()))
				this.pred[i].remove(data.getNbCities());
		removeArc(0, data.getNbCities());
		
		next[data.getNbCities()].clear();
		pred[0].clear();
	}

	private void addArc(int i, int j) { next[i].add(j); pred[j].add(i); }
	private void removeArc(int i, int j) { next[i].remove(j); pred[j].remove(i); }

	
	/**
	 * 0 precedes every node and N follows every node; no order among cities 1..N-1 is known yet.
	 */
	public void buildBeforeAfter() {
		this.before= new BitSetWrapper[bsize];
		this.after= new BitSetWrapper[bsize];
		for(int i=0;i<=data.getNbCities();i++){
			before[i]=data.bitSetFactory();
			after[i]=data.bitSetFactory();
		}

		for(int i=1; i<data.getNbCities();i++){ //exclude node 0,N
			this.after[0].add(i); //0 before every node				
			before[data.getNbCities()].add(i); //N after every node
			before[i].add(0);
			after[i].add(data.getNbCities()); 
		}
		after[0].add(data.getNbCities()); //0 before N
		before[data.getNbCities()].add(0); //N after 0
		
	}
	
	
	
	
	public final int getA(int i){ return this.a[i]; }
	public final int getB(int i){ if(i==0) return this.b[data.getNbCities()]; return this.b[i]; }

	public BitSetWrapper before(int i) { return before[i]; }
	public BipartiteSet successors(int i) { return this.next[i]; }
	public BipartiteSet predecessors(int i) { return this.pred[i]; }

	
	public int getNbArcs() { 
		int nbArcs=0;
		for(int i=0;i<=data.getNbCities();i++)
			nbArcs+=this.next[i].size();
		return nbArcs;
	}
	
	public boolean isFeasible() {
		return !contradiction;
	}

	/**
	 * Pins node i to a single time; the asserts require that time to lie inside the current
	 * window.
	 */
	public void setTimeInNode(int i, int time) {
		assert time<=b[i];
		assert time>=a[i];
		a[i]=time;
		b[i]=time;
	}

	/**
	 * Fixes the single successor of node a (here a is the node index, not the bound array): a
	 * leaves the pred set of each current successor before next[a] is cleared, so pred stays
	 * consistent, and then the one arc and the order a before nexta are recorded.
	 */
	public void setNext(int a, int nexta) {
		for(int k=0;k<=next[a].last;k++) pred[next[a].list[k]].remove(a);
		next[a].clear();
		addArc(a,nexta);
		after[a].add(nexta);
		before[nexta].add(a);
	}

	public void clearGraph(){
		for(int i=0;i<=data.getNbCities();i++){
			next[i].clear(); pred[i].clear();
		}
	}
	
	public void printPropagationState(int i) {
		System.out.println(i+ " - a: "+Arrays.toString(a));
		System.out.println(i+ " - b: "+Arrays.toString(b));
		System.out.println("NBARCS: "+getNbArcs());
	}
	
	public void printGraph() {
		for(int i=0;i<=data.getNbCities();i++)System.out.println(i+" : "+next[i].pretty()+" "+pred[i].pretty());
	}
	
	/**
	 * floydWarshall runs at the start of each cycle because the previous cycle's arc removals can
	 * lengthen shortest times; cpt only counts cycles for the debug print.
	 */
	public void preprocess() {
		boolean filter=true;
		contradiction=false;
		int cpt=0;
		while( filter && !contradiction) {
			filter=false;
			data.floydWarshall();
			filter|=refineBeforeAfter();
			filter|=filterGraph(); 
			filter|=updateUpperLowerBoundsTimeWinfows();
			cpt++;
		}
		// After a contradiction no arc remains.
		if(contradiction) clearGraph();
		if(debug) {
			printPropagationState(cpt);
			printGraph();
		}
	}

	
	/**
	 * Sweeps all nodes until a sweep changes nothing; 0 skips the lower-bound rules since nothing
	 * enters it, N the upper-bound ones since nothing leaves it. Returns true when the first sweep
	 * changed something.
	 */
	public boolean updateUpperLowerBoundsTimeWinfows(){

			boolean change=true;
			int cpt=0;
			while( change ){
				change=false;
				for(int i = 0 ; i <= data.getNbCities() && !contradiction ; i++){
					if(i!=0) {
						//lower bound from the earliest arrival over the predecessors
						change |= propagationRule1(i);
						//lower bound from the nodes that must come before i
						change |= propagationRule3(i);
					}
					if(i!=data.getNbCities()){
						//upper bound from the latest departure over the successors
						change |= propagationRule2(i);
						//upper bound from the nodes that must come after i
						change |= propagationRule4(i);
					}
					// Once true, the for condition ends this sweep and the next sweep visits no
					// node.
					contradiction= a[i] > b[i];
			}
			cpt++;
		}
		return cpt > 1;
	}
	
	/**
	 * Earliest start is the smallest earliest finish plus travel over the remaining predecessors.
	 * Example: k with a[k]=10, s[k]=2 and travel 5 gives 17, so a[i]=12 rises to 17. With no
	 * predecessors the value stays Integer.MAX_VALUE, which exceeds b[i] and raises a
	 * contradiction.
	 */
	public boolean propagationRule1(int i){

		int minToReachI = Integer.MAX_VALUE;

		for(int j=0;j<=pred[i].last;j++){
			int k= pred[i].list[j];
			if(minToReachI > a[k] + s[k] + data.getTime(k, i))
				minToReachI = a[k] + s[k] + data.getTime(k, i); 
		}

		boolean change=minToReachI > a[i];
		a[i] = Math.max(a[i],minToReachI);
		return change;
	}
	
	/**
	 * Latest start is the largest b[k] minus travel and i's service over successors. Example:
	 * b[k]=100, travel 20, s[i]=5 give 75, so b[i]=90 falls to 75. The running max starts at 0, so
	 * with no successors b[i] falls to at most 0.
	 */
	public boolean propagationRule2(int i){
		int maxToReachI = 0;
		for(int j=0;j<=next[i].last;j++){
			int k=next[i].list[j];
			if(maxToReachI < b[k] - data.getTime(i, k) - s[i])
					maxToReachI = b[k] - data.getTime(i, k) - s[i];
		}
		boolean change= maxToReachI < b[i];
		b[i]=Math.min(b[i], maxToReachI);	
		return change;
	}
	
	/**
	 * Raises a[i] to a[k] plus the shortest time from k for each city k in before[i]; arc weights
	 * already include service at their tail.
	 */
	public boolean propagationRule3(int i){
		int minToReachI = a[i];
		for(int k=0;k<data.getNbCities();k++)
			if(before[i].contains(k) && minToReachI < a[k] + data.getShortestTime(k, i))
					minToReachI = a[k] + data.getShortestTime(k, i);
					
		boolean change= minToReachI > a[i] ;
		a[i]=Math.max(a[i], minToReachI);	
		return change;
	}
	
	
	/**
	 * Lowers b[i] so each city k in after[i] can still be reached by b[k] along a shortest path.
	 */
	public boolean propagationRule4(int i){
		int maxToReachI = b[i];
		for(int k=0;k<data.getNbCities();k++)
			if(after[i].contains(k) && maxToReachI > b[k] - data.getShortestTime(i, k))
					maxToReachI = b[k] - data.getShortestTime(i, k);
	
		boolean change= maxToReachI < b[i];
		b[i]=Math.min(b[i], maxToReachI);	
		return change;
	}
	
	
	/**
	 * For each node below N, it removes i->N when some city must still follow i (before[N] holds
	 * every city), i->j when j must precede i, and i->j when some node must lie strictly between
	 * them (after[i] meets before[j]).
	 */
	public boolean filterGraph(){
		boolean update=false;

		for(int i=0; i<data.getNbCities() && !contradiction; i++){
			if(i!=0 && after[i].intersect(before[data.getNbCities()]) &&  next[i].contain(data.getNbCities())){
				this.removeArc(i, data.getNbCities());
				update=true; 
			}

			for(int j=1; j < data.getNbCities(); j++){
				if(next[i].contain(j)){
					if( after[j].contains(i) || before[i].contains(j) ){
						this.removeArc(i, j);
						update=true;
					}else  if( after[i].intersect(before[j] )){
						this.removeArc(i, j);
						update=true;
					}
	
				}
			}

			contradiction|= next[i].isEmpty();
		}
		return update;
	}

	/**
	 * Infers that j comes before i when leaving i at its earliest and going the shortest way to j
	 * already misses j's deadline. Example: a[i]=100, shortest 30, b[j]=120: 130 > 120, so j is
	 * added to before[i]. The result counts only these direct inferences, not pairs the closure
	 * adds.
	 */
	public boolean refineBeforeAfter() {
		boolean update=false;
		for(int i=1;i<data.getNbCities();i++)
			for(int j=1;j<data.getNbCities();j++){
				if(i!=j && !before[i].contains(j) && a[i] + data.getShortestTime(i, j) > b[j]){
					before[i].add(j);
					after[j].add(i);
					update=true;
				}
			}
		transitiveClosure();
		return update;
	}

	
	/**
	 * If k must follow j and j must follow i, then k must follow i; the sweeps repeat until none
	 * adds a pair. Only cities 1..N-1 are scanned, since 0 and N are already ordered against all.
	 */
	public void transitiveClosure(){
		boolean change=true;	
		while(change){
			change=false;
			for(int i=1;i<data.getNbCities();i++)
				for(int j=1;j<data.getNbCities();j++)
					if(after[i].contains(j))
						for(int k=1;k<data.getNbCities();k++)
							if(after[j].contains(k) && !after[i].contains(k)){
								after[i].add(k);
								before[k].add(i);
								change=true;
							}
	
		}
		
	}
	

}
