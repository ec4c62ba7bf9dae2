// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.memory;

/**
 * Backtrackable storage, kept in the Choco 4 environment of the solver.
 */
public class IEnvironment {

	protected final org.chocosolver.memory.IEnvironment env;

	public IEnvironment(org.chocosolver.memory.IEnvironment env) {
		this.env = env;
	}

	public IStateInt makeInt() {
		return makeInt(0);
	}

	public IStateInt makeInt(int initialValue) {
		return new IStateInt(env.makeInt(initialValue));
	}

	public IStateBool makeBool(boolean initialValue) {
		return new IStateBool(env.makeBool(initialValue));
	}

	public IStateDouble makeFloat(double initialValue) {
		return new IStateDouble(env.makeFloat(initialValue));
	}
}
