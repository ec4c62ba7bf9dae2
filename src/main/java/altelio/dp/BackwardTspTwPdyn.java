package altelio.dp;

import java.util.Iterator;
import java.util.LinkedList;

import altelio.TSPTWInstance;
import altelio.TSPTWSolution;

import tpp.tools.algo.BipartiteSet;

/**
 * Implements a backward DP algorithm for the TSPTW
 * 
 * BACKWARD DP Model
 * 
 * - the initial state is on layer[n] and the layers are computed down to layer[0]
 * 
 * - state : (S,i,t,g) ; S the set of visited cities, i the index of the last
 * visited city, t the latest time at this city, and g the cost of the routes
 * counted from the END
 * 
 * - f_Update((S,t,i),j) = (Min(t-s_j-t_ji, b_j), S+{j}, g+c_ji) if the time is >= a_j : possible extension with city j
 * 
 * - filtering rules (when activated): rule 1 and, with an upper bound from the heuristic, rule 5
 * 
 */

public class BackwardTspTwPdyn extends ForwardTspTwPdyn {


	public BackwardTspTwPdyn(TSPTWInstance data) {
		super(data);
	}

	public BackwardTspTwPdyn(TSPTWInstance data, String name) {
		super(data,name);
	}

	
	public DPState makeDPState(BitSetWrapper S, int last, int t, int cost){
		return new BackwardDPState( S,  last,  t, cost) ;
	}

	public DPState makeDPState(BitSetWrapper S, int last, int t, int cost, DPState link){
		return new BackwardDPState( S,  last,  t, cost, link) ;
	}
	
	/**Creates the initial state on layer[n]
	 */
	public void buildLayer0(){
		// The backward search starts on layer n at depot 0, at its latest time b_0, with cost 0.
		layers[data.getNbCities()].clear();
		DPState dps = makeDPState(data.bitSetFactory(0), 0, data.getB(0), 0);
		layers[data.getNbCities()].addState(dps);
		layers[data.getNbCities()].endListOfStates();
	}

	
    public void solve(){

    	starttime=System.currentTimeMillis();

       if (data.getGraph().isFeasible()){
    	   init();
    	   
           // Builds layers n-1 down to 1; end() then closes layer 1 into layer 0. A break or a
           // timeout leaves the lower layers empty, so optState stays null.
           for (int i = data.getNbCities(); i>1 && !timeReached(); i--) // compute Layer[i-1]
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
     			   BipartiteSet neigbhors=data.predecessors(st.getLastCity());
     			   
     			   for(int idx=0;idx<=neigbhors.last;idx++) {
     				   int j=neigbhors.list[idx];
     				   // Depot 0 is added only by end(), when building layer 0.
     				   if (j!=0 && !currentS.contains(j) ){
     					   DPState pred= buildPreviousState(st, j) ; // filtering is done here
    					   if (pred!=null) {
     						  layers[i-1].addState(pred);
     					   }
     				   }
    			   }
    		   }
    		   layers[i-1].endListOfStates();
    		   if (debug) System.out.println(layers[i-1]);
    		   
    	   }
    	   end();
       }
       cpu=(int) (System.currentTimeMillis()-starttime);
    }
    
    /**Computes layer[0] by closing the states of layer[1] with the depot 0 ;
	 * optState is the cheapest of these states
	 */
    public void end(){
    	// Each state is closed by prepending depot 0; optState keeps the first state of minimum
    	// cost.
    	DPLayer dpl=layers[1]; // we compute layer 0
    	LinkedList<DPState> statesOfLayer=dpl.getListOfStates();
    	Iterator<DPState> it=statesOfLayer.iterator();
    	while(it.hasNext()){
  			   DPState st=it.next();
   			   DPState next= buildPreviousState(st, 0);
				   if (next!=null) {
					   layers[0].addState(next);
					   if (optState==null) optState= next;
					   else if (optState.getCost()>next.getCost()) optState= next;
				   }
    	}
	   layers[0].endListOfStates();
	   if (debug) System.out.println(layers[0]);

	   
	   buildSolution();
		   
    }
    
	public DPState buildPreviousState(DPState current, int addCity) {
		BitSetWrapper curS=current.getS();
		int lastCurCity=current.getLastCity();
		
		// Example: t=100 at the current city, service 5 at addCity, travel 10 gives 85. If
		// b_addCity is 80, prevt is 80. The state is rejected if prevt is below a_addCity.
		int prevt = Math.min(current.getArrivalTime()-(data.getServiceTime(addCity)+data.getTime(addCity,lastCurCity)),
				data.getGraph().getB(addCity));
		if (prevt>=data.getGraph().getA(addCity)) { // generate this only when t is admissible
			
			// The arc runs from addCity to the current city, since addCity comes before it on the
			// tour.
			int prevcost = current.getCost()+ data.getDist(addCity,lastCurCity);         
			// The depot closure is never filtered.
			if (activateFiltering && addCity!=0) {
// rules    		    
	    		    // add state filtering rule1
					if (engine.filterOnRule1Backward(curS, addCity, prevt))	return null;
					
	    			if (filterWithUB>0 && UBFromH>0 && engine.filterOnRule5Backward(filterWithUB, curS, addCity, prevcost,UBFromH)) 
	    				return null;
			}
	    	// S is a HashMap key in DPLayer, so a stored set must not change; the new city goes
	    	// into nextS only.
	    	BitSetWrapper nextS=data.bitSetFactory(curS);
	    	nextS.add(addCity);
	    	return makeDPState(nextS, addCity,prevt , prevcost,current);
		}
			
		return null;
	}
    
	/**Follows the links from layer[0] to fill positions 1 to n-1
	 */
	public void buildSolution(){
		// In backward encoding the link points to the successor. Starting from optState's link,
		// n-1 steps fill positions 1 to n-1.
		if (optState!=null) {
			sol= new TSPTWSolution(data);
			DPState current=optState.getLink();
			for (int pos=1;pos<data.getNbCities();pos++){
				sol.setCityAtPosition(current.getLastCity(), pos);
				current=current.getLink();
				
			}
			sol.fastCheckAndCompute();
			
		}
	}
	    
}
