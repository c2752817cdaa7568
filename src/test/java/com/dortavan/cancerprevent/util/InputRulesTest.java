package com.dortavan.cancerprevent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortavan.cancerprevent.model.Collect;

import java.util.List;

import org.junit.Test;

/** The phone number check of registration and the collect list parser of My Collects. */
public class InputRulesTest {

	/** Eleven digits starting 13..19 pass; shorter, longer, other prefixes and other characters are refused. */
	@Test
	public void mobileNumberForms() {
		for (String ok : new String[] { "13800000001", "15912345678", "19900000000" })
			assertTrue(ok, ActivityUtil.isMobileNO(ok));
		// The +86 form is refused even though its last eleven digits pass, so the whole string has
		// to match.
		for (String bad : new String[] { "", "1380000000", "138000000012", "12800000001", "23800000001",
				"1380000000a", "138 0000 001", "+8613800000001" })
			assertFalse(bad, ActivityUtil.isMobileNO(bad));
	}

	/** Entries with a missing or empty title are dropped, the others kept in order. */
	@Test
	public void collectsWithoutTitleAreDropped() {
		List<Collect> list = JsonUtils.getCollects("[{\"fid\":\"1\",\"title\":\"早筛\",\"type\":\"action\"},"
				+ "{\"fid\":\"2\",\"title\":\"\"},{\"fid\":\"3\"},{\"fid\":\"4\",\"title\":\"饮食\",\"type\":\"baike\"}]");
		// Both the empty and the missing title are dropped; only entries 1 and 4 remain.
		assertEquals(2, list.size());
		assertEquals("早筛", list.get(0).getTitle());
		assertEquals("4", list.get(1).getFid());
	}
}
