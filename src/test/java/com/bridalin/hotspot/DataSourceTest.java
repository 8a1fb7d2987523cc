/*
 * Exercises HotSpotDataSource directly against the app database. Each test opens its own
 * connection and closes it afterwards, while rows go in through Phone.store on a separate
 * connection. Covers the answers when nothing matches, exact versus partial SSID matching,
 * deleting, and updates by id.
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;

import com.bridalin.hotspot.db.HotSpotDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataSourceTest extends Phone {

	private HotSpotDataSource db;

	@Before
	public void open() {
		// Opened before each test and closed after, so no test leaves the database held open.
		db = new HotSpotDataSource(app);
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void lookupsAnswerEmptyOrNullWhenNothingMatches() {
		assertTrue(db.isDatabaseEmpty());
		assertTrue(db.findAll().isEmpty());
		// No match gives "" for a password, null for a list or a single row, and -1 for a category
		// index.
		assertEquals("", db.getPasswordBySsid("None"));
		assertNull(db.getNetworksBySsid("None"));
		assertNull(db.getNetworkById(1));
		assertEquals(-1, db.getCategoryIndex("None"));
	}

	@Test
	public void exactLookupsTakeTheApostrophesDoubledAsStored() {
		store(1, "Joe''s", "joe's pass", "44.81", "20.46", "Home", 1);
		store(2, "Joe''s", "second", "45.00", "20.00", "Other", 5);
		// Exact lookups compare with the stored text, so the caller must double apostrophes
		// itself; "Joe's" undoubled finds nothing.
		assertEquals("joe's pass", db.getPasswordBySsid("Joe's".replaceAll("'", "''")));
		assertEquals(2, db.getNetworksBySsid("Joe''s").size());
		// Rows come back in insertion order: index 1 is the second stored entry.
		assertEquals("Other", db.getNetworksBySsid("Joe''s").get(1).getCategory());
		assertEquals("", db.getPasswordBySsid("Joe's"));
		assertEquals("", db.getPasswordBySsid("Joe"));
	}

	@Test
	public void likeLookupsMatchPartOfTheSsid() {
		store(1, "MyHome5G", "pass-one", "44.81", "20.46", "Home", 1);
		// Partial lookups also ignore case here: "home" finds the category "Home".
		assertEquals("Home", db.getCategoryString("home"));
		assertEquals(1, db.getCategoryIndex("Home"));
		// "Home5" is part of "MyHome5G", so that row's coordinates are found.
		assertEquals("44.81", db.getLatitudeBySsid("Home5"));
		assertEquals("20.46", db.getLongitudeBySsid("Home5"));
		// Deleting takes the exact SSID only.
		store(2, "Home", "pass-two", "44.81", "20.46", "Home", 1);
		// The first delete reports a removed row and the second none; "MyHome5G" contains "Home"
		// but survives.
		assertTrue(db.deleteBySsid("Home"));
		assertFalse(db.deleteBySsid("Home"));
		assertEquals("pass-one", db.getPasswordBySsid("MyHome5G"));
	}

	@Test
	public void updatesChangeOnlyTheRowWithThatId() {
		store(1, "Net", "old", "44.81", "20.46", "Home", 1);
		store(2, "Net", "old", "44.81", "20.46", "Home", 1);
		// Both rows share the SSID; only the row with id 2 may change.
		db.updateCategory(2, "Hospital", 3);
		db.updatePassword(2, "new");
		assertEquals("Hospital", db.getNetworkById(2).getCategory());
		assertEquals(3, db.getNetworkById(2).getCatId());
		assertEquals("new", db.getNetworkById(2).getPassword());
		assertEquals("Home", db.getNetworkById(1).getCategory());
		assertEquals("old", db.getNetworkById(1).getPassword());
	}
}
