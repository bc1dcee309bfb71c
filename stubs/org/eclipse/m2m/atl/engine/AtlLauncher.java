/* Stand-in for ATL's AtlLauncher (no registry serves ATL): runs no ATL bytecode, but fills each
 * target model with copies of the source models of its metamodel. */
package org.eclipse.m2m.atl.engine;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

public class AtlLauncher {
	private static AtlLauncher launcher = new AtlLauncher();

	public static AtlLauncher getDefault() {
		return launcher;
	}

	public Object launch(URL asm, Map libraries, Map models, Map params, List superimpose, Map options) {
		for (Object targetModel : models.values()) {
			ASMModel target = (ASMModel) targetModel;
			for (Object sourceModel : models.values()) {
				ASMModel source = (ASMModel) sourceModel;
				if (target.isTarget() && !source.isTarget() && source.getMetamodel() == target.getMetamodel()) {
					target.getExtent().getContents().addAll(EcoreUtil.copyAll(source.getExtent().getContents()));
				}
			}
		}
		return null;
	}
}
