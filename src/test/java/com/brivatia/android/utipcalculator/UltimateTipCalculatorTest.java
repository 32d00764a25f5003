package com.brivatia.android.utipcalculator;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UltimateTipCalculatorTest {

    @Test
    public void startShowsDefaults() {
        UltimateTipCalculator main = Robolectric.buildActivity(UltimateTipCalculator.class).setup().get();
        assertEquals("$ 0.00", ((EditText) main.findViewById(R.id.et_main_bill_amount)).getText().toString());
    }
}
