package altelio.dp;

import altelio.GraphPropagator;
import altelio.TSPTWInstance;

import tpp.tools.algo.BipartiteSet;

/**
 * This is the class used to manage all pruning rules used during the DP
 *
 */
public class PruningRules {

	// instance
	private TSPTWInstance data;
	/**
	 * Supplies the time-window bounds A and B read by rules 1.
	 */
	private GraphPropagator g;
	// set of the remaining cities
	private BipartiteSet remainingCities;
	// filtering
	private GraphPropagator pg;
	/**
	 * Written by computeDataRule2 and read by filterOnRule4, so they hold only for the nextS last
	 * passed there; maxBj is -1 when no city other than the depot remains.
	 */
	private int timeLowerBound, maxBj;
	
	
	/**
	 * constructor
	 * @param data
	 */
	public PruningRules(TSPTWInstance data) {
		this.data = data;
		g = data.getGraph();
		remainingCities = new BipartiteSet(data.getNbCities());
	}
	
	/**
	 * this function has to be called before each test of feasibility
	 * @param nextS
	 */
	public void setRemainingCities(BitSetWrapper nextS) {
		// Holds cities 1..n-1 not in nextS, never the depot; filterOnRule3 reads this, so it must
		// be refreshed for the same nextS first.
		remainingCities.clear();
		for (int i=1; i<data.getNbCities();i++) {
			if (!nextS.contains(i)) {
				remainingCities.add(i);
			}
		}
	} 
	
	/**
	 * rule 1.f forward pruning
	 * @param nextS
	 * @param last
	 * @param time
	 * @return
	 */
	public boolean filterOnRule1Forward(BitSetWrapper nextS, int last, int time) {
		// prune if exists $i \not\in S$ s.t. $t_k+C(c_k,c_i) > B_i$
		// knowing that
		//  it is possible to go from the last city to the depot (1b)
		//  and it is possible to start from the departure city (2b), if the city is not in $S$
		//  it is possible to go to the depot
		assert (last!=0);

		// checks i<last
		int timeAfterService = time;
		// Cities are scanned in two ranges to skip last itself; the depot is tested separately
		// after both loops.
		for (int i=1;i<last;i++) {
			if (!nextS.contains(i)) {
				if (checkiFromLast(last,i,timeAfterService)) return true;
			}
		}
		// checks i>last
		for (int i=last+1;i<data.getNbCities();i++) {
			if (!nextS.contains(i)) {
				if (checkiFromLast(last,i,timeAfterService)) return true;
			}
		}
		// checks i = depot
		if (checkiFromLast(last,0,timeAfterService)) return true;
		return false;
	}
	
	//
	// When calling this function, the following has to be checked:
	//  if i not in S
	//  if i's successors have already been completed
	private final boolean checkiFromLast(int last, int i, int timeAfterService) {
		// True when city i cannot be reached before its deadline B_i even by the shortest path
		// from last.
		return (timeAfterService+data.getShortestTime(last,i)>g.getB(i));	
	}
	
	/**
	 * rule 1.b backward pruning
	 * @param nextS
	 * @param last
	 * @param time
	 * @return
	 */
	public boolean filterOnRule1Backward(BitSetWrapper nextS, int last, int time) {
		// prune if exists $i \not\in S$ s.t. $t- C(c_ic_k,) < A_i$
		// knowing that
		//  it is possible to start from the depot (1f)
		//  and it is possible to come back to the departure city (2f), if the city is not in $S$
		//  it is possible to start from this city
		assert (last!=0);
		
		// checks i<last
		for (int i=1;i<last;i++) {
			if (!nextS.contains(i)) {
				if (checkiToLast(i,last,time)) return true;
			}
		}
		// checks i>last
		for (int i=last+1;i<data.getNbCities();i++) {
			if (!nextS.contains(i)) {
				if (checkiToLast(i,last,time)) return true;
			}
		}
		// checks i = depot
		if (checkiToLast(0,last,time)) return true;
		return false;
	}
	
	private final boolean checkiToLast(int i, int last, int time) {
		// we check if i is a predecessor of last (if not, there is a cycle)
		if (data.before(i).contains(last)) return true;
		// Going backward, i would have to be left at time minus the shortest travel time, which
		// must not be earlier than its window start A_i.
		return (time-data.getShortestTime(i,last)<g.getA(i));
	}
	
