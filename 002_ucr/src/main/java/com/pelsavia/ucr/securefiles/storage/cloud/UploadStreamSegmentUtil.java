/*
 * Splits one input stream into size-bounded segments and uploads data to an object store, checking
 * each upload against the MD5 the server reports. An instance holds the shared source stream, the
 * segment size, the total size and a count of bytes already read. hasMore only turns false once
 * incrementNread or setNread has raised that count to the total size, because nothing else
 * advances it. Each segment from createSegment goes to the static uploadSegmentStream, which
 * returns an SLOSegmentManifest entry. doSloManifestPut stores the manifest text that joins the
 * segments, and uploadFullStream covers an object sent in one piece.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.FileSizeTooBigException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.SegmentSizeTooSmallException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ServiceException;
import com.pelsavia.ucr.securefiles.storage.cloud.internal.CloudConfigParams;
import com.pelsavia.ucr.securefiles.storage.cloud.internal.SLOSegmentManifest;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadStreamSegmentUtil
{
    static final Logger LOGGER = LoggerFactory.getLogger(UploadStreamSegmentUtil.class);
    /**
     * getSegments returns this same list rather than a copy, so entries a caller adds stay with
     * the instance.
     */
    private final List<SLOSegmentManifest> segments = new ArrayList<SLOSegmentManifest>();
    private final InputStream m_data;
    private long m_segmentSize = 0;
    private long m_size = 0;
    /**
     * Bytes counted as taken from m_data; only incrementNread and setNread change it, so hasMore
     * and createSegment depend on the caller reporting each segment's length.
     */
    private long m_nread = 0;
    
    
    /**
     * @return the m_size
     */
    public long getSize()
    {
        return m_size;
    }


    
    /**
     * Fields are stored before validation, and segSize must be positive: zero makes the
     * segment-count division throw ArithmeticException.
     */
    public UploadStreamSegmentUtil(InputStream data, long segSize, long size) throws FileSizeTooBigException, SegmentSizeTooSmallException
    {
        m_data = data;
        m_segmentSize = segSize;
        m_size = size;
        // Sizes above the limit named in the log message are rejected before any segment count is
        // worked out.
        if (size > 10995116277760L) {
            LOGGER.error("File size of {} is larger than the max supported file size of {}" , size, 10995116277760L);
            throw new FileSizeTooBigException();
        }
        // Ceiling division: size 10 with segSize 4 gives 2 full segments plus 1 for the 2-byte
        // remainder, so 3; size 8 gives exactly 2.
        long segments = size / segSize + (size % segSize == 0 ? 0 : 1);
        // Too many segments means the segment size is too small for this total, and the exception
        // carries both the segment size and the limit.
        if (segments > CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS) {
            LOGGER.error("Your specified segment size will result in {} segments, which is more than the max segments size {} ", segments, CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS);
            throw new SegmentSizeTooSmallException(m_segmentSize, CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS);
        }
        
    }
    
    /**
     * True only when the total strictly exceeds one segment; size 4 with segSize 4 fits in a
     * single upload.
     */
    public boolean isSegmented() {
        return m_size > m_segmentSize;
    }
    
    public InputStream createSegment() throws ClientException {
        
        if (hasMore()) {
            // Every call wraps the same m_data, so a segment starts where the previous one stopped
            // reading and yields at most m_segmentSize bytes; null comes back once m_nread reaches
            // m_size.
            BoundedInputStream bin = new BoundedInputStream(m_data, m_segmentSize);
            // uploadSegmentStream closes the stream it receives through its try-with-resources;
            // without this the close would reach m_data and end every later segment.
            bin.setPropagateClose(false);
            return bin;
        } else {
            return null;
        }
    }
    

    
    /**
     * Closes the source stream when the instance is collected; an IOException is only logged.
     */
    @Override
    protected void finalize()
    {
        try {
            if (m_data != null)
                m_data.close();
        }
        catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    public boolean hasMore() {
        return m_nread < m_size;
    }
    
    public List<SLOSegmentManifest> getSegments() {
        return this.segments;
    }

    /**
     * Builds a new MD5 digest on each call, so concurrent uploads never share one; an unavailable
     * algorithm becomes a ClientException.
     */
    public static MessageDigest getMessageDigest() throws ClientException {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Problem creating MD5 Digester. " + e.getMessage());
            throw new ClientException(e);
        }
        return md;
    }


    public static String getMD5String(byte[] md5) {


        // Each byte is masked to 0-255 so negative bytes don't sign-extend: -1 gives "ff", 10
        // gives "a", padded to "0a"; a 16-byte MD5 yields 32 characters.
        StringBuffer hexString = new StringBuffer();
        for (byte mdbyte : md5) {
            String hex = Integer.toHexString(0xff & mdbyte);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Strips trailing quotes only, double before single: abc'" becomes abc, but abc"' becomes
     * abc"; leading quotes stay.
     */
    public static String trimQuotes(String s) {
        s = StringUtils.stripEnd(s, "\"");
        s = StringUtils.stripEnd(s, "'");
        return s;
    }


    /**
     * conn.put reads the stream through the digest and counting wrappers, so the hash and byte
     * count cover exactly what was sent.
     */
    public static SLOSegmentManifest uploadSegmentStream(final InputStream in, final String objectName, final long timestamp, final Integer chunkIndex, final String segmentsContainer, final OSCSConnection conn)
            throws ClientException {

        MessageDigest md = getMessageDigest();
        try (
                DigestInputStream din = new DigestInputStream(in, md);
                CountingInputStream cin = new CountingInputStream(din);
        ) {
            // For object "report", timestamp 1000 and index 3 this gives
            // report_segment_1000_00000003.part; the index is zero-padded to eight digits.
            String segmentName = objectName + "_segment_" + timestamp + "_" + String.format("%08d", chunkIndex) + ".part";

            //PUT segment
            try (
                    OSCReply reply = conn.put(segmentsContainer, segmentName, cin);
            ) {

                LOGGER.trace(reply.toString());

                if (!reply.getSuccessful()) {

                    ServiceException se = new ServiceException(reply.getResponseCode(), null, reply.getMessage());
                    throw se;
                }

                // The digest is read only after put has consumed the stream; taking it earlier
                // would hash fewer bytes.
                String computedMD5 = getMD5String(din.getMessageDigest().digest());
                String serverMD5 = reply.getMd5();

                LOGGER.trace("Segment Computed MD5: " + computedMD5);
                LOGGER.trace("Segment Header   MD5: " + serverMD5);

                // A null server MD5 throws NullPointerException here, which the generic catch
                // below wraps in ClientException.
                if (!serverMD5.equals(computedMD5)) {
                    LOGGER.warn("MD5 verification failed. Uploaded MD5: " + serverMD5 + ", computed MD5:" + computedMD5);
                    throw new ClientException("MD5 from stream and from server did not match. ");
                }

                // The recorded size is the count of bytes actually read, not the configured
                // segment size.
                SLOSegmentManifest manifest = new SLOSegmentManifest(serverMD5, null, cin.getByteCount(), getName(segmentsContainer, segmentName), null);
                return manifest;
            }
        } catch (ClientException ce) {
            // ClientException and its subtypes, ServiceException included, pass through unchanged;
            // any other exception is wrapped.
            throw ce;
        } catch (Exception e) {
            LOGGER.warn("Failure uploading file: " + objectName + "\n" + e.getMessage() );
            throw new ClientException(e);
        }
    }

    /**
     * Container "segs" and name "a.part" give "/segs/a.part".
     */
    private static String getName(String container, String name) {
        return "/" + container + "/" + name;
    }

    /**
     * Follows the same put, status check and MD5 comparison as uploadSegmentStream, but stores the
     * stream under uuid in containerName.
     */
    public static SLOSegmentManifest uploadFullStream(String containerName, String uuid, InputStream data, long size, OSCSConnection conn) throws ClientException {

        MessageDigest md = getMessageDigest();
        try (
                DigestInputStream din = new DigestInputStream(data, md);
                CountingInputStream cin = new CountingInputStream(din)
        ) {

            //PUT whole object
            try (
                    OSCReply reply = conn.put(containerName, uuid, cin);
            ) {

                LOGGER.trace(reply.toString());

                if (!reply.getSuccessful()) {

                    ServiceException se = new ServiceException(reply.getResponseCode(), null, reply.getMessage());
                    throw se;
                }

                String computedMD5 = getMD5String(din.getMessageDigest().digest());
                String serverMD5 = reply.getMd5();

                LOGGER.trace("Segment Computed MD5: " + computedMD5);
                LOGGER.trace("Segment Header   MD5: " + serverMD5);

                if (!serverMD5.equals(computedMD5)) {
                    LOGGER.warn("MD5 verification failed. Uploaded MD5: " + serverMD5 + ", computed MD5:" + computedMD5);
                    throw new ClientException("MD5 from stream and from server did not match. ");
                }

                SLOSegmentManifest manifest = new SLOSegmentManifest(serverMD5, null, cin.getByteCount(), getName(containerName, uuid), null);
                return manifest;
            }
        } catch (ClientException ce) {
            throw ce;
        } catch (Exception e) {
            LOGGER.warn("Failure uploading file: " + uuid + "\n" + e.getMessage() );
            throw new ClientException(e);
        }
    }


    /**
     * @return the segmentSize
     */
    public long getSegmentSize()
    {
        return m_segmentSize;
    }


    /**
     * @param segmentSize the segmentSize to set
     */
    public void setSegmentSize(long segmentSize)
    {
        this.m_segmentSize = segmentSize;
    }


    /**
     * @return the nread
     */
    public long getNread()
    {
        return m_nread;
    }


    /**
     * @param nread the nread to set
     */
    public void setNread(long nread)
    {
        this.m_nread = nread;
    }


    /**
     * @return the m_data
     */
    public InputStream getData()
    {
        return m_data;
    }




    public void setSize(long size)
    {
        m_size = size;
    }


    /**
     * The only step besides setNread that moves hasMore toward false; add each uploaded segment's
     * byte count.
     */
    public void incrementNread(long inc)
    {
        m_nread += inc;
    }


    /**
     * Sends manifestFileData unchanged as the body of objectName, with a header and query
     * parameter that mark it as a static large object manifest.
     */
    public static void doSloManifestPut(OSCSConnection conn, String containerName, String objectName, String manifestFileData) throws ClientException {

        LOGGER.info("Uploading manifest file for " + objectName);

        Map<String,String> headers = new HashMap<String,String>();
        headers.put("X-Static-Large-Object", "True");

        Map<String,String> queryParams = new HashMap<String,String>();
        queryParams.put("multipart-manifest", "put");

        try (
                OSCReply reply = conn.put(containerName, objectName, IOUtils.toInputStream(manifestFileData), headers, queryParams)
                ) 
        {
            if (!reply.getSuccessful()) {
                ServiceException se = new ServiceException(reply.getResponseCode(), null, reply.getMessage());
                LOGGER.info("PUT failed:");
                throw se;
            }
            LOGGER.info("Manifest uploaded successfully for " + objectName);
        } catch (ClientException e) {
            // The ServiceException thrown above is also a ClientException, so it is logged here
            // before being rethrown.
            LOGGER.error("error deleing object ", e);
            throw e;
        }
    }
}
