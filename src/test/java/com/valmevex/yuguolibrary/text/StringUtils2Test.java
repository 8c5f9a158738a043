package com.valmevex.yuguolibrary.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import cn.valmevex.mydoctor.AppTestCase;

public class StringUtils2Test extends AppTestCase {

    @Test
    public void formalNumberReadsTheResourceArrayOnlyFromOneToTen() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("三", StringUtils2.getFormalNumber(3, context));
        assertEquals("十", StringUtils2.getFormalNumber(10, context));
        assertEquals("11", StringUtils2.getFormalNumber(11, context));
        assertEquals("", StringUtils2.getFormalNumber(0, context));
    }

    @Test
    public void literalNullCountsAsEmptyOnlyForIsNullOrEmpty() {
        assertTrue(StringUtils2.isNullOrEmpty("null"));
        assertFalse(StringUtils2.isEmpty("null"));
        assertTrue(StringUtils2.isEmpty(null));
    }

    @Test
    public void masksKeepTheOuterDigits() {
        assertEquals("123456********5678", StringUtils2.maskIdCard("123456789012345678"));
        assertEquals("123456********567X", StringUtils2.maskIdCard("12345678901234567X"));
        assertEquals("123****8901", StringUtils2.maskPhone("12345678901"));
        assertEquals("1234", StringUtils2.maskPhone("1234"));
        assertTrue(StringUtils2.isPhoneNumber("13800138000"));
        assertFalse(StringUtils2.isPhoneNumber("1380013800"));
    }

    @Test
    public void readStreamKeepsACharacterSplitAcrossTheBuffer() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1366; i++) {
            text.append("中");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        assertEquals(text.toString(), StringUtils2.readStream(new ByteArrayInputStream(bytes), "UTF-8"));
    }
}
