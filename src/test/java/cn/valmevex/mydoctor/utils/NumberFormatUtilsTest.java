package cn.valmevex.mydoctor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatUtilsTest {

    @Test
    public void formatPriceGroupsThousandsAndPadsTwoDecimals() {
        assertEquals("1,234.50", NumberFormatUtils.formatPrice(1234.5));
        assertEquals("3.00", NumberFormatUtils.formatPrice(3));
        assertEquals("0.07", NumberFormatUtils.formatPrice(0.07));
    }

    @Test
    public void parseToCentsStripsSymbolsAndCutsExtraDecimals() {
        assertEquals(123450, NumberFormatUtils.parseToCents("￥1,234.5"));
        assertEquals(1200, NumberFormatUtils.parseToCents("12"));
        assertEquals(1234, NumberFormatUtils.parseToCents("12.345"));
        assertEquals(0, NumberFormatUtils.parseToCents("null"));
    }

    @Test
    public void parseToCentsReadsATrailingDotAsWholeYuan() {
        assertEquals(1200, NumberFormatUtils.parseToCents("12."));
    }

    @Test
    public void formatCentsAsYuanClampsNegativesAndScales() {
        assertEquals("0.0", NumberFormatUtils.formatCentsAsYuan(-5, null));
        assertEquals("利率 12.34%", NumberFormatUtils.formatCentsAsYuan(1234, "利率 %s%%"));
    }
}
