/*
 * Keeps a 4x4 transform in fixed-point ints with 11 fraction bits and applies it to Vec3 points as
 * row vectors, so the translation lives in row 3. translate, rotateX and rotateY each build a step
 * matrix in a static scratch matrix and multiply it onto the right of this one, so the new step
 * acts after the ones already stored. invert finds the inverse by Gauss-Jordan elimination in a
 * static work array. The scratch matrices and the work array are shared by all instances, so each
 * is only valid inside a single call and calls must not run concurrently.
 */
package app.math;

public final class Matrix {

	/**
	 * Each scratch matrix is fully overwritten by the method that uses it, so no value carries
	 * over between calls.
	 */
	private static Matrix scratch      = new Matrix();
	private static Matrix rotationA    = new Matrix();
	private static Matrix rotationB    = new Matrix();
	private static Matrix workspace    = new Matrix();
	private static int    unit         = (1 << 11);

	/**
	 * Augmented matrix for invert: columns 0 to 3 hold the input, and columns 4 to 7 start as the
	 * identity and end as the inverse.
	 */
	private static int[][] inverseWork = new int[4][8];

	private int[][] cells = new int[4][4];

	public Matrix() {
		cells[0][0] = unit;
		cells[1][1] = unit;
		cells[2][2] = unit;
		cells[3][3] = unit;
	}

	private void setIdentity() {
		cells[0][0] = unit;
		cells[0][1] = 0;
		cells[0][2] = 0;
		cells[0][3] = 0;
		cells[1][0] = 0;
		cells[1][1] = unit;
		cells[1][2] = 0;
		cells[1][3] = 0;
		cells[2][0] = 0;
		cells[2][1] = 0;
		cells[2][2] = unit;
		cells[2][3] = 0;
		cells[3][0] = 0;
		cells[3][1] = 0;
		cells[3][2] = 0;
		cells[3][3] = unit;
	}

	public final void copyFrom(Matrix other) {
		int[][] src = other.cells;
		cells[0][0] = src[0][0];
		cells[0][1] = src[0][1];
		cells[0][2] = src[0][2];
		cells[0][3] = src[0][3];
		cells[1][0] = src[1][0];
		cells[1][1] = src[1][1];
		cells[1][2] = src[1][2];
		cells[1][3] = src[1][3];
		cells[2][0] = src[2][0];
		cells[2][1] = src[2][1];
		cells[2][2] = src[2][2];
		cells[2][3] = src[2][3];
		cells[3][0] = src[3][0];
		cells[3][1] = src[3][1];
		cells[3][2] = src[3][2];
		cells[3][3] = src[3][3];
	}

	/**
	 * transform adds row 3 without rescaling, so x, y and z are in the same units as the
	 * transformed coordinates.
	 */
	public final void translate(int x, int y, int z) {
		Matrix translation = scratch;
		translation.setIdentity();
		translation.cells[3][0] = x;
		translation.cells[3][1] = y;
		translation.cells[3][2] = z;
		multiplyBy(translation);
	}

	/**
	 * The angle goes to MathUtil.sin and cos, so it is in whole degrees; rows 1 and 2 become (0,
	 * cos, sin, 0) and (0, -sin, cos, 0), turning points about the x axis.
	 */
	public final void rotateX(int time) {
		Matrix rotation = rotationA;
		rotation.setIdentity();
		rotation.cells[1][1] = MathUtil.cos(time);
		rotation.cells[1][2] = MathUtil.sin(time);
		rotation.cells[2][1] = -rotation.cells[1][2];
		rotation.cells[2][2] = rotation.cells[1][1];
		multiplyBy(rotation);
	}

	/**
	 * For 90 degrees the step matrix has row 0 = (0, 0, -2048, 0) and row 2 = (2048, 0, 0, 0), so
	 * on its own it sends the point (2048, 0, 0) to (0, 0, -2048).
	 */
	public final void rotateY(int time) {
		Matrix rotation = rotationB;
		rotation.setIdentity();
		rotation.cells[0][0] = MathUtil.cos(time);
		rotation.cells[0][2] = -MathUtil.sin(time);
		rotation.cells[2][0] = -rotation.cells[0][2];
		rotation.cells[2][2] = rotation.cells[0][0];
		multiplyBy(rotation);
	}

