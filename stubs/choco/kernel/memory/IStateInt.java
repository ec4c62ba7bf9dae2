// Replacement for the Choco 2 interface of this name: hands the work on to Choco 4.10.17.
package choco.kernel.memory;

/** A backtrackable int. */
public class IStateInt {

	protected final org.chocosolver.memory.IStateInt s;

	IStateInt(org.chocosolver.memory.IStateInt s) {
		this.s = s;
	}

	public int get() {
		return s.get();
	}

	public void set(int v) {
		s.set(v);
	}

	public int add(int delta) {
		return s.add(delta);
	}
}
