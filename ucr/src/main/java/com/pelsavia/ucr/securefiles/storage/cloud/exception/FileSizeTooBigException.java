/*
 * Thrown by the UploadStreamSegmentUtil constructor when the total size exceeds its limit.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.exception;

public class FileSizeTooBigException extends ClientException
{
    private static final long serialVersionUID = 1L;

    public FileSizeTooBigException()
    {
        super("File size too big.");
    }
}
