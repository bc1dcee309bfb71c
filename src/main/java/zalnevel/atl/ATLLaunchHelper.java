/*
 * Runs an ATL transformation described by string-keyed configuration maps. It turns the library
 * and superimposed module locations into URLs, then loads each metamodel once. It then loads every
 * input model and creates every output model empty. After the launch, it saves the outputs whose
 * module type is "MODELOUTPUT". A single models map holds metamodels and models side by side,
 * keyed by their names, and the launcher receives that map.
 */
package zalnevel.atl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.m2m.atl.drivers.emf4atl.AtlEMFModelHandler;
import org.eclipse.m2m.atl.engine.AtlLauncher;
import org.eclipse.m2m.atl.engine.AtlModelHandler;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;

public class ATLLaunchHelper {

	/**
	 * moduleInput and moduleOutput map model names to metamodel names. modelPath maps model and
	 * metamodel names to workspace paths, and moduleOutputHandler maps metamodel names to a
	 * handler type.
	 */
	public static void runAtlLauncher(URL asmURL, Map librariesFromConfig, Map moduleInput,
			Map moduleOutput, Map modelPath, Map moduleInputType,
			Map moduleOutputHandler, String mode, List superimpose, Map options) {
		try {
			Map libraries = new HashMap();
			for (Object name : librariesFromConfig.keySet()) {
				libraries.put(name, new URL((String) librariesFromConfig.get(name)));
			}
			List superimposed = new ArrayList();
			for (Object module : superimpose) {
				superimposed.add(new URL((String) module));
			}
			Map models = new HashMap();
			// Inputs and outputs are merged so that one loop loads metamodels for both; a name
			// present in both takes the output's metamodel.
			Map modelMetamodel = new HashMap(moduleInput);
			modelMetamodel.putAll(moduleOutput);
			for (Object name : modelMetamodel.keySet()) {
				String metamodelName = (String) modelMetamodel.get(name);
				AtlEMFModelHandler handler = getHandler(moduleOutputHandler, metamodelName);
				// A metamodel shared by several models is loaded only once, against the handler's
				// MOF model, and later models reuse that instance.
				if (!models.containsKey(metamodelName)) {
					models.put(metamodelName, handler.loadModel(metamodelName, handler.getMof(), getURI(modelPath, metamodelName)));
				}
				ASMModel metamodel = (ASMModel) models.get(metamodelName);
				URI uri = getURI(modelPath, name);
				// Output models start empty at their target URI, while input models are read from
				// their path, both bound to the metamodel loaded above.
				models.put(name, moduleOutput.containsKey(name) ? handler.newModel((String) name, uri.toString(), metamodel) : handler.loadModel((String) name, metamodel, uri));
			}
			AtlLauncher.getDefault().launch(asmURL, libraries, models, new HashMap(), superimposed, options);
			for (Object name : moduleOutput.keySet()) {
				// Outputs of any other module type stay in memory and are not written.
				if ("MODELOUTPUT".equals(moduleInputType.get(name))) {
					getHandler(moduleOutputHandler, moduleOutput.get(name)).saveModel((ASMModel) models.get(name), (String) modelPath.get(name));
				}
			}
		} catch (MalformedURLException e) {
			// A malformed library or module location surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	private static AtlEMFModelHandler getHandler(Map moduleOutputHandler, Object metamodelName) {
		return (AtlEMFModelHandler) AtlModelHandler.getDefault((String) moduleOutputHandler.get(metamodelName));
	}

	private static URI getURI(Map modelPath, Object name) {
		// The path is workspace-relative and is percent-encoded where needed.
		return URI.createPlatformResourceURI((String) modelPath.get(name), true);
	}
}
