// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco;

import java.util.ArrayList;
import java.util.List;

import choco.kernel.model.constraints.ComponentConstraint;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.constraints.ConstraintType;
import choco.kernel.model.constraints.LinearConstraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;

/**
 * Factories for model variables, linear expressions and constraints.
 */
public class Choco {

	public static IntegerVariable makeIntVar(String name, int lo, int hi, String... options) {
		return new IntegerVariable(name, lo, hi, options);
	}

	public static IntegerVariable[] makeIntVarArray(String name, int n, int lo, int hi, String... options) {
		IntegerVariable[] vars = new IntegerVariable[n];
		for (int i = 0; i < n; i++) vars[i] = makeIntVar(name + "_" + i, lo, hi, options);
		return vars;
	}

	/** A set variable with an empty kernel and the given envelope. */
	public static SetVariable makeSetVar(String name, int[] envelope, String... options) {
		return new SetVariable(name, envelope, options);
	}

	// ---- linear expressions ----

	public static IntegerExpressionVariable sum(IntegerExpressionVariable... exprs) {
		List<IntegerVariable> terms = new ArrayList<IntegerVariable>();
		List<Integer> coefs = new ArrayList<Integer>();
		int constant = 0;
		for (IntegerExpressionVariable e : exprs) {
			for (int i = 0; i < e.getTerms().length; i++) {
				terms.add(e.getTerms()[i]);
				coefs.add(e.getCoefs()[i]);
			}
			constant += e.getConstant();
		}
		int[] c = new int[coefs.size()];
		for (int i = 0; i < c.length; i++) c[i] = coefs.get(i);
		return new IntegerExpressionVariable(terms.toArray(new IntegerVariable[0]), c, constant);
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return sum(a, b);
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, int b) {
		return sum(a, constant(b));
	}

	public static IntegerExpressionVariable mult(int a, IntegerExpressionVariable e) {
		int[] c = new int[e.getCoefs().length];
		for (int i = 0; i < c.length; i++) c[i] = a * e.getCoefs()[i];
		return new IntegerExpressionVariable(e.getTerms(), c, a * e.getConstant());
	}

	public static IntegerExpressionVariable mult(IntegerExpressionVariable e, int a) {
		return mult(a, e);
	}

	private static IntegerExpressionVariable constant(int k) {
		return new IntegerExpressionVariable(new IntegerVariable[0], new int[0], k);
	}

	// ---- constraints ----

	public static Constraint eq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new LinearConstraint(a, "=", b);
	}

	public static Constraint eq(IntegerExpressionVariable a, int b) {
		return new LinearConstraint(a, "=", constant(b));
	}

	public static Constraint leq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new LinearConstraint(a, "<=", b);
	}

	public static Constraint leq(IntegerExpressionVariable a, int b) {
		return new LinearConstraint(a, "<=", constant(b));
	}

	public static Constraint geq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return new LinearConstraint(a, ">=", b);
	}

	public static Constraint geq(IntegerExpressionVariable a, int b) {
		return new LinearConstraint(a, ">=", constant(b));
	}

	public static Constraint lt(IntegerExpressionVariable a, int b) {
		return new LinearConstraint(a, "<", constant(b));
	}

	public static Constraint neq(IntegerExpressionVariable a, int b) {
		return new LinearConstraint(a, "!=", constant(b));
	}

	public static Constraint allDifferent(String options, IntegerVariable... vars) {
		return new ComponentConstraint(ConstraintType.ALLDIFFERENT, options, vars);
	}
}
