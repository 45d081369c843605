/*
 * Serves a definitions file from a local DefinitionsServerStub keyed by a phrase, points the
 * PREF_DEF_FULL_URL_PATH preference at it, then runs Definitions.updateDefinitions and reads
 * DefinitionsDatabase. Served under Definitions.getSuperString(), the file loads as version "2"
 * with five rows, and a second update leaves the count at five. Under any other phrase the update
 * throws WRDefinitionsFileCorrupt, keeps the old version and records a failure time.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obdator.engine.DefinitionsDatabase.DefinitionType;
import com.obdator.engine.stub.DefinitionsServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DefinitionsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * Null until serve runs, which is why stopServer checks it.
   */
  private DefinitionsServerStub server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  /**
   * Each call starts a new server; every test calls it at most once.
   */
  private void serve(String phrase) throws Exception {
    server = new DefinitionsServerStub(phrase);
    // updateDefinitions fetches from whatever URL this preference holds.
    AppPreferencesEngine.setStringPreference(ctx, AppPreferencesEngine.PREF_DEF_FULL_URL_PATH, server.url());
  }

  @Test
  public void updateLoadsTheServedDefinitions() throws Exception {
    serve(Definitions.getSuperString());
    Definitions.updateDefinitions(ctx);

    assertEquals("2", Definitions.getDefsVersion(ctx));
    DefinitionsDatabase db = DefinitionsDatabase.getInstance(ctx);
    DefinitionMetadata byName = db.getMetadataBySignature(DefinitionType.PackageName, "com.example.test.malware");
    assertEquals("Test.Trojan.Name", byName.getName());
    assertEquals(DefinitionCategoryEnum.Trojan, byName.getCategory());
    // checksums are matched whatever their letter case
    assertEquals("Test.Adware.Checksum",
            db.getMetadataBySignature(DefinitionType.Checksum, "1A7CBFE2DD6056568D9A0E6332C231B3").getName());
    assertTrue(db.getDefinitionIds(DefinitionType.Regex, 2).containsKey("com\\.example\\.pua\\.[0-9]+"));

    // a second update replaces the rows instead of adding to them
    Definitions.updateDefinitions(ctx);
    // Five after two updates shows the rows were replaced; adding would have given ten.
    assertEquals(5L, (long) db.getDefinitionCount());
  }

  @Test
  public void fileUnderAnotherPhraseIsCorruptAndChangesNothing() throws Exception {
    // Read before any update, so it is whatever version the database holds now.
    String before = Definitions.getDefsVersion(ctx);
    serve("not the phrase of the definitions format");
    try {
      Definitions.updateDefinitions(ctx);
      fail("a file that does not decrypt was loaded");
    } catch (Definitions.WRDefinitionsFileCorrupt expected) {
    }
    assertEquals(before, Definitions.getDefsVersion(ctx));
    // A failed update still leaves a failure timestamp greater than zero.
    assertTrue(AppPreferencesEngine.getLongPreference(ctx, AppPreferencesEngine.PREF_ANTIVIRUS_LAST_DEF_UPDATE_FAILURE) > 0);
  }

  @Test
  public void missingMetadataFallsBackToTheDefinitionOrUnknown() throws Exception {
    serve(Definitions.getSuperString());
    Definitions.updateDefinitions(ctx);

    // With no metadata passed, the id "9004" is looked up among the loaded definitions.
    assertEquals("Test.PUA.Regex", Definitions.updateDefMetadataIfMissing(ctx, null, "9004").getName());
    // With neither metadata nor id, a default named Unknown in category Unclassified is returned.
    DefinitionMetadata unknown = Definitions.updateDefMetadataIfMissing(ctx, null, null);
    assertEquals("Unknown", unknown.getName());
    assertEquals(DefinitionCategoryEnum.Unclassified, unknown.getCategory());
  }
}
