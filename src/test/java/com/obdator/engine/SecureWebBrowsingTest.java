/*
 * Drives UrlScanTask directly on the test thread, one URL at a time, and records every listener
 * callback as a string, so each test compares the exact sequence of events. The lookup stub
 * answers with whatever classify set and counts its lookups. That count shows whether the ignore
 * list or block list decided a URL before any network call. Setup registers the listener and
 * points UrlChecker at the stub; teardown undoes both before stopping the stub.
 */
package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdator.engine.stub.UrlLookupStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A visited URL is checked (lists, then the lookup service's stand-in), classified and blocked or allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class SecureWebBrowsingTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<String>();
  private UrlLookupStub lookup;
  /**
   * This is the value urlWillBlock returns. Setting it to false lets the listener veto the block,
   * so no blocked event follows.
   */
  private boolean allowBlock = true;

  private final SecureWebBrowsingListener listener = new SecureWebBrowsingListener() {
    @Override
    public boolean urlWillBlock(String url, UrlClassificationEnum classification) {
      events.add("willBlock " + url + " " + classification);
      return allowBlock;
    }

    @Override
    public void urlBlocked(String url, UrlClassificationEnum classification) {
      events.add("blocked " + url + " " + classification);
    }

    @Override
    public boolean urlClassified(String url, UrlClassificationEnum classification, UrlCategory[] categories, int riskScore) {
      StringBuilder s = new StringBuilder("classified " + url + " " + classification + " " + riskScore);
      for (UrlCategory c : categories) {
        s.append(" ").append(c.getCategory()).append(":").append(c.getConfidence());
      }
      events.add(s.toString());
      return true;
    }
  };

  @Before
  public void start() throws Exception {
    StubTls.trustStubs();
    lookup = new UrlLookupStub();
    UrlChecker.setLookupHost(lookup.hostAndPort());
    SecureWebBrowsing.addListener(listener);
  }

  @After
  public void stop() {
    SecureWebBrowsing.removeListener(listener);
    UrlChecker.setLookupHost(null);
    lookup.stop();
  }

  private void visit(String url) {
    // run() is called directly rather than on a new thread, so every callback has fired by the
    // time visit returns and the events list needs no waiting.
    new UrlScanTask(url, ctx, null, false).run();
  }

  @Test
  public void badUrlIsBlockedAndReported() {
    // One lookup is expected, then willBlock and blocked in that order, both with Phishing. The
    // block goes ahead because allowBlock is true.
    lookup.classify("phish.example", 6, 95, UrlCategoryEnum.Phishing.ordinal(), 90);
    visit("http://phish.example/login");
    assertEquals(1, lookup.lookups());
    assertEquals("[willBlock http://phish.example/login Phishing, blocked http://phish.example/login Phishing]", events.toString());
  }

  @Test
  public void cleanUrlIsClassifiedWithItsCategories() {
    lookup.classify("news.example", 5, 12, UrlCategoryEnum.News.ordinal(), 80);
    visit("http://News.Example/today?x=1");
    assertEquals("[classified news.example/today?x=1 Clean 12 News:80]", events.toString());
  }

  @Test
  public void listenerCanVetoABlock() {
    allowBlock = false;
    lookup.classify("suspect.example/page", 3, 70);
    visit("http://suspect.example/page");
    // Only willBlock is recorded: the veto stops the block, and no classified event follows it.
    assertEquals("[willBlock http://suspect.example/page Suspicious]", events.toString());
  }

  @Test
  public void ignoredUrlIsAllowedWithoutALookup() {
    lookup.classify("ignored.example", 2, 99);
    // An ignore-list entry for this URL makes the check skip the lookup. The reported
    // classification is InIgnoreList, whatever the stub was set to answer.
    UrlIgnoreList.add(ctx, "http://ignored.example/page", UrlClassificationEnum.KnownBadDomain, false);
    visit("http://ignored.example/page");
    assertEquals(0, lookup.lookups());
    assertEquals(1, events.size());
    assertTrue(events.get(0), events.get(0).startsWith("classified ignored.example/page InIgnoreList"));
  }

  @Test
  public void blockListedDomainIsBlockedWithoutALookup() {
    UrlBlockList.add(ctx, "blocked.example", true);
    visit("https://www.blocked.example/any/page");
    visit("https://notblocked.example/");
    assertEquals(1, lookup.lookups());
    assertEquals("[willBlock https://www.blocked.example/any/page InBlockList, blocked https://www.blocked.example/any/page InBlockList]",
        events.toString());
  }
}
