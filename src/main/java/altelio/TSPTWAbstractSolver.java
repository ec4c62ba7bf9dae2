/*
 * Queries every TSPTW solver answers: name, time, feasibility, solution, bounds.
 */
package altelio;

public interface TSPTWAbstractSolver {

	public String getName();
	public int getTime();
	public boolean isFeasible();
	public TSPTWSolution getSol();
	public int getSearchSpace();
	public int getUBCost();

}
