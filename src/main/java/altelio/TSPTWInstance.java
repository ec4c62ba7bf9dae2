/*
 * Stores a TSP instance with time windows and service times, modelling the return to depot 0 as an
 * extra node N=nbCities, so arrays hold nbCities+1 entries and 0 used as a destination or deadline
 * is mapped to N. preprocess builds a GraphPropagator over this data, sums a travel-time bound,
 * runs Floyd-Warshall on the graph's arcs and lets the graph prune arcs and windows. Afterwards it
 * derives, from the surviving arcs, the cheapest distance into and out of each city. The graph
 * reads windows and shortest times through these getters and calls floydWarshall again during its
 * own loop.
 */
package altelio;

import java.util.Arrays;

import garreza.TSPInstance;

import altelio.dp.BitSetWrapper;
import altelio.dp.LongSet;
import altelio.dp.MultiLongSet;

import tpp.tools.algo.BipartiteSet;

public class TSPTWInstance extends TSPInstance {
	protected int [][] time; //travel duration matrix
	/**
	 * Shortest duration between nodes over current graph arcs, each arc weighing travel plus
	 * service at its tail; rebuilt by floydWarshall.
	 */
	protected int [][] shortestTime;
	protected int [] a; //lower bounds on time windows
	protected int [] b; //upper bounds on time windows
	protected int [] s; //service time
	protected int [] minDistFrom; //min dist from i
	protected int [] minDistTo; // min dist to i 
	
	private GraphPropagator graph;
	private int timeUb;
	/**
	 * Travel time marking a forbidden move; twice this value still fits in an int.
	 */
	private int bigM= 1073741822;
	
	private int bsize;

	public TSPTWInstance(int nbCities) {
		super(nbCities);
		build();
	}

	private void build() {
		bsize=nbCities+1;
		time=new int[bsize][bsize];
		for(int i=0;i<time.length;i++) time[nbCities][i]=bigM; //no going out from NODE N but to N
		time[0][nbCities]=bigM; // no direct travel from 0 to N
		a=new int[bsize]; b=new int[bsize]; s=new int[bsize];
	}
	
	/**
	 * A trip back to 0 goes into column N and column 0 of that row is barred with bigM; other
	 * pairs are stored as given.
	 */
	public void setTime(int a, int b, int time) {
		if(b==0) { this.time[a][nbCities] = time; this.time[a][0]=bigM; } //no coming back to node 0 from any other node		
		else this.time[a][b]=time;
	}
	
	public void setTimeWindow(int node, int a, int b) { 
		this.a[node]=a; this.b[node]=b; 
		// The depot window is copied to N so the return keeps the depot deadline.
		if(node==0) { this.b[nbCities]=b; this.a[nbCities]=a; }
	}
	
	public void setServiceTime(int node, int stime) { s[node]=stime; }
	
	public GraphPropagator getGraph(){	return this.graph;	}

	@Override
	public int getDist(int a, int b) { if(b==nbCities) return dist[a][0]; return dist[a][b]; }
	
	public final int getTime(int a, int b) { if(b==0) return time[a][nbCities]; return time[a][b]; }
	public final int getShortestTime(int i, int j){ if(j==0) return shortestTime[i][nbCities]; return shortestTime[i][j]; }
	public final int getA(int i){ return a[i]; }
	public final int getB(int i){ if(i==0) return b[nbCities]; return b[i]; }
	public final int getServiceTime(int i) { return s[i]; }
	public final double getRealTime(int a, int b) { return (double)getTime(a,b)/scaleFactor; }
	public final double getRealA(int i){ return (double)a[i]/scaleFactor; }
	public final double getRealB(int i){ return (double)getB(i)/scaleFactor; }
	public final double getRealServiceTime(int i) { return (double)s[i]/scaleFactor; }


	public final BitSetWrapper before(int i) { return graph.before(i); }
	public final BipartiteSet successors(int i) { return graph.successors(i); }
	/**
	 * Returns to the depot enter N, so the predecessors of 0 are those of N.
	 */
	public final BipartiteSet predecessors(int i) { if(i==0) return graph.predecessors(nbCities); return graph.predecessors(i); }
	public final boolean isArcIn(int i, int j) { if(j==0) return graph.successors(i).contain(nbCities); return graph.successors(i).contain(j); }

	
	public final int getNbArcs() { return graph.getNbArcs(); }
	
	public final int getMinDistFrom(int i) { return minDistFrom[i];	}
	public final int getMinDistTo(int i) { return minDistTo[i];	}
	public int getTimeUb() { return timeUb; }

	
	/**
	 * Entries start at timeUb as the no-path value, 0 on the diagonal and travel plus service at i
	 * for each current arc; the triple loop then relaxes through each intermediate node in turn. A
	 * sum that wraps below zero throws an Error instead of storing a negative time.
	 */
	public void floydWarshall(){
		this.shortestTime= new int [bsize][bsize];
		for(int i = 0 ; i <= nbCities; i++){
			Arrays.fill(shortestTime[i], timeUb);
			shortestTime[i][i] = 0;
			BipartiteSet voisinsi=graph.successors(i);
			for(int j=0;j<=voisinsi.last;j++){
				int k=voisinsi.list[j];
				shortestTime[i][k] = time[i][k] + s[i];
			}
		}
		for(int i = 0 ; i <= nbCities; i++)
			for(int j = 0 ; j <= nbCities; j++)
				for(int k = 0 ; k <= nbCities; k++){
					int d=shortestTime[j][i]+shortestTime[i][k];
					if(shortestTime[j][k] > d ) {
						if(d<0) { throw new Error("overflow in shortest path computation"); }
						shortestTime[j][k] = d;
					}
				}
	}
	
