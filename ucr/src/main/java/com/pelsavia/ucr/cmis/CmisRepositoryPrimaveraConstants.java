package com.pelsavia.ucr.cmis;

/**
 * CmisRepositoryPrimaveraConstants provides list of constants for PX required attributes.
 *
 */
public class CmisRepositoryPrimaveraConstants
{

	/**
	 * User id of the user request for the connection
	 */
    public static final String CMIS_PRM_USERID = "UserId";
    /**
     * Project id for the project. Could be 0 or greater value
     */
    public static final String CMIS_PRM_PROJECTID = "ProjectId";
    /**
     * Author id of the logged in person 
     */
    public static final String CMIS_PRM_AUTHORID = "AuthorId";
    /**
     * Local file path of the file to be accessed.
     */
    public static final String CMIS_PRM_LOCAL_FILEPATH = "LocalFilePath";
    /**
     * Security policy to be set when document is created.
     */
    public static final String CMIS_PRM_SECURITY_POLICY = "SecurityPolicy";
    /**
     * Workflow id to set when create document via workflow
     */
    public static final String CMIS_PRM_WORKFLOWID = "WorkflowId";
    /**
     * Checked out user id to set when checkout document
     */
    public static final String CMIS_PRM_CHECKEDOUT_USERID = "CheckedOutUserId";
    /**
     * Workgroup id to set when createing a document
     */
    public static final String CMIS_PRM_WORKGROUPID = "WorkgroupId";
    /**
     * Checked out date to set when creating a document 
     */
    public static final String CMIS_PRM_CHECKOUT_DATE = "CheckedOutDate";
    /**
     * Template attribute to set to the latest checked-in version of the template
     */
    public static final String CMIS_PRM_TEMPLATE = "Template";
    
    /**
     * Current status of the workflow to set when creating document via Workflow
     */
    public static final String CMIS_PRM_WORKFLOWSTATUS = "WorkflowStatus";
    
    /**
     * Current action taken on current workflow -- CheckIn
     */
    public static final String CMIS_PRM_WORKFLOWACTION = "WorkflowAction";
    
    /**
     * UserId, ProjectId, AuthorId, LocalFilePath and Template share their string values with
     * attributes in CmisRepositoryConstants, so both constants name the same attribute. Changing
     * one value without the other splits them.
     */
    public static final String CMIS_PRM_ISREVIEW_ATTACHMENT="IsReviewAttachment";

    /**
     * Constructs a new instance.
     */
    private CmisRepositoryPrimaveraConstants()
    {
      // This class only contains constants.
    }
}
