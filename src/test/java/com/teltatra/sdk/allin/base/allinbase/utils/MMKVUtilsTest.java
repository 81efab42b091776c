/*
 * Exercises MMKVUtils as a store addressed by a file name plus a key. Values written to two files
 * are read back several times, a key that is missing from a file yields the passed default, and
 * clearing one file empties only that file.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMKVUtilsTest {

    @Test
    public void keepsValuesPerFileAcrossReads() {
        MMKVUtils.init(RuntimeEnvironment.getApplication());
        MMKVUtils.saveString("ks_allin_sdk_token", "token", "abc");
        MMKVUtils.saveBoolean("allin_sdk_game_config", "shown", true);
        assertEquals("abc", MMKVUtils.getString("ks_allin_sdk_token", "token", ""));
        // This is the same read as before, repeated to show that reading neither consumes nor
        // resets the stored value.
        assertEquals("abc", MMKVUtils.getString("ks_allin_sdk_token", "token", ""));
        // The key exists only in the other file, so the default "" comes back.
        assertEquals("", MMKVUtils.getString("allin_sdk_game_config", "token", ""));
        assertTrue(MMKVUtils.getBoolean("allin_sdk_game_config", "shown", false));

        MMKVUtils.clearAll("ks_allin_sdk_token");
        assertEquals("", MMKVUtils.getString("ks_allin_sdk_token", "token", ""));
        assertTrue(MMKVUtils.getBoolean("allin_sdk_game_config", "shown", false));
    }
}
