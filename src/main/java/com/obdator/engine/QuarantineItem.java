package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------------
/**
 * Container to extract and keep track of information associated with an quarantine file item.
 */
public final class QuarantineItem {
	/**
	 * Path of the .wqf file. It ends in ".temp" until postQuarantine renames it.
	 */
	private String quarantineFilePath = "";
	private String packageName = "";
	private String packageDisplayName = "";
	private String originalFilePath = "";
	private String quarantineDir = "";
	private String thumbnailPath = "";
	private BitmapDrawable icon = null;
	private MalwareFoundType malwareFoundType;
	private boolean metadataLoaded;
	/**
	 * Marks a quarantine file still being written. postQuarantine strips it once the caller
	 * finishes.
	 */
	private final String tempSuffix = ".temp";
	private String definitionId = "";
	private DefinitionMetadata definitionMetadata = null;


	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor called when generating a new quarantine file.
	 * 
	 * @param item	MalwareFoundItem to be quarantined.
	 * @throws JSONException 
	 * @throws IOException 
	 */
	protected QuarantineItem(Context c, String outpath, MalwareFoundItem item) throws JSONException, IOException {
		// Either constructor may leave fields at their "" defaults if a step fails or is skipped.
		try {
			malwareFoundType = item.getMalwareFoundType();
			quarantineDir = outpath;

			// save off the latest definition metadata for storage in the quarantine file
			definitionMetadata = item.getDefMetadata(c);

			// Apps are quarantined from their installed APK and kept in place, since an installed
			// package cannot be removed by deleting its file.
			if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
				MalwareFoundItemApp app = (MalwareFoundItemApp)item;
				packageName = app.getPackageName();
				packageDisplayName = app.getDisplayName();

				try {
					// If the package is gone, the stack trace is printed and no quarantine file is
					// written. quarantineFilePath then stays "".
					String apkPath = c.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
					originalFilePath = apkPath; // as the header stores it; restore names the extracted APK after it
					// Loaded before quarantine() runs, because a non-null icon is what makes
					// quarantine() write a PNG thumbnail.
					final Drawable appIcon = c.getPackageManager().getApplicationIcon(packageName);
					if (appIcon instanceof BitmapDrawable) {
						icon = (BitmapDrawable)appIcon;
					} else if (appIcon.getIntrinsicWidth() > 0 && appIcon.getIntrinsicHeight() > 0) {
						final Bitmap iconBitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
						final Canvas canvas = new Canvas(iconBitmap);
						appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						appIcon.draw(canvas);
						icon = new BitmapDrawable(c.getResources(), iconBitmap);
					}

					// Quarantine the apk
					quarantine(c, apkPath, false);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Plain files are deleted after a successful copy (removeFileAfter = true).
				originalFilePath = ((MalwareFoundItemFile)item).getFilePath();

				// Package up the file into a quarantine file
				quarantine(c, originalFilePath, true);
			}	
		}
		catch (IOException ex) {
			throw ex;
		}
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor called when loading an existing quarantine file.
	 * 
	 * @param filename	Filename of the quarantine file.
	 */
	protected QuarantineItem(Context c, String outpath, String filename) {
		quarantineFilePath = filename;
		// The thumbnail sits beside the quarantine file with the same base name. For example,
		// "a.apk.wqf" gives "a.apk.png".
		thumbnailPath = filename.substring(0, filename.lastIndexOf(".")) + ".png";
		quarantineDir = outpath;
		// A failed read keeps the item but leaves getMetadataLoaded() false.
		metadataLoaded = readMetadata(c);
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Creates a new quarantine file for the given item. If the item is an
	 * app then it will extract the apk and quarantine that.
	 * 
	 * @param apkPath				The path to the item to quarantine.
	 * @param removeFileAfter		Whether the original file is deleted once quarantined.
	 * @throws JSONException 
	 * @throws IOException 
	 */
	private boolean quarantine(final Context c, final String apkPath, final boolean removeFileAfter) throws JSONException, IOException {
		// Returns true only when the whole copy finished and, for plain files, the original was
		// removed.
		boolean quarantineComplete = false;
		final File fin = new File(apkPath);
		File fout = new File(quarantineDir + fin.getName() + ".wqf" + tempSuffix);
		File foutThumb = new File(quarantineDir + fin.getName() + ".png");

		int i = 0;
		// Picks the first free name: "x.wqf.temp", then "x_1.wqf.temp", "x_2.wqf.temp" and so on.
		// The thumbnail name follows only when an icon exists.
		while (fout.exists() || new File(stripTempSuffix(fout.getPath())).exists()) {
			i++;
			fout = new File(quarantineDir + fin.getName() + "_" + String.valueOf(i) + ".wqf" + tempSuffix);
			if (icon != null) {
				foutThumb = new File(quarantineDir + fin.getName() + "_" + String.valueOf(i) + ".png");
			}
		}

		Logging.d(String.format("Quarantining %s to %s", apkPath, fout.getAbsolutePath()));
		quarantineFilePath = fout.getAbsolutePath();
		if (icon != null) {
			thumbnailPath = foutThumb.getAbsolutePath();
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		final int defaultBufferSize = 1024;
		try {
			// Create the quarantine file and write the header as a JSONObject at the start;
			// the first 2 bytes contain the byte length of the header (unsigned).
			new File(quarantineDir).mkdirs();

			// The thumbnail is written before the quarantine file, so a thumbnail can be left
			// behind if the copy later fails.
			if (icon != null) {
				foutThumb.createNewFile();
				FileOutputStream fosThumb = new FileOutputStream(foutThumb, false);
				try {
					final Bitmap iconImage = icon.getBitmap();
					// PNG is lossless, so the quality argument of 0 is ignored.
					iconImage.compress(Bitmap.CompressFormat.PNG, 0, fosThumb);
				}
				finally {
					try { fosThumb.close(); } catch (Exception e) {}
				}
			}

			fout.createNewFile();
			fis = new FileInputStream(fin);
			fos = new FileOutputStream(fout, false);
			
			try {
				JSONObject qHeader = new JSONObject();
				qHeader.put("version", 2);
				qHeader.put("type", malwareFoundType.toString());
				qHeader.put("originalFile", apkPath);
				// The definition ID is written only when non-empty. readMetadata reads it with
				// optString for that reason.
				if ((definitionId != null) && (definitionId.length() > 0)) {
					qHeader.put("definitionID", definitionId);
				}

				if (malwareFoundType == MalwareFoundType.InstalledApp) {
					qHeader.put("packageName", packageName);
					qHeader.put("packageDisplayName", packageDisplayName);
				}

				if (definitionMetadata != null) {
					qHeader.put("definitionMetadata", definitionMetadata.toJSON());
				}

				// The length prefix counts bytes in the platform default charset, which
				// readMetadata also uses to decode.
				final byte[] jsonBytes = qHeader.toString().getBytes();
				if (jsonBytes.length > 65536) {
					final String errMsg = "Quarantine file with header greater than 65536 in length found";
					Logging.e(errMsg);
					return false;
				}

				// Big-endian length prefix. For example, a 300-byte header is written as 0x01 0x2C
				// and then the JSON.
				fos.write((jsonBytes.length & 0x0000ff00) >> 8);
				fos.write((jsonBytes.length & 0x000000ff));
				fos.write(jsonBytes);

				byte[] fileBuf = new byte[defaultBufferSize];
				int readLen = fis.read(fileBuf);
				// The payload is copied verbatim after the header. restoreFile relies on this
				// layout to skip straight to it.
				while (readLen > 0) {
					fos.write(fileBuf, 0, readLen);
					readLen = fis.read(fileBuf);
				}

				quarantineComplete = true;
			}
			finally {
				try { fos.close(); } catch (Exception e) {}
			}

		} catch (FileNotFoundException e) {
			final String errMsg = "FileNotFoundException writing quarantine file";
			Logging.e(errMsg, e);
			throw e;
		} catch (IOException e) {
			final String errMsg = "IOException writing quarantine file";
			Logging.e(errMsg, e);
			throw e;
		} catch (JSONException e) {
			final String errMsg = "JSONException writing quarantine file";
			Logging.e(errMsg, e);
			throw e;
		}
		finally {
			try { fis.close(); } catch (Exception e) {}
		}

		// The found-file list entry is dropped only when the original is gone. If delete fails,
		// the copy is kept but the result is false.
		if (quarantineComplete && removeFileAfter) {
			if (fin.exists()) {
				if (fin.delete()) {
					MalwareFoundFileList.removeFile(c, apkPath);
				}
				else {
					quarantineComplete = false;
					Logging.d(String.format("Quarantining %s to %s failed", apkPath, fout.getAbsolutePath()));
				}
			}
			else {
				MalwareFoundFileList.removeFile(c, apkPath);
			}
		}

		return quarantineComplete;
	}

	public DefinitionMetadata getDefMetadata(Context context) {
		// May replace the stored metadata, so the value can change between calls.
		definitionMetadata = Definitions.updateDefMetadataIfMissing(context, definitionMetadata, definitionId);
		return definitionMetadata;
	}

	/**
	 * After a quarantine has completed this function can be called to finish the process.
	 * It will remove the end .temp extension added to the quarantine file during the 
	 * quarantine process.
	 */
	protected void postQuarantine() {
		final String updatedFileName = stripTempSuffix(quarantineFilePath);
		// If the rename fails, the path keeps its ".temp" name.
		if (new File(quarantineFilePath).renameTo(new File(updatedFileName))) {
			quarantineFilePath = updatedFileName;
		}
	}

	private String stripTempSuffix(final String fileName) {
		String stripped = fileName;
		if (stripped != null && stripped.endsWith(tempSuffix)) {
			stripped = stripped.substring(0, stripped.length() - tempSuffix.length());
		}
		return stripped;
	}

	/**
	 * Reads the header block of the given quarantine file and extracts out the package name if it is 
	 * an app with some other header properties. If a thumbnail file exists next to the quarantine
	 * file it is loaded as the icon.
	 * 
	 * A JSONObject is written at the start of the file - the first 2 bytes contain the byte
	 * length of the header (unsigned).
	 */
	private boolean readMetadata(Context c) {
		boolean loadSuccess = false;
		Logging.d("Reading metadata for quarantine file " + quarantineFilePath);
		final File quarantineFile = new File(quarantineFilePath);
		// Swaps the last three characters for "png", so this matches the thumbnail only for names
		// ending in "wqf".
		final File fThumb = new File(quarantineFilePath.substring(0, quarantineFilePath.length() - 3) + "png");
		if (fThumb.exists()) {
			icon = new BitmapDrawable(fThumb.getAbsolutePath());
		}

		if (quarantineFile.exists()) {
			int jsonLen;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(quarantineFile);

				// At end of file read() returns -1, so a short file gives a negative length. For
				// example, an empty file gives (-1 << 8) + (-1) = -257.
				jsonLen = (fis.read() << 8) + fis.read();
				if (jsonLen < 0) {
					// no header data or data is corrupted delete pair and return
					quarantineFile.delete();
					fThumb.delete();
					fis.close();
				}
				else {
					byte[] headerBytes = new byte[jsonLen];
					// A single read may return fewer bytes than asked. The JSON parse then fails
					// and the load is reported as unsuccessful.
					fis.read(headerBytes, 0, jsonLen);

					String headerStr = new String(headerBytes);
					JSONObject qHeader = new JSONObject(headerStr);
					// Versions 1 and 2 are read. Only version 2 carries definitionMetadata.
					if ((qHeader.getInt("version") != 1) && (qHeader.getInt("version") != 2)) {
						// unknown header version
						Logging.d("Unrecognized header version in quarantine file " + quarantineFilePath);
					}
					else {
						malwareFoundType = MalwareFoundType.valueOf(qHeader.getString("type"));
						originalFilePath = qHeader.getString("originalFile");
						if (malwareFoundType == MalwareFoundType.InstalledApp) {
							packageName = qHeader.getString("packageName");
							packageDisplayName = qHeader.getString("packageDisplayName");
						}
						definitionId = qHeader.optString("definitionID", "");

						if ((qHeader.getInt("version") == 2) && qHeader.has("definitionMetadata")) {
							definitionMetadata = new DefinitionMetadata(qHeader.getJSONObject("definitionMetadata"));
						}
						getDefMetadata(c);
					}
					fis.close();
					loadSuccess = true;
				}
			}
			catch (FileNotFoundException ex) {
				Logging.e("FileNotFoundException reading quarantine file", ex);
				loadSuccess = false;
			}
			catch (IOException ex) {
				Logging.e("IOException reading quarantine file", ex); 
				loadSuccess = false;
			}
			catch (JSONException ex) {
				Logging.e("JSONException reading quarantine file", ex); 
				loadSuccess = false;
			}
		}
		else {

			Logging.d(String.format("Loading metadata failure: quarantine file %s no longer exists", quarantineFilePath));
		}

		return loadSuccess;
	}

	protected boolean getMetadataLoaded() {
		return metadataLoaded;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPackageDisplayName() {
		return packageDisplayName;
	}

	/**
	 * Returns the icon of the app, if this container is of type App
	 */
	public Drawable getIcon() {
		return icon;
	}

	public MalwareFoundType getMalwareFoundType(){
		return malwareFoundType;
	}

	public String getQuarantineFilePath() {
		return quarantineFilePath;
	}

	/**
	 * Deletes this quarantine item's quarantine file.
	 * 
	 * @return true if the quarantine file was deleted
	 */
	protected boolean delete() {
		boolean fileDeletedSuccessfully = false;
		// The thumbnail is removed only after the main file is gone. It is removed only when an
		// icon was loaded.
		if (new File(quarantineFilePath).delete()) {
			if (icon != null) {
				new File(thumbnailPath).delete();
			}
			fileDeletedSuccessfully = true;
		}
		return fileDeletedSuccessfully;
	}

	/**
	 * Restores the file associated with this quarantine item back to the given
	 * location on the device. Use with care, as the restored item may in fact be
	 * malicious.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected void restoreFile(String outputPath) throws IOException, FileNotFoundException {
		Logging.d("Restoring file " + outputPath);
		File fQuar = new File(quarantineFilePath);
		File fOut = new File(outputPath);

		// An existing file at the target is never overwritten. The call then returns without doing
		// anything.
		if (!fOut.exists()) {
			// recreate output path if it does not exist
			fOut.getParentFile().mkdirs();

			FileInputStream fis = null;
			FileOutputStream fos = null;

			try {
				fOut.createNewFile();

				fis = new FileInputStream(fQuar);
				fos = new FileOutputStream(fOut);

				// skip the header and write out all data in quar file to new file
				int jsonLen = (fis.read() << 8) + fis.read();
				fis.skip(jsonLen);

				final int defaultBufferSize = 1024;
				byte[] fileBuf = new byte[defaultBufferSize];
				int readLen = fis.read(fileBuf);
				while (readLen > 0) {
					fos.write(fileBuf, 0, readLen);
					readLen = fis.read(fileBuf);
				}

				fis.close();
				fos.close();

				Logging.d("Successfully restored file " + outputPath);
			}
			catch (FileNotFoundException e) {
				Logging.e("FileNotFoundException restoring quarantine file", e);
				throw e;
			}
			catch (IOException e) {
				Logging.e("IOException restoring quarantine file", e); 
				throw e;
			}
		}
	}
}
