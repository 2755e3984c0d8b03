/*
 * Signals that CMIS content is locked, and offers the same empty, message and message-with-cause
 * constructors as CmisRepositoryException.
 */
package com.pelsavia.ucr.cmis;

public class CmisContentLockedException extends CmisRepositoryException
{
    private static final long serialVersionUID = -2606078506545996752L;

    public CmisContentLockedException()
    {
        super();
    }

    public CmisContentLockedException(String msg)
    {
        super(msg);
    }

    public CmisContentLockedException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
