/*
 * Runs aspect composition from a view: it takes the UML model file shown in the hosting repository
 * browser, maps that file-system location to a workspace file and hands the file to AspectWeaver,
 * or shows an error dialog when no model is loaded.
 */
package zalnevel.actions;

import zalnevel.atl.AspectWeaver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.uml2.uml.Model;

import plugin.views.RepositoryBrowser;

public class RunAspectCompositionViewActionDelegate implements IViewActionDelegate {
	
	private RepositoryBrowser repositoryBrowser;

	@Override
	public void init(IViewPart view) {
		// The browser is kept only when the hosting view is a RepositoryBrowser, and run relies on
		// it having been set.
		if (view instanceof RepositoryBrowser){
			this.repositoryBrowser = (RepositoryBrowser) view;
		}
	}
	
	@Override
	public void run(IAction action) {
		Model model = repositoryBrowser.getModel();
		if (model!=null){
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Several workspace files can share one location, for example through linked
			// resources, so only the first is used; when none match, nothing runs and no message
			// is shown.
			IFile files[] = root.findFilesForLocation (new Path(repositoryBrowser.getFileName()));
			if (files.length>0){
				IFile file=files[0];
				AspectWeaver aspectWeaver = new AspectWeaver();
				aspectWeaver.runAspectComposition(file, true);
			}
		} else {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "No UML model loaded in the Repository.");
		}		
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
