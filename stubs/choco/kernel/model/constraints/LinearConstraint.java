// Part of the Choco 2 replacement (built by Choco.eq/leq/geq/lt/neq): hands the work on to Choco 4.10.17.
package choco.kernel.model.constraints;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chocosolver.solver.variables.IntVar;

import choco.cp.solver.CPSolver;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

/**
 * left op right over two linear expressions, stated as sum(c_i x_i) op k.
 */
public class LinearConstraint implements Constraint {

	protected final IntegerVariable[] vars;
	protected final int[] coefs;
	protected final String op;
	protected final int rhs;

	public LinearConstraint(IntegerExpressionVariable left, String op, IntegerExpressionVariable right) {
		Map<IntegerVariable, Integer> c = new LinkedHashMap<IntegerVariable, Integer>();
		add(c, left, 1);
		add(c, right, -1);
		vars = c.keySet().toArray(new IntegerVariable[0]);
		coefs = new int[vars.length];
		for (int i = 0; i < vars.length; i++) coefs[i] = c.get(vars[i]);
		this.op = op;
		this.rhs = right.getConstant() - left.getConstant();
	}

	private static void add(Map<IntegerVariable, Integer> c, IntegerExpressionVariable e, int sign) {
		for (int i = 0; i < e.getTerms().length; i++) {
			c.merge(e.getTerms()[i], sign * e.getCoefs()[i], Integer::sum);
		}
	}

	public Variable[] getVariables() {
		return vars;
	}

	public org.chocosolver.solver.constraints.Constraint makeChoco4(CPSolver solver) {
		IntVar[] x = solver.getChocoVars(vars);
		if (x.length == 1 && coefs[0] == 1) return solver.getModel().arithm(x[0], op, rhs);
		return solver.getModel().scalar(x, coefs, op, rhs);
	}
}
