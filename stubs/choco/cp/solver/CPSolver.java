// Replacement for the Choco 2 class of this name: hands the work on to Choco 4.10.17.
package choco.cp.solver;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.Solution;
import org.chocosolver.solver.search.SearchState;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.selectors.values.SetDomainMin;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.SetVar;

import choco.cp.model.CPModel;
import choco.kernel.common.util.iterators.DisposableIterator;
import choco.kernel.memory.IEnvironment;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.model.variables.set.SetVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.branch.AbstractIntBranchingStrategy;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.Var;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * The solver: one Choco 4 Model and Solver. read(CPModel) creates the Choco 4 variables and posts
 * the constraints; the search runs in Choco 4.
 */
public class CPSolver implements Solver {

	protected final Model model = new Model();
	protected final org.chocosolver.solver.Solver solver = model.getSolver();
	protected final IEnvironment environment = new IEnvironment(model.getEnvironment());

	protected CPModel cpmodel;
	protected final Map<Variable, Var> vars = new IdentityHashMap<Variable, Var>();
	protected final List<SConstraint> sconstraints = new ArrayList<SConstraint>();
	protected final List<AbstractIntBranchingStrategy> goals = new ArrayList<AbstractIntBranchingStrategy>();
	protected Long randomSeed = null;
	protected boolean searchReady = false;
	protected IntDomainVar objective = null;
	protected boolean doMaximize = false;
	protected boolean firstSolution = true;

	/** Outcome of the last search call: TRUE, FALSE, or null (limit reached, or no search yet). */
	protected Boolean feasible = null;
	/** Best solution of an optimisation run once it is over; the variables then read from it. */
	protected Solution best = null;
	protected Integer objectiveValue = null;

	public CPSolver() {
		// Solutions are not checked through the constraints' isSatisfied().
		model.getSettings().setModelChecker(s -> true);
	}

	public Model getModel() {
		return model;
	}

	public IEnvironment getEnvironment() {
		return environment;
	}

	// ---- model translation ----

	public void read(CPModel m) {
		cpmodel = m;
		for (Variable v : m.getVariables()) {
			if (v instanceof IntegerVariable) getVar((IntegerVariable) v);
			if (v instanceof SetVariable) getVar((SetVariable) v);
		}
		for (Constraint c : m.getConstraints()) {
			c.makeChoco4(this).post();
		}
	}

	public IntDomainVar getVar(IntegerVariable v) {
		Var w = vars.get(v);
		if (w == null) {
			w = new IntDomainVar(this, makeIntVar(v));
			vars.put(v, w);
		}
		return (IntDomainVar) w;
	}

	public IntDomainVar[] getVar(IntegerVariable... vs) {
		IntDomainVar[] w = new IntDomainVar[vs.length];
		for (int i = 0; i < vs.length; i++) w[i] = getVar(vs[i]);
		return w;
	}

	public choco.kernel.solver.variables.set.SetVar getVar(SetVariable v) {
		Var w = vars.get(v);
		if (w == null) {
			w = new choco.kernel.solver.variables.set.SetVar(this, model.setVar(v.getName(), new int[0], v.getEnvelope()));
			vars.put(v, w);
		}
		return (choco.kernel.solver.variables.set.SetVar) w;
	}

	public Var getVar(Variable v) {
		if (v instanceof SetVariable) return getVar((SetVariable) v);
		return getVar((IntegerVariable) v);
	}

	/** The Choco 4 variable of a model variable, with the domain kind its options ask for. */
	protected IntVar makeIntVar(IntegerVariable v) {
		if (v.getValues() != null) return model.intVar(v.getName(), v.getValues());
		if (v.hasOption("cp:bound")) return model.intVar(v.getName(), v.getLowB(), v.getUppB(), true);
		if (v.hasOption("cp:enum")) return model.intVar(v.getName(), v.getLowB(), v.getUppB(), false);
		return model.intVar(v.getName(), v.getLowB(), v.getUppB());
	}