	/**
	 * rule 5 forward pruning
	 * @param filterWithUB  represents the type of lowerbound to use
	 * @param nextS
	 * @param last
	 * @param cost
	 * @param upperbound
	 * @return
	 */
	public boolean filterOnRule5Forward(int filterWithUB, BitSetWrapper nextS, int last, int cost, int upperbound) {
		assert(last!=0);
		
		// prune if cost + lowerbound > best cost <p>
		// we use (min dist out of i, for i \not\in S) as lowerbound<p>
		
		int lowerbound = cost;
		for (int i=1; i<data.getNbCities(); i++) {
			if (!nextS.contains(i)) {
				// Every unvisited city must still be left once, so its cheapest outgoing arc is
				// added to the lower bound.
				lowerbound += minDistOutOf(filterWithUB, i, nextS);
			}
		}
		return (lowerbound>upperbound);
	}
	
	public boolean filterOnRule5Backward(int filterWithUB, BitSetWrapper nextS, int last, int cost, int upperbound) {
		assert(last!=0);
		
		// prune if cost + lowerbound > best cost <p>
		// we use (min dist out of i, for i \not\in S') as lowerbound<p>
		int lowerbound = cost;
		for (int i=1; i<last; i++) {
			if (!nextS.contains(i)) {
				lowerbound += minDistOutOf(filterWithUB, i, nextS);
			}
		}
		for (int i=last+1; i<data.getNbCities(); i++) {
			if (!nextS.contains(i)) {
				lowerbound += minDistOutOf(filterWithUB, i, nextS);
			}
		}
		// Adds the cheapest arc out of the depot as well.
		lowerbound += data.getMinDistFrom(0); // departure -> depot
		return (lowerbound>upperbound);
	}
	
	// filterWithUB=1: we use min distance from i
	// filterWithUB=2: we use pi_LM[i]: min distance from i taking into account that arcs from avoid cannot be used 
	private int minDistOutOf(int filterUB, int i, BitSetWrapper avoid) {
		// Any value other than 1 scans the successors and ignores those in avoid.
		if (filterUB==1) return data.getMinDistFrom(i);
		
		// 0 stands for "none found yet"; if every successor is in avoid, 0 is returned and the
		// city adds nothing to the bound.
		int minFromi=0;
		// from source
		BipartiteSet neigbhors = data.successors(i);
		for (int idx=0;idx<=neigbhors.last;idx++) {
			int j = neigbhors.list[idx];
			if (!avoid.contains(j)) {
				if (data.getDist(i,j)<minFromi || minFromi==0) {
					minFromi = data.getDist(i,j);
				}
			}
		}
		return minFromi;
	}
	
	/**
	 * rule 2: filtering approach during DP, this filtering substitues itself to the rules 1
	 * it uses a temporal graph including all precedence arcs and incumbent information to detect inconsistencies 
	 * @param prev
	 * @param last
	 * @param time
	 * @return
	 */
	public boolean filterOnRule2(DPState prev, int last, int time) {
		// instantiate cities according to the partial solution
		// and use the propagator
		
		pg = new GraphPropagator(data);
		fixPartialPath(prev,last,time);
		// process propagator
		pg.preprocess();
		
		return (!pg.isFeasible());
	}
	
	// instantiate times and successors in the propagator along the partial path of prev, ending at last
	private void fixPartialPath(DPState prev, int last, int time) {
		// cannot use g.next to finish the iteration because g.next is not necessarily equal to the path in DPState
		
		DPState current = prev;
		
		// last is fixed first; the walk then links each earlier city of the chain to the city
		// visited after it, ending with the first state.
		pg.setTimeInNode(last, time);
		int next = last;
		
		while (current!=null) {
			pg.setTimeInNode(current.getLastCity(), current.getArrivalTime());
			pg.setNext(current.getLastCity(), next);
			next = current.getLastCity();
			current = current.getLink();
		}
	}
		
