/*
 * Reads an APK as a zip archive and collects the raw bytes of every non-directory entry whose name
 * contains ".RSA" or ".DSA" into ScanPayload objects. After all entries are read, each payload is
 * parsed as X.509 certificates and tagged with a lowercase hex MD5 digest of the encoded
 * certificate. getPackageCertificates finds an installed package's APK path through PackageManager
 * and hands it to readCertificates. Both entry points return null on failure, such as an
 * unreadable archive or an unknown package.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ApkCertificateReader {

	public static ArrayList<ScanPayload> readCertificates(String apkPath) {
		long start = 0;
		long duration = 0;
		ZipInputStream zipIn = null;
		FileInputStream fin = null;
        ArrayList<ScanPayload> certificatesList = new ArrayList<ScanPayload>();
		
		try {
			//opening apk as a zip
			start = System.currentTimeMillis();
			fin = new FileInputStream(apkPath);
			zipIn = new ZipInputStream(fin);
		    ZipEntry ze = null;
	        
		    //reading zipped contents
		    while ((ze = zipIn.getNextEntry()) != null) {
		    	
		    	//only signature blocks are read, directories are skipped
		        if (!ze.isDirectory() && (ze.getName().contains(".RSA") || ze.getName().contains(".DSA"))) {
		            byte[] buffer = new byte[8192];
		            int len;
		            
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
		            BufferedOutputStream bos = new BufferedOutputStream(out, 8192);
		            
		            // ZipInputStream.read returns -1 at the end of the current entry, not the
		            // whole archive, so this loop copies just this signature block.
		            while((len = zipIn.read(buffer, 0, 8192)) != -1){
		            	bos.write(buffer, 0, len);
		            }
		            
		            bos.flush();
		            // Closing the buffered stream flushes into out, and closing a
		            // ByteArrayOutputStream has no effect, so out.toByteArray() still returns the
		            // full data.
		            bos.close();
		             
		            ScanPayload scanPayload = new ScanPayload();
		            scanPayload.setData(out.toByteArray());
		            scanPayload.setName(ze.getName());
		            certificatesList.add(scanPayload);
		             
		            zipIn.closeEntry();
		        }
		    }
		    duration = System.currentTimeMillis() - start;
		    // When no entry matches, an empty list is returned unhashed, which callers can tell
		    // apart from the null returned on an I/O failure.
		    if (certificatesList.size() > 0) {
		    	computeMd5Hashes(certificatesList);
		    	onCertificatesRead(apkPath, certificatesList);
		    }
	        
		} catch(FileNotFoundException e) {
			return null;
		} catch(IOException e) {
			return null;
		} finally {
			// Each stream is closed in its own try, so a failure closing zipIn still lets fin be
			// closed.
			try {
				if(zipIn!=null)
					zipIn.close();
			} catch (Exception e) {
				//ignore
			}
			try {
				if(fin != null)
					fin.close();
			} catch (Exception e) {
				//ignore
			}
		}
		return certificatesList;
	}

	private static void onCertificatesRead(String apkPath,
			ArrayList<ScanPayload> certificatesList ) {
	}

        public static ArrayList<ScanPayload> getPackageCertificates(Context context, String packageName) {
        ArrayList<ScanPayload> certs = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // With flags 0 only basic info is fetched; sourceDir is the path of the installed
                // APK that readCertificates opens as a zip.
                ApplicationInfo pi = pm.getApplicationInfo(packageName, 0);
                certs = readCertificates(pi.sourceDir);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return certs;
    }
	
	 private static void computeMd5Hashes(ArrayList<ScanPayload> certificatesList) {
		 byte[] certificateBytes;
		 for (int i = 0; i < certificatesList.size(); i++) {
			 InputStream inStream = new ByteArrayInputStream(
					 certificatesList.get(i).getData());
			 Collection<? extends Certificate> certificates = null;

			 try {
				 CertificateFactory cf = CertificateFactory.getInstance("X509");
				 certificates = cf.generateCertificates(inStream);
			 } catch (CertificateException e) {
				 // An entry that can't be parsed keeps a null tag and is skipped.
				 certificatesList.get(i).setTag(null);
				 continue;
			 }
			 // An empty collection leaves the tag null, and the loop below then runs zero times.
			 if (certificates.isEmpty()) {
				 certificatesList.get(i).setTag(null);
			 }
			 Certificate[] certs = null;
			 certs = certificates
					 .toArray(new Certificate[certificates.size()]);

			 // Each certificate overwrites the tag, so for a block holding a chain of two, the tag
			 // ends up as the hash of the second one.
			 for (int j = 0; j < certs.length; j++) {
				 try {
					 certificateBytes = ((X509Certificate) certs[j]).getEncoded();
					 certificateBytes = MessageDigest.getInstance("MD5").digest(
							 certificateBytes);
					 StringBuffer hexString = new StringBuffer();
					 for (int k = 0; k < certificateBytes.length; k++) {
						 // Masking widens the signed byte to 0..255, so byte -1 gives "ff" and
						 // byte 10 gives "a", padded below to "0a". The 16-byte MD5 therefore
						 // always yields 32 hex characters.
						 String appendString = Integer.toHexString(0xFF
								 & certificateBytes[k]);
						 if (appendString.length() == 1) {
							 hexString.append("0");
						 }
						 hexString.append(appendString);
					 }

					 certificatesList.get(i).setTag(hexString.toString());
				 } catch (ClassCastException e) {
					 // Any failure on a certificate resets the tag to null, even if an earlier
					 // certificate in the same block had already set a hash.
					 certificatesList.get(i).setTag(null);
				 } catch (CertificateEncodingException e) {
					 certificatesList.get(i).setTag(null);
				 } catch (NoSuchAlgorithmException e) {
					 certificatesList.get(i).setTag(null);
				 }
			 }
		 }
	 }
}
