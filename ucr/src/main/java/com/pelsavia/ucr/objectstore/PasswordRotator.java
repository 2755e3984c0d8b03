/*
 * Rotates the API signing key of an OCI Identity user. It first deletes every registered key whose
 * fingerprint differs from the one in the stored details, then generates a 2048-bit RSA pair
 * through Bouncy Castle and uploads the public half as PEM. It returns a copy of the details that
 * carries the new PEM private key and its fingerprint. A second client, signed with the new key,
 * then checks that the new fingerprint is listed. ObjectStoreDetails carries the credentials and
 * its builder fills one instance in place. Every Identity call goes through retryableExecute, and
 * the constructor also changes the JVM-wide DNS cache TTL.
 */
package com.pelsavia.ucr.objectstore;

import com.google.common.base.Supplier;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.identity.Identity;
import com.oracle.bmc.identity.IdentityClient;
import com.oracle.bmc.identity.model.ApiKey;
import com.oracle.bmc.identity.model.CreateApiKeyDetails;
import com.oracle.bmc.identity.requests.DeleteApiKeyRequest;
import com.oracle.bmc.identity.requests.ListApiKeysRequest;
import com.oracle.bmc.identity.requests.UploadApiKeyRequest;
import com.oracle.bmc.identity.responses.DeleteApiKeyResponse;
import com.oracle.bmc.identity.responses.ListApiKeysResponse;
import com.oracle.bmc.identity.responses.UploadApiKeyResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.DigestInputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.concurrent.Callable;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.RandomStringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordRotator
{
    /**
     * Mutable credential holder used to sign Identity requests; the private constructor means
     * instances come only from builder() or clone().
     */
    public static class ObjectStoreDetails
    {
        private String m_privateKey;
        private String m_tenantId;
        private String m_fingerPrint;
        private String m_region;
        private String m_userOCID;
        private String m_passPhrase;
        
        private ObjectStoreDetails()
        {
        }

        public static ObjectStoreDetailsBuilder builder() {
            return new ObjectStoreDetailsBuilder(new ObjectStoreDetails());
        }
        
        public String getPrivateKey() {
            return m_privateKey;
        }
        public void setPrivateKey(String privateKey) {
            this.m_privateKey = privateKey;
        }
        public String getTenantId() {
            return m_tenantId;
        }
        public void setTenantId(String tenantId) {
            this.m_tenantId = tenantId;
        }
        public String getFingerPrint() {
            return m_fingerPrint;
        }
        public void setFingerPrint(String fingerPrint) {
            this.m_fingerPrint = fingerPrint;
        }
        public String getRegion() {
            return m_region;
        }
        public void setRegion(String region) {
            this.m_region = region;
        }
        
        public String getUserOCID() {
            return m_userOCID;
        }
        
        public void setUserOCID(String userOCID) {
            this.m_userOCID = userOCID;
        }
        
        public String getPassPhrase() {
            return m_passPhrase;
        }
        
        public void setPassPhrase(String passPhrase) {
            this.m_passPhrase = passPhrase;
        }

        /**
         * Copies all six fields into a new instance, so resetSigningKey can replace the key and
         * fingerprint on the copy while m_details keeps the old values.
         */
        @Override
        public ObjectStoreDetails clone() {
            ObjectStoreDetails obj = new ObjectStoreDetails();
            
            obj.setFingerPrint(getFingerPrint());
            obj.setPrivateKey(getPrivateKey());
            obj.setUserOCID(getUserOCID());
            obj.setTenantId(getTenantId());
            obj.setRegion(getRegion());
            obj.setPassPhrase(getPassPhrase());
            
            return obj;
        }
    }
    
    /**
     * Wraps a single instance and mutates it in place; build hands back that same instance, so
     * setters called on the builder afterwards still change it.
     */
    public static class ObjectStoreDetailsBuilder {
        private ObjectStoreDetails m_objStoreDetails;
        
        public ObjectStoreDetailsBuilder(ObjectStoreDetails objStoreDetails) {
            m_objStoreDetails = objStoreDetails;
        }
        
        public ObjectStoreDetailsBuilder setPrivateKey(String privateKey) {
            m_objStoreDetails.setPrivateKey(privateKey);
            return this;
        }
        
        public ObjectStoreDetailsBuilder setTenantId(String tenantId) {
            m_objStoreDetails.setTenantId(tenantId);
            return this;
        }
        
        public ObjectStoreDetailsBuilder setFingerPrint(String fingerPrint) {
            m_objStoreDetails.setFingerPrint(fingerPrint);
            return this;
        }
        
        public ObjectStoreDetailsBuilder setRegion(String region) {
            m_objStoreDetails.setRegion(region);
            return this;
        }
        
        public ObjectStoreDetailsBuilder setUserOCID(String userOCID) {
            m_objStoreDetails.setUserOCID(userOCID);
            return this;
        }
        
        public ObjectStoreDetailsBuilder setPassPhrase(String passPhrase) {
            m_objStoreDetails.setPassPhrase(passPhrase);
            return this;
        }
        
        public ObjectStoreDetails build() {
            // These checks run only when the JVM enables assertions, otherwise the object is
            // returned unchecked; the passphrase is never checked and may stay null.
            assert (!isEmpty(m_objStoreDetails.getPrivateKey())) : "Private key is required";
            assert (!isEmpty(m_objStoreDetails.getFingerPrint())) : "Fingerprint is required";
            assert (!isEmpty(m_objStoreDetails.getRegion())) : "Region is required";
            assert (!isEmpty(m_objStoreDetails.getTenantId())) : "TenantId is required";
            assert (!isEmpty(m_objStoreDetails.getUserOCID())) : "UserOCID is rquired";
            
            return m_objStoreDetails;
        }
        
        /**
         * Null, "" and whitespace-only strings all count as empty.
         */
        private boolean isEmpty(String str) {
            return (str == null) || ("".equals(str.trim()));
        }
    }
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordRotator.class);
    /**
     * Credentials that sign every request made before the new key exists; resetSigningKey reads
     * but never replaces them, so the returned details are not kept here.
     */
    private ObjectStoreDetails m_details;
    /**
     * JVM security property giving, in seconds, how long successful DNS lookups stay cached.
     */
    private final String NETWORK_CACHE_TTL_KEY = "networkaddress.cache.ttl";
    private final String DEFAULT_NETWORK_CACHE_TTL = "60";
    
    public static final int KEY_SIZE = 2048;
    public static final String PUBLIC_KEY_ID = "PUBLIC KEY";
    public static final String PRIVATE_KEY_ID = "PRIVATE KEY";
    
    /**
     * Setting the TTL here affects the whole process, not only this instance.
     */
    public PasswordRotator(ObjectStoreDetails details) {
        m_details = details;
        setNetworkCacheTTL();
    }
    
    private Identity createIdentityClient(ObjectStoreDetails details) {
        // The supplier hands out a fresh stream over the given private key on every call.
        Supplier<InputStream> privateKeySupplier = new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(details.getPrivateKey().getBytes());
            }
        };
        
        SimpleAuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(details.getTenantId()).userId(details.getUserOCID()).fingerprint(details.getFingerPrint())
                .privateKeySupplier(privateKeySupplier)
                .passPhrase(details.getPassPhrase())
                .build();

        // The caller owns the client and closes it with try-with-resources.
        Identity identityClient = new IdentityClient(provider);
        identityClient.setRegion(details.getRegion());
            
        return identityClient;
    }
    
    /**
     * The order matters: old keys are removed while still signing with the key in m_details, whose
     * fingerprint is spared. The new key is uploaded and then proven by signing with it. Keys are
     * managed for userOCID, while requests are signed as the user in m_details.
     */
    public ObjectStoreDetails resetSigningKey(String userOCID) throws Exception {
        ObjectStoreDetails newKeyDetails = null;
        
        try (Identity identityClient = createIdentityClient(m_details)) {
            
            // remove the registered keys other than the current one
            ListApiKeysResponse keys = getPublicKeysRegistered(identityClient, userOCID);
            // The current key survives because removal compares fingerprints ignoring case.
            removePublicKeys(identityClient, keys, userOCID, m_details);
            
            // generate a new key pair
            KeyPair newKeyPair = genereateNewPEM();
            
            // publish the new public key
            registerPublicKey(identityClient, newKeyPair.getPublic(), userOCID);
            
            // re-generate fingerprint and new private key.
            newKeyDetails = m_details.clone();
            // A JCA private key's getEncoded gives PKCS#8 bytes, hence the "PRIVATE KEY" PEM
            // label.
            newKeyDetails.setPrivateKey(getKeyString(newKeyPair.getPrivate(), PRIVATE_KEY_ID));
            // The fingerprint is computed from the public key, the half the service stores.
            newKeyDetails.setFingerPrint(getFingerprint(newKeyPair.getPublic()));
            
            // check that the new public key is registered
            try(Identity newKeyIdentityClient = createIdentityClient(newKeyDetails)) {
                // This listing is signed with the new key, so it succeeds only once the service
                // accepts that key; retryableExecute gives it up to ten attempts before throwing
                // IllegalStateException.
                ListApiKeysResponse updatedKeys = getPublicKeysRegistered(newKeyIdentityClient, userOCID);

                boolean isNewKeyUpdated = false;
                for (ApiKey key : updatedKeys.getItems()) {
                    // Unlike the removal step, this match is case-sensitive.
                    if (key.getFingerprint().equals(newKeyDetails.getFingerPrint())) {
                        isNewKeyUpdated = true;
                    }
                }
                
                // if we cannot find updated key in the backend repository, something went wrong.
                if (!isNewKeyUpdated) {
                    throw new Exception("Failed to find updated public key in object store repo");
                }
            }
        }
        return newKeyDetails;
    }
    
    private void registerPublicKey(Identity identityClient, Key publicKey, String userOCID)
            throws InterruptedException, IOException {
        // A public key's getEncoded gives X.509 SubjectPublicKeyInfo bytes, written under the
        // "PUBLIC KEY" label.
        CreateApiKeyDetails apiKeyDetails = CreateApiKeyDetails.builder()
                .key(getKeyString(publicKey, PUBLIC_KEY_ID)).build();

        // The request is built once with a random 4-character retry token, so every retry attempt
        // sends the same token.
        final UploadApiKeyRequest uploadAPIKeyRequest = UploadApiKeyRequest.builder()
                .createApiKeyDetails(apiKeyDetails).opcRetryToken(RandomStringUtils.randomAlphanumeric(4)).userId(userOCID)
                .build();

        retryableExecute(new Callable<UploadApiKeyResponse>() {
            @Override
            public UploadApiKeyResponse call() throws Exception {
                return identityClient.uploadApiKey(uploadAPIKeyRequest);
            }
        });
        
    }

    
    private void removePublicKeys(Identity identityClient, ListApiKeysResponse keys, String userOCID,
            ObjectStoreDetails details) throws InterruptedException {
        // A deletion that still fails after all attempts throws out of the loop, leaving the later
        // keys in place.
        for (ApiKey key : keys.getItems()) {
            if (!key.getFingerprint().equalsIgnoreCase(details.getFingerPrint())) {
                // delete old key
                final DeleteApiKeyRequest deleteKeyReq = DeleteApiKeyRequest.builder().userId(userOCID)
                        .fingerprint(key.getFingerprint()).build();

                retryableExecute(new Callable<DeleteApiKeyResponse>() {
                    @Override
                    public DeleteApiKeyResponse call() throws Exception {
                        return identityClient.deleteApiKey(deleteKeyReq);
                    }
                });

            }
        }
    }

    
    private ListApiKeysResponse getPublicKeysRegistered(Identity identityClient, String userOCID)
            throws InterruptedException {
        final ListApiKeysRequest listAPIKeysRequest = ListApiKeysRequest.builder().userId(userOCID).build();
        return retryableExecute(new Callable<ListApiKeysResponse>() {
            @Override
            public ListApiKeysResponse call() throws Exception {
                return identityClient.listApiKeys(listAPIKeysRequest);

            }
            
        });
    }
    
    /**
     * resetSigningKey passes the public key here. The MD5 digest is taken over its encoded bytes
     * and printed as lowercase hex pairs joined by colons, so digest bytes 0a 1b give "0a:1b". A
     * full 16-byte digest gives 47 characters.
     */
    private String getFingerprint(Key privateKey) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            ASN1InputStream aIn = new ASN1InputStream(privateKey.getEncoded());

            try (DigestInputStream in = new DigestInputStream(aIn, md5)) {
                byte[] buf = new byte[128];
                while (in.read(buf) > 0);
            }

            StringBuilder buf = new StringBuilder();
            char[] hex = Hex.encodeHex(md5.digest());

            // Each byte becomes two hex characters, so the index steps by 2 and the colon goes
            // before every pair but the first.
            for (int i = 0; i != hex.length; i += 2) {
                if (buf.length() > 0) {
                    buf.append(':');
                }
                buf.append(hex, i, 2);
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so its absence is treated as impossible.
            throw new AssertionError(e);
        }
        
    }

    /**
     * Produces PEM text: a BEGIN line with keyId, the Base64 of the encoded key, and an END line.
     */
    private String getKeyString(Key key, String keyId) throws IOException {
        PemObject pemObject = new PemObject(keyId, key.getEncoded());
        StringWriter sw = new StringWriter();
        try (PemWriter pw = new PemWriter(sw)) {
            pw.writeObject(pemObject);
        }
        
        return sw.toString();
    }
    
    private KeyPair genereateNewPEM() throws NoSuchAlgorithmException, NoSuchProviderException {
        // The "BC" lookup below needs this provider registered; when it is already installed,
        // addProvider leaves the list unchanged.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        return keyPair;
    }
    
    /**
     * A missing value or "-1" (cache forever) becomes 60 seconds; any other value is written back
     * unchanged.
     */
    private void setNetworkCacheTTL()
    {
        String ttl = Security.getProperty(NETWORK_CACHE_TTL_KEY);
        
        if ((ttl == null) || ("-1".equals(ttl)))
        {
            LOGGER.info("Network Addess cache time-to-live is not set. Defaulting it to "
                    + DEFAULT_NETWORK_CACHE_TTL);
            ttl = DEFAULT_NETWORK_CACHE_TTL;
        }

        Security.setProperty(NETWORK_CACHE_TTL_KEY, ttl);
    }
    
    /**
     * Any exception is retried, up to 10 attempts with a fixed 500 ms pause. The pause follows
     * each failure, including the last, so waits total at most 5 s. When every attempt fails,
     * IllegalStateException is thrown with the last failure as its cause.
     */
    private <T> T retryableExecute(Callable<T> callable) throws InterruptedException {
        int maxNoOfRetries = 10;
        int delayTimeMillis = 500;
        Exception lastError = null;
        for (int i = 0; i < maxNoOfRetries; ++i) {
            try {
                // The first successful result is returned at once, so later attempts never run.
                return callable.call();
            } catch (Exception e) {
                lastError = e;
                LOGGER.info("Errored out on attempt " + (i+1) + ". Max retries allowed is " + maxNoOfRetries, e);
                // An interrupt during the pause throws InterruptedException and ends the retries
                // immediately.
                Thread.sleep(delayTimeMillis);
            }
        }
        
        throw new IllegalStateException("Failed after " + maxNoOfRetries + " attempts", lastError);
    }
}
