/*
 * Pulls the binary-encoded `AndroidManifest.xml` out of an APK and rebuilds readable XML-like text
 * from it. `readManifestFromApk` lazily creates one shared instance. `readManifestFromPath` opens
 * the archive, copies the entry into a byte array and hands it to `decodeXmlChunks`. That method
 * walks the tag chunks, using little-endian helpers to read 32-bit fields and the 16-bit-length,
 * UTF-16 strings in the string table. Any failure to open or read the archive yields null, not an
 * exception.
 */
package com.obdator.engine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 * Decoder for binary-encoded XML manifests in Android packages.
 */
final class ManifestDecoder {
	/**
	 * Created on first use and reused afterwards; it holds no per-call state.
	 */
	private static ManifestDecoder instance = null;

	// binary XML chunk types
	private final int endNamespaceChunk = 0x00100101;
	/**
	 * Compared against the first 32-bit word of each chunk, read little-endian.
	 */
	private final int startElementChunk = 0x00100102;
	private final int endElementChunk = 0x00100103;

	/**
	 * Decode a binary-encoded manifest stored in an APK archive.
	 *
	 * @param pathToPackage
	 *            Path to package to inspect
	 * @param excludeAndroidNamespaces
	 *            true for indented, one-tag-per-line output
	 * @return Decoded manifest, or null if a manifest could not be found
	 */
	static String readManifestFromApk(String pathToPackage, boolean excludeAndroidNamespaces) {
		// The instance is created without locking.
		if (instance == null) {
			instance = new ManifestDecoder();
		}
		return instance.readManifestFromPath(pathToPackage, excludeAndroidNamespaces);
	}

	/**
	 * Private constructor.
	 */
	private ManifestDecoder() {
	}

