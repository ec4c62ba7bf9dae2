// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.memory;

/** A backtrackable boolean. */
public class IStateBool {

	protected final org.chocosolver.memory.IStateBool s;

	IStateBool(org.chocosolver.memory.IStateBool s) {
		this.s = s;
	}

	public boolean get() {
		return s.get();
	}

	public void set(boolean v) {
		s.set(v);
	}
}
