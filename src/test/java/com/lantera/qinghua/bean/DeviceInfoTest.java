package com.lantera.qinghua.bean;

import com.lantera.qinghua.AppRobolectricTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The build's manifest is the app's: its CHANNEL meta-data and version reach DeviceInfo. */
public class DeviceInfoTest extends AppRobolectricTest {

    @Test
    public void infoStringCarriesManifestChannelAndVersion() {
        String info = new DeviceInfo(RuntimeEnvironment.getApplication()).getInfoStr();
        assertTrue(info, info.startsWith("QH_Android_CheJi_ScreenAll_engine_1.0.3_4_"));
    }
}
