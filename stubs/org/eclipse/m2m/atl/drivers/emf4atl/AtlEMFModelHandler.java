/* Stand-in for ATL's AtlEMFModelHandler (no registry serves ATL): loads, creates and saves EMF resources. */
package org.eclipse.m2m.atl.drivers.emf4atl;

import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.m2m.atl.engine.AtlModelHandler;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

public class AtlEMFModelHandler extends AtlModelHandler {
	private ASMModel mof = new ASMModel(EcorePackage.eINSTANCE.eResource(), null, false);

	public ASMModel getMof() {
		return mof;
	}

	public ASMModel loadModel(String name, ASMModel metamodel, URI uri) {
		return new ASMModel(new ResourceSetImpl().getResource(uri, true), metamodel, false);
	}

	public ASMModel newModel(String name, String uri, ASMModel metamodel) {
		return new ASMModel(new ResourceSetImpl().createResource(URI.createURI(uri)), metamodel, true);
	}

	public void saveModel(ASMModel model, String path) {
		model.getExtent().setURI(URI.createPlatformResourceURI(path, true));
		try {
			model.getExtent().save(null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
