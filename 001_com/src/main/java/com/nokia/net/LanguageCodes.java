package com.nokia.net;

/**
 * The {@link LanguageCodes} provides static methods for language code conversion between
 * ISO 639-1 (2 letter codes) and the older ISO 639-2 (3 letter codes). 
 *
 */
public final class LanguageCodes {
	
/**
 * Flat list of pairs: each even index holds a 2-letter code and the next index holds its 3-letter
 * code. The 3-letter codes use the bibliographic forms, for example "ger" for "de" and "fre" for
 * "fr". The list must keep an even length.
 */
private static String[] isoCodePairs = { 	
		
		 "aa",   "aar", 
		 "ab",   "abk", 
		 "af",   "afr", 
		 "ak",   "aka", 
		 "sq",   "alb", 
		 "am",   "amh", 
		 "ar",   "ara", 
		 "an",   "arg", 
		 "hy",   "arm", 
		 "as",   "asm", 
		 "av",   "ava", 
		 "ae",   "ave", 
		 "ay",   "aym", 
		 "az",   "aze", 
		 "ba",   "bak", 
		 "bm",   "bam", 
		 "eu",   "baq", 
		 "be",   "bel", 
		 "bn",   "ben", 
		 "bh",   "bih", 
		 "bi",   "bis", 
		 "bs",   "bos", 
		 "br",   "bre", 
		 "bg",   "bul", 
		 "my",   "bur", 
		 "ca",   "cat", 
		 "ch",   "cha", 
		 "ce",   "che", 
		 "zh",   "chi", 
		 "cu",   "chu", 
		 "cv",   "chv", 
		 "kw",   "cor", 
		 "co",   "cos", 
		 "cr",   "cre", 
		 "cs",   "cze", 
		 "da",   "dan", 
		 "dv",   "div", 
		 "nl",   "dut", 
		 "dz",   "dzo", 
		 "en",   "eng", 
		 "eo",   "epo", 
		 "et",   "est", 
		 "ee",   "ewe", 
		 "fo",   "fao", 
		 "fj",   "fij", 
		 "fi",   "fin", 
		 "fr",   "fre", 
		 "fy",   "fry", 
		 "ff",   "ful", 
		 "ka",   "geo", 
		 "de",   "ger", 
		 "gd",   "gla", 
		 "ga",   "gle", 
		 "gl",   "glg", 
		 "gv",   "glv", 
		 "el",   "gre", 
		 "gn",   "grn", 
		 "gu",   "guj", 
		 "ht",   "hat", 
		 "ha",   "hau", 
		 "he",   "heb", 
		 "hz",   "her", 
		 "hi",   "hin", 
		 "ho",   "hmo", 
		 "hr",   "hrv", 
		 "hu",   "hun", 
		 "ig",   "ibo", 
		 "is",   "ice", 
		 "io",   "ido", 
		 "ii",   "iii", 
		 "iu",   "iku", 
		 "ie",   "ile", 
		 "ia",   "ina", 
		 "id",   "ind", 
		 "ik",   "ipk", 
		 "it",   "ita", 
		 "jv",   "jav", 
		 "ja",   "jpn", 
		 "kl",   "kal", 
		 "kn",   "kan", 
		 "ks",   "kas", 
		 "kr",   "kau", 
		 "kk",   "kaz", 
		 "km",   "khm", 
		 "ki",   "kik", 
		 "rw",   "kin", 
		 "ky",   "kir", 
		 "kv",   "kom", 
		 "kg",   "kon", 
		 "ko",   "kor", 
		 "kj",   "kua", 
		 "ku",   "kur", 
		 "lo",   "lao", 
		 "la",   "lat", 
		 "lv",   "lav", 
		 "li",   "lim", 
		 "ln",   "lin", 
		 "lt",   "lit", 
		 "lb",   "ltz", 
		 "lu",   "lub", 
		 "lg",   "lug", 
		 "mk",   "mac", 
		 "mh",   "mah", 
		 "ml",   "mal", 
		 "mi",   "mao", 
		 "mr",   "mar", 
		 "ms",   "may", 
		 "mg",   "mlg", 
		 "mt",   "mlt", 
		 "mn",   "mon", 
		 "na",   "nau", 
		 "nv",   "nav", 
		 "nr",   "nbl", 
		 "nd",   "nde", 
		 "ng",   "ndo", 
		 "ne",   "nep", 
		 "nn",   "nno", 
		 "nb",   "nob", 
		 "no",   "nor", 
		 "ny",   "nya", 
		 "oc",   "oci", 
		 "oj",   "oji", 
		 "or",   "ori", 
		 "om",   "orm", 
		 "os",   "oss", 
		 "pa",   "pan", 
		 "fa",   "per", 
		 "pi",   "pli", 
		 "pl",   "pol", 
		 "pt",   "por", 
		 "ps",   "pus", 
		 "qu",   "que", 
		 "rm",   "roh", 
		 "ro",   "rum", 
		 "rn",   "run", 
		 "ru",   "rus", 
		 "sg",   "sag", 
		 "sa",   "san", 
		 "si",   "sin", 
		 "sk",   "slo", 
		 "sl",   "slv", 
		 "se",   "sme", 
		 "sm",   "smo", 
		 "sn",   "sna", 
		 "sd",   "snd", 
		 "so",   "som", 
		 "st",   "sot", 
		 "es",   "spa", 
		 "sc",   "srd", 
		 "sr",   "srp", 
		 "ss",   "ssw", 
		 "su",   "sun", 
		 "sw",   "swa", 
		 "sv",   "swe", 
		 "ty",   "tah", 
		 "ta",   "tam", 
		 "tt",   "tat", 
		 "te",   "tel", 
		 "tg",   "tgk", 
		 "tl",   "tgl", 
		 "th",   "tha", 
		 "bo",   "tib", 
		 "ti",   "tir", 
		 "to",   "ton", 
		 "tn",   "tsn", 
		 "ts",   "tso", 
		 "tk",   "tuk", 
		 "tr",   "tur", 
		 "tw",   "twi", 
		 "ug",   "uig", 
		 "uk",   "ukr", 
		 "ur",   "urd", 
		 "uz",   "uzb", 
		 "ve",   "ven", 
		 "vi",   "vie",
		 "vo",   "vol", 
		 "cy",   "wel", 
		 "wa",   "wln", 
		 "wo",   "wol", 
		 "xh",   "xho", 
		 "yi",   "yid", 
		 "yo",   "yor", 
		 "za",   "zha", 
		 "zu",   "zul" 
		};

