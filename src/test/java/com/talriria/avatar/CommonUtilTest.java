/*
 * Checks that CommonUtil.Log writes its message as one error-level line under the Rect4Avatar tag,
 * read back through Robolectric's ShadowLog.
 */
package com.talriria.avatar;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void logWritesAnErrorLineUnderItsTag() {
        CommonUtil.Log("photo cropped");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Rect4Avatar");
        // Exactly one line, so the message is not written twice under this tag.
        assertEquals(1, items.size());
        assertEquals(Log.ERROR, items.get(0).type);
        assertEquals("photo cropped", items.get(0).msg);
    }
}
