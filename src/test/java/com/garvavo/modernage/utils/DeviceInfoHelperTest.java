/*
 * Checks that getDeviceName joins maker, model and product in upper case, writing the maker only
 * once whether or not the model already begins with it, ignoring case.
 */
package com.garvavo.modernage.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {

    @Test
    public void deviceNameLeavesOutTheMakerWhenTheModelStartsWithIt() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("acme Phone");
        ShadowBuild.setProduct("p1");
        assertEquals("ACME PHONE P1", new DeviceInfoHelper().getDeviceName());

        // Here the model lacks the maker, so the maker is put in front and the name comes out the
        // same.
        ShadowBuild.setModel("Phone");
        assertEquals("ACME PHONE P1", new DeviceInfoHelper().getDeviceName());
    }
}