	/**
	 * 2-letter codes of languages treated as right to left.
	 */
private static String[] rtlLanguages = { 
		 "ar",  // Arabic
		 "he",  // Hebrew
		 "jv",  // Javanese     - Arabic 
		 "ks",  // Kashmiri     - Persian
		 "fa",  // Persian, Farsi
		 "ps",  // Pashto
		 "sd",  // Sindhi
		 "ug",  // Uyghur
		 "ur",  // Urdu - Nastaliq
		 "yi"   // Yiddish
	 };

/**
 * Converts the 2-letter ISO 639-1 language code to the 3-letter ISO 639-2 language code.
 * @param code 2-letter language code like 'en', 'fr' etc.
 * @return corresponding ISO-3 code or <code>null</code> if not found
 */
public static String toIso3Code(final String code) {
	// Null is returned when no pair matches. A null code throws NullPointerException.
	String iso3 = null;
	for (int i = 0; i < isoCodePairs.length; i+=2) {
		// Substring match, so a locale such as "en_US" gives "eng". Matching is case-sensitive,
		// and the first matching pair in table order wins.
		if (code.indexOf(isoCodePairs[i]) != -1) {
			iso3 = isoCodePairs[i + 1];
			break;
		}
	}
	return iso3;
}

/**
 * Check the given language to see if it is left to right script or not
 * @param locale  language code containing a 2-letter ISO 639-1 code
 * @return <code>true</code> if given language is left to right
 */
public static boolean isLeftToRight(String locale) {
	// Also matches by case-sensitive substring. For example "ar_EG" gives false, while an empty or
	// unlisted code gives true.
	boolean leftToRight = true;
	for (int i = 0; i < rtlLanguages.length; i++) {
		if (locale.indexOf(rtlLanguages[i]) != -1) {
			// found
			leftToRight = false;
			break;
		}
		
	}
	return leftToRight;
}
}
