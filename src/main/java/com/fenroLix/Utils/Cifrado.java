/*
 * Encrypts and decrypts data with one triple-DES (DESede) key, either the one passed in or a
 * freshly generated one. The constructor builds an encrypting Cipher and a decrypting Cipher once,
 * and every later call reuses them. The stream methods pipe bytes through cipher streams, and the
 * string methods run a single doFinal over UTF-8 bytes. Setup errors are printed, and the
 * constructor then returns early with the ciphers left null.
 */
package com.fenroLix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Cifrado 
{
	/**
	 * Chunk length in bytes for the stream copies in cifrar and descifrar.
	 */
	private int size = 1024;
	private SecretKey key; 
	private Cipher ecipher = null, dcipher = null;
		
	public Cifrado( SecretKey k)
	{            
		// A null key means a new random DESede key, so the data can be decrypted only by this same
		// instance.
		if( k == null )
		{
			try 
			{
				KeyGenerator keygen = KeyGenerator.getInstance("DESede");
				key = keygen.generateKey();
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}            
		}
		else
		{
			try 
			{
				key = k;
			} 
			catch (NullPointerException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		try 
		{
			// ECB with PKCS5 padding, as the saved credential files are written; ECB takes no IV.
			ecipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			dcipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			// Each cipher is bound to one mode for the object's life; doFinal resets it, so
			// repeated calls start clean.
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			dcipher.init(Cipher.DECRYPT_MODE, key);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void cifrar( InputStream in, OutputStream out) {

		try {
			byte[] buf = new byte[size];

			CipherOutputStream cos = new CipherOutputStream(out, ecipher);

			int numRead = 0;
			// Copies until read returns -1; the final chunk's padding is added only when the
			// cipher stream is closed.
			while ((numRead = in.read(buf)) >= 0) {
				cos.write(buf, 0, numRead);
			}
			// Closing writes the last padded block and also closes out; in is left open.
			cos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void descifrar(InputStream in, OutputStream out) {
		try {
			byte[] buf = new byte[size];

			CipherInputStream cos = new CipherInputStream( in, dcipher);

			int numRead = 0;
			while ((numRead = cos.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
			// Closing the cipher stream also closes in; out is left open for the caller.
			cos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] cifra_str (String str)
	{
		byte[] utf8;
		byte[] enc = null;

		try 
		{
			utf8 = str.getBytes("UTF8");
			// PKCS5 pads to the 8-byte DESede block: a 10-byte string becomes 16 bytes, and a
			// 16-byte one becomes 24.
			enc  = ecipher.doFinal(utf8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		// Stays null if encoding or encryption failed.
		return enc;
	}

	public String descifra_str (byte[] dec)
	{            					
		try 
		{
			byte[] utf8;
			utf8 = dcipher.doFinal(dec);
			return new String( utf8, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}            		

		// Reached when decryption fails, for example on input whose length is not a multiple of 8
		// or whose padding does not check out.
		return null;
	}

}