	/**
	 * this pruning rule computes for each city if there exists a successor that it is still possible to reach
	 * @param nextS
	 * @param last
	 * @param time
	 * @return
	 */
	public boolean filterOnRule3(BitSetWrapper nextS, int last, int time) {
		// the successor based rule:
		// for all cities i \not\in S there exists a successor j\in S+ such that
		// the earliest date of j is lower than the time window upper date
		// C(c_k,c_i) + C(c_i,c_j)+w_i +w_j  \leq B_j
		// to Be noticed: if i\in S+, we only need to check that i is not its own successor
		int timeAfterService = time + data.getServiceTime(last);

						
		// STEP 1
		// for all cities i \not\in S, i \in remainingcities
		for (int idx=0;idx<=remainingCities.last;idx++) {
			int i = remainingCities.list[idx];
			// STEP 2
			// the earliest date to be reached if i is to be the next visited city
			int earliestStartFromi= timeAfterService + data.getShortestTime(last,i) + data.getServiceTime(i);
			// STEP 3
			// for all possible successors j\in S+, j \in remainingcities
			// if there exists
			// 1. j is a successor of i
			// 2. earliest(j) \leq b_j
			// we are done, i has a possible successor
			BipartiteSet voisinsi = data.successors(i);  
			// The depot counts as a successor when an arc i->0 exists and its deadline B_0 can
			// still be met.
			boolean hasOneSucc = data.isArcIn(i, 0) && (earliestStartFromi + data.getShortestTime(i, 0)<=data.getB(0));
			// Stops as soon as one reachable successor is found.
			for (int idx2=0; idx2<=remainingCities.last && !hasOneSucc; idx2++) {
				int j = remainingCities.list[idx2];
				hasOneSucc |= (voisinsi.contain(j)
						&& (earliestStartFromi+data.getShortestTime(i,j)<=data.getB(j)));
			}
			// STEP 4
			// if no succ found, dead end
			if (!hasOneSucc) return true;
		}
		// if all cities have one successor, no proof of infeasibility
		return false;
	}
	

	public boolean filterOnRule4(BitSetWrapper nextS, int last, int time) {
		// prune if the remaining cities cannot be visited before the latest deadline among them
		if (timeLowerBound+time>maxBj && maxBj!=-1) System.out.println("eliminate "+nextS+" , "+last+" at "+time+" lb= "+timeLowerBound+" t+lb= "+(timeLowerBound+time)+" maxBj:"+maxBj);
		// With maxBj at -1 no city remains and the rule never prunes.
		return (maxBj!=-1 && ((time + timeLowerBound)>maxBj));
	}
	
	public void computeDataRule2(BitSetWrapper nextS, int last) {
		computeTimeLowerBound(nextS, last);
		computeMaxBj(nextS, last);
	}
	
	private void computeMaxBj(BitSetWrapper nextS, int last) {
		maxBj=-1;
		for (int i=1;i<data.getNbCities();i++) {
			if (!nextS.contains(i) && data.getB(i)>maxBj) {
				maxBj = data.getB(i);
			}
		}
	}
	
	
	private void computeTimeLowerBound(BitSetWrapper nextS, int last) {
		// The service at last must be completed before leaving it, so it is counted.
		int sumServiceTime = data.getServiceTime(last);
		int sumMinTime = computeMinTimeFrom(last, nextS);
		int largestMinTime = 0;
		int largestServTime = 0;
		for (int i=1; i<data.getNbCities(); i++) {
			if (!nextS.contains(i)) {
				sumServiceTime += data.getServiceTime(i);
				if (largestServTime<data.getServiceTime(i)) {
					largestServTime = data.getServiceTime(i);
				}
				int minTimeFromi = computeMinTimeFrom(i, nextS);
				if (largestMinTime < minTimeFromi) {
					largestMinTime = minTimeFromi;
				}
				sumMinTime += minTimeFromi;
			}
		}
		// Some remaining city is visited last, and its departure and service need not come before
		// the deadline compared with, so the largest of each is dropped; e.g. min times 4, 7, 2
		// sum to 13, minus 7 gives 6.
		sumMinTime   -= largestMinTime;
		sumServiceTime -= largestServTime;
	
		timeLowerBound = sumMinTime + sumServiceTime;
	}
	
	
	private int computeMinTimeFrom(int i, BitSetWrapper avoid) {
		// Same convention as minDistOutOf: 0 means no successor outside avoid was found.
		int minFromi=0;
		// from source
		BipartiteSet neigbhors = data.successors(i);
		for (int idx=0;idx<=neigbhors.last;idx++) {
			int j = neigbhors.list[idx];
			if (!avoid.contains(j)) {
				if (data.getTime(i,j)<minFromi || minFromi==0) {
					minFromi = data.getTime(i,j);
				}
			}
		}
		return minFromi;
	}


}
