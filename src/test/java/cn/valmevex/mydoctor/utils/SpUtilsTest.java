package cn.valmevex.mydoctor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import cn.valmevex.mydoctor.AppTestCase;

public class SpUtilsTest extends AppTestCase {

    @Test
    public void keyVersionAndConfigBooleansShareTheConfigFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SpUtils.getKeyVersion(context));
        SpUtils.setKeyVersion(context, "2.1.0");
        SpUtils.putConfigBoolean(context, "isFirst", true);

        assertEquals("2.1.0", context.getSharedPreferences("yg_config", Context.MODE_PRIVATE)
                .getString("key_version", null));
        assertTrue(context.getSharedPreferences("yg_config", Context.MODE_PRIVATE)
                .getBoolean("isFirst", false));
    }
}
