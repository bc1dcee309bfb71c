/*
 * Starts an embedded OSGi framework on first use, installs every bundle found on the class path,
 * and runs composition actions inside the plug-in bundle. Each run copies the model's whole folder
 * into a new workspace folder "runN", then invokes the popup or view action. It waits for
 * background jobs to finish and returns the folder on disk. main then prints the files that were
 * not beside the source model, which are the outputs.
 */
package zalnevel;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.*;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.jface.viewers.*;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.osgi.framework.*;

import plugin.views.RepositoryBrowser;
import zalnevel.actions.RunAspectCompositionViewActionDelegate;
import zalnevel.popup.actions.RunAspectCompositionAction;

/** Does the IDE's part: starts the plug-in and runs "popup FILE", "view FILE" or "view". */
public class EclipseHost {
	private static Bundle plugin;
	/**
	 * Static counter giving each run in this JVM its own folder, so runs never overwrite each
	 * other's files.
	 */
	private static int runs;

	public static void main(String[] args) throws Exception {
		File folder = run(args[0], args.length > 1 ? args[1] : null);
		for (String name : folder.list()) {
			// With a model, files already present beside the source are left out; without one,
			// every file in the folder is printed.
			if (args.length == 1 || !new File(new File(args[1]).getParentFile(), name).exists()) {
				System.out.println(new File(folder, name));
			}
		}
		EclipseStarter.shutdown();
	}

	private static void start() throws Exception {
		Map properties = new HashMap();
		// Fresh temporary areas give every launch an empty workspace and configuration.
		properties.put("osgi.instance.area", Files.createTempDirectory("workspace").toString());
		properties.put("osgi.configuration.area", Files.createTempDirectory("configuration").toString());
		// Listed packages are delegated to the parent loader, which the next property makes the
		// framework's own loader, so the test and the bundles share one copy of these SWT, UI, EMF
		// and UML2 classes.
		properties.put("org.osgi.framework.bootdelegation", "org.eclipse.jface.*,org.eclipse.swt.*,org.eclipse.ui,org.eclipse.ui.*,org.eclipse.uml2.*,org.eclipse.emf.*");
		properties.put("osgi.parentClassloader", "fwk");
		properties.put("eclipse.consoleLog", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		for (Enumeration manifests = EclipseHost.class.getClassLoader().getResources("META-INF/MANIFEST.MF"); manifests.hasMoreElements();) {
			try {
				// Strips "jar:" and the manifest suffix to get the jar or folder, installed by
				// reference in place; any install that throws is skipped.
				context.installBundle("reference:" + manifests.nextElement().toString().replaceFirst("^jar:", "").replaceFirst("!?/META-INF/MANIFEST.MF$", ""));
			} catch (Exception e) {
			}
		}
		for (Bundle bundle : context.getBundles()) {
			// Only the component runtime is started here; the plug-in bundle is just remembered by
			// its symbolic name.
			if ("org.apache.felix.scr".equals(bundle.getSymbolicName())) {
				bundle.start();
			} else if ("vide.aspectweaver".equals(bundle.getSymbolicName())) {
				plugin = bundle;
			}
		}
	}

	public static File run(String action, String model) throws Exception {
		if (plugin == null) {
			start();
		}
		// Loading this class again through the plug-in bundle makes runInPlugin resolve the action
		// classes with the bundle's loader, not the test's.
		return (File) plugin.loadClass(EclipseHost.class.getName()).getMethod("runInPlugin", String.class, String.class).invoke(null, action, model);
	}

	public static File runInPlugin(String action, String model) throws Exception {
		// Registers the UML package and the .uml and .ecore resource factories globally, so models
		// load by file extension.
		EPackage.Registry.INSTANCE.put(UMLPackage.eNS_URI, UMLPackage.eINSTANCE);
		Map factories = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
		factories.put("uml", UMLResource.Factory.INSTANCE);
		factories.put("ecore", new EcoreResourceFactoryImpl());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("models");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
		}
		// Maps platform:/resource/ URIs to the workspace root on disk, so EMF saves and loads that
		// use platform paths reach real files.
		URIConverter.URI_MAP.put(URI.createURI("platform:/resource/"), URI.createFileURI(project.getParent().getLocation() + "/"));
		IFolder folder = project.getFolder("run" + runs++);
		folder.create(true, true, null);
		IFile file = null;
		if (model != null) {
			// Every sibling file is copied, so the aspect and any related models beside the chosen
			// file are available too.
			for (File source : new File(model).getAbsoluteFile().getParentFile().listFiles()) {
				folder.getFile(source.getName()).create(new FileInputStream(source), true, null);
			}
			file = folder.getFile(new File(model).getName());
		}
		if (action.equals("popup")) {
			RunAspectCompositionAction popupAction = new RunAspectCompositionAction();
			// The selection is a single tree path holding the file, or holding null when no model
			// was given.
			popupAction.selectionChanged(null, new TreeSelection(new TreePath(new Object[] { file })));
			popupAction.run(null);
		} else {
			RepositoryBrowser repositoryBrowser = new RepositoryBrowser();
			if (file != null) {
				// The browser holds the model loaded here, and the view action reads it; without a
				// file, the browser holds no model.
				repositoryBrowser.openModel(file.getLocation().toOSString());
			}
			RunAspectCompositionViewActionDelegate viewAction = new RunAspectCompositionViewActionDelegate();
			viewAction.init(repositoryBrowser);
			viewAction.run(null);
		}
		// Polls every 100 ms until no job is running, so that output files written by background
		// jobs exist before the folder is returned.
		while (!Job.getJobManager().isIdle()) {
			Thread.sleep(100);
		}
		return folder.getLocation().toFile();
	}
}
