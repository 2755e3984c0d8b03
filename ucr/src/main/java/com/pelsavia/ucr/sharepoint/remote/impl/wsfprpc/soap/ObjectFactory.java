/*
 * Gives JAXB one place to create every request and response bean in the WS_FPRPC SOAP client
 * package. Each create method only calls the matching no-argument constructor, so the returned
 * object holds no data until the caller sets it. Element names and order come from the annotations
 * on each bean class, not from here, because this factory declares no elements of its own.
 */
package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB treats a class with this annotation as the package's registry and uses it to find the bean
 * classes when a context is built from the package name.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB creates the registry by reflection, so a public no-argument constructor has to stay.
	 */
	public ObjectFactory() {
	}

	/**
	 * Most beans come as a request class paired with a matching ...Response class that holds what
	 * the service sends back.
	 */
	public MoveDocument createMoveDocument() {
		return new MoveDocument();
	}

	public UrlToWebUrl createUrlToWebUrl() {
		return new UrlToWebUrl();
	}

	public AddFile createAddFile() {
		return new AddFile();
	}

	public MoveDocumentResponse createMoveDocumentResponse() {
		return new MoveDocumentResponse();
	}

	/**
	 * ArrayOfString has no response partner; it is the result type that UrlToWebUrlResponse
	 * carries.
	 */
	public ArrayOfString createArrayOfString() {
		return new ArrayOfString();
	}

	public UndoCheckOutDocument createUndoCheckOutDocument() {
		return new UndoCheckOutDocument();
	}

	public ListFileVersions createListFileVersions() {
		return new ListFileVersions();
	}

	public SetProps createSetProps() {
		return new SetProps();
	}

	public DownloadFile createDownloadFile() {
		return new DownloadFile();
	}

	public DownloadFileResponse createDownloadFileResponse() {
		return new DownloadFileResponse();
	}

	public UrlToWebUrlResponse createUrlToWebUrlResponse() {
		return new UrlToWebUrlResponse();
	}

	public CreateFolderResponse createCreateFolderResponse() {
		return new CreateFolderResponse();
	}

	public GetProps createGetProps() {
		return new GetProps();
	}

	public SetPropsResponse createSetPropsResponse() {
		return new SetPropsResponse();
	}

	public CreateFolder createCreateFolder() {
		return new CreateFolder();
	}

	public CheckOutDocument createCheckOutDocument() {
		return new CheckOutDocument();
	}

	public CheckInDocumentResponse createCheckInDocumentResponse() {
		return new CheckInDocumentResponse();
	}

	public ListChildren createListChildren() {
		return new ListChildren();
	}

	public Login createLogin() {
		return new Login();
	}

	public ListChildrenResponse createListChildrenResponse() {
		return new ListChildrenResponse();
	}

	public RemoveObjectResponse createRemoveObjectResponse() {
		return new RemoveObjectResponse();
	}

	public GetPropsResponse createGetPropsResponse() {
		return new GetPropsResponse();
	}

	public LoginResponse createLoginResponse() {
		return new LoginResponse();
	}

	public CheckOutDocumentResponse createCheckOutDocumentResponse() {
		return new CheckOutDocumentResponse();
	}

	public RemoveObject createRemoveObject() {
		return new RemoveObject();
	}

	public ListFileVersionsResponse createListFileVersionsResponse() {
		return new ListFileVersionsResponse();
	}

	public UndoCheckOutDocumentResponse createUndoCheckOutDocumentResponse() {
		return new UndoCheckOutDocumentResponse();
	}

	public CheckInDocument createCheckInDocument() {
		return new CheckInDocument();
	}

	public AddFileResponse createAddFileResponse() {
		return new AddFileResponse();
	}
	
	public GetListCollection createGetListCollection() {
		return new GetListCollection();
	}
	
	public GetListCollectionResponse createGetListCollectionResponse() {
		return new GetListCollectionResponse();
	}
	
	/**
	 * The search request beans take a url, a query and an authToken, in that order, and each of
	 * their responses holds a single string result.
	 */
	public SearchMetaData createSearchMetaData() {
		return new SearchMetaData();
	}
	
	public SearchMetaDataResponse createSearchMetaDataResponse() {
		return new SearchMetaDataResponse();
	}
	
	public GetServerExtensionsVersion createGetServerExtensionsVersion() {
		return new GetServerExtensionsVersion();
	}
	
	public GetServerExtensionsVersionResponse createGetServerExtensionsVersionResponse() {
		return new GetServerExtensionsVersionResponse();
	}
	
	public SearchContent createSearchContent() {
		return new SearchContent();
	}
	
	public SearchContentResponse createSearchContentResponse() {
		return new SearchContentResponse();
	}
}
