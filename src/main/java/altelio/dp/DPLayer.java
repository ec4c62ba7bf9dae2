/*
 * Holds the states of one DP layer, grouped by last city and then by visited set, keeping only
 * non-dominated states within each group. addState rejects a state that any member of its group
 * dominates, then drops the members it dominates, then inserts it. endListOfStates must follow all
 * additions: it appends every grouped state to the flat list that getListOfStates and getSize
 * read. clear empties both structures.
 */
package altelio.dp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import altelio.TSPTWInstance;

/**
 * Basic implementation of a layer as an array indexed by the last city ;
 * each entry maps a set of visited cities to its states.
 * Notice that a state is added only if it is not dominated 
 * (@see altelio.dp.DPState#dominates(altelio.dp.DPState))
 */

public class DPLayer {
	
	private TSPTWInstance data;
	/**The index of the layer*/
	private int k;

	/**
	 * The array is indexed by last city from 0 to nbCities-1. Each map is keyed by the visited
	 * set, so BitSetWrapper equals and hashCode decide grouping.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<BitSetWrapper,List<DPState>>[] statesByS;
	
	/**
	 * Filled only by endListOfStates, so it stays empty or stale while states are being added.
	 */
	private LinkedList<DPState> allstates;
	
	public DPLayer(TSPTWInstance data,int k){
	    this.data=data;
	    this.k=k;
	    statesByS=new HashMap[data.getNbCities()];
	    for(int i=0;i<data.getNbCities();i++)  statesByS[i]= new HashMap<BitSetWrapper,List<DPState>>(); 
	    
	    allstates=new LinkedList<DPState>(); 
	}
	
	
	public LinkedList<DPState> getListOfStates(){
		return allstates;
	}
	public HashMap<BitSetWrapper,List<DPState>> getStatesEndingIn(int i){
		return statesByS[i];
	}
	public int getSize(){
		return allstates.size();
	}
	
	/**
	 * Creates the group list on first use for a new pair of last city and visited set.
	 */
	private final void addInternalState(DPState st){
		List<DPState> lst=statesByS[st.getLastCity()].get(st.getS());
		if (lst==null){
			lst=new LinkedList<DPState>();
			statesByS[st.getLastCity()].put(st.getS(), lst);
		}
		lst.add(st);
	}
	
	public void  clear(){
	    for(int i=0;i<data.getNbCities();i++)  statesByS[i].clear(); 
	    allstates.clear();
  	}
	
	
	/**
	 *@return true if added,i.e. no state dominates it   
	 */
	public boolean addState(DPState st){

		// The dominance check runs before pruning, so a dominated newcomer leaves its group
		// unchanged.
		if (!isDominated(st)) 
		{
			applyDominanceFrom(st);
			addInternalState(st);
			return true;
		}
		return false;
	}
	
	/**
	 *@return true if added, ie. no state dominates it   
	 */
	public boolean addBackwardState(DPState st){

		if (!isDominated(st)) 
		{
			applyDominanceFrom(st);
			addInternalState(st);
			return true;
		}
		return false;
	}
	

	/**
	 * States come out ordered by last city, then in HashMap iteration order within each city.
	 */
	public void endListOfStates(){
		for(int i=0;i<data.getNbCities();i++){
			HashMap<BitSetWrapper,List<DPState>> intSetListHashMap= statesByS[i];
			Set<Map.Entry<BitSetWrapper,List<DPState>>> set=intSetListHashMap.entrySet();
			for(Map.Entry<BitSetWrapper,List<DPState>> e: set){
				allstates.addAll(e.getValue());
			}
		}
	}
	
	private boolean isDominated(DPState st){
		List<DPState> canditates =statesByS[st.getLastCity()].get(st.getS());
		
		if (canditates!=null){
			for( DPState others: canditates)
			{
				if (others.dominates(st)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the dominated states through the iterator, so the group list can be modified while
	 * it is scanned.
	 */
	private void applyDominanceFrom(DPState st) {
		List<DPState> canditates =statesByS[st.getLastCity()].get(st.getS());
		
		if (canditates!=null){
			Iterator<DPState> it=canditates.iterator();
			LinkedList<DPState> dominatedStates= new LinkedList<DPState>();
			
			while (it.hasNext()){
				DPState other =it.next();
				if (st.dominates(other))
				{
					it.remove();
					dominatedStates.add(other);
				}
			}
		}
	}
	
	/**
	 * For each city i, intersects the visited sets of every group ending at i and stops early once
	 * the intersection is empty. Cities that remain appear in every such set.
	 */
	private void checkPrecedences(){
		for(int i=1;i<data.getNbCities();i++){
			BitSetWrapper predecessors=this.data.bitSetFactory(1, data.getNbCities());
			predecessors.remove(i);
			Set<BitSetWrapper> keys =statesByS[i].keySet();
			if (!keys.isEmpty()) {
				for(BitSetWrapper p: keys){
					predecessors.and(p);
					if (predecessors.isEmpty()) break;
				}
				check(i,predecessors,data.before(i));
			}
		}
	}
	
	/**
	 * Prints each city from 1 to nbCities-1 that is in set but not in known.
	 */
	public void check(int city, BitSetWrapper set, BitSetWrapper known){
		for (int i=1;i<data.getNbCities();i++){
			if (set.contains(i) && !known.contains(i))
				System.out.println("Learning " +i  +" < " +city);
		}
	}
	

	public String toString(){
		String layer="LAYER "+ k +" : ("+getSize()+") ";
		// Layers with more than 50 states print only their size.
		if (getSize()>50)layer+=" ... "; else
			for(DPState st:allstates)
			{
				layer+=st + " ; ";
			}
		return layer;
	}
	

	/**
	 * Averages the number of distinct visited sets per last city, not the number of states.
	 */
	private double averageSizeOfS(){
		double avgsize=0;
		
		for(int i=0;i<statesByS.length;i++){
			avgsize+=statesByS[i].size();
		} 
		
		return avgsize/statesByS.length;
	}
	
}
