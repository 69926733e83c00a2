/*
 * Holds three mutable int coordinates that Matrix.transform reads from one instance and writes
 * into another.
 */
package app.math;

public final class Vec3 {

	public int x;
	public int y;
	public int z;

	public Vec3(boolean unused) {
	}

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copyFrom(Vec3 other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

}
