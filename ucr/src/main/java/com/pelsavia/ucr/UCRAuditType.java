package com.pelsavia.ucr;

/**
 * There are different types of user action that trigger an audit in the
 * UCR system. Each of the different type of actions are captured through 
 * correspoding enum values
 * 
 */
public enum UCRAuditType {

	/**
	 * Assigned by the no-argument UCRAuditEntry constructor.
	 */
	Unknown,
    Created,
    Viewed,
    Downloaded,
    CheckedOut,
    CheckedIn,
    UndoCheckOut,
    Updated,
    StartedReview,
    ApprovedReview,
    RejectedReview,
    TerminatedReview,
    Moved,
    ViewedHistory
}
