/*
 * Keeps workflow review data for a document node as one serialized HashMap in the binary
 * pr:ReviewData property, keyed by the name of the base version of its jcr:content child. An
 * update reads the whole map, replaces the current version's entry and writes the whole map back;
 * a read deserializes the map and looks up one version. Changes are set on the node but not saved,
 * and read or write failures surface as UniversalContentRepositoryException.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.version.Version;

/**
 * This class contains all of the logic to deal the storage and retrieval of
 * workflow status data on an Item.
 */
public class ReviewStatesHandler
{
	/**
	 * Returns null when the node has no review data or no entry under this version name.
	 */
	public ReviewState getReviewState(Node node, String version)
		throws UniversalContentRepositoryException
	{
		ReviewState stateForVersion = null;
		
		Map<String, ReviewState> reviewStates = getReviewStatesFromNode(node);
		if (reviewStates != null)
		{
			stateForVersion = reviewStates.get(version);
		}
		
		return stateForVersion;
	}
	
	/**
	 * Store the workflow id and status of the document under the name of
	 * the base version of its content node. Nothing is stored unless both
	 * values are set.
	 * 
	 * @param to
	 * @param node
	 * @return true if the review state was stored
	 * @throws RepositoryException
	 * @throws UniversalContentRepositoryException
	 */
	public boolean updateReviewState(UCRDocument to, Node node)
		throws RepositoryException, UniversalContentRepositoryException
	{
		boolean wasUpdated = false;

		String workflowId = to.getProperty("WorkflowId");
		String reviewStatus = to.getProperty("WorkflowStatus");
		
		// These run before the null check, so a missing jcr:content child or a non-versionable
		// content node throws even when nothing would be stored.
		Node contentNode = node.getNode("jcr:content");
		Version versionNode = contentNode.getBaseVersion();
		String version = versionNode.getName();
		
		// Example: WorkflowId set but WorkflowStatus null stores nothing, returns false and leaves
		// any earlier entry for this version.
		if (workflowId != null && reviewStatus != null)
		{
			Map<String, ReviewState> reviewStates = getReviewStatesFromNode(node);
			if (reviewStates == null)
			{
				reviewStates = new HashMap<String, ReviewState>();
			}
			else
			{
				reviewStates.remove(version);
			}
			
			ReviewState reviewState = new ReviewState(workflowId, reviewStatus);
			reviewStates.put(version, reviewState);
			setReviewStatesOnNode(node, reviewStates);
			wasUpdated = true;
		}
		
		return wasUpdated;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, ReviewState> getReviewStatesFromNode(Node node)
		throws UniversalContentRepositoryException
	{
		ObjectInputStream objectInStream = null;
		Map<String, ReviewState> allReviewStates = null;
		
		try
		{
			if (node.hasProperty("pr:ReviewData"))
			{
				Property reviewDataProp = node.getProperty("pr:ReviewData");
				// A zero-length property counts as missing, so callers get null rather than an
				// empty map.
				if (reviewDataProp != null && reviewDataProp.getLength() > 0)
				{
					objectInStream = 
							new ObjectInputStream(
								new BufferedInputStream(
									reviewDataProp.getStream()));
					// A stored object that is not a Map fails this cast and is reported by the
					// catch below; entry types are not checked.
					allReviewStates = (Map)objectInStream.readObject();
				}
			}
		}
		catch(Exception e)
		{
			throw new UniversalContentRepositoryException(
				"An error occurred when attempting to retrieve " +
				"review data: " + e.getMessage(), e);
		}
		finally
		{
			IOCloserUtils.close(objectInStream);
		}
		
		return allReviewStates;
	}

	private void setReviewStatesOnNode(Node node, Map<String, ReviewState> reviewStates)
		throws UniversalContentRepositoryException
	{
		ByteArrayOutputStream byteOutStream = null;
		ObjectOutputStream objectOutStream = null;

		try
		{
			byteOutStream = new ByteArrayOutputStream();
			objectOutStream = new ObjectOutputStream(byteOutStream);
			// flush moves the stream's buffered bytes into the byte array before toByteArray reads
			// it.
			objectOutStream.writeObject(reviewStates);
			objectOutStream.flush();
			node.setProperty(
				"pr:ReviewData", 
				new ByteArrayInputStream(byteOutStream.toByteArray()));
		}
		catch(Exception e)
		{
			throw new UniversalContentRepositoryException(
				"An error occurred when attempting to store review states: " + e.getMessage(), e);
		}
		finally
		{
			IOCloserUtils.close(byteOutStream);
            IOCloserUtils.close(objectOutStream);
		}
	}
}
