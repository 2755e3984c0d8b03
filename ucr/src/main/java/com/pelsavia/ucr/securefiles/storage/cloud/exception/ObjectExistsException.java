/*
 * Reports that an object already exists in a container, building the message from both names and
 * keeping them for callers.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.exception;

public class ObjectExistsException extends ClientException
{
    private static final long serialVersionUID = 1L;
    /**
     * Set once in the constructor; the getters return the names exactly as passed.
     */
    private final String objectName;
    private final String container;

    public ObjectExistsException(String objectName, String container)
    {
        super("Obejct " + objectName + " already exists in the container " + container);
        this.objectName = objectName;
        this.container = container;
    }

    /**
     * @return the objectName
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * @return the container
     */
    public String getContainer()
    {
        return container;
    }
}
