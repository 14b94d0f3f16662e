package com.gmail.take4555.mobileconnector;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void openingMainShowsFiveLabelledButtons() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewGroup screen = main.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) screen.getChildAt(0);
        String[] labels = {"HIPRI", "MMS", "DUN", "SUPL", "Stop Last Connection"};
        assertEquals(labels.length, layout.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Button) layout.getChildAt(i)).getText().toString());
        }
    }
}
