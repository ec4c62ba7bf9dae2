/*
 * Base for solvers, holding the instance, a name, the solution found and timing fields; isFeasible
 * is true once a solution is stored. The limit defaults to 30 seconds and is kept in milliseconds,
 * while setTimelimit takes seconds. starttime and cpu are never assigned here, so timeReached and
 * getTime use whatever a subclass stores.
 */
package altelio;

public abstract class TSPTWSolver implements TSPTWAbstractSolver {

	protected String name;
	protected TSPTWInstance data;

	protected long starttime; //start time in millisec
	protected int timelimit; // time limit in millisec
	protected int cpu; // time spent
	
	protected TSPTWSolution sol;

	protected TSPTWSolver(TSPTWInstance data, String name) {
		this.data=data;
		this.timelimit=30000;
		this.name=name;
	}
	
	protected TSPTWSolver(TSPTWInstance data) { this(data, "NONAME"); }
	
	@Override
	public String getName() { return this.name; }
	
	@Override
	public int getTime(){ return cpu; }

	/** has the time limit been reached? */
	protected final boolean timeReached() { return System.currentTimeMillis() - starttime > timelimit; }
	public void setTimelimit(int timelimit) { this.timelimit = timelimit * 1000; }

	@Override
	public boolean isFeasible() { return sol!=null; }
	
	@Override
	public TSPTWSolution getSol(){ return this.sol; }
	
	@Override
	public abstract int getSearchSpace();
	
	@Override
	public abstract int getUBCost();
	
	

}
