/*
 * Orders CityModel objects by their nameSort key with a locale collator, using Chinese rules
 * unless another locale is given, so CityUtil can group city lists by initial letter.
 */
package com.garnorio.util;

import com.garnorio.business.CityModel;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 字母的按照a-z排序
 * 
 */
public class AlphabetComparator implements Comparator<CityModel> {

	private RuleBasedCollator collator = null;

	public AlphabetComparator() {
		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	}

	public AlphabetComparator(Locale locale) {
		collator = (RuleBasedCollator) Collator.getInstance(locale);
	}

	public int compare(CityModel obj1, CityModel obj2) {

		CollationKey c1 = collator.getCollationKey(obj1.getNameSort());
		CollationKey c2 = collator.getCollationKey(obj2.getNameSort());

		// Only nameSort is compared, so models with equal keys compare as 0, and a stable sort
		// such as Collections.sort keeps their earlier order.
		return collator.compare(c1.getSourceString(), c2.getSourceString());
	}

}
