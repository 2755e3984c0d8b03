/*
 * Uploads data to the object store either whole or as static large object (SLO) segments joined by
 * a manifest. An instance wraps one input stream with its total size and segment size, checking
 * both limits in the constructor; createSegment then hands out bounded views of that one stream in
 * order, and the read count, advanced through incrementNread, lets hasMore end the loop. The
 * static upload methods send a stream, compare the server's MD5 with one computed while sending,
 * and return a manifest entry; doSloManifestPut sends the manifest that joins the segments.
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
import java.nio.charset.StandardCharsets;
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

public class UploadStreamSegmentUtil {

    static final Logger LOGGER = LoggerFactory.getLogger(UploadStreamSegmentUtil.class);
    /**
     * getSegments returns this list itself, not a copy, so entries a caller adds stay here.
     */
    private final List<SLOSegmentManifest> segments = new ArrayList<>();
    private final InputStream m_data;
    private long m_segmentSize = 0;
    private long m_size = 0;
    /**
     * Bytes counted as uploaded so far; only incrementNread and setNread change it, never
     * createSegment.
     */
    private long m_nread = 0;

    public long getSize() {
        return m_size;
    }

    public UploadStreamSegmentUtil(InputStream data, long segSize, long size) throws FileSizeTooBigException, SegmentSizeTooSmallException {
        m_data = data;
        m_segmentSize = segSize;

        m_size = size;
        
        // check max file size
        if (size > StorageServiceOSCImpl.MAX_FILE_SIZE) {
            LOGGER.error("File size of {} is larger than the max supported file size of {}", size, StorageServiceOSCImpl.MAX_FILE_SIZE);
            throw new FileSizeTooBigException();
        }
        
        // Rounded up, so 1000 bytes at 300 per segment gives 4 here. segSize must be
        // non-zero, or this throws ArithmeticException.
        long segments = size / segSize + (size % segSize != 0 ? 1 : 0);

        // check max num segments for a single manifest
        if (segments > CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS) {
            LOGGER.error("Your specified segment size will result in {} segments, which is more than the max segments size {} ", segments, CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS);
            throw new SegmentSizeTooSmallException(m_segmentSize, CloudConfigParams.SLO_MAX_MANIFEST_SEGMENTS);
        }

    }

    public boolean isSegmented() {
        // True only when the size exceeds one segment: 300 bytes with 300-byte segments is a
        // single upload, 301 bytes is segmented.
        return m_size > m_segmentSize;
    }

    public InputStream createSegment() throws ClientException {
        // hasMore depends on incrementNread; if the count is not advanced after each segment, this
        // keeps returning new segments.
        if (!hasMore()) {
            return null;
        } else {
            // Create a segment.
            // If the data runs out before the segment is done, the stream will truncate silently
            // and the hasMore() method for this object will be false.
            BoundedInputStream bin = new BoundedInputStream(m_data, m_segmentSize);
            // Closing a segment, as the upload methods do through their wrappers, must not close
            // m_data, which later segments still read.
            bin.setPropagateClose(false);

            return bin;
        }
    }

    @Override
    protected void finalize() {
        try {
            if (null != m_data) {
                m_data.close();
            }
        } catch (IOException e) {
            // Just logging the exception.
            LOGGER.error(e.getMessage());
        }
    }

    public boolean hasMore() {
        return m_nread < m_size;
    }

    public List<SLOSegmentManifest> getSegments() {
        return segments;
    }

    public static MessageDigest getMessageDigest() throws ClientException {
        MessageDigest md = null;
        try {
            // A new instance on each call, as a MessageDigest keeps state across updates and must
            // not be shared between uploads.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Problem creating MD5 Digester. " + e.getMessage());
            throw new ClientException(e);
        }
        return md;
    }

    // Hex-encodes the digest bytes, two lowercase digits per byte.
    public static String getMD5String(byte[] md5) {

        StringBuffer hexString = new StringBuffer();
        for (byte mdbyte : md5) {

            // Masking gives the unsigned value 0 to 255: byte -1 becomes 255 and prints ff, while
            // byte 10 prints a and is padded to 0a below.
            String hex = Integer.toHexString(0xFF & mdbyte);
            if (hex.length() == 1) {
                hexString.append('0');
            }

            hexString.append(hex);
        }
        return hexString.toString();
    }

    // Strips trailing double and single quotes.
    public static String trimQuotes(String s) {
        // Double quotes are stripped before single ones, so abc'" becomes abc, while abc"' becomes
        // abc".
        s = StringUtils.stripEnd(s, "\"");
        s = StringUtils.stripEnd(s, "'");
        return s;
    }

    //Uploads a segment file to the oscs server and returns its MD5 in a file manifest object.
    public static SLOSegmentManifest uploadSegmentStream(final InputStream in, String objectName, long timestamp, Integer chunkIndex, String segmentsContainer, OSCSConnectionFactory conn) throws ClientException {

        MessageDigest md = getMessageDigest();

        // The digest stream sits under the counting stream, so each byte the put reads is both
        // hashed and counted; both results are read only after the put returns.
        try (final DigestInputStream din = new DigestInputStream(in, md)) {
            try (final CountingInputStream cin = new CountingInputStream(din)) {

                // %08d pads the index to eight digits, so index 7 gives 00000007 and names sort in
                // index order up to 99999999.
                String segmentName = objectName + "_segment_" + timestamp + "_" + String.format("%08d", chunkIndex) + ".part";//25_segment_1471467347231_00000007.part

                try (OSCReply reply = conn.put(segmentsContainer, segmentName, cin)) {
                    LOGGER.trace(reply.toString());
                    if (reply.getSuccessful()) {

                        // digest() is taken after the put returns, so it covers the bytes the put
                        // read through the wrappers.
                        String computedMD5 = getMD5String(din.getMessageDigest().digest());
                        String serverMD5 = reply.getMd5();

                        LOGGER.trace("Segment Computed MD5: " + computedMD5);
                        LOGGER.trace("Segment Header   MD5: " + serverMD5);

                        // verify md5
                        if (!serverMD5.equals(computedMD5)) {
                            LOGGER.warn("MD5 verification failed. Uploaded MD5: " + serverMD5 + ", computed MD5:" + computedMD5);
                            throw new ClientException("MD5 from stream and from server did not match. ");
                        }

                        // The entry holds the server MD5, the count of bytes read and the path
                        // /container/segmentName built by getName.
                        return (new SLOSegmentManifest(serverMD5, null, cin.getByteCount(), getName(segmentsContainer, segmentName), null));
                    } else {
                        throw new ServiceException(reply.getResponseCode(), null, "HTTP status " + reply.getResponseCode());
                    }
                }

            } //close cin 
        } catch (ClientException ce) {
            // ClientException passes on unchanged so it is not wrapped a second time below;
            // anything else, such as an IOException from closing the wrappers, becomes a
            // ClientException.
            throw ce;
        } catch (Exception e) {
            LOGGER.warn("Failure uploading file: " + objectName + "\n" + e.getMessage());
            throw new ClientException(e);
        }
    }

    private static String getName(String container, String objectName) {
        // For example container segs and object a.part give /segs/a.part.
        return "/" + container + "/" + objectName;
    }

    //Uploads a whole file to the oscs server and returns its MD5 in a file manifest object.
    public static SLOSegmentManifest uploadFullStream(final String containerName, final String uuid, InputStream data, long size, OSCSConnectionFactory conn) throws ClientException {

        MessageDigest md = getMessageDigest();

        // This is our digest stream wrapper around md.
        try (final DigestInputStream din = new DigestInputStream(data, md)) {
            // This is our counting stream, wrapping our digester stream.
            try (final CountingInputStream cin = new CountingInputStream(din)) {

                // Same flow as uploadSegmentStream, but the object is stored under uuid in
                // containerName with no segment naming.
                try (OSCReply reply = conn.put(containerName, uuid, cin)) {
                    LOGGER.trace(reply.toString());
                    if (reply.getSuccessful()) {

                        String computedMD5 = getMD5String(din.getMessageDigest().digest());
                        String serverMD5 = reply.getMd5();

                        LOGGER.trace("Segment Computed MD5: " + computedMD5);
                        LOGGER.trace("Segment Header   MD5: " + serverMD5);

                        // verify md5
                        if (!serverMD5.equals(computedMD5)) {
                            LOGGER.warn("MD5 verification failed. Uploaded MD5: " + serverMD5 + ", computed MD5:" + computedMD5);
                            throw new ClientException("MD5 from stream and from server did not match. ");
                        }

                        // The entry's length is the number of bytes the put read, taken from the
                        // counting stream.
                        return (new SLOSegmentManifest(serverMD5, null, cin.getByteCount(), getName(containerName, uuid), null));
                    } else {
                        throw new ServiceException(reply.getResponseCode(), null, "HTTP status " + reply.getResponseCode());
                    }
                }

            } //close cin 
        } catch (ClientException ce) {
            throw ce;
        } catch (Exception e) {
            LOGGER.warn("Failure uploading file: " + uuid + "\n" + e.getMessage());
            throw new ClientException(e);
        }
    }

    public long getSegmentSize() {
        return m_segmentSize;
    }

    public void setSegmentSize(long segmentSize) {
        this.m_segmentSize = segmentSize;
    }

    public long getNread() {
        return m_nread;
    }

    public void setNread(long nread) {
        this.m_nread = nread;
    }

    public InputStream getData() {
        return m_data;
    }

    public void setSize(long size) {
        this.m_size = size;
    }

    /**
     * Advances the count that hasMore compares with the total size; for example size 1000 with
     * 300-byte segments ends after increments of 300, 300, 300 and 100.
     */
    public void incrementNread(long inc) {
        m_nread += inc;
    }

    // Runs the put of the manifest file itself
    public static void doSloManifestPut(OSCSConnectionFactory conn, String containerName, String objectName, String manifestFileData) throws ClientException {
        LOGGER.info("Uploading manifest file for " + objectName);

        Map<String, String> headers = new HashMap<>();
        // The header and the multipart-manifest=put query mark this body as an SLO manifest
        // listing segments, so the stored object becomes their concatenation.
        headers.put("X-Static-Large-Object", "True");

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("multipart-manifest", "put");//${object}?multipart-manifest=put

        // The manifest is encoded as UTF-8.
        try (OSCReply reply = conn.put(containerName, objectName, IOUtils.toInputStream(manifestFileData, StandardCharsets.UTF_8), headers, queryParams)) {

            // A non-success status becomes a ServiceException; the catch below logs and rethrows
            // any ClientException raised by the put.
            if (!reply.getSuccessful()) {
                ServiceException se = new ServiceException(reply.getResponseCode(), null, "HTTP status " + reply.getResponseCode());
                LOGGER.info("PUT failed:");
                throw se;
            } else {
                LOGGER.info("Manifest uploaded successfully for " + objectName);
            }

        } catch (ClientException e) {

            LOGGER.error("error deleing object ", e);
            throw e;
        }
    }

}