	/**
	 * Copies this into workspace first because multiplyAndStore writes its result into this while
	 * still reading the left operand; the stored product is old this times operand.
	 */
	private void multiplyBy(Matrix operand) {
		Matrix op_operand = workspace;
		op_operand.setIdentity();
		op_operand.copyFrom(this);
		operand.multiplyAndStore(op_operand, this);
	}

	/**
	 * Computes result = operand times this, each cell the dot product of an operand row and a
	 * column of this, with every term rescaled by multiplyFixed. result must be neither input,
	 * which is why multiplyBy passes a copy.
	 */
	private void multiplyAndStore(Matrix operand, Matrix result) {
		int[][] op_a = operand.cells;
		int[][] op_b = this.cells;
		int[][] res = result.cells;
		res[0][0] = MathUtil.multiplyFixed((long)op_a[0][0], (long)op_b[0][0]) + MathUtil.multiplyFixed((long)op_a[0][1], (long)op_b[1][0]) + MathUtil.multiplyFixed((long)op_a[0][2], (long)op_b[2][0]) + MathUtil.multiplyFixed((long)op_a[0][3], (long)op_b[3][0]);
		res[0][1] = MathUtil.multiplyFixed((long)op_a[0][0], (long)op_b[0][1]) + MathUtil.multiplyFixed((long)op_a[0][1], (long)op_b[1][1]) + MathUtil.multiplyFixed((long)op_a[0][2], (long)op_b[2][1]) + MathUtil.multiplyFixed((long)op_a[0][3], (long)op_b[3][1]);
		res[0][2] = MathUtil.multiplyFixed((long)op_a[0][0], (long)op_b[0][2]) + MathUtil.multiplyFixed((long)op_a[0][1], (long)op_b[1][2]) + MathUtil.multiplyFixed((long)op_a[0][2], (long)op_b[2][2]) + MathUtil.multiplyFixed((long)op_a[0][3], (long)op_b[3][2]);
		res[0][3] = MathUtil.multiplyFixed((long)op_a[0][0], (long)op_b[0][3]) + MathUtil.multiplyFixed((long)op_a[0][1], (long)op_b[1][3]) + MathUtil.multiplyFixed((long)op_a[0][2], (long)op_b[2][3]) + MathUtil.multiplyFixed((long)op_a[0][3], (long)op_b[3][3]);
		res[1][0] = MathUtil.multiplyFixed((long)op_a[1][0], (long)op_b[0][0]) + MathUtil.multiplyFixed((long)op_a[1][1], (long)op_b[1][0]) + MathUtil.multiplyFixed((long)op_a[1][2], (long)op_b[2][0]) + MathUtil.multiplyFixed((long)op_a[1][3], (long)op_b[3][0]);
		res[1][1] = MathUtil.multiplyFixed((long)op_a[1][0], (long)op_b[0][1]) + MathUtil.multiplyFixed((long)op_a[1][1], (long)op_b[1][1]) + MathUtil.multiplyFixed((long)op_a[1][2], (long)op_b[2][1]) + MathUtil.multiplyFixed((long)op_a[1][3], (long)op_b[3][1]);
		res[1][2] = MathUtil.multiplyFixed((long)op_a[1][0], (long)op_b[0][2]) + MathUtil.multiplyFixed((long)op_a[1][1], (long)op_b[1][2]) + MathUtil.multiplyFixed((long)op_a[1][2], (long)op_b[2][2]) + MathUtil.multiplyFixed((long)op_a[1][3], (long)op_b[3][2]);
		res[1][3] = MathUtil.multiplyFixed((long)op_a[1][0], (long)op_b[0][3]) + MathUtil.multiplyFixed((long)op_a[1][1], (long)op_b[1][3]) + MathUtil.multiplyFixed((long)op_a[1][2], (long)op_b[2][3]) + MathUtil.multiplyFixed((long)op_a[1][3], (long)op_b[3][3]);
		res[2][0] = MathUtil.multiplyFixed((long)op_a[2][0], (long)op_b[0][0]) + MathUtil.multiplyFixed((long)op_a[2][1], (long)op_b[1][0]) + MathUtil.multiplyFixed((long)op_a[2][2], (long)op_b[2][0]) + MathUtil.multiplyFixed((long)op_a[2][3], (long)op_b[3][0]);
		res[2][1] = MathUtil.multiplyFixed((long)op_a[2][0], (long)op_b[0][1]) + MathUtil.multiplyFixed((long)op_a[2][1], (long)op_b[1][1]) + MathUtil.multiplyFixed((long)op_a[2][2], (long)op_b[2][1]) + MathUtil.multiplyFixed((long)op_a[2][3], (long)op_b[3][1]);
		res[2][2] = MathUtil.multiplyFixed((long)op_a[2][0], (long)op_b[0][2]) + MathUtil.multiplyFixed((long)op_a[2][1], (long)op_b[1][2]) + MathUtil.multiplyFixed((long)op_a[2][2], (long)op_b[2][2]) + MathUtil.multiplyFixed((long)op_a[2][3], (long)op_b[3][2]);
		res[2][3] = MathUtil.multiplyFixed((long)op_a[2][0], (long)op_b[0][3]) + MathUtil.multiplyFixed((long)op_a[2][1], (long)op_b[1][3]) + MathUtil.multiplyFixed((long)op_a[2][2], (long)op_b[2][3]) + MathUtil.multiplyFixed((long)op_a[2][3], (long)op_b[3][3]);
		res[3][0] = MathUtil.multiplyFixed((long)op_a[3][0], (long)op_b[0][0]) + MathUtil.multiplyFixed((long)op_a[3][1], (long)op_b[1][0]) + MathUtil.multiplyFixed((long)op_a[3][2], (long)op_b[2][0]) + MathUtil.multiplyFixed((long)op_a[3][3], (long)op_b[3][0]);
		res[3][1] = MathUtil.multiplyFixed((long)op_a[3][0], (long)op_b[0][1]) + MathUtil.multiplyFixed((long)op_a[3][1], (long)op_b[1][1]) + MathUtil.multiplyFixed((long)op_a[3][2], (long)op_b[2][1]) + MathUtil.multiplyFixed((long)op_a[3][3], (long)op_b[3][1]);
		res[3][2] = MathUtil.multiplyFixed((long)op_a[3][0], (long)op_b[0][2]) + MathUtil.multiplyFixed((long)op_a[3][1], (long)op_b[1][2]) + MathUtil.multiplyFixed((long)op_a[3][2], (long)op_b[2][2]) + MathUtil.multiplyFixed((long)op_a[3][3], (long)op_b[3][2]);
		res[3][3] = MathUtil.multiplyFixed((long)op_a[3][0], (long)op_b[0][3]) + MathUtil.multiplyFixed((long)op_a[3][1], (long)op_b[1][3]) + MathUtil.multiplyFixed((long)op_a[3][2], (long)op_b[2][3]) + MathUtil.multiplyFixed((long)op_a[3][3], (long)op_b[3][3]);
	}

