/*
 * Part of the CMIS host: a type creator for the real OpenCMIS InMemory server that registers
 * cmis:document again as versionable (the InMemory default is not, while the CMIS back end
 * creates versioned cmis:document objects).
 */
package stubs.cmis;

import java.util.Collections;
import java.util.List;

import org.apache.chemistry.opencmis.commons.definitions.MutableDocumentTypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.enums.CmisVersion;
import org.apache.chemistry.opencmis.commons.enums.ContentStreamAllowed;
import org.apache.chemistry.opencmis.inmemory.TypeCreator;
import org.apache.chemistry.opencmis.inmemory.types.DocumentTypeCreationHelper;

public class VersionableDocumentTypeCreator implements TypeCreator {

  @Override
  public List<TypeDefinition> createTypesList() {
    MutableDocumentTypeDefinition document = DocumentTypeCreationHelper.getTypeDefinitionFactory()
        .createDocumentTypeDefinition(CmisVersion.CMIS_1_1, null);
    DocumentTypeCreationHelper.setDefaultTypeCapabilities(document);
    document.setContentStreamAllowed(ContentStreamAllowed.ALLOWED);
    document.setIsVersionable(true);
    return Collections.<TypeDefinition>singletonList(document);
  }
}
