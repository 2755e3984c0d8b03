package com.pelsavia.ucr;

/**
 * <p>The UCRContentType enum is used to identify the type
 * of a UCRContent object... is it a UCRFolder,
 * UCRDocument or UCRReference object. It is a more lightweight
 * (Serializable) implementation of .getClass().getSimpleName().</p>
 * 
 * 
 */
public enum UCRContentType
{
    Folder, 
    Document,
    Reference; 
}
