/*
 * Composes a UML model with its aspect model as a background job of three ATL transformations,
 * each started through ATLLaunchHelper. runAspectComposition stores the chosen file's folder, base
 * name and extension in instance fields, and the job's steps read those fields to build every
 * model path. The steps are chained by file name: the base and _Aspect models produce _Matched,
 * _Matched produces _Composed_tmp, and _Composed_tmp produces _Composed, so the steps must run in
 * that order. Each step uses the same copy transformation as its main module and superimposes one
 * stage-specific module on it, with the modules and libraries loaded from this plugin's bundle.
 */
package zalnevel.atl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

public class AspectWeaver {
	private static final String PLUGIN_ID = "vide.aspectweaver";
	private static final String UML2COPY_TRANS = "atl/transformations/UML2_OCL_VIDE_Copy.asm";
	private static final String PC_MATCHING_TRANS = "atl/transformations/Matching.asm";
	private static final String WEAVING_TRANS = "atl/transformations/Weaving.asm";
	private static final String EVALUATING_TRANS = "atl/transformations/EvaluateWeavingAnnotations.asm";
	
	private static final String JPS_LIB_PATH = "atl/libs/JPS.asm";
	private static final String UML_LIB_PATH = "atl/libs/UML2.asm";
	private static final String WEAVING_LIB_PATH = "atl/libs/WeavingLib.asm";
	
	private static final String UML_PROFILES_ECORE = "VIDEmetamodel.ecore";
	
    /**
     * Each suffix goes between the base name and the extension to name one stage's model in the
     * base model's folder.
     */
    private static final String ASPECT_MODEL_SUFFIX = "_Aspect";
    private static final String MATCHED_MODEL_SUFFIX = "_Matched";
    private static final String WOVEN_MODEL_SUFFIX = "_Composed_tmp";
    private static final String EVALUATED_MODEL_SUFFIX = "_Composed";
    
    private String relativeFolderPath;
    private String baseModelName;
    private String baseModelExtension;
    
    /**
     * All three runs share these launcher options, and each option is passed as the string
     * "false".
     */
    private static Map getDefaultATLOptions(){
    	Map options = new HashMap();
    	options.put("continueAfterError", "false");
    	options.put("disableAttributeHelperCache", "false");
    	options.put("showSummary", "false");
    	options.put("printExecutionTime", "false");
    	options.put("step", "false");
    	options.put("profile", "false");
    	return options;
    }
    
	/**
	 * Resolves a path inside the plugin bundle to a URL the launcher can read, and returns null if
	 * resolution throws IOException.
	 */
	private static URL getURL(String path) {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		URL fileURL = bundle.getResource(path);
		try {
			return Platform.resolve(fileURL);
		} catch (IOException e) {
			return null;
		}
	}
		
