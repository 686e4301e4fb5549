/*
 * Checks StrCls helpers for time formatting, month arithmetic, Chinese charset conversion, field
 * replacement in split strings, email validation and random ranges.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/** String, date and number helpers of StrCls. */
public class StrClsTest {

    @Test
    public void datesFormatAndMonthsCrossTheYear() {
        assertEquals("2024-01-02 03:04:05", StrCls.formatTimestamp(Timestamp.valueOf("2024-01-02 03:04:05")));
        // Going back one month from January moves to December of the year before, keeping the day
        // and the time.
        assertEquals("2023-12-15 10:00", StrCls.addMonths("2024-01-15 10:00", -1));
    }

    @Test
    public void charsetsConvert() {
        // GBK bytes carried as ISO-8859-1 characters, one character per byte. fromIso8859ToGbk
        // must reverse this back to the original text.
        String gbk = new String("中文".getBytes(Charset.forName("GBK")), StandardCharsets.ISO_8859_1);
        assertEquals("中文", StrCls.fromIso8859ToGbk(gbk));
        assertEquals(new String("中文".getBytes(Charset.forName("gb2312")), StandardCharsets.ISO_8859_1),
                StrCls.gb2312ToIso8859("中文"));
    }

    @Test
    public void replacedFieldKeepsTheFieldCount() {
        assertEquals("a,x,c", StrCls.replaceSplitPartCapped("a,b,c", ",", 1, "x"));
        // Field index 3 is past the two fields "a|b", so empty fields are added until it exists:
        // "a|b||x".
        assertEquals("a|b||x", StrCls.replaceSplitPartCapped("a|b", "|", 3, "x"));
    }

    @Test
    public void dottedEmailIsValid() {
        assertTrue(StrCls.isEmailValid("john.smith@mail.example.com"));
    }

    @Test
    public void randomStaysInRangeAndVaries() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 1000; i++)
            seen.add(StrCls.randomInRange(5, 9));
        // Both bounds are inclusive. 1000 draws must hit each of 5 to 9 and nothing else.
        assertEquals(Set.of(5, 6, 7, 8, 9), seen);
    }
}
