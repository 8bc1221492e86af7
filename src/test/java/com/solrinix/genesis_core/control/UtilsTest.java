package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Utils as the dispatch rules use it: typed quantities, the tile box rule, formats, parameters, slip padding. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void numbersFormatsAndSlipPaddingOfTheDispatchRules() {
        // quantity / box fields
        assertEquals(0f, Utils.String2Float(""), 0f);
        assertEquals(0f, Utils.String2Float("1,5x"), 0f);
        assertEquals(0f, Utils.String2Float(null), 0f);
        assertEquals(2.5f, Utils.String2Float(" 2.5 "), 0f);
        assertEquals(3, Utils.String2Int("3.0")); // the box field holds String.valueOf(float)
        assertEquals(0, Utils.String2Int("box"));

        // tile box rule: boxes x SQM per box, 3 decimals, shown with String.valueOf
        assertEquals("4.32", String.valueOf(Utils.sg_RoundTo(3 * 1.44f, 3)));
        assertEquals("5.76", String.valueOf(Utils.sg_RoundTo(1.44f * 4f, 3)));
        assertEquals("1.235", String.valueOf(Utils.sg_RoundTo(1.2345f, 3)));

        assertEquals("6", Utils.formatDecimal(6f));
        assertEquals("1.44", Utils.formatDecimal(1.44f));
        assertEquals("4.32", Utils.formatWeight(3 * 1.44f));
        assertEquals("0", Utils.formatWeight(0f));

        SparseArray<String> params = new SparseArray<>();
        params.put(187, "Y");
        assertEquals("Y", Utils.Number_Map_String(params, 187));
        assertEquals("", Utils.Number_Map_String(params, 183));
        assertEquals("", Utils.Number_Map_String(null, 1));

        // LitePrinter's slip lines at the slip width
        assertEquals("DISPATCH NOW: 6                 ", Utils.FullSizeString("DISPATCH NOW: 6", " ", 32));
        assertEquals("         DISPATCH NOTE          ", Utils.FullSizeString_CENTER("DISPATCH NOTE", " ", 32));
        assertEquals("             Lines Dispatched: 2", Utils.FullSizeString_END("Lines Dispatched: 2", " ", 32));
        assertEquals("A VERY LONG BRANCH NAME THAT GOE", Utils.FullSizeString_CENTER("A VERY LONG BRANCH NAME THAT GOES ON", " ", 32));
        assertEquals(32, Utils.CharReplicate("=", 32).length());
    }
}
