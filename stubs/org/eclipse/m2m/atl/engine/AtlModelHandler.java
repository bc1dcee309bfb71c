/* Stand-in for ATL's AtlModelHandler (no registry serves ATL): hands out the EMF handler. */
package org.eclipse.m2m.atl.engine;

import org.eclipse.m2m.atl.drivers.emf4atl.AtlEMFModelHandler;

public abstract class AtlModelHandler {
	private static AtlModelHandler emf = new AtlEMFModelHandler();

	public static AtlModelHandler getDefault(String metamodelType) {
		return "EMF".equals(metamodelType) ? emf : null;
	}
}
