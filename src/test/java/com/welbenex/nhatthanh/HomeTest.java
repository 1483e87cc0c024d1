/*
 * Checks the home screen against rows that addWorker puts on the server. The item-code spinner
 * lists both codes, the board spinner follows the chosen code, and the step list follows the
 * chosen board. Tapping a step is checked through MainActivity.getCongviec, which shows the IDs
 * stored for the chosen step.
 */
package com.welbenex.nhatthanh;

import static org.junit.Assert.*;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.welbenex.nhatthanh.ui.home.RecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerTestBase {

    @Test
    public void itemCodesBoardsAndStepsFillFromTheServer() throws Exception {
        MainActivity main = startMain();
        Spinner mahang = main.findViewById(R.id.text_mahang);
        Spinner bangso = main.findViewById(R.id.text_bangso);
        RecyclerView list = main.findViewById(R.id.list_congviec);
        // Labels join the server ID with names from the same rows. For example, board A with cap 3
        // and ID_to 1 reads id_A_(3SP)_Tổ: 1.
        assertEquals(2, mahang.getCount());
        assertEquals(mahang1 + "_KH_Ao", mahang.getItemAtPosition(0));
        assertEquals(2, bangso.getCount());
        assertEquals(bangsoA + "_A_(3SP)_Tổ: 1", bangso.getItemAtPosition(0));
        assertEquals(2, list.getAdapter().getItemCount());

        // The second item code has one board: its steps carry that board, with no load error.
        ShadowToast.reset();
        mahang.setSelection(1);
        // idle lets the spinner report the new selection and the reload's posted results arrive.
        // Without it, the counts below would still describe the first item code.
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, bangso.getCount());
        assertEquals(1, list.getAdapter().getItemCount());
        chooseFirstStep(list);
        assertEquals(String.valueOf(bangsoC), main.getCongviec().getId_bangso());

        // Another board reloads the steps with that board's ID.
        mahang.setSelection(0);
        idle();
        // Board B is the second board under the first item code, because board A is asserted at
        // position 0.
        bangso.setSelection(1);
        idle();
        chooseFirstStep(list);
        assertEquals(String.valueOf(bangsoB), main.getCongviec().getId_bangso());
    }

    @Test
    public void tappingAStepSavesItToQuytrinhRowOne() throws Exception {
        MainActivity main = startMain();
        chooseFirstStep(main.findViewById(R.id.list_congviec));
        assertEquals("May co", main.getCongviec().getTen_quytrinh());
        assertEquals(String.valueOf(ghep1), main.getCongviec().getId_ghepld());
        assertEquals(String.valueOf(worker), main.getCongviec().getId_nhanvien());
        assertEquals(String.valueOf(step1), main.getCongviec().getId_congviec());
        assertEquals(String.valueOf(bangsoA), main.getCongviec().getId_bangso());
    }

    /**
     * The first idle lays out the RecyclerView so a holder exists at position 0. The second lets
     * the work posted by the click finish before the caller reads getCongviec.
     */
    static void chooseFirstStep(RecyclerView list) {
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }
}
