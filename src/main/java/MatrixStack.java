/**
 * Keeps up to 16 preallocated matrices as a transform stack. Only the slot at stackPtr is used, so
 * rotate, translate and transformVektor all act on the top matrix. push copies the top into the
 * next slot, and pop then restores the earlier transform.
 */
public class MatrixStack {

    final int max_stack_size = 16;

    // Stackpointer.
    private int stackPtr;

    // Stack.
    private Matrix[] matrices = new Matrix[max_stack_size];

    public MatrixStack() {
        for (int n = 0; n < max_stack_size; n++) {
            matrices[n] = new Matrix();
        }

        stackPtr = 0;

        loadIdentety();
    }

    public Matrix getMatrix() {
        // Returns the live top matrix, so changes made through it alter the stack.
        return (matrices[stackPtr]);
    }

    // Stackpointer Increment, copying the current matrix
    public void push() {
        // At slot 15 push does nothing, and pop likewise does nothing at slot 0.
        if (stackPtr < (max_stack_size - 1)) {
            stackPtr++;
            matrices[stackPtr].load(matrices[stackPtr - 1]);
        }
    }

    public void pop() {
        if (stackPtr > 0) {
            stackPtr--;
        }
    }

    // Stackpointer = 0.
    public void loadIdentety() {
        // Pushed levels are discarded, and slot 0 becomes the identity.
        stackPtr = 0;

        matrices[0].loadIdentety();
    }

    // Matrix rotate.
    public void rotate(Point3d vektor) {
        rotate(vektor.x, vektor.y, vektor.z);
    }

    // Matrix rotate.
    public void rotate(double rx, double ry, double rz) {
        matrices[stackPtr].rotate(rx, ry, rz);
    }

    public void translate(double rx, double ry, double rz) {
        matrices[stackPtr].translate(rx, ry, rz);
    }

    public void translate(Point3d vektor) {
        translate(vektor.x, vektor.y, vektor.z);
    }

    // ret = matrix * in
    public void transformVektor(Point3d ret, Point3d in) {
	matrices[stackPtr].transformVektor(ret, in);
    }
}
