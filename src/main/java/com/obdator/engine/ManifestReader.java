/*
 * Turns an installed package's binary AndroidManifest.xml into indented XML text.
 * getManifestXmlForPackage opens that package's assets through a package context and builds
 * Resources over them using the caller's display metrics and configuration. buildXmlText then
 * walks the manifest with a pull parser. Along the way, formatAttributes swaps "@"-prefixed
 * numeric attribute values for their string resource text. The path-based entry point hands the
 * path to ManifestDecoder instead.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ManifestReader {

	/**
	 * Read the binary-encoded XML manifest from the provided path.
	 *
	 * @param pathToPackage
	 *            Path to package
	 * @return Manifest, or null on error
	 */
	public static String readManifestFromPath(String pathToPackage) {
		return ManifestDecoder.readManifestFromApk(pathToPackage, false);
	}

	/**
	 * Get the XML manifest data for an application package.
	 * 
	 * @param context
	 *            Application Context
	 * @param packageName
	 *            Package name
	 * @return application manifest data for that package, or null if it could not be extracted
	 */
	public static String getManifestXmlForPackage(Context context, String packageName) {
		// A null name returns null before any package context is created.
		if (packageName == null) {
			return null;
		}
		XmlResourceParser parser = null;
		String manifestResult = null;
		try {
			Resources mResources = context.getResources();
			Context remoteContext = null;
			// If the package is not installed this throws, and the outer catch logs it and leaves
			// the result null.
			remoteContext = context.createPackageContext(packageName, 0);
			AssetManager manager = remoteContext.getAssets();
			// Built over the remote asset manager so that resource ids found in that manifest
			// resolve against the other package, not the caller.
			Resources remoteResources = new Resources(manager, mResources.getDisplayMetrics(), mResources.getConfiguration());
			try {
				parser = manager.openXmlResourceParser("AndroidManifest.xml");
				manifestResult = buildXmlText(parser, remoteResources);
			} catch (Exception e) {
				// Only failures that escape buildXmlText land here, since it catches its own parse
				// and I/O errors and returns partial text.
				Logging.e("Failed to read manifest XML for " + packageName);
			}
		} catch (Exception e) {
			Logging.e("Failed to get package resolution context for " + packageName);
		}
		return manifestResult;
	}

	private static String buildXmlText(XmlResourceParser XMLParser, Resources mResources) {
		StringBuilder strBld = new StringBuilder();
		String nSpacer = "";
		int eventType = 0;
		int tagCount = 0;
		// Keeps the root start tag from being preceded by a newline.
		boolean firstTagSeen = false;
		try {
			// nextToken reports comments, processing instructions and whitespace text, which next
			// would drop.
			for (eventType = XMLParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = XMLParser.nextToken()) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (!firstTagSeen) {
							firstTagSeen = true;
						} else {
							strBld.append(nSpacer);
						}
						// The spacer is set after counting, so children of the root start on a new
						// line with one space; e.g. tagCount 0 becomes 1 and the spacer is CRLF
						// plus one space.
						nSpacer = indentation(++tagCount);
						strBld.append("<" + XMLParser.getName());
						// Append the attributes (pass the Resources object,
						// too):
						strBld.append(formatAttributes(" ", XMLParser, mResources));
						strBld.append(">");
						break;
					case XmlPullParser.END_TAG:
						// Decrementing first aligns a closing tag with its opening one; closing
						// the root gives depth 0 and a bare CRLF.
						nSpacer = indentation(--tagCount);
						strBld.append(nSpacer);
						strBld.append("</" + XMLParser.getName() + ">");
						break;
					case XmlPullParser.TEXT:
						strBld.append(nSpacer);
						strBld.append("" + XMLParser.getText());
						break;
					case XmlPullParser.CDSECT:
						strBld.append(nSpacer);
						strBld.append("<!CDATA[" + XMLParser.getText() + "]]>");
						break;
					case XmlPullParser.PROCESSING_INSTRUCTION:
						strBld.append(nSpacer);
						strBld.append("<?" + XMLParser.getText() + "?>");
						break;
					case XmlPullParser.COMMENT:
						strBld.append(nSpacer);
						strBld.append("<!--" + XMLParser.getText() + "-->");
						break;
					case XmlPullParser.ENTITY_REF:
						break;
					default:
				}
			}
		} catch (IOException e) {
			Logging.e("IOException reading XML", e);
		} catch (XmlPullParserException e) {
			Logging.e("ParserException parsing XML", e);
		} catch (OutOfMemoryError e) {
			// On memory exhaustion, the text built so far is still returned.
			Logging.e("");
		}

		return strBld.toString();
	}

	private static String resolveStringResource(String value, Resources mResources) {
		if (value != null && value.startsWith("@") && mResources != null) {
			try {
				// The text after "@" must be a decimal int; otherwise the parse throws, the catch
				// swallows it, and the raw value is kept, as it is for non-string resource types.
				int resourceId = Integer.parseInt(value.substring(1));
				String resourceTypeName = mResources.getResourceTypeName(resourceId);
				if (resourceTypeName.equalsIgnoreCase("string")) {
					return mResources.getString(resourceId);
				}
			} catch (Exception e) {
				// ignore failure.
			}
		}
		return value;
	}

	private static CharSequence formatAttributes(String preamble, XmlResourceParser XMLParser, Resources mResources) {
		StringBuffer strBuildr = new StringBuffer();

		// For every attribute:
		for (int i = 0; i < XMLParser.getAttributeCount(); i++) {
			// Append the attribute name and value:
			strBuildr.append(preamble + XMLParser.getAttributeName(i) + "=\""
					+ resolveStringResource(XMLParser.getAttributeValue(i), mResources) + "\"");
		}

		return strBuildr;
	}

	/**
	 * Returns CRLF followed by indentCount spaces; zero or a negative count yields just CRLF.
	 */
	private static String indentation(int indentCount) {
		StringBuilder strBuildr = new StringBuilder();
		strBuildr.append("\r\n");
		for (int i = 0; i < indentCount; i++) {
			strBuildr.append(" ");
		}
		return strBuildr.toString();
	}
}
