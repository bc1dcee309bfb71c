/*
 * Popup action that runs aspect composition on a file picked in a tree: selectionChanged records
 * the current selection, and run passes its first element to AspectWeaver.
 */
package zalnevel.popup.actions;

import zalnevel.atl.AspectWeaver;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RunAspectCompositionAction implements IObjectActionDelegate {

	private ISelection selection;

	public RunAspectCompositionAction() {
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		// This expects a TreeSelection whose first element is an IFile; any other selection throws
		// ClassCastException here.
		TreeSelection treeSelection = (TreeSelection)selection;
		IFile file = (IFile)treeSelection.getFirstElement();
		AspectWeaver aspectWeaver = new AspectWeaver();
		aspectWeaver.runAspectComposition(file, true);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Only the most recent selection is kept, and run reads it.
		this.selection = selection;
	}
}
