package com.solrinix.gendispatch.control;

import com.solrinix.genesis_core.model.TrolleyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The local trolley store behind the screens. */
@RunWith(RobolectricTestRunner.class)
public class SQLliteDBTest {

    private static TrolleyItem item(float qty) {
        TrolleyItem t = new TrolleyItem();
        t.setStockCode("CEM50"); t.setEditable("N"); t.setQuantity(qty);
        return t;
    }

    /** The no-edit update finds a row stored not editable and updates it, rather than adding a second row. */
    @Test
    public void noEditUpdateUpdatesNonEditableRow() {
        SQLliteDB sDB = new SQLliteDB(RuntimeEnvironment.getApplication());
        assertEquals("0", sDB.createTrolleyItem(item(2)).get(0));
        assertEquals("0", sDB.updateTrolleyItem_NOedit(item(5), true, true).get(0));
        List<TrolleyItem> rows = sDB.getTrolleyItems("ASC", false);
        assertEquals(1, rows.size());
        assertEquals(5f, rows.get(0).getQuantity(), 0f);
    }
}
