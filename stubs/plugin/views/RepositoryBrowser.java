/* Stand-in for the VIDE repository plug-in's Repository Browser view: opens a UML model file. */
package plugin.views;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLPackage;

public class RepositoryBrowser extends ViewPart {
	private Model model;
	private String fileName;

	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
	}

	public void openModel(String fileName) {
		model = (Model) EcoreUtil.getObjectByType(new ResourceSetImpl().getResource(URI.createFileURI(fileName), true).getContents(), UMLPackage.Literals.MODEL);
		this.fileName = fileName;
	}

	public Model getModel() {
		return model;
	}

	public String getFileName() {
		return fileName;
	}
}