	/**
	 * other is copied into the work array before this is written, so m.invert(m) works.
	 */
	public final void invert(Matrix other) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 8; j++) {
				inverseWork[i][j] = 0;
			}
		}
		inverseWork[0][0] = other.cells[0][0];
		inverseWork[0][1] = other.cells[0][1];
		inverseWork[0][2] = other.cells[0][2];
		inverseWork[0][3] = other.cells[0][3];
		inverseWork[0][4] = unit;
		inverseWork[1][0] = other.cells[1][0];
		inverseWork[1][1] = other.cells[1][1];
		inverseWork[1][2] = other.cells[1][2];
		inverseWork[1][3] = other.cells[1][3];
		inverseWork[1][5] = unit;
		inverseWork[2][0] = other.cells[2][0];
		inverseWork[2][1] = other.cells[2][1];
		inverseWork[2][2] = other.cells[2][2];
		inverseWork[2][3] = other.cells[2][3];
		inverseWork[2][6] = unit;
		inverseWork[3][0] = other.cells[3][0];
		inverseWork[3][1] = other.cells[3][1];
		inverseWork[3][2] = other.cells[3][2];
		inverseWork[3][3] = other.cells[3][3];
		inverseWork[3][7] = unit;

		int row1 = 0;
		int row2 = 0;
		// For each column, the first row at or below it with a nonzero entry becomes the pivot and
		// is swapped up. The pivot row is scaled so the pivot becomes unit, then multiples of it
		// are added to the other three rows to clear that column.
		for (int col = 0; col < 4; col++) {
			boolean found = false;
			row1 = col;
			for (; row1 < 4; row1++) {
				if (inverseWork[row1][col] != 0) {
					found = true;
					break;
				}
			}
			// With no nonzero pivot the matrix has no inverse: a fixed message is printed and
			// elimination stops, but the copy below still runs, so this receives the partly
			// reduced right half.
			if (!found) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				break;
			}
			if (row1 != col) {
				for (int j = 0; j < 8; j++) {
					int temp = inverseWork[row1][j];
					inverseWork[row1][j] = inverseWork[col][j];
					inverseWork[col][j] = temp;
				}
			}
			// The pivot is nonzero here, so divideFixed cannot divide by zero.
			int value = inverseWork[col][col];
			for (int j = 0; j < 8; j++) {
				inverseWork[col][j] = MathUtil.divideFixed(inverseWork[col][j], value);
			}
			for (int i = 0; i < 4; i++) {
				if (i != col) {
					// ratio is the negated entry, so adding ratio times the pivot row, which has
					// unit at col, leaves 0 in this column.
					int ratio = -inverseWork[i][col];
					for (int j = 0; j < 8; j++) {
						inverseWork[i][j] += MathUtil.multiplyFixed((long)inverseWork[col][j], (long)ratio);
					}
				}
			}
		}

		// Once elimination finishes, the left half is the identity and the right half holds the
		// inverse, which becomes this matrix.
		cells[0][0] = inverseWork[0][4];
		cells[0][1] = inverseWork[0][5];
		cells[0][2] = inverseWork[0][6];
		cells[0][3] = inverseWork[0][7];
		cells[1][0] = inverseWork[1][4];
		cells[1][1] = inverseWork[1][5];
		cells[1][2] = inverseWork[1][6];
		cells[1][3] = inverseWork[1][7];
		cells[2][0] = inverseWork[2][4];
		cells[2][1] = inverseWork[2][5];
		cells[2][2] = inverseWork[2][6];
		cells[2][3] = inverseWork[2][7];
		cells[3][0] = inverseWork[3][4];
		cells[3][1] = inverseWork[3][5];
		cells[3][2] = inverseWork[3][6];
		cells[3][3] = inverseWork[3][7];
	}

	/**
	 * Treats in as the row vector (x, y, z, 1): each output is the dot product with one column
	 * plus the row-3 offset. in and out must be different objects, since out.x is written before
	 * in.x is read again for out.y.
	 */
	public final void transform(Vec3 in, Vec3 out) {
		out.x = MathUtil.multiplyFixed((long)in.x, (long)cells[0][0]) + MathUtil.multiplyFixed((long)in.y, (long)cells[1][0]) + MathUtil.multiplyFixed((long)in.z, (long)cells[2][0]) + cells[3][0];
		out.y = MathUtil.multiplyFixed((long)in.x, (long)cells[0][1]) + MathUtil.multiplyFixed((long)in.y, (long)cells[1][1]) + MathUtil.multiplyFixed((long)in.z, (long)cells[2][1]) + cells[3][1];
		out.z = MathUtil.multiplyFixed((long)in.x, (long)cells[0][2]) + MathUtil.multiplyFixed((long)in.y, (long)cells[1][2]) + MathUtil.multiplyFixed((long)in.z, (long)cells[2][2]) + cells[3][2];
	}

}
