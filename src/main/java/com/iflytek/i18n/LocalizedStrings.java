/*
 * Returns user-facing strings from one of three static tables (simplified Chinese, English,
 * traditional Chinese) chosen by a shared language index. setLocale sets that index and marks the
 * class initialized; until it is called with a non-null locale, every getter reads the simplified
 * Chinese tables. Each getter selects the table for the current index, then bounds-checks the
 * requested position before reading it.
 */
package com.iflytek.i18n;

import java.util.Locale;

public class LocalizedStrings {
	public static String languageName = null;
	
	/**
	 * Becomes true only when setLocale receives a non-null locale; a null locale leaves both this
	 * flag and the language index unchanged.
	 */
	private static boolean initialized = false;
	/**
	 * 当前语言索引
	 */
	private static int languageIndex = 0;
	
	private LocalizedStrings() {
	}

	/**
	 * 获取文字串
	 */
    public static String getText(int nStr){
    	// Index 1 selects English, 2 selects traditional Chinese, and any other value falls back
    	// to simplified Chinese.
    	String[] textArray = SimplifiedChineseStrings.texts;
    	if(languageIndex == 1){
    		textArray = EnglishStrings.texts;
    	}else if(languageIndex == 2){
    		textArray = TraditionalChineseStrings.texts;
    	}
    	
    	// A negative or too-large index returns an empty string instead of throwing.
    	if(nStr >= 0 && nStr < textArray.length){
    		return textArray[nStr];
    	}
    	return "";
    }
    
    public static void setLocale(Locale aLocale){
    	if(aLocale != null){
    		initialized = true;
    		// Locale.equals compares language, country and variant, so only a bare English locale
    		// matches; for example Locale.US falls through to index 0 (simplified Chinese), as
    		// does any Chinese locale other than Locale.TRADITIONAL_CHINESE.
    		if(aLocale.equals(Locale.ENGLISH)){
    			languageIndex = 1;
    		}
    		else if(aLocale.equals(Locale.TRADITIONAL_CHINESE)){
    			languageIndex = 2;
    		}
    		else{
    			languageIndex = 0;
    		}
    	}
    }
    
	/**
	 * 是否已初始化
	 */
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * 获取标签串
	 */
    public static String getLabel(int nStr){
    	String[] textArray = SimplifiedChineseStrings.labels;
    	if(languageIndex == 1){
    		textArray = EnglishStrings.labels;
    	}else if(languageIndex == 2){
    		textArray = TraditionalChineseStrings.labels;
    	}
    	
    	if(nStr >= 0 && nStr < textArray.length){
    		return textArray[nStr];
    	}
    	
    	return "";
    }
    
    /**
     * 获取文字数组
     */
    public static String[] getTextArray(int nStr){
    	String[][] textArray = SimplifiedChineseStrings.textArrays;
    	if(languageIndex == 1){
    		textArray = EnglishStrings.textArrays;
    	}else if(languageIndex == 2){
    		textArray = TraditionalChineseStrings.textArrays;
    	}
    	
    	if(nStr >= 0 && nStr < textArray.length){
    		return textArray[nStr];
    	}
    	
    	// Unlike the other getters, an invalid index returns null here, so callers must check
    	// before using the array.
    	return null;
    }
    
    /**
     * 获取名称串，索引无效时返回默认符号
     */
    public static String getName(int nStr){
    	String[] textArray = SimplifiedChineseStrings.names;
    	if(languageIndex == 1){
    		textArray = EnglishStrings.names;
    	}else if(languageIndex == 2){
    		textArray = TraditionalChineseStrings.names;
    	}
    	
    	// Position 0 is rejected as well, so getName(0) returns getSymbol(2) from the current
    	// language's symbol table; that is an empty string if the table has fewer than three
    	// entries.
    	if(nStr > 0 && nStr < textArray.length){
    		return textArray[nStr];
    	}
    	return getSymbol(2);
    }

    /**
     * 获取其它符号
     */
    public static String getSymbol(int nStr){
    	String[] textArray = SimplifiedChineseStrings.symbols;
    	if(languageIndex == 1){
    		textArray = EnglishStrings.symbols;
    	}else if(languageIndex == 2){
    		textArray = TraditionalChineseStrings.symbols;
    	}
    	
    	if(nStr >= 0 && nStr < textArray.length){
    		return textArray[nStr];
    	}
    	return "";
    }
}
