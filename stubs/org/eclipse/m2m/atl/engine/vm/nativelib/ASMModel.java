/* Stand-in for ATL's ASMModel (no registry serves ATL): a model held in an EMF resource. */
package org.eclipse.m2m.atl.engine.vm.nativelib;

import org.eclipse.emf.ecore.resource.Resource;

public class ASMModel {
	private Resource extent;
	private ASMModel metamodel;
	private boolean isTarget;

	public ASMModel(Resource extent, ASMModel metamodel, boolean isTarget) {
		this.extent = extent;
		this.metamodel = metamodel;
		this.isTarget = isTarget;
	}

	public Resource getExtent() {
		return extent;
	}

	public ASMModel getMetamodel() {
		return metamodel;
	}

	public boolean isTarget() {
		return isTarget;
	}
}
