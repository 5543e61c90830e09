package com.dalnoren.daling.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.data.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void passwordLoginLoadsTheMemberAndOpensMain() throws Exception {
        String phone = Jobs.signInNewMember();
        assertEquals(phone, Global.USERINFOMAP.get("phone"));
        assertNotNull(Global.readSerializeData(RuntimeEnvironment.getApplication(), "com.dalnoren.dalingtoken"));
    }
}