	public IntVar[] getChocoVars(IntegerVariable[] vs) {
		IntVar[] x = new IntVar[vs.length];
		for (int i = 0; i < vs.length; i++) x[i] = getVar(vs[i]).getChocoVar();
		return x;
	}

	/** Keeps a solver constraint (for getConstraintIterator) and gives the Choco 4 constraint running it. */
	public org.chocosolver.solver.constraints.Constraint register(SConstraint c) {
		sconstraints.add(c);
		return new org.chocosolver.solver.constraints.Constraint(c.getClass().getSimpleName(), c.getPropagators());
	}

	public DisposableIterator<SConstraint> getConstraintIterator() {
		return new DisposableIterator<SConstraint>(sconstraints.iterator());
	}

	/** The value read through IntDomainVar.getVal(). */
	public int readValue(IntVar v) {
		if (best != null) return best.getIntVal(v);
		return v.isInstantiated() ? v.getValue() : v.getLB();
	}

	/** The value read through SetVar.getValue(), in increasing order (the kernel while undecided). */
	public int[] readValue(SetVar v) {
		int[] values = best != null ? best.getSetVal(v) : v.getLB().toArray();
		java.util.Arrays.sort(values);
		return values;
	}

	// ---- search set-up ----

	public void setTimeLimit(int ms) {
		if (ms <= 0) solver.addStopCriterion(() -> true);
		else solver.limitTime(ms);
	}

	public void setRandomSelectors(Random random) {
		randomSeed = random.nextLong();
	}

	public void setRandomSelectors(long seed) {
		randomSeed = seed;
	}

	public void clearGoals() {
		goals.clear();
	}

	public void addGoal(AbstractIntBranchingStrategy goal) {
		goals.add(goal);
	}

	public void setObjective(Var obj) {
		objective = (IntDomainVar) obj;
	}

	public void setDoMaximize(boolean maximize) {
		doMaximize = maximize;
	}

	/** With false, launch() runs the optimisation to its end instead of stopping at the first solution. */
	public void setFirstSolution(boolean first) {
		firstSolution = first;
	}

	/**
	 * Fixes the search from the goals given so far (the default one if none). Goals added
	 * afterwards would come after it; since it already branches on every decision variable, they
	 * are left out.
	 */
	public void generateSearchStrategy() {
		prepareSearch();
	}

	/** The int variables of the model without the option cp:no_decision. */
	public IntVar[] intDecisionVars() {
		List<IntVar> dv = new ArrayList<IntVar>();
		for (Variable v : cpmodel.getVariables()) {
			if (v instanceof IntegerVariable && !v.hasOption("cp:no_decision")) dv.add(getVar((IntegerVariable) v).getChocoVar());
		}
		return dv.toArray(new IntVar[0]);
	}

	protected SetVar[] setDecisionVars() {
		List<SetVar> dv = new ArrayList<SetVar>();
		for (Variable v : cpmodel.getVariables()) {
			if (v instanceof SetVariable && !v.hasOption("cp:no_decision")) dv.add(getVar((SetVariable) v).getChocoVar());
		}
		return dv.toArray(new SetVar[0]);
	}

	protected void prepareSearch() {
		if (searchReady) return;
		searchReady = true;
		AbstractStrategy<?> s = null;
		if (!goals.isEmpty()) {
			AbstractStrategy<?>[] strategies = new AbstractStrategy<?>[goals.size()];
			for (int i = 0; i < strategies.length; i++) strategies[i] = goals.get(i).makeStrategy(this);
			s = Search.sequencer(strategies);
		} else {
			IntVar[] dv = intDecisionVars();
			if (dv.length > 0) s = (randomSeed != null) ? Search.randomSearch(dv, randomSeed) : Search.domOverWDegSearch(dv);
			SetVar[] ds = setDecisionVars();
			if (ds.length > 0) {
				// Set variables are branched first: add the value to the kernel, else remove it.
				AbstractStrategy<SetVar> ss = (randomSeed != null)
						? Search.setVarSearch(new org.chocosolver.solver.search.strategy.selectors.variables.Random<SetVar>(randomSeed), new SetDomainMin(), true, ds)
						: Search.setVarSearch(ds);
				s = (s == null) ? ss : Search.sequencer(ss, s);
			}
		}
		// Variables the goals leave free are fixed last, smallest value first.
		AbstractStrategy<?> rest = Search.inputOrderLBSearch(model.retrieveIntVars(true));
		if (model.getNbSetVar() > 0) rest = Search.sequencer(rest, Search.setVarSearch(model.retrieveSetVars()));
		solver.setSearch(s == null ? rest : Search.sequencer(s, rest));
		if (objective != null) model.setObjective(doMaximize ? Model.MAXIMIZE : Model.MINIMIZE, objective.getChocoVar());
	}