	public void runAspectComposition(IFile baseModelFile, boolean debug){
		// For example, Shop.uml in folder models of project Proj gives the folder path
		// "/Proj/models/", the name "Shop" and the extension ".uml".
		relativeFolderPath = "/"+baseModelFile.getProject().getName()+"/"+baseModelFile.getParent().getProjectRelativePath()+"/";
		// The split is at the first dot, so "Shop.v2.uml" gives "Shop" and ".v2.uml"; a name with
		// no dot makes substring throw.
		baseModelName = baseModelFile.getName().substring(0,baseModelFile.getName().indexOf("."));
		baseModelExtension = baseModelFile.getName().substring(baseModelFile.getName().indexOf("."));
		// The fields must be set before scheduling because the job reads them later on a worker
		// thread. Its three steps run one after another, each reporting one of three work units
		// and renaming the job.
		Job aocJob = new Job("AOC") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("AOC", 3);
				setName("Pointcut Matching ...");
				pointcutMatching();
				monitor.worked(1);
				setName("Aspect Weaving ...");
				aspectWeaving();
				monitor.worked(1);
				setName("Evaluating ...");
				evaluateAnnotations();
				monitor.worked(1);
				return new Status(IStatus.OK, PLUGIN_ID, "AOC finished");
			}
		};
		// schedule returns at once, so this method returns before any model has been written.
		aocJob.schedule();
	}
	
	/**
	 * Reads the aspect model as IN_A and the base model as IN, and writes the _Matched model, with
	 * the JPS, UML2 and WeavingLib libraries available.
	 */
	private void pointcutMatching(){
		URL asmURL = getURL(UML2COPY_TRANS);
		
		Map moduleInput = new HashMap();
		moduleInput.put("IN_A", "UML2");
		moduleInput.put("IN", "UML2");
		
		Map moduleOutput = new HashMap();
		moduleOutput.put("OUT", "UML2");
		
		Map modelPath = new HashMap();
		modelPath.put("IN_A", relativeFolderPath+baseModelName+ASPECT_MODEL_SUFFIX+baseModelExtension);
		modelPath.put("IN", relativeFolderPath+baseModelName+baseModelExtension);
		// The metamodel file is taken from the base model's folder under the key UML2, the same
		// name the model inputs and output are typed with.
		modelPath.put("UML2", relativeFolderPath+UML_PROFILES_ECORE);
		modelPath.put("OUT", relativeFolderPath+baseModelName+MATCHED_MODEL_SUFFIX+baseModelExtension);
		
		Map moduleInputType = new HashMap();
		moduleInputType.put("IN_A", "MODELINPUT");
		moduleInputType.put("IN", "MODELINPUT");
		moduleInputType.put("UML2", "METAMODELOUTPUT");
		moduleInputType.put("OUT", "MODELOUTPUT");
		
		Map librariesFromConfig = new HashMap();
		librariesFromConfig.put("JPS", getURL(JPS_LIB_PATH).toString());
		librariesFromConfig.put("UML2", getURL(UML_LIB_PATH).toString());
		librariesFromConfig.put("WeavingLib", getURL(WEAVING_LIB_PATH).toString());
		
		Map moduleOutputHandler = new HashMap();
		moduleOutputHandler.put("UML2", "EMF");
		
		List superimpose = new ArrayList();
		// Under ATL superimposition, this module's rules replace the copy transformation's rules
		// that have the same name.
		superimpose.add(getURL(PC_MATCHING_TRANS).toString());
		
		ATLLaunchHelper.runAtlLauncher(asmURL, librariesFromConfig, moduleInput,
				moduleOutput, modelPath, moduleInputType,
				moduleOutputHandler, "run", superimpose,
				getDefaultATLOptions());
	}
	
	/**
	 * Reads the _Matched model that pointcutMatching wrote and writes the intermediate
	 * _Composed_tmp model, with only WeavingLib loaded.
	 */
	private void aspectWeaving() {
		URL asmURL = getURL(UML2COPY_TRANS);
		
		Map moduleInput = new HashMap();
		moduleInput.put("IN", "UML2");
		
		Map moduleOutput = new HashMap();
		moduleOutput.put("OUT", "UML2");
		
		Map modelPath = new HashMap();
		modelPath.put("IN", relativeFolderPath+baseModelName+MATCHED_MODEL_SUFFIX+baseModelExtension);
		modelPath.put("UML2", relativeFolderPath+UML_PROFILES_ECORE);
		modelPath.put("OUT", relativeFolderPath+baseModelName+WOVEN_MODEL_SUFFIX+baseModelExtension);
		
		Map moduleInputType = new HashMap();
		moduleInputType.put("IN", "MODELINPUT");
		moduleInputType.put("UML2", "METAMODELOUTPUT");
		moduleInputType.put("OUT", "MODELOUTPUT");
		
		Map librariesFromConfig = new HashMap();
		librariesFromConfig.put("WeavingLib", getURL(WEAVING_LIB_PATH).toString());
		
		Map moduleOutputHandler = new HashMap();
		moduleOutputHandler.put("UML2", "EMF");
		
		List superimpose = new ArrayList();
		superimpose.add(getURL(WEAVING_TRANS).toString());
		
		ATLLaunchHelper.runAtlLauncher(asmURL, librariesFromConfig, moduleInput,
				moduleOutput, modelPath, moduleInputType,
				moduleOutputHandler, "run", superimpose,
				getDefaultATLOptions());
	}

	/**
	 * Final step: reads _Composed_tmp from aspectWeaving and writes the _Composed model with the
	 * EvaluateWeavingAnnotations module superimposed.
	 */
	private void evaluateAnnotations() {
		URL asmURL = getURL(UML2COPY_TRANS);
		
		Map moduleInput = new HashMap();
		moduleInput.put("IN", "UML2");
		
		Map moduleOutput = new HashMap();
		moduleOutput.put("OUT", "UML2");
		
		Map modelPath = new HashMap();
		modelPath.put("IN", relativeFolderPath+baseModelName+WOVEN_MODEL_SUFFIX+baseModelExtension);
		modelPath.put("UML2", relativeFolderPath+UML_PROFILES_ECORE);
		modelPath.put("OUT", relativeFolderPath+baseModelName+EVALUATED_MODEL_SUFFIX+baseModelExtension);
		
		Map moduleInputType = new HashMap();
		moduleInputType.put("IN", "MODELINPUT");
		moduleInputType.put("UML2", "METAMODELOUTPUT");
		moduleInputType.put("OUT", "MODELOUTPUT");
		
		Map librariesFromConfig = new HashMap();
		librariesFromConfig.put("WeavingLib", getURL(WEAVING_LIB_PATH).toString());
		
		Map moduleOutputHandler = new HashMap();
		moduleOutputHandler.put("UML2", "EMF");
		
		List superimpose = new ArrayList();
		superimpose.add(getURL(EVALUATING_TRANS).toString());
		
		ATLLaunchHelper.runAtlLauncher(asmURL, librariesFromConfig, moduleInput,
				moduleOutput, modelPath, moduleInputType,
				moduleOutputHandler, "run", superimpose,
				getDefaultATLOptions());
	}
}
