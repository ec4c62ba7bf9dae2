/*
 * Holds one tour as city indices, position 0 being depot 0, and checks it against the instance.
 * The full check first confirms each city appears exactly once, then simulates the schedule to get
 * cost and final arrival time. cost and time start at -1 and are reset to -1 when a window is
 * missed.
 */
package altelio;

import java.util.BitSet;

public class TSPTWSolution {
	
	private TSPTWInstance data;
	private int [] orderedCities;
	private int cost;
	private int time;
	
	public TSPTWSolution(TSPTWInstance data) { 
		this.data=data; 
		orderedCities= new int [data.getNbCities()];
		cost=-1; time=-1; 
	}
	
	/**
	 * Copies the order but not cost or time, which must be recomputed.
	 */
	public TSPTWSolution(TSPTWSolution s) { 
		this.data=s.data; 
		orderedCities= new int [data.getNbCities()];
		System.arraycopy(s.orderedCities, 0, orderedCities, 0, data.getNbCities());
		cost=-1; time=-1; 
	}
	
	public int getCityAt(int i) { return orderedCities[i]; }
	public int getCost() { return cost; }
	public double getRealCost() { return (double)cost/data.getScaleFactor(); }
	public int getTime() { return time; }

	public void setCityAtPosition(int city, int pos) { orderedCities[pos]=city; }
	
	/* Check: all cities in the tour and satisfies the time constraints*/
	public boolean checkAndComputeCost(){
		if(!checkAllCitiesInTheTour()) return false; //check if all cities are in the tour
		return fastCheckAndCompute();		
	}
	
	/**
	 * Starts at the depot's earliest time plus its service, then for each city adds distance and
	 * travel, waits for the window to open, fails past the deadline and adds service. Example:
	 * a(0)=10, s(0)=2 gives 12; travel 5 to a window [20,40] waits to 20, and service 3 leaves at
	 * 23. The last leg reads the return column and is checked against N's deadline.
	 */
	public boolean fastCheckAndCompute(){
		int n =data.getNbCities();
		cost=0;
		time= data.getA(0) + data.getServiceTime(0);
		if (orderedCities[0]!=0) return false;
		for(int i=1;i<n;i++){
			cost+=data.getDist(orderedCities[i-1], orderedCities[i]);
			time+=data.getTime(orderedCities[i-1], orderedCities[i]);
			if(time < data.getA(orderedCities[i])) 
				time= data.getA(orderedCities[i]);
			if(time > data.getB(orderedCities[i])) { time=-1; cost=-1; return false; }
			time+=data.getServiceTime(orderedCities[i]);
		}
		cost+=data.getDist(orderedCities[n-1],0);
		time+=data.getTime(orderedCities[n-1],0);
		return time<=data.getB(0);
		
	}
	
	/* Check if all cities are in the ordered vector of ordered cities. Does not add cost */
	private boolean checkAllCitiesInTheTour() {
		// With every index below n, the count reaches n only if each city occurs once.
		BitSet cities = new BitSet(data.getNbCities());
		for (int i = 0 ; i < data.getNbCities() ; i++){
			if(orderedCities[i]>=data.getNbCities())
				return false;
			cities.set(orderedCities[i]);
		}
		return cities.cardinality() == data.getNbCities();
	}

	
	/**
	 * Replays the schedule in real units for display, without deadline checks, breaking the line
	 * every five cities.
	 */
	public String pretty() {
		double t=data.getRealA(0);
		String s= "SOLUTION - COST: "+(double)cost/data.getScaleFactor()+" - ARRIVAL_TIME: "+(double)time/data.getScaleFactor()+"\nTRIP:(0, "+t+") -> ";
		t+=data.getRealServiceTime(0);
		for(int i=1;i<data.getNbCities();i++){
			t+=data.getRealTime(orderedCities[i-1], orderedCities[i]);
			if(t <= data.getRealA(orderedCities[i])) t= data.getRealA(orderedCities[i]);
			if(i%5==0) s+="\n \t ";
			s+="("+orderedCities[i]+", "+t+" in ["+data.getRealA(orderedCities[i])+","+data.getRealB(orderedCities[i])+"]) -> " ;
			t+=data.getRealServiceTime( orderedCities[i]);
		}
		t+=data.getRealTime(orderedCities[data.getNbCities()-1],0);
		s+="(0,"+t+")";
		return s;
	}
	
}
