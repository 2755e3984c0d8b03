/*
 * Serializable pair of a workflow id and review status; ReviewStatesHandler stores these in a map
 * serialized onto a node, one per version name.
 */
package com.pelsavia.ucr.jcr;

import java.io.Serializable;

public class ReviewState implements Serializable
{
	private static final long serialVersionUID = 2497877930392539074L;
	
	private String m_workflowId;
	private String m_reviewStatus;
	
	public ReviewState(String workflowId, String reviewStatus)
	{
		m_workflowId = workflowId;
		m_reviewStatus = reviewStatus;
	}
	
	public String getWorkflowId()
	{
		return m_workflowId;
	}
	
	public String getReviewStatus()
	{
		return m_reviewStatus;
	}
}
