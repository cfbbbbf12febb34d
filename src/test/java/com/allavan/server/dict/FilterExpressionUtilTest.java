/*
 * Checks each comparison operator of FilterExpressionUtil on string operands, with one assertion
 * per operator or operator pair. Numeric strings compare as numbers and a null source sorts first.
 * in and between take a comma-separated list, like uses % at either end, and matches takes a
 * regular expression.
 */
package com.allavan.server.dict;

import static com.allavan.server.dict.impl.FilterExpressionUtil.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterExpressionUtilTest {

    @Test
    public void operatorsGiveTheRightAnswers() {
        assertTrue(eq("a", "a") && eq(null, null) && !eq(null, "a") && !eq("a", "b"));
        assertTrue(ne("a", "b") && !ne("a", "a"));
        // numbers compare as numbers, other text lexically
        assertTrue(lt("9", "10") && !lt("10", "9") && lt("a", "b") && !lt("5", "5"));
        assertTrue(le("5", "5") && le("9", "10") && !le("10", "9"));
        assertTrue(gt("10", "9") && !gt("9", "10") && gt("b", "a") && !gt("5", "5"));
        assertTrue(ge("5", "5") && ge("10", "9") && !ge("9", "10"));
        // a null source sorts before any text
        assertTrue(lt(null, "a") && le(null, "a") && !gt(null, "a") && !ge(null, "a") && !between(null, "a,c"));
        // The blank after the comma is kept, so "b" does not match " b" in "a, b"; an empty source
        // is in a null list.
        assertTrue(in("a", "a,b") && !in("b", "a, b") && !in("c", "a,b") && in("", null));
        assertTrue(notIn("c", "a,b") && !notIn("b", "a,b"));
        // "15" has no comma, so it is not a range, and between gives false for "5".
        assertTrue(between("5", "1,5") && between("1", "1,5") && !between("10", "1,5") && between("b", "a,c") && !between("5", "15"));
        assertTrue(notBetween("0", "1,5") && !notBetween("3", "1,5"));
        assertTrue(like("abc", "%bc") && !like("abc", "%ab"));
        assertTrue(like("abc", "ab%") && !like("abc", "bc%"));
        assertTrue(like("abc", "%b%") && !like("abc", "%d%"));
        assertTrue(like("abc", "abc") && !like("abc", "ab"));
        assertTrue(like("abc", "%") && like("", "%"));
        assertTrue(notLike("abc", "%d%") && !notLike("abc", "%"));
        // "abc" fails against "b" but passes "a.c", so the pattern must match the whole string,
        // not just a part of it.
        assertTrue(matches("abc", "a.c") && !matches("abc", "b"));
        assertTrue(notMatches("abc", "b") && !notMatches("abc", "a.*"));
    }
}
