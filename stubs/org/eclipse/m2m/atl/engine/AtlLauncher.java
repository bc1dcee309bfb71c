/*
 * Stand-in for ATL's AtlLauncher, which no registry serves. It runs no ATL bytecode: it fills
 * each target model with copies of the source models that share its metamodel.
 */
package org.eclipse.m2m.atl.engine;

import java.net.URL;
import java.util.Iterator;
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
		for (Iterator targets = models.values().iterator(); targets.hasNext();) {
			ASMModel target = (ASMModel) targets.next();
			for (Iterator sources = models.values().iterator(); target.isTarget() && sources.hasNext();) {
				ASMModel source = (ASMModel) sources.next();
				if (!source.isTarget() && source.getMetamodel() == target.getMetamodel()) {
					target.getExtent().getContents().addAll(EcoreUtil.copyAll(source.getExtent().getContents()));
				}
			}
		}
		return null;
	}
}