	// ---- running ----

	public void propagate() throws ContradictionException {
		try {
			solver.propagate();
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e);
		}
	}

	/**
	 * Looks for the first solution; the solver then stays on it. With an objective, each
	 * nextSolution() gives a strictly better one.
	 */
	public Boolean solve() {
		prepareSearch();
		return nextSolution();
	}

	public Boolean nextSolution() {
		boolean found = solver.solve();
		boolean stopped = stopped();
		feasible = solver.getSolutionCount() > 0 ? Boolean.TRUE : (stopped ? null : Boolean.FALSE);
		if (found && objective != null) objectiveValue = objective.getChocoVar().getValue();
		return found ? Boolean.TRUE : (stopped ? null : Boolean.FALSE);
	}

	/** Solves: to the first solution, or, after setFirstSolution(false), to the optimum. */
	public void launch() {
		if (firstSolution || objective == null) solve();
		else optimize();
	}

	public boolean existsSolution() {
		return solver.getSolutionCount() > 0;
	}

	/**
	 * Minimises obj, restarting after each solution if asked. Afterwards the variables read the
	 * best solution.
	 */
	public Boolean minimize(Var obj, boolean restart) {
		setObjective(obj);
		doMaximize = false;
		if (restart) solver.setRestartOnSolutions();
		return optimize();
	}

	protected Boolean optimize() {
		prepareSearch();
		IntVar o = objective.getChocoVar();
		Solution sol = new Solution(model);
		boolean found = false;
		while (solver.solve()) {
			sol.record();
			found = true;
		}
		if (found) {
			best = sol;
			objectiveValue = sol.getIntVal(o);
			return feasible = Boolean.TRUE;
		}
		return feasible = stopped() ? null : Boolean.FALSE;
	}

	/** The constraint x < c, to be posted by postCut. */
	public SConstraint lt(IntDomainVar x, int c) {
		return new Cut(x, c);
	}

	/**
	 * Adds a constraint during the search. A cut x < c on the minimised objective becomes a bound
	 * of the objective manager, which applies it at every node.
	 */
	public void postCut(SConstraint c) {
		if (c instanceof Cut && ((Cut) c).x == objective && !doMaximize) {
			solver.getObjectiveManager().updateBestSolution(((Cut) c).bound);
		} else {
			model.post(register(c));
		}
	}

	/** x < bound. */
	protected static class Cut extends AbstractLargeIntSConstraint {

		protected final IntDomainVar x;
		protected final int bound;

		Cut(IntDomainVar x, int bound) {
			super(new IntDomainVar[] { x });
			this.x = x;
			this.bound = bound;
		}

		public int getFilteredEventMask(int idx) {
			return 0;
		}

		public void propagate() throws ContradictionException {
			x.updateSup(bound - 1, this, false);
		}
	}

	public Boolean isFeasible() {
		return feasible;
	}

	public Number getObjectiveValue() {
		return objectiveValue;
	}

	/** Whether the last search was stopped by a limit. */
	protected boolean stopped() {
		return solver.getSearchState() == SearchState.STOPPED;
	}

	public boolean isEncounteredLimit() {
		return stopped();
	}

	public int getNodeCount() {
		return (int) solver.getNodeCount();
	}

	public int getBackTrackCount() {
		return (int) solver.getBackTrackCount();
	}

	public int getTimeCount() {
		return (int) (solver.getTimeCount() * 1000);
	}

	public void printRuntimeStatistics() {
		solver.printShortStatistics();
	}
}
