// Replacement for the CPLEX class of this name: part of a thin layer that hands the work on to ojAlgo 55.0.1.
package ilog.concert;

/**
 * Constraint lb <= expr <= ub; it enters the model only when added to it.
 */
public class IloRange {

	private final double lb;
	private final IloNumExpr expr;
	private final double ub;

	public IloRange(double lb, IloNumExpr expr, double ub) {
		this.lb = lb;
		this.expr = expr;
		this.ub = ub;
	}

	public double getLB() {
		return lb;
	}

	public IloNumExpr getExpr() {
		return expr;
	}

	public double getUB() {
		return ub;
	}
}
