/*
 * Implements string comparison operators for filter expressions, each taking a source value and a
 * target operand. The ordering operators compare as doubles when both sides parse and fall back to
 * lexical comparison otherwise. Each negated operator is the plain negation of its partner, so it
 * inherits every null and parse rule of that partner.
 */
package com.allavan.server.dict.impl;

import org.apache.commons.lang.ObjectUtils;

public class FilterExpressionUtil {
	
	/**
	 * Two nulls are equal, and a null never equals a non-null value, so eq never throws.
	 */
	public static boolean eq(String src, String target){
		if (src == null) {
			if (target == null) {
				return true;
			}else {
				return false;
			}
		}
		if (src.equals(target)) {
			return true;
		}
		return false;
	}

	public static boolean ne(String src, String target){
		return !eq(src, target);
	}

	public static boolean lt(String src, String target){
		try {
			// Both operands are compared as numbers when both parse; any parse failure, including
			// null, falls through to lexical comparison, where null sorts before any text.
			double srcValue = Double.parseDouble(src);
	        double targetValue = Double.parseDouble(target);
	        if (srcValue < targetValue) {
	        	return true;
	        }else {
	        	return false;
			}
		} catch (Exception e) {}
		if (ObjectUtils.compare(src, target) < 0) {
			return true;
		}else {
			return false;
		}        
	}

	/**
	 * For example, ge("10","abc") is false: "abc" does not parse, and lexically "10" sorts before
	 * "abc".
	 */
	public static boolean ge(String src, String target){
		return !lt(src, target);
	}

	public static boolean gt(String src, String target){
		try {
			double srcValue = Double.parseDouble(src);
	        double targetValue = Double.parseDouble(target);
	        if (srcValue > targetValue) {
	        	return true;
	        }else {
	        	return false;
			}
		} catch (Exception e) {}
		if (ObjectUtils.compare(src, target) > 0) {
			return true;
		}else {
			return false;
		}         
	}

	public static boolean le(String src, String target){
		return !gt(src, target);
	}

	/**
	 * Null and blank values both become "", while other values keep their spaces. So " b" in "a,
	 * b" does not match "b", and a blank source matches an empty item such as the middle of
	 * "a,,b".
	 */
	public static boolean in(String src, String target){
		if (src == null || src.trim().length() == 0) {
			src = "";
		}
		if (target == null || target.trim().length() == 0) {
			target = "";
		}		
		String[] subtargets = target.split(",");
		for (String subtarget : subtargets) {
			if (src.equals(subtarget)) {
				return true;
			}
		}
		return false;
	}

	public static boolean notIn(String src, String target){
		return !in(src, target);
	}

	/**
	 * Splits the target at its first comma into inclusive bounds; without a comma the result is
	 * false. For example, between("5","1,10") is true numerically, and between("b","a,c") is true
	 * lexically. Target must be non-null.
	 */
	public static boolean between(String src, String target){
		int pos = target.indexOf(",");
		if (pos == -1) {
			return false;
		}
		String min = target.substring(0, pos);
		String max = target.substring(pos + 1, target.length());
		try {
			double srcValue = Double.parseDouble(src);
	        double min0 = Double.parseDouble(min);
	        double max0 = Double.parseDouble(max);
	        if (srcValue >= min0 && srcValue <= max0) {
	        	return true;
	        }else {
	        	return false;
	        }
		} catch (Exception e) {}
		if (ObjectUtils.compare(src, min) >= 0 && ObjectUtils.compare(src, max) <= 0) {
			return true;
		}else {
			return false;
		}     
	}

	public static boolean notBetween(String src, String target){
		return !between(src, target);
	}
	
	/**
	 * Treats % only as a leading or trailing wildcard. "%ab%" tests containment, "ab%" a prefix,
	 * "%ab" a suffix, and anything else exact equality. A lone "%" fails the length check and
	 * becomes an empty prefix, which matches any source. Both arguments must be non-null.
	 */
	public static boolean like(String src, String target){
		String pattern = "";
        if(target.length() > 1 && target.startsWith("%") && target.endsWith("%")) {
        	pattern = target.substring(1, target.length() - 1);
        	if (src.indexOf(pattern) != -1) {
        		return true;
			}else{
				return false;
			}
        }else if(target.endsWith("%")) {
        	pattern = target.substring(0, target.length() - 1);
        	if (src.startsWith(pattern)) {
        		return true;
			}else{
				return false;
			}
        }else if(target.startsWith("%")) {
        	pattern = target.substring(1, target.length());
        	if (src.endsWith(pattern)) {
        		return true;
			}else{
				return false;
			}
        }else{
        	if (src.equals(target)) {
        		return true;
			}else{
				return false;
			}
        }
	}

	public static boolean notLike(String src, String target){
		return !like(src, target);
	}
	
	/**
	 * String.matches needs the whole source to match the regular expression, not just a part of
	 * it.
	 */
	public static boolean matches(String src, String target){
		if (src.matches(target)) {
			return true;
		}else {
			return false;
		}
	}

	public static boolean notMatches(String src, String target){
		return !matches(src, target);
	}
	
}
