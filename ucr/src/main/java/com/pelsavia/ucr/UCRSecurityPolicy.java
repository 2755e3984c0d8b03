package com.pelsavia.ucr;

/**
 * Security policies for a document or folder. A Universal Content Repository can enforce these policies and determine who can access what.
 *
 */
public enum UCRSecurityPolicy {
    /**
     * Reordering these constants changes the ordinal of each one.
     */
    Personal, ReadOnly, Shared, FullAccess;
}