	/**
	 * The graph reads windows and the bit-set factory when built, timeUb must exist before
	 * floydWarshall uses it, and the min-distance arrays come after pruning so only surviving arcs
	 * count.
	 */
	public void preprocess() {
		super.init();
		graph=new GraphPropagator(this);
		initializeTimeUB();
		floydWarshall();
		graph.preprocess();
		initializeMinDistFrom();
		initializeMinDistTo();
		isSym=false;
	}
	
	
	
	
	
	/**
	 * Smallest distance over each city's remaining successors, N read as 0; it starts from
	 * list[0], so a successor must remain.
	 */
	public void initializeMinDistFrom(){
		this.minDistFrom = new int[nbCities];
		for (int i = 0 ; i < nbCities ; i++){
			BipartiteSet neigbhors = graph.successors(i);
			minDistFrom[i] = getDist(i, neigbhors.list[0]);
			for (int jidx = 1 ; jidx <= neigbhors.last ; jidx++){
				int j=neigbhors.list[jidx];
				if (getDist(i, j) < minDistFrom[i])	minDistFrom[i] = getDist(i, j);
			}
		}
	}
	
	/**
	 * Same over predecessors; the depot uses N's predecessors.
	 */
	public void initializeMinDistTo(){
		this.minDistTo = new int[nbCities];
		for (int i = 0 ; i < nbCities ; i++){
			BipartiteSet neigbhors = graph.predecessors(i==0?nbCities:i);
			minDistTo[i] = getDist(neigbhors.list[0], i);
			for (int jidx = 1 ; jidx <= neigbhors.last ; jidx++){
				int j=neigbhors.list[jidx];
				if (getDist(j, i) < minDistTo[i])	minDistTo[i] = getDist(j, i);
			}
		}
	}
	
	
	/**
	 * Sums travel times from any city into cities 1..N-1, leaving out the return column.
	 */
	public void initializeTimeUB(){
		this.timeUb=0;
		for(int i = 0 ; i < nbCities ; i++)
			for(int j = 1 ; j < nbCities ; j++)
				if(i != j) timeUb= timeUb + time[i][j];
	}
	
	
	/**
	 * Up to 60 cities a LongSet is used, otherwise a MultiLongSet sized bsize; the copy form casts
	 * current, so it must be the type this size selects.
	 */
	public final BitSetWrapper bitSetFactory(BitSetWrapper current) {
		if(nbCities<=60)
			return new LongSet((LongSet)current);
		else
			return new MultiLongSet((MultiLongSet)current, bsize);
	}
	public final BitSetWrapper bitSetFactory(int e) {
		if(nbCities<=60)
			return new LongSet(e);
		else
			return new MultiLongSet(bsize,e);
	}
	public final BitSetWrapper bitSetFactory() {
		if(nbCities<=60)
			return new LongSet();
		else
			return new MultiLongSet(bsize);
	}
	/**
	 * Holds every value from min to max-1; empty when min >= max.
	 */
	public final BitSetWrapper bitSetFactory(int min, int max){
		BitSetWrapper set= bitSetFactory();
		for(int i=min; i< max; i++) set.add(i);
		return set;
	}
	
	
	@Override
	public void genereateRandom(int seed) {
		genereateRandom(seed, false);
	}
	/**
	 * Travel equals distance, and the depot window is [10, ub] with service 2. Each city starts
	 * below 200, has width below 1200 and service no longer than its width.
	 */
	public void genereateRandomSameTimeDist(int seed, boolean sym) {
		super.genereateRandom(seed, sym);
		int ubtime=0;
		for(int i=0;i<nbCities;i++)
			for(int j=0;j<nbCities;j++)
				time[i][j]=this.getDist(i, j);
		for(int j=0;j<nbCities;j++)
			time[j][nbCities]=this.getDist(j, 0);
		
		ubtime=ub;
		this.setTimeWindow(0, 10, ubtime);
		this.setServiceTime(0, 2);
		for(int i=1;i<nbCities;i++){
			a[i]=rand.nextInt(200); b[i]=a[i]+rand.nextInt(1200); s[i]=Math.min(rand.nextInt(50),b[i]-a[i]);
		}
		this.preprocess();
	}
	
	@Override
	public void genereateRandom(int seed, boolean sym) {
		super.genereateRandom(seed, sym);
		int ubtime=0;
		for(int i=0;i<nbCities;i++){
			int start= sym?i+1 : 0;
			for(int j=start;j<nbCities;j++){
				if(i==j) time[i][j]=0;
				else{
					time[i][j]=rand.nextInt(100)+1;
					if(sym) time[j][i]=time[i][j];
				}
				ubtime+=time[i][j];
			}
		}
		// Travel back to 0 goes into the return column N; 0->N stays barred.
		for(int j=1;j<nbCities;j++)
			time[j][nbCities]=time[j][0];
		this.setTimeWindow(0, 10, ubtime);
		this.setServiceTime(0, 2);
		for(int i=1;i<nbCities;i++){
			a[i]=rand.nextInt(200); b[i]=a[i]+rand.nextInt(1200); s[i]=Math.min(rand.nextInt(50),b[i]-a[i]);
		}
		this.preprocess();
	}
	
	/**
	 * Prints windows for all nodes including N, then dist rows below N, with time rows when ptime
	 * is set.
	 */
	public void print(boolean ptime){
		for(int i=0;i<=nbCities;i++) System.out.println("City "+i+" ["+a[i]+","+b[i]+"]["+s[i]+"]");
		System.out.println("Distance: ");
		for(int i=0;i<nbCities;i++)
			{System.out.print(Arrays.toString(dist[i])); 
				if(ptime) System.out.println(Arrays.toString(time[i]));
				else System.out.println();
			}
	}
	@Override
	public void print() { print(true); }

	public void printNoTime(){ print(false); }
	
}
