/* Stand-in for the platform kernel's client library (matrix.db.Monitor): the kernel's monitor documents. */
package matrix.db;

import matrix.util.MatrixException;

public class Monitor {
	private String xml;

	public boolean monitorServer(Context context, boolean asXml) throws MatrixException {
		xml = context.execute("monitor server");
		return true;
	}

	public boolean monitorContext(Context context, boolean asXml) throws MatrixException {
		xml = context.execute("monitor context");
		return true;
	}

	public String getXML() {
		return xml;
	}
}
