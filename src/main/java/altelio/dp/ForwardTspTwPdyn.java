package altelio.dp;

import java.util.Iterator;
import java.util.LinkedList;

import altelio.TSPTWInstance;
import altelio.TSPTWSolution;
import altelio.TSPTWSolver;
import altelio.ls.TSPTWHeuristic;

import tpp.tools.algo.BipartiteSet;

/**
 * Implements a forward DP algorithm for the TSPTW
 * 
 * FORWARD DP Model
 * 
 * - the initial state is on layer[0] and the layers are computed up to layer[n]
 * 
 * - state : (S,i,t,g) ; S the set of visited cities, i the index of the last visited city, t the realized time, and g the past cost (sum of routes travelled from 0 to i)
 * 
 * - f_Update((S,t,i),j) = (Max(a_j, t+s_i+t_ij), S+{j}, g+c_ij) if this time is <= b_j : possible extension with city j
 * 
 * - filtering rules (when activated): rule 1 and, with an upper bound from the heuristic, rule 5
 * 
 */

public class ForwardTspTwPdyn extends TSPTWSolver {
	public static boolean debug=false;
	protected boolean activateFiltering=false;
	
	protected DPLayer[] layers;
	protected  DPState optState;
	
	/**
	 * If a layer holds more states than this, the search stops before expanding it.
	 */
	protected int stateslimit=1000000;
	
	protected TSPTWHeuristic heuristic;
    
	/**
	 * Set to -1 when the heuristic finds no solution. Rule 5 runs only when this and filterWithUB
	 * are positive.
	 */
	protected int UBFromH;

    protected int filterWithUB=0;
    
    protected PruningRules engine;

	public ForwardTspTwPdyn(TSPTWInstance data) {
		this(data,"NONAME");
	}

	public ForwardTspTwPdyn(TSPTWInstance data, String name) {
		super(data,name);
		// There are n+1 layers: layer k holds states with k cities added, and layer n holds the
		// closed tours.
		layers=new DPLayer[data.getNbCities()+1];
	    for(int i=0;i<layers.length;i++) 
	    	{
	    	layers[i]= new DPLayer(data,i);
	    	}
		engine=new PruningRules(data);
	}

	public int getSearchSpace(){
	    int nbstates=0;
		for(int i=0;i<layers.length;i++) nbstates+=layers[i].getSize();
		return nbstates;
	}
	
	public int getUBCost(){
		return UBFromH;
	}
	
	public void setActivateFiltering(boolean activateFiltering) {
		this.activateFiltering=activateFiltering;
	}
	
	
	public void setFilterWithUB(int filterWithUB) {
		this.filterWithUB = filterWithUB;
	}
	
	public DPState makeDPState(BitSetWrapper S, int last, int t, int cost){
		return new ForwardDPState( S,  last,  t, cost);
	}

	public DPState makeDPState(BitSetWrapper S, int last, int t, int cost, DPState link){
		return new ForwardDPState( S,  last,  t, cost, link) ;
	}

	public void init(){
		 heuristic= new TSPTWHeuristic(data);
		 heuristic.run();
  	     // The heuristic cost serves as the upper bound for rule 5.
  	     UBFromH= heuristic.isFeasible() ? heuristic.getSol().getCost() : -1;
    	 optState=null; 
    	 buildLayer0();
    	 		
	}
	
	/**Creates the initial state on layer[0]
	 */
	public void buildLayer0(){
		layers[0].clear();
		// Start at depot 0 at its earliest time a_0, with cost 0 and no link.
		DPState dps = makeDPState(data.bitSetFactory(0), 0, data.getA(0), 0);
		layers[0].addState(dps);
		layers[0].endListOfStates();
	}

	
    public void solve(){

    	starttime=System.currentTimeMillis();

       if (data.getGraph().isFeasible()){
    	   init();
    	   
           // Builds layers 1 to n-1; end() then closes layer n-1 into layer n. A break or a
           // timeout leaves the later layers empty, so optState stays null.
           for (int i = 0; i<data.getNbCities()-1 && !timeReached(); i++) // compute Layer[i+1]
           {
        	   DPLayer dpl=layers[i]; 
        	   
    		   if (dpl.getSize()>stateslimit)  {
    			   break;
    		   }
    		   
    		   LinkedList<DPState> statesOfLayer=dpl.getListOfStates();
    		   Iterator<DPState> it=statesOfLayer.iterator();
    		   while(it.hasNext()){
    			   DPState st=it.next();
    			   
     			   BitSetWrapper currentS=st.getS();
     			   BipartiteSet neigbhors=data.successors(st.getLastCity());
     			   
     			   for(int idx=0;idx<=neigbhors.last;idx++) {
     				   int j=neigbhors.list[idx];
     				   // Successors equal to nbCities and cities already in S are skipped.
     				   if (j!=data.getNbCities() && !currentS.contains(j) ){
     					   DPState next= buildNextState(st, j) ; // filtering is done here
    					   if (next!=null) {
     						  layers[i+1].addState(next);
     					   }
     				   }
    			   }
    		   }
    		   layers[i+1].endListOfStates();
    		   if (debug) System.out.println(layers[i+1]);
    		   
    	   }
    	   end();
       }
       cpu=(int) (System.currentTimeMillis()-starttime);
    }
    
