/* Stand-in for the platform kernel's native interface (com.matrixone.jni.MatrixKernel): the kernel of this JVM. */
package com.matrixone.jni;

public class MatrixKernel {
	private static final MatrixKernel kernel = new MatrixKernel();

	public static class Result {
		public final String result;

		Result(String result) {
			this.result = result;
		}
	}

	public static MatrixKernel getKernel() {
		return kernel;
	}

	public Result getMonitorContext(boolean asXml) {
		return new Result(matrix.db.Kernel.local.monitorContext());
	}
}