	/**
	 * Read a binary-encoded XML manifest from the provided path.
	 *
	 * @param pathToPackage
	 *            Path to package
	 * @param excludeAndroidNamespaces
	 *            true for indented, one-tag-per-line output
	 * @return Manifest, or null on error
	 */
	private String readManifestFromPath(String pathToPackage, boolean excludeAndroidNamespaces) {
		String manifestResult = null;
		if (pathToPackage != null) {
			JarFile apkFile;
			try {
				// An archive that cannot be opened ends the call with null before any stream is
				// created.
				apkFile = new JarFile(pathToPackage);
			} catch (Exception e) {
				return manifestResult;
			}

			try {
				// Any exception from here to the decode call is caught below, so the result stays
				// null for an unreadable or malformed manifest.
				InputStream jarInputStream = apkFile.getInputStream(apkFile.getEntry("AndroidManifest.xml"));
				try {
					ByteArrayOutputStream baos = null;
					try {
						// `available()` only sizes the initial buffer; the loop below grows it as
						// needed.
						baos = new ByteArrayOutputStream(jarInputStream.available());
						byte[] binaryManifestData = new byte[1024];
						int c;
						// Copies in 1 KB blocks until `read` returns -1.
						while ((c = jarInputStream.read(binaryManifestData)) >= 0) {
							baos.write(binaryManifestData, 0, c);
						}
						manifestResult = decodeXmlChunks(baos.toByteArray(), excludeAndroidNamespaces);
					} finally {
						try {
							if (baos != null) {
								baos.close();
							}
						} catch (Exception e) {
						}
					}
				} finally {
					try {
						if (jarInputStream != null) {
							jarInputStream.close();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// unreadable manifest
			} finally {
				try {
					if (apkFile != null) {
						apkFile.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return manifestResult;
	}

	/**
	 * Append an indented line of manifest data to the current XML text.
	 *
	 * @param prettyPrint
	 *            true for formatted output
	 * @param indentationLevel
	 *            Indentation level
	 * @param line
	 *            Line data
	 * @param buf
	 *            Buffer containing XML data
	 */
	private void appendIndentedLine(boolean prettyPrint, int indentationLevel, String line, StringBuilder buf) {
		String spaces = "                                             ";
		if (prettyPrint) {
			// Two spaces per level, capped at the length of the spaces string, e.g. level 3 gives
			// 6 spaces.
			String indentString = spaces.substring(0, Math.min(indentationLevel * 2, spaces.length()));
			buf.append(indentString + line);
			buf.append("\n");
		} else {
			// Unformatted output puts every tag on one line, each tag preceded by a single space.
			buf.append(" " + line);
		}
	}

	/**
	 * Decode chunks of binary-encoded XML manifest data into an ASCIIfied version.
	 *
	 * @param binaryXmlData
	 *            binary-encoded XML data
	 * @param excludeAndroidNamespaces
	 *            true for indented, one-tag-per-line output
	 * @return decoded XML data
	 */
	private String decodeXmlChunks(byte[] binaryXmlData, boolean excludeAndroidNamespaces) {
		boolean prettyPrint = excludeAndroidNamespaces;
		StringBuilder sb = new StringBuilder();
		// Raised after each start tag and lowered before each end tag, so a closing tag lines up
		// with its opening tag.
		int indentLevel = 0;

		// string data follows the string index table, which starts at offset 36
		int endTagsOffset = (36 + (32 / 8) * readInt32(binaryXmlData, 0x0010));

		// The header word at 0x0C is a starting point; the loop then steps 4 bytes at a time to
		// the first start-tag chunk, and stays at the header value if none is found.
		int xmlTagOffset = readInt32(binaryXmlData, 0x000C);
		for (int i = xmlTagOffset, size = binaryXmlData.length; i < size - 4; i += 4) {
			// search forward for the first start tag
			if (readInt32(binaryXmlData, i) == startElementChunk) {
				xmlTagOffset = i;
				break;
			}
		}

		// iterate through all XML tags and attributes
		for (int size = binaryXmlData.length; xmlTagOffset < size; ) {
			// Each chunk holds 32-bit fields; the tag name's string index is the sixth field, at
			// offset 20.
			int tag0 = readInt32(binaryXmlData, xmlTagOffset);

			// string index of the tag name
			int nameNsSi = readInt32(binaryXmlData, xmlTagOffset + 4 * 5);

			if (tag0 == startElementChunk) { // XML START TAG
				// A start tag keeps its attribute count at offset 28, and its attributes begin at
				// offset 36.
				int tag6 = readInt32(binaryXmlData, xmlTagOffset + 28);
				int numbAttrs = tag6;
				int escapeXmlTagOffset = xmlTagOffset + 36;

				// `endTagsOffset` is 36 plus 4 bytes per entry in the count read at 0x10, e.g. 10
				// entries put string data at 76; each entry holds a string's offset relative to
				// that point.
				String name = resolveStringIndex(binaryXmlData, 36, endTagsOffset, nameNsSi);

				StringBuffer attrNameBuffer = new StringBuffer();

				for (int ii = 0; ii < numbAttrs; ii++) {
					// Each attribute is five 32-bit fields: name index at +4, raw string value at
					// +8, typed data at +16.
					int attrNameNsSi = readInt32(binaryXmlData, escapeXmlTagOffset + 4);
					int attrValue = readInt32(binaryXmlData, escapeXmlTagOffset + 2 * 4);
					int attrResId = readInt32(binaryXmlData, escapeXmlTagOffset + 4 * 4);

					escapeXmlTagOffset += 5 * 4;
					String attrName = resolveStringIndex(binaryXmlData, 36, endTagsOffset, attrNameNsSi);

					String attrResIdStr = "resourceID 0x" + Integer.toHexString(attrResId);
					// A raw value of -1 means no string value, so the typed data is shown as hex,
					// e.g. `resourceID 0x1`.
					if (attrValue != -1) {
						attrResIdStr = resolveStringIndex(binaryXmlData, 36, endTagsOffset, attrValue);
					}
					attrNameBuffer.append(" " + attrName + "=\"" + attrResIdStr + "\"");
				}
				// Moves past the last attribute to the next chunk.
				xmlTagOffset = escapeXmlTagOffset;

				String line = "<" + name + attrNameBuffer + ">";
				appendIndentedLine(prettyPrint, indentLevel, line, sb);
				indentLevel++;
			} else if (tag0 == endElementChunk) { // XML END TAG
				indentLevel--;
				String name = resolveStringIndex(binaryXmlData, 36, endTagsOffset, nameNsSi);
				// An end-tag chunk is taken as six 32-bit fields, 24 bytes.
				xmlTagOffset += 6 * 4; // skip over 6 tags
				String line = "</" + name + ">";
				appendIndentedLine(prettyPrint, indentLevel, line, sb);
			} else if (tag0 == endNamespaceChunk) { // END OF XML DOC TAG
				break;
			} else {
				// Any other chunk type is skipped by searching ahead for the next start tag; if
				// none remains, decoding stops with what has been built so far.
				int textOffset = xmlTagOffset;
				boolean found = false;
				for (int i = textOffset; i < binaryXmlData.length - 4; i += 4) {
					// search forward for the next start tag
					if (readInt32(binaryXmlData, i) == startElementChunk) {
						xmlTagOffset = i;
						found = true;
						break;
					}
				}
				if (!found) {
					break;
				}
			}
		} // end of loop scanning tags and attributes of XML tree
		return sb.toString();
	}

	private static String resolveStringIndex(byte[] binaryXmlData, int xmlTagOffset, int endTagsOffset, int stringIndex) {
		// A negative index stands for no string, and null is returned.
		if (stringIndex < 0) {
			return null;
		}
		// Looks up the offset-table entry for the index at `xmlTagOffset + 4 * index`, then reads
		// the string at `endTagsOffset` plus that offset.
		return readStringAt(binaryXmlData, endTagsOffset + readInt32(binaryXmlData, xmlTagOffset + 4 * stringIndex));
	}

	private static String readStringAt(byte[] binaryXmlData, int pos) {
		// The length is in 16-bit units; each following pair of bytes becomes one char.
		int len = readUInt16(binaryXmlData, pos);
		StringBuilder sb = new StringBuilder(len);
		for (int ii = 0; ii < len; ii++) {
			pos += 2;
			int ch = readUInt16(binaryXmlData, pos);
			sb.append((char) ch);
		}
		return sb.toString();
	}

	private static int readUInt16(byte[] binaryXmlData, int pos) {
		// Low byte first; masking drops sign extension, so the result lies in 0..65535.
		int fb0 = ((int) binaryXmlData[pos + 1] << 8) & 0xff00;
		int fb1 = (int) binaryXmlData[pos] & 0x00ff;
		return fb0 | fb1;
	}

	private static int readInt32(byte[] binaryXmlData, int pos) {
		// Little-endian: bytes 02 01 10 00 give 0x00100102.
		int fb0 = ((int) binaryXmlData[pos + 3] & 0xff) << 24;
		int fb1 = ((int) binaryXmlData[pos + 2] & 0xff) << 16;
		int fb2 = ((int) binaryXmlData[pos + 1] & 0xff) << 8;
		int fb3 = (int) binaryXmlData[pos] & 0xff;
		return fb0 | fb1 | fb2 | fb3;
	}

}
