/*
 * RSA and key-mixing helpers for the socket layer. A server private key is loaded lazily from the
 * install directory and decrypts data in 64-byte blocks, the block size of a 512-bit key. Data for
 * a client is encrypted with a public key built from the client's modulus bytes. keyGenerator and
 * keyMix build a 32-byte key from two 16-byte random halves.
 */
package com.calvolia.mip.socket.crypto;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

import java.security.spec.RSAPublicKeySpec;


public class RSACrypto {
	
	private static Logger log = Logger.getLogger(RSACrypto.class);
	
	/**
	 * Cached after the first successful init; it stays null if loading fails, so the next call
	 * tries again.
	 */
	private static RSAPrivateKey serverPrivateKey = null;

	
	/**
	 * Reads the PKCS#8-encoded key from installdir/crypto/prikey with one read into a 1024-byte
	 * buffer, then trims it to the bytes read. Errors are only logged.
	 */
	private static void init(){
		FileInputStream fis = null;
		try {		
			File priKeyFile = new File(ServerConfig.installdir+"/crypto/prikey");
			fis = FileUtils.openInputStream(priKeyFile);
			byte[] toread = new byte[1024];
			int size = fis.read(toread);
			byte[] bPriKeyClient = new byte[size];
			System.arraycopy(toread, 0, bPriKeyClient, 0, size);
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(bPriKeyClient);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			serverPrivateKey = (RSAPrivateKey) kf.generatePrivate(privateKeySpec);
			fis.close();
			fis = null;
		} catch (IOException e) {
			log.warn("",e);
		} catch (NoSuchAlgorithmException e) {
			log.warn("",e);
		} catch (InvalidKeySpecException e) {
			log.warn("",e);
		} finally{
			if(fis != null){
				try{
					fis.close();
				}catch(IOException e){
					
				}
				fis = null;
			}
		}	
	}
	
    /**
     * Splits the cipher text into 64-byte blocks, decrypts each with doFinal and concatenates the
     * plaintexts, so 128 bytes decrypt as two blocks. Returns null on an invalid key or a block
     * that fails.
     */
    public static byte[] decryptRSAwithServerPrivateKey(byte[] pCipherText) {
		if(serverPrivateKey == null){
			init();
		}
        Cipher rsaCipher = null;
        
        try {
			rsaCipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
			rsaCipher.init( Cipher.DECRYPT_MODE, serverPrivateKey);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
			log.warn("",e);
			return null;
		}

        byte[] tobeCipher = pCipherText;
        final int maxToBeCipher = 64; //512bit
    	byte[] tobeCipherpart = null;
    	byte[] tobeCiphernext = null;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            while (tobeCipher.length > maxToBeCipher){
            	tobeCipherpart = new byte[maxToBeCipher];
            	System.arraycopy(tobeCipher, 0, tobeCipherpart, 0, maxToBeCipher);
            	tobeCiphernext = new byte[tobeCipher.length - maxToBeCipher];
            	bos.write(rsaCipher.doFinal(tobeCipherpart));
            	System.arraycopy(tobeCipher, 64, tobeCiphernext, 0, (tobeCipher.length - maxToBeCipher));            	
            	tobeCipher = tobeCiphernext;
            }            
			bos.write(rsaCipher.doFinal( tobeCipher));			
			return bos.toByteArray();
		} catch (IOException e) {
		} catch (IllegalBlockSizeException e) {
			log.warn("",e);
		} catch (BadPaddingException e) {
		}
    	return null;
    }
    
    public static byte[] encryptRSAwithClientPublicKey(byte[] pPlainText, byte[] bClientPublicKey) throws InvalidKeyException {
		if(serverPrivateKey == null){
			init();
		}
		
		// The key bytes are read as a big-endian two's-complement modulus and paired with the
		// common public exponent 65537.
		BigInteger n = new BigInteger(bClientPublicKey);
		System.out.println("客户端公钥n="+ n.longValue());
		java.security.PublicKey impl;
		try {
			impl = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, BigInteger.valueOf(65537l)));
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new InvalidKeyException(e);
		}
		
		Cipher rsaCipher = null;
        
        try {
			rsaCipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
			rsaCipher.init( Cipher.ENCRYPT_MODE, impl);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (InvalidKeyException e) {
			log.warn("",e);			
			return null;
		}

        byte[] tobeCipher = pPlainText;
        // PKCS#1 v1.5 padding takes 11 bytes of each 64-byte block, leaving 53 for plaintext. For
        // example, 120 bytes are encrypted as 53, 53 and 14, giving three cipher blocks.
        final int maxToBeCipher = 64 - 11; //512bit
    	byte[] tobeCipherpart = null;
    	byte[] tobeCiphernext = null;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{
            while (tobeCipher.length > maxToBeCipher){
            	tobeCipherpart = new byte[maxToBeCipher];
            	System.arraycopy(tobeCipher, 0, tobeCipherpart, 0, maxToBeCipher);
            	tobeCiphernext = new byte[tobeCipher.length - maxToBeCipher];
            	bos.write(rsaCipher.doFinal(tobeCipherpart));
            	System.arraycopy(tobeCipher, maxToBeCipher, tobeCiphernext, 0, (tobeCipher.length - maxToBeCipher));            	
            	tobeCipher = tobeCiphernext;
            }            
			bos.write(rsaCipher.doFinal( tobeCipher));			
			return bos.toByteArray();
		} catch (IOException e) {
			log.warn("",e);
		} catch (IllegalBlockSizeException e) {
			log.warn("",e);
		} catch (BadPaddingException e) {
		}
    	return null;
    }
	
    /**
     * Returns 16 fresh random bytes, one half for keyMix.
     */
    public static byte[] keyGenerator(){
    	SecureRandom sr = new SecureRandom();
		byte l16b[] = new byte[16];
		sr.nextBytes(l16b);
		return l16b;
    }
    
    /**
     * Interleaves the halves with c at even and s at odd positions: c=[c0,c1,...] and
     * s=[s0,s1,...] give [c0,s0,c1,s1,...]. Two 16-byte inputs fill the 32-byte result exactly,
     * and unequal lengths give null.
     */
    public static byte[] keyMix(byte[] c, byte[] s){
    	if(c.length != s.length){
    		return null;
    	}
    	
    	byte aesKey[] = new byte[32];
    	for(int i=0;i<c.length;i++){
    		aesKey[2*i] = c[i];
    		aesKey[2*i+1] = s[i];
    	}
    	
    	return aesKey;
    }
	
}