    /**Computes layer[N] by closing the states of layer[N-1] with the depot 0 ;
	 * optState is the cheapest of these states
	 */
    public void end(){
    	DPLayer dpl=layers[data.getNbCities()-1]; // we compute layer N
    	LinkedList<DPState> statesOfLayer=dpl.getListOfStates();
    	Iterator<DPState> it=statesOfLayer.iterator();
    	while(it.hasNext()){
  			   DPState st=it.next();
   			   // Depot 0 is appended without the membership test used for other cities.
   			   DPState next= buildNextState(st, 0);
				   if (next!=null) {
					   layers[data.getNbCities()].addState(next);
					   if (optState==null) optState= next;
					   else if (optState.getCost()>next.getCost()) optState= next;
				   }
    	}
	   layers[data.getNbCities()].endListOfStates();
	   if (debug) System.out.println(layers[data.getNbCities()]);

	   
	   buildSolution();
		   
    }
    
	public DPState buildNextState(DPState current, int addCity) {
		BitSetWrapper curS=current.getS();
		int lastCurCity=current.getLastCity();

		// Example: t=50, service 5 at the current city, travel 10 gives 65. If a_addCity is 70 the
		// vehicle waits until 70. The state is rejected if the time exceeds b_addCity.
		int nextt = Math.max(current.getArrivalTime()+data.getServiceTime(lastCurCity)+data.getTime(lastCurCity,addCity),data.getGraph().getA(addCity));
		if (nextt<=data.getGraph().getB(addCity)) { // generate this only when t is admissible

			int nextcost = current.getCost()+ data.getDist(lastCurCity,addCity);

// rules    		    
			if (activateFiltering && addCity!=0) {
	    		    // add state filtering rule1
	    			if (engine.filterOnRule1Forward(curS, addCity, nextt))	return null;
	    						
	    			if (filterWithUB>0 && UBFromH>0 && engine.filterOnRule5Forward(filterWithUB, curS, addCity, nextcost,UBFromH)) 
	    				return null;
			}
			
	    	// S is a HashMap key in DPLayer, so a stored set must not change; the new city goes
	    	// into nextS only.
	    	BitSetWrapper nextS=data.bitSetFactory(curS);
	    	nextS.add(addCity);
	    	return makeDPState(nextS, addCity,nextt , nextcost,current);
		}
			
		return null;
	}
    
	public void buildSolution(){
		if (optState!=null) {
			sol= new TSPTWSolution(data);
			DPState current=optState.getLink();
			// Links point to predecessors. The walk fills positions n-1 downward and ends at the
			// initial state, whose link is null.
			for (int pos=data.getNbCities()-1;current!=null;pos--){
				sol.setCityAtPosition(current.getLastCity(), pos);
				current=current.getLink();
				
			}
			sol.fastCheckAndCompute();
			
		}
	}
	public void showStates() {
	    for(int i=0;i<layers.length;i++) 
	    	{
	    	System.out.println("LAYER "+ i +" : ");
	    	System.out.println(layers[i]);
	    	}
	}
	    
	    public static void main(String[] args){
	    	// Demo on a random 15-city instance with filtering on; the solution cost is rechecked,
	    	// and an Error is thrown if the check fails.
	    	TSPTWInstance data= new TSPTWInstance(15);
	    	data.genereateRandom(0);
	    	ForwardTspTwPdyn tspdynsolver=new ForwardTspTwPdyn(data);
	    	tspdynsolver.setActivateFiltering(true);
	    	tspdynsolver.solve();
	    
	    	TSPTWSolution sol=tspdynsolver.getSol();
	        if (sol!=null) {
	        		if (!sol.checkAndComputeCost() )  throw new Error("error in sol");
	                System.out.println(sol.pretty());
	                
	        }
	        else System.out.println("INFEASIBLE ");
	        
	        System.out.println("CPU: " + tspdynsolver.getTime()+ " STATES: "+ tspdynsolver.getSearchSpace());
	    	
	    }
	    
}
