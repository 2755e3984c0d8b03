/*
 * Reports a segment size that would split a file into more segments than allowed. The two-number
 * constructor builds its message from the size and the limit, and the getters expose both.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.exception;

public class SegmentSizeTooSmallException extends ClientException
{
    private static final long serialVersionUID = 1L;

    private long segmentSize;
    private long maxAllowedSegments;

    /**
     * Leaves segmentSize and maxAllowedSegments at 0.
     */
    public SegmentSizeTooSmallException(String message)
    {
        super(message);
    }

    public SegmentSizeTooSmallException(long segmentSize, long maxAllowedSegments)
    {
        // With 1024 and 1000 the message reads "Segment size 1024 is too small which will result
        // in more than 1000 segments."
        super("Segment size " + segmentSize + " is too small which will result in more than " + maxAllowedSegments + " segments.");

        this.segmentSize = segmentSize;
        this.maxAllowedSegments = maxAllowedSegments;
    }

    /**
     * @return the segmentSize
     */
    public long getSegmentSize()
    {
        return segmentSize;
    }

    /**
     * @return the maxAllowedSegments
     */
    public long getMaxAllowedSegments()
    {
        return maxAllowedSegments;
    }
    
    
}
